/*
 * Lights seven stripes in a rainbow effect when claps are heard, either all at once or one after
 * another on timers, and runs the same ad flow as the other light screens. onCreate builds an
 * interval spinner whose index is saved under "check" in the "mypref" preferences, then requests
 * RECORD_AUDIO and starts clapDetector. Each clap reaches modifyText on the UI thread. With the
 * switch on, a start reads the saved index, turns it into interval_millis and starts a chain of
 * seven CountDownTimers, one per stripe. onResume copies ad ids and ad_type from FastSave into
 * eu_consent_Helper before AdMobConsent reads them; ad_type "1" or "2" picks the AdView or
 * AdManager classes for banner and interstitial alike.
 */
package com.valdazo.clapspeakflash.k

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.appizona.yehiahd.fastsave.FastSave
import com.valdazo.clapspeakflash.k.library.ClapDetector
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.ArrayList

/**
 * Passes itself to the interval adapter as its DatatransferInterface; the interface method
 * setValues is empty here.
 */
class RainbowLight : AppCompatActivity(), DatatransferInterface {
    /**
     * Raw sound ids; only files[0] is loaded, in onCreate.
     */
    private val files =
        intArrayOf(R.raw.meme1, R.raw.meme2, R.raw.meme3, R.raw.meme4, R.raw.meme5)
    /**
     * Stripe views r1 to r7, looked up once in onCreate; the timed sweep lights them in this
     * order.
     */
    var r1: LinearLayout? = null
    var r2: LinearLayout? = null
    var r3: LinearLayout? = null
    var r4: LinearLayout? = null
    var r5: LinearLayout? = null
    var r6: LinearLayout? = null
    var r7: LinearLayout? = null
    /**
     * Flips on each zero-count clap. While false, the next such clap clears and arms the stripes;
     * while true, the next one starts the effect.
     */
    var checkStartRLight: Boolean = false
    /**
     * Stripe length in milliseconds, kept as text and parsed with toLong by every timer in the
     * chain. It stays null until the first timed start sets it.
     */
    var interval_millis: String? = null
    var interval_rainbow: Spinner? = null
    /**
     * Saved spinner index, read back from prefs each time a timed sweep starts.
     */
    var checkposition1: Int? = null
    /**
     * Eight labels whose indexes 0 to 7 match the cases in modifyText, for example index 4 ("30
     * Sec") maps to 30000 ms.
     */
    var interval_time: ArrayList<String>? = null
    /**
     * When checked, a start clap runs the timed sweep instead of lighting all stripes at once.
     */
    var rainbow_switch: Switch? = null
    var prefs: SharedPreferences? = null
    /**
     * countdown_timer1 is assigned when a sweep starts, and each later timer in the onFinish of
     * the one before it.
     */
    lateinit var countdown_timer1: CountDownTimer
    lateinit var countdown_timer2: CountDownTimer
    lateinit var countdown_timer3: CountDownTimer
    lateinit var countdown_timer4: CountDownTimer
    lateinit var countdown_timer5: CountDownTimer
    lateinit var countdown_timer6: CountDownTimer
    lateinit var countdown_timer7: CountDownTimer

    var rel_ad_layout: RelativeLayout? = null
    /**
     * adView or adManagerAdView holds the banner once LoadAd has built one; either being non-null
     * makes later LoadAd calls return early.
     */
    var adView: AdView? = null

    //banner
    var banner_adRequest: AdRequest? = null

    /**
     * Interstitial for ad_type "1". The load callback sets it or clears it on failure, and it is
     * cleared again once shown.
     */
    var ad_mob_interstitial: InterstitialAd? = null
    var interstitial_adRequest: AdRequest? = null

    var adManagerAdView: AdManagerAdView? = null
    var banner_manager_request: AdManagerAdRequest? = null
    /**
     * Same role for ad_type "2", filled by LoadAdManagerInterstitialAd.
     */
    var adManagerInterstitialAd: AdManagerInterstitialAd? = null
    var interstitial_manager_request: AdManagerAdRequest? = null
    /**
     * On a zero-count clap, chooses between the arm/start cycle (false) and clearing every stripe
     * (true).
     */
    var checkRainbowLight: Boolean = false
    private var mp: MediaPlayer? = null
    private var flashLightStatus: Boolean = false


    /**
     * Created in onCreate; cancelled on back, in BackScreen and in onDestroy.
     */
    var clapDetector: ClapDetector? = null
    /**
     * Holds the latest blink2 instance; every tick of the sweep reloads it.
     */
    var animation2: Animation? = null
    /**
     * Views, the spinner and its saved selection are set up before startRecording, so modifyText
     * finds the stripes and prefs in place once claps arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rainbow_light)
        clapDetector = ClapDetector()
        mp = MediaPlayer.create(baseContext, files[0])

        r1 = findViewById(R.id.r1);
        r2 = findViewById(R.id.r2);
        r3 = findViewById(R.id.r3);
        r4 = findViewById(R.id.r4);
        r5 = findViewById(R.id.r5);
        r6 = findViewById(R.id.r6);
        r7 = findViewById(R.id.r7);
        interval_rainbow = findViewById(R.id.interval_rainbow);
        rainbow_switch = findViewById(R.id.rainbow_switch);

        interval_time = ArrayList()
        interval_time?.add("5 Sec")
        interval_time?.add("10 Sec")
        interval_time?.add("15 Sec")
        interval_time?.add("20 Sec")
        interval_time?.add("30 Sec")
        interval_time?.add("40 Sec")
        interval_time?.add("45 Sec")
        interval_time?.add("1 min")


        var adepter_interval = CustomAdepter_interval(
            applicationContext,
            interval_time, this
        )
        interval_rainbow?.setAdapter(adepter_interval)

        // TrafficeLight uses the same "mypref" file and "check" key, so an interval picked on
        // either screen is the one both read.
        prefs = getSharedPreferences(
            "mypref",
            MODE_PRIVATE
        )
        // With nothing saved yet, the first visit selects index 0, the "5 Sec" entry.
        var start =
            prefs?.getInt("check", 0) //0 is the default value.
        if (start != null) {
            interval_rainbow?.setSelection(start)
        }



        // The listener is set after setSelection. If the spinner reports the restored selection to
        // it, it only writes the same index back.
        interval_rainbow?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a clap right after a change already reads the new index.
                var save = getSharedPreferences(
                    "mypref",
                    MODE_PRIVATE
                )
                var editor = save.edit()
                editor.putInt("check", position)
                editor.apply()

                Log.d("start_", "" + position)

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        startRecording()

    }

    /**
     * On API 23 and later, a granted permission starts detection at once. Otherwise a toast may
     * explain the need, the request goes out, and onRequestPermissionsResult starts detection on a
     * grant. Older versions hold the permission from installation and start directly.
     */
    private fun startRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startAudioDispatcher()
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    Toast.makeText(this, "App required access to audio", Toast.LENGTH_SHORT).show()
                }
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_AUDIO_PERMISSION_RESULT)
            }
        } else {
            startAudioDispatcher()
        }
    }


    /**
     * Only one permission is requested under this code, so grantResults[0] is its result; an
     * interrupted request gives no result and counts as a denial.
     * Detection starts only on a grant.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_AUDIO_PERMISSION_RESULT) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    applicationContext,
                    "Application will not have audio on record",
                    Toast.LENGTH_SHORT
                ).show()
            } else
                startAudioDispatcher();
        }
    }


    /**
     * Does nothing if the detector is missing. Anything detectClapAnd throws while registering is
     * swallowed, and the screen is then left without clap input.
     */
    private fun startAudioDispatcher() {

        if (clapDetector != null) {
            try {
                clapDetector!!.detectClapAnd {
                    Log.d("clapDetector", "3")
                    modifyText()
                }
            } catch (e: Exception) {
            }
        }

    }

    companion object {
        /**
         * Request code for RECORD_AUDIO, matched in onRequestPermissionsResult.
         */
        const val REQUEST_AUDIO_PERMISSION_RESULT = 1
    }



    /**
     * Its body runs inside runOnUiThread, since the clap callback may come from any thread and
     * this touches views and creates timers. A zero-count clap alternates, through
     * checkStartRLight, between arming (stripes cleared, clap image shown) and starting the
     * effect. Starting with the switch off lights all seven stripes together; with the switch on
     * it runs the timed sweep. Every other count takes the last branch.
     */
    private fun modifyText() {
        runOnUiThread {


            Log.d("clapcount", "clapdetector" + clapDetector?.claps)

            if (clapDetector?.claps == 0) {
                Log.d("cleckclap", "1")

                if (!checkRainbowLight) {
                    // Example trace with the switch off and each clap counted as zero: clap one
                    // clears and arms, clap two lights all stripes, clap three clears and arms
                    // again, clap four lights them again.
                    if (!checkStartRLight) {

                        r1?.clearAnimation()
                        r2?.clearAnimation()
                        r3?.clearAnimation()
                        r4?.clearAnimation()
                        r5?.clearAnimation()
                        r6?.clearAnimation()
                        r7?.clearAnimation()
                        // The clap image is visible while the screen is armed and hidden while an
                        // effect runs.
                        findViewById<ImageView>(R.id.img_Clap).showOrInvisible(true)

                        // Armed: the next zero-count clap starts an effect.
                        checkStartRLight = true
                    } else {

                        if (rainbow_switch?.isChecked == true) {

                            // Read again on every start, so a spinner change made since the last
                            // sweep takes effect.
                            checkposition1 = prefs?.getInt("check", 0) //0 is the default value.

                            // The index here is the spinner position saved under "check", and it
                            // maps to the length of one stripe in milliseconds. An index outside
                            // 0..7 matches no branch and leaves interval_millis as it was. If
                            // interval_millis was never set, the interval_millis!! below throws,
                            // the empty catch swallows it, nothing starts and checkStartRLight
                            // stays true.
                            when {

                                checkposition1 == 0 -> {
                                    interval_millis = 5000.toString()

                                }
                                checkposition1 == 1 -> {
                                    interval_millis = 10000.toString()

                                }
                                checkposition1 == 2 -> {
                                    interval_millis = 15000.toString()

                                }
                                checkposition1 == 3 -> {
                                    interval_millis = 20000.toString()


                                }
                                checkposition1 == 4 -> {
                                    interval_millis = 30000.toString()


                                }
                                checkposition1 == 5 -> {
                                    interval_millis = 40000.toString()


                                }

                                checkposition1 == 6 -> {
                                    interval_millis = 45000.toString()


                                }
                                checkposition1 == 7 -> {
                                    interval_millis = 60000.toString()


                                }
                            }

                            Log.d("sposition", "" + interval_millis)
                            try {


                                // Seven timers run as a chain. Each one starts the next in
                                // onFinish, so the stripes light one after another from r1 to r7.
                                // Each timer runs for interval_millis milliseconds and ticks every
                                // 1000 ms. On each tick it reloads blink2, restarts it on the
                                // current stripe and clears the stripe before it. At position 0, each stripe
                                // blinks for about 5 s and the whole sweep takes 7 × 5 = 35 s.
                                countdown_timer1 =
                                    object :
                                        CountDownTimer(interval_millis!!.toLong(), 1000) {
                                        // CountDownTimer calls onTick once right after start() and
                                        // then about once a second. At 5000 ms, r1 therefore
                                        // restarts blink2 about five times before the next stage.
                                        override fun onTick(millisUntilFinished: Long) {

                                            animation2 = AnimationUtils
                                                .loadAnimation(
                                                    applicationContext,
                                                    R.anim.blink2
                                                )
                                            r1?.startAnimation(animation2)
                                            Log.d("t11", "t1")

                                        }

                                        // Called once timer1 has run its full interval_millis. The
                                        // next timer is created and started only here, on the UI
                                        // thread that delivers this callback, so its ticks arrive
                                        // on the UI thread too and no two stages overlap.
                                        override fun onFinish() {
                                            countdown_timer2 =
                                                object :
                                                    CountDownTimer(
                                                        interval_millis!!.toLong(),
                                                        1000
                                                    ) {
                                                    // Stage two starts at 1 × interval_millis, 5 s at
                                                    // index 0. Because r1 is cleared on every tick, the
                                                    // clear has nothing left to stop after the first
                                                    // tick.
                                                    override fun onTick(millisUntilFinished: Long) {

                                                        animation2 = AnimationUtils
                                                            .loadAnimation(
                                                                applicationContext,
                                                                R.anim.blink2
                                                            )


                                                        r1?.clearAnimation()
                                                        r2?.startAnimation(animation2)
                                                        Log.d("t11", "t2")

                                                    }

                                                    // Stage three is created only when stage two
                                                    // finishes and moves the light from r2 to r3.
                                                    override fun onFinish() {
                                                        countdown_timer3 =
                                                            object :
                                                                CountDownTimer(
                                                                    interval_millis!!.toLong(),
                                                                    1000
                                                                ) {
                                                                // Each tick loads a new Animation into the shared
                                                                // animation2 field, and r3 restarts from the
                                                                // beginning of blink2 every second.
                                                                override fun onTick(millisUntilFinished: Long) {

                                                                    animation2 = AnimationUtils
                                                                        .loadAnimation(
                                                                            applicationContext,
                                                                            R.anim.blink2
                                                                        )

                                                                    r2?.clearAnimation()
                                                                    r3?.startAnimation(animation2)
                                                                    Log.d("t11", "t3")
                                                                }

                                                                // Stage four begins at 3 × interval_millis after the
                                                                // start, which is 15 s at index 0 and 90 s at index
                                                                // 4.
                                                                override fun onFinish() {
                                                                    countdown_timer4 =
                                                                        object :
                                                                            CountDownTimer(
                                                                                interval_millis!!.toLong(),
                                                                                1000
                                                                            ) {
                                                                            // Clears r3 and lights r4 on every tick of this
                                                                            // stage.
                                                                            override fun onTick(
                                                                                millisUntilFinished: Long
                                                                            ) {

                                                                                animation2 = AnimationUtils
                                                                                    .loadAnimation(
                                                                                        applicationContext,
                                                                                        R.anim.blink2
                                                                                    )

                                                                                r3?.clearAnimation()

                                                                                r4?.startAnimation(
                                                                                    animation2
                                                                                )
                                                                                Log.d(
                                                                                    "t11",
                                                                                    "t4"
                                                                                )
                                                                            }

                                                                            // Stage five begins at 4 × interval_millis, which is
                                                                            // 20 s at index 0 and 2 min at index 4.
                                                                            override fun onFinish() {
                                                                                countdown_timer5 =
                                                                                    object :
                                                                                        CountDownTimer(
                                                                                            interval_millis!!.toLong(),
                                                                                            1000
                                                                                        ) {
                                                                                        // r4 is stopped and r5 takes the blink.
                                                                                        override fun onTick(
                                                                                            millisUntilFinished: Long
                                                                                        ) {

                                                                                            animation2 = AnimationUtils
                                                                                                .loadAnimation(
                                                                                                    applicationContext,
                                                                                                    R.anim.blink2
                                                                                                )

                                                                                            r4?.clearAnimation()

                                                                                            r5?.startAnimation(
                                                                                                animation2
                                                                                            )
                                                                                            Log.d(
                                                                                                "t11",
                                                                                                "t5"
                                                                                            )
                                                                                        }

                                                                                        // Stage six begins at 5 × interval_millis, which is
                                                                                        // 25 s at index 0.
                                                                                        override fun onFinish() {
                                                                                            countdown_timer6 =
                                                                                                object :
                                                                                                    CountDownTimer(
                                                                                                        interval_millis!!.toLong(),
                                                                                                        1000
                                                                                                    ) {
                                                                                                    // r5 is stopped and r6 takes the blink.
                                                                                                    override fun onTick(
                                                                                                        millisUntilFinished: Long
                                                                                                    ) {

                                                                                                        animation2 = AnimationUtils
                                                                                                            .loadAnimation(
                                                                                                                applicationContext,
                                                                                                                R.anim.blink2
                                                                                                            )

                                                                                                        r5?.clearAnimation()

                                                                                                        r6?.startAnimation(
                                                                                                            animation2
                                                                                                        )
                                                                                                        Log.d(
                                                                                                            "t11",
                                                                                                            "t6"
                                                                                                        )
                                                                                                    }

                                                                                                    // Stage seven begins at 6 × interval_millis, which
                                                                                                    // is 30 s at index 0 and 6 min at index 7.
                                                                                                    override fun onFinish() {
                                                                                                        countdown_timer7 =
                                                                                                            object :
                                                                                                                CountDownTimer(
                                                                                                                    interval_millis!!.toLong(),
                                                                                                                    1000
                                                                                                                ) {
                                                                                                                // The last stripe's ticks clear r6 and light r7.
                                                                                                                override fun onTick(
                                                                                                                    millisUntilFinished: Long
                                                                                                                ) {

                                                                                                                    animation2 = AnimationUtils
                                                                                                                        .loadAnimation(
                                                                                                                            applicationContext,
                                                                                                                            R.anim.blink2
                                                                                                                        )

                                                                                                                    r6?.clearAnimation()

                                                                                                                    r7?.startAnimation(
                                                                                                                        animation2
                                                                                                                    )
                                                                                                                    Log.d(
                                                                                                                        "t11",
                                                                                                                        "t7"
                                                                                                                    )
                                                                                                                }

                                                                                                                // Last onFinish, about 7 × interval_millis after the
                                                                                                                // start, which is 210 s at index 4 and 7 min at
                                                                                                                // index 7. Only r7 is cleared and the clap image
                                                                                                                // returns. Nothing restarts, so a new sweep needs
                                                                                                                // another arming clap and another start clap.
                                                                                                                override fun onFinish() {

                                                                                                                    r7?.clearAnimation()

                                                                                                                    findViewById<ImageView>(
                                                                                                                        R.id.img_Clap
                                                                                                                    ).showOrInvisible(
                                                                                                                        true
                                                                                                                    )


                                                                                                                }
                                                                                                            }.start()
                                                                                                    }
                                                                                                }.start()
                                                                                        }
                                                                                    }.start()
                                                                            }
                                                                        }.start()
                                                                }
                                                            }.start()
                                                    }
                                                }.start()
                                        }
                                    }.start()
                                // Runs right after the first timer starts, not at the end of the
                                // sweep. The image hides at once, and checkStartRLight drops back
                                // so the next zero-count clap arms again.
                                findViewById<ImageView>(R.id.img_Clap).showOrInvisible(false)

                                checkStartRLight = false
                            } catch (e: Exception) {

                            }
                        } else {


                            // Switch off: one Animation instance drives all seven stripes, so they
                            // blink in step.
                            animation2 = AnimationUtils
                                .loadAnimation(
                                    applicationContext,
                                    R.anim.blink2
                                )
                            r1?.startAnimation(animation2)
                            r2?.startAnimation(animation2)
                            r3?.startAnimation(animation2)
                            r4?.startAnimation(animation2)
                            r5?.startAnimation(animation2)
                            r6?.startAnimation(animation2)

                            r7?.startAnimation(animation2)
                            findViewById<ImageView>(R.id.img_Clap).showOrInvisible(false)

                            checkStartRLight = false

                        }

                    }


                } else {

                    // Clears every stripe and sets checkRainbowLight back to false. Unlike arming,
                    // it leaves the clap image and checkStartRLight as they are.
                    r1?.clearAnimation()
                    r2?.clearAnimation()
                    r3?.clearAnimation()
                    r4?.clearAnimation()
                    r5?.clearAnimation()
                    r6?.clearAnimation()
                    r7?.clearAnimation()

                    checkRainbowLight = false
                }
            } else {
                // Any count other than zero. One or more clears the two views looked up by these
                // ids; lower values also show the clap image again.
                if (clapDetector!!.claps >= 1)
                {
                    findViewById<LinearLayout>(R.id.L_policelight1).clearAnimation()
                    findViewById<LinearLayout>(R.id.L_policelight2).clearAnimation()


                    Log.d("cleckclap", "2")

                } else {
                    findViewById<LinearLayout>(R.id.L_policelight1).clearAnimation()
                    findViewById<LinearLayout>(R.id.L_policelight2).clearAnimation()

                    findViewById<ImageView>(R.id.img_Clap).showOrInvisible(true)
                    Log.d("cleckclap", "3")
                }
            }

        }


    }

    /**
     * Member extension, usable only inside this activity. INVISIBLE keeps the view's space in the
     * layout.
     */
    fun View.showOrInvisible(show: Boolean) {
        visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The ids and ad_type are copied from FastSave into eu_consent_Helper before AdMobConsent
     * runs, because LoadAd, AdsProcess and the back handling all branch on ad_type. A missing key
     * reads as the default passed here. Any ad_type other than "1" or "2" loads no ads and closes
     * without one on back.
     */
    override fun onResume() {
        try {
            super.onResume()
            eu_consent_Helper.admob_banner_ad_unit = FastSave.getInstance().getString(
                eu_consent_Helper.banner_code,
                ""
            )
            eu_consent_Helper.admob_interstial_ad_id = FastSave.getInstance()
                .getString(eu_consent_Helper.interstitial_code, "")
            eu_consent_Helper.ad_mob_native_ad_id = FastSave.getInstance().getString(
                eu_consent_Helper.native_code,
                ""
            )
            eu_consent_Helper.ad_mob_reward_ad_id = FastSave.getInstance().getString(
                eu_consent_Helper.reward_code,
                ""
            )
            eu_consent_Helper.ad_mob_open_ad_id = FastSave.getInstance().getString(
                eu_consent_Helper.open_code,
                ""
            )
            eu_consent_Helper.ad_type = FastSave.getInstance().getString(
                eu_consent_Helper.adtype,
                ""
            )
            eu_consent_Helper.pub_id = FastSave.getInstance().getString(
                eu_consent_Helper.pub_id_code,
                ""
            )
            // Already on the main thread, so AdMobConsent runs at once.
            runOnUiThread { AdMobConsent() }
        } catch (e: Exception) {
            // Any exception, including one from super.onResume, ends here and is dropped; the
            // steps after it in the try block are skipped on this resume.
            e.toString()
        }
    }

    /**
     * Ads need REMOVE_ADS false, a connection and GOOGLE_PLAY_STORE_USERS_ONLY true, plus
     * ADS_CONSENT_SET for an EEA user. The banner is requested before the interstitial. An EEA
     * user without consent gets eu_consent_Class.DoConsentProcess, and the ad area is left
     * unchanged on that resume.
     */
    private fun AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance()
                                .getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)
                        ) {
                            LoadAd()
                            AdsProcess()
                        } else {
                            Hide_Ad_Layout()
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(this, this)
                    }
                } else {
                    if (FastSave.getInstance()
                            .getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)
                    ) {
                        LoadAd()
                        AdsProcess()
                    } else {
                        Hide_Ad_Layout()
                    }
                }
            } else {
                Hide_Ad_Layout()
            }
        } else {
            Hide_Ad_Layout()
        }
    }

    /**
     * Chooses the interstitial loader by ad_type. Any other value loads none, and onBackPressed
     * then closes the screen without an ad.
     */
    private fun AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            val handler: Handler = object : Handler() {
                override fun handleMessage(msg: Message) {

                }
            }
            handler.postDelayed(Runnable { }, 1000)
            if (eu_consent_Helper.ad_type.equals("1")) {
                LoadAdMobInterstitialAd()
            } else if (eu_consent_Helper.ad_type.equals("2")) {
                LoadAdManagerInterstitialAd()
            }
        } else {
            Hide_Ad_Layout()
        }
    }

    /**
     * Collapses the container with GONE so it takes no space; a banner view already inside it
     * stays there.
     */
    private fun Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.GONE
    }

    private fun LoadAd() {
        // The banner placed on an earlier resume stays; a new one would stack beside it.
        if (adView != null || adManagerAdView != null) return

        //Bundle to show Non-Personalize Ad
        try {
            val extras = Bundle()
            extras.putString("npa", "1")
            // Only the request for the current ad_type is built. With SHOW_NON_PERSONALIZE_ADS
            // set, it carries the npa = 1 extras for the AdMob adapter.
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    banner_adRequest = AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    banner_manager_request =
                        AdManagerAdRequest.Builder().addNetworkExtrasBundle(
                            AdMobAdapter::class.java,
                            extras
                        ).build()
                }
            } else {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    banner_adRequest = AdRequest.Builder().build()
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    banner_manager_request = AdManagerAdRequest.Builder().build()
                }
            }

            //Admob Ad Type
            if (eu_consent_Helper.ad_type.equals("1")) {
                // ad_type "1" places a fixed 300 × 250 dp medium rectangle from
                // admob_rectangle_ad_unit, a value this onResume does not refresh. ad_type "2"
                // below uses the adaptive size and admob_banner_ad_unit.
                adView = AdView(this)
                adView!!.adSize = AdSize.MEDIUM_RECTANGLE
                adView!!.adUnitId = eu_consent_Helper.admob_rectangle_ad_unit
                adView!!.loadAd(banner_adRequest)
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                rel_ad_layout = findViewById(R.id.ad_layout)
                rel_ad_layout!!.addView(adView, params)
            } else if (eu_consent_Helper.ad_type.equals("2")) {
                adManagerAdView = AdManagerAdView(this)
                adManagerAdView!!.setAdSize(adSize)
                adManagerAdView!!.adUnitId = eu_consent_Helper.admob_banner_ad_unit
                adManagerAdView!!.loadAd(banner_manager_request)
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                rel_ad_layout = findViewById(R.id.ad_layout)
                rel_ad_layout!!.addView(adManagerAdView, params)
            }
        } catch (e: java.lang.Exception) {
            // Only printed; the screen carries on without a banner.
            e.printStackTrace()
        }
    }

    /**
     * Banner width in dp is screen pixels divided by density, truncated: for example, 720 px at
     * density 2.0 gives 360. The SDK picks the anchored adaptive height for that width in the
     * current orientation.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val adWidth = (outMetrics.widthPixels / outMetrics.density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * Asynchronous: ad_mob_interstitial changes only when a callback arrives, to the new ad or to
     * null on failure. Each resume with ad_type "1" starts another load.
     */
    private fun LoadAdMobInterstitialAd() {
        try {
            //Bundle to show Non-Personalize Ad
            val extras = Bundle()
            extras.putString("npa", "1")
            interstitial_adRequest = if (FastSave.getInstance()
                    .getBoolean("SHOW_NON_PERSONALIZE_ADS", false)
            ) {
                AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
            } else {
                AdRequest.Builder().build()
            }
            InterstitialAd.load(
                this,
                eu_consent_Helper.admob_interstial_ad_id,
                interstitial_adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        this@RainbowLight.ad_mob_interstitial = interstitialAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        this@RainbowLight.ad_mob_interstitial = null
                    }
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same flow for ad_type "2", filling adManagerInterstitialAd; both loaders use
     * admob_interstial_ad_id.
     */
    private fun LoadAdManagerInterstitialAd() {
        try {
            //Bundle to show Non-Personalize Ad
            val extras = Bundle()
            extras.putString("npa", "1")
            interstitial_manager_request = if (FastSave.getInstance()
                    .getBoolean("SHOW_NON_PERSONALIZE_ADS", false)
            ) {
                AdManagerAdRequest.Builder().addNetworkExtrasBundle(
                    AdMobAdapter::class.java,
                    extras
                ).build()
            } else {
                AdManagerAdRequest.Builder().build()
            }
            AdManagerInterstitialAd.load(
                this,
                eu_consent_Helper.admob_interstial_ad_id,
                interstitial_manager_request,
                object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                        this@RainbowLight.adManagerInterstitialAd = interstitialAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        this@RainbowLight.adManagerInterstitialAd = null
                    }
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The detector is cancelled first, so no clap callback arrives while an ad shows or the
     * activity finishes. super.onBackPressed is never called, and closing always goes through
     * BackScreen. If the app is online and ad_type is neither "1" nor "2", the screen closes
     * without an ad.
     */
    override fun onBackPressed() {
        clapDetector!!.cancel()
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    ShowAdMobInterstitialAd()
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    ShowAdMobInterstitialAd()
                } else {
                    BackScreen()
                }
            } else {
                BackScreen()
            }
        } else {
            BackScreen()
        }
    }

    /**
     * Shows the interstitial for the current ad_type only when it has loaded and the process is at
     * least STARTED, that is, in the foreground; otherwise the screen just closes. onBackPressed
     * calls this only for "1" or "2".
     */
    private fun ShowAdMobInterstitialAd() {
        if (eu_consent_Helper.ad_type.equals("1")) {
            if (ad_mob_interstitial != null) {
                val lifecycle = ProcessLifecycleOwner.get().lifecycle
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    DisplayInterstitialAd()
                } else {
                    BackScreen()
                }
            } else {
                BackScreen()
            }
        } else if (eu_consent_Helper.ad_type.equals("2")) {
            if (adManagerInterstitialAd != null) {
                val lifecycle = ProcessLifecycleOwner.get().lifecycle
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    DisplayInterstitialAd()
                } else {
                    BackScreen()
                }
            } else {
                BackScreen()
            }
        }
    }

    /**
     * The callbacks are set before show() so that a dismissal finishes the activity. If the ad
     * fails to show, BackScreen closes the activity all the same. is_show_open_ad is
     * cleared while the interstitial is up, and BackScreen sets it back to true.
     */
    private fun DisplayInterstitialAd() {
        if (eu_consent_Helper.ad_type.equals("1")) {
            ad_mob_interstitial?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.e("TAG", "The ad was dismissed.")
                    BackScreen()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    Log.e("TAG", "The ad failed to show.")
                    BackScreen()
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    ad_mob_interstitial = null
                    Log.e("TAG", "The ad was shown.")
                }
            }
            ad_mob_interstitial!!.show(this)
            eu_consent_Helper.is_show_open_ad = false
        } else if (eu_consent_Helper.ad_type.equals("2")) {
            if (adManagerInterstitialAd != null) {
                adManagerInterstitialAd!!.fullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.e("TAG", "The ad was dismissed.")
                            BackScreen()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // Called when fullscreen content failed to show.
                            Log.e("TAG", "The ad failed to show.")
                            BackScreen()
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            adManagerInterstitialAd = null
                            Log.e("TAG", "The ad was shown.")
                        }
                    }
            }
            adManagerInterstitialAd!!.show(this)
            eu_consent_Helper.is_show_open_ad = false
        }
    }


    // Leaving without back (rotation, the system) also stops the microphone and frees the player.
    override fun onDestroy() {
        super.onDestroy()
        clapDetector?.cancel()
        mp?.release()
    }

    /**
     * Restores is_show_open_ad to true, which DisplayInterstitialAd cleared, and finishes. Both
     * the ad callbacks and the direct back paths end here.
     */
    private fun BackScreen() {
        if (clapDetector != null) clapDetector!!.cancel()
        eu_consent_Helper.is_show_open_ad = true
        finish()
    }

    /**
     * Empty here; the interval comes from the saved "check" index that the spinner listener
     * writes.
     */
    override fun setValues(pos: Int) {
    }
}
