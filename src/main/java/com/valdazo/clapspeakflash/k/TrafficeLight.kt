/*
 * Drives a three-light traffic effect from claps: a clap either steps to the next light by hand or
 * starts a timed run through all three. onCreate fills the interval spinner, restores its index
 * from "check" in "mypref" (shared with the rainbow screen), and asks for RECORD_AUDIO before
 * starting clapDetector. modifyText runs on the UI thread for every clap. It uses checkStartTLight
 * to alternate between arming and acting, police_switch to choose timed or manual mode, and flag
 * with flag2 to remember the manual position. onResume copies ad ids and ad_type from FastSave,
 * AdMobConsent gates loading, and back shows a loaded interstitial before finishing.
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
import android.widget.SeekBar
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
 * Passes itself to the interval adapter as its DatatransferInterface; setValues is empty here.
 */
class TrafficeLight : AppCompatActivity(), DatatransferInterface {
    /**
     * Timers for lights one, two and three. countdown_timer is assigned when a timed run starts,
     * and each later one in the onFinish of the one before.
     */
    lateinit var countdown_timer: CountDownTimer
    lateinit var countdown_timer1: CountDownTimer
    lateinit var countdown_timer2: CountDownTimer
    /**
     * Latest blink2 instance, reloaded before each light starts or restarts.
     */
    var animation: Animation? = null
    private var blinkinterval: Int?=0
    var prefs: SharedPreferences? = null
    /**
     * Saved spinner index, read each time a timed run starts.
     */
    var checkposition1: Int? = null
    var ad_mob_interstitial: InterstitialAd? = null
    var interstitial_adRequest: AdRequest? = null
    var adView: AdView? = null
    var banner_adRequest: AdRequest? = null
    var rel_ad_layout: RelativeLayout? = null
    private var mp: MediaPlayer? = null
    private var flashLightStatus = false
    var counter = 0
    var clapDetector: ClapDetector? = null
    var timer = 0
    private var seek: SeekBar? = null
    private val files: IntArray = intArrayOf(
        R.raw.meme1,
        R.raw.meme2,
        R.raw.meme3,
        R.raw.meme4,
        R.raw.meme5
    )
    private var police_switch: Switch? = null
    /**
     * Lights one to three, looked up once in onCreate and lit in this order.
     */
    var L_trafficelight: LinearLayout? = null
    var L2_Trafficelight: LinearLayout? = null
    var L3_Trafficelight: LinearLayout? = null
    /**
     * Milliseconds each light stays on in timed mode; null until the first timed start sets it
     * from checkposition1.
     */
    var interval_millis:Int? = null

    var interval: Spinner? = null
    var interval_time: ArrayList<String>? = null

    /**
     * Flips on each zero-count clap while checkTrafficeLight is false. While false, the next such
     * clap clears and arms; while true, the next one runs the effect.
     */
    var checkStartTLight:Boolean=false
    /**
     * When true, zero-count claps skip arming and switch between lights two and three.
     */
    var checkTrafficeLight:Boolean=false
    var adManagerInterstitialAd: AdManagerInterstitialAd? = null
    var adManagerAdView: AdManagerAdView? = null
    var interstitial_manager_request: AdManagerAdRequest? = null
    var banner_manager_request: AdManagerAdRequest? = null
    /**
     * Views and spinner are ready before startRecording, so modifyText finds them once claps
     * arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traffice_light)
        clapDetector= ClapDetector()
        mp = MediaPlayer.create(baseContext, files[0])
        L_trafficelight= findViewById(R.id.L_traffice1)
        L2_Trafficelight= findViewById(R.id.L_traffice2)
        L3_Trafficelight= findViewById(R.id.L_traffice3)
        police_switch = findViewById(R.id.police_switch)


        interval_time = ArrayList()
        interval_time!!.add("5 Sec")//0
        interval_time!!.add("10 Sec")//1
        interval_time!!.add("15 Sec")//2
        interval_time!!.add("20 Sec")//3
        interval_time!!.add("30 Sec")//4
        interval_time!!.add("40 Sec")//5
        interval_time!!.add("45 Sec")//6
        interval_time!!.add("1 min")//7
        interval = findViewById(R.id.interval)
        val adepter_interval =
            CustomAdepter_interval(this@TrafficeLight, interval_time, this@TrafficeLight)
        interval?.adapter = adepter_interval
        prefs = getSharedPreferences(
            "mypref",
            MODE_PRIVATE
        )
        // getInt returns 0, the "5 Sec" entry, when no index has been saved yet.
        val check: Int? = prefs?.getInt("check", 0)
        if (check != null) {
            interval?.setSelection(check)
        }
        // Each pick is saved with apply(), which updates the in-memory copy at once, so the next
        // timed start reads it.
        interval?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                val prefes1 = getSharedPreferences(
                    "mypref",
                    MODE_PRIVATE
                )
                val editor = prefes1.edit()
                editor.putInt("check", position)
                editor.apply()
                Log.d("start_", position.toString() + "")
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        startRecording()
    }


    /**
     * permission starts
     */
    private fun startRecording() {
        // API 23 and later ask at run time. Older versions hold the permission from installation
        // and start detection straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this@TrafficeLight,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startAudioDispatcher()
            } else {
                // We don't have the RECORD_AUDIO permission!
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    // Shown when the user has refused before; the request is sent either way.
                    Toast.makeText(this@TrafficeLight, "App required access to audio", Toast.LENGTH_SHORT).show()
                }
                requestPermissions(
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    REQUEST_AUDIO_PERMISSION_RESULT
                )
            }
        } else {
            startAudioDispatcher()
        }
    }


    /**
     * An empty grantResults, which an interrupted request gives, counts as a denial. Detection
     * starts only on a grant, so a denial leaves claps unheard until the activity is created
     * again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_AUDIO_PERMISSION_RESULT) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    applicationContext,
                    "Application will not have audio on record",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                startAudioDispatcher()
            }
        }
    }

    private fun startAudioDispatcher() {
        // No detector means no callback is registered; otherwise each reported clap calls
        // modifyText.
        clapDetector?.detectClapAnd {
            Log.d("clapDetector","3")
            modifyText()
        }
    }
    /**
     * Work runs in runOnUiThread, so view changes happen on the UI thread, and the timers created
     * here deliver their ticks on the UI thread too.
     */
    private fun modifyText() {
        runOnUiThread {
            Log.d("clapcount", "clapdetector" + clapDetector?.claps)
            if (clapDetector?.claps == 0) {
                Log.d("cleckclap","1")
                // With checkTrafficeLight false, zero-count claps alternate. One clears all lights
                // and shows the clap image; the next runs the timed or manual step and hides the
                // image.
                if(!checkTrafficeLight) {
                    if(!checkStartTLight) {
                        L_trafficelight?.clearAnimation()
                        L2_Trafficelight?.clearAnimation()
                        L3_Trafficelight?.clearAnimation()
                        findViewById<ImageView>(R.id.img_Clap).showOrInvisible(true)
                        checkStartTLight=true
                    }else{
                        // Timed mode when police_switch is checked; otherwise each acting clap
                        // lights the next light in turn.
                        if(police_switch?.isChecked == true) {
                            checkposition1 = prefs?.getInt("check", 0)
                            // Maps the saved spinner index to milliseconds for one light. For an
                            // index outside 0..7, interval_millis keeps its previous value; if
                            // none was set yet, interval_millis!! below throws and the catch skips
                            // the whole cycle, including the lines after start().
                            if (checkposition1 == 0) {
                                interval_millis = 5000 //5sec
                            } else if (checkposition1 == 1) {
                                interval_millis = 10000//10sec
                            } else if (checkposition1 == 2) {
                                interval_millis = 15000//15sec
                            } else if (checkposition1 == 3) {
                                interval_millis = 20000//20sec
                            } else if (checkposition1 == 4) {
                                interval_millis = 30000//30sec
                            } else if (checkposition1 == 5) {
                                interval_millis = 40000//40sec
                            } else if (checkposition1 == 6) {
                                interval_millis = 45000//45sec
                            } else if (checkposition1 == 7) {
                                interval_millis = 60* 1000 //1 minut

                            }
                            Log.d("sposition", interval_millis.toString() + "")
                            try {
                                // Three timers are chained: each next one is created and started
                                // in the previous onFinish, so the lights run strictly one after
                                // another for interval_millis ms each. For example, index 4 gives
                                // 30000 ms per light and 90 s for the cycle.
                                countdown_timer = object : CountDownTimer(interval_millis!!.toLong(), 1000) {
                                    // The first tick comes right after start() and then about one
                                    // per second, each restarting blink2 on light one.
                                    override fun onTick(millisUntilFinished: Long) {
                                        animation = AnimationUtils.loadAnimation(
                                            applicationContext,
                                            R.anim.blink2
                                        )
                                        L_trafficelight?.startAnimation(animation)
                                        Log.d("t11", "t1")
                                    }

                                    // The next timer is built and started only here, so the lights
                                    // never overlap. Light one keeps blinking until the first tick
                                    // of the next timer clears it.
                                    override fun onFinish() {
                                        countdown_timer1 =
                                            object : CountDownTimer(interval_millis!!.toLong(), 1000) {
                                                override fun onTick(millisUntilFinished: Long) {
                                                    animation = AnimationUtils.loadAnimation(
                                                        applicationContext,
                                                        R.anim.blink2
                                                    )
                                                    // Cleared on every tick of this stage; after the
                                                    // first tick the clear has nothing left to stop.
                                                    L_trafficelight?.clearAnimation()
                                                    L2_Trafficelight?.startAnimation(animation)
                                                    Log.d("t11", "t2")
                                                }

                                                // Light three starts at 2 × interval_millis after
                                                // the run began, for example 60 s at index 4.
                                                override fun onFinish() {
                                                    countdown_timer2 = object : CountDownTimer(
                                                        interval_millis!!.toLong(),
                                                        1000
                                                    ) {
                                                        override fun onTick(millisUntilFinished: Long) {
                                                            animation = AnimationUtils.loadAnimation(
                                                                applicationContext,
                                                                R.anim.blink2
                                                            )
                                                            L2_Trafficelight?.clearAnimation()
                                                            L3_Trafficelight?.startAnimation(
                                                                animation
                                                            )
                                                            Log.d("t11", "t3")
                                                        }

                                                        // End of the run, about 3 × interval_millis after
                                                        // the start (15 s at index 0, 180 s at index 7).
                                                        // Light three stops and the clap image returns, and
                                                        // nothing restarts.
                                                        override fun onFinish() {
                                                            L3_Trafficelight?.clearAnimation()
                                                            findViewById<ImageView>(R.id.img_Clap).showOrInvisible(
                                                                true
                                                            )
                                                        }
                                                    }.start()
                                                }
                                            }.start()
                                    }

                                }.start()

                                // Runs as soon as the first timer starts, not when the run ends.
                                findViewById<ImageView>(R.id.img_Clap).showOrInvisible(false)
                                Log.d("animation", "1")
                                checkStartTLight = false
                            } catch (e: Exception) {

                            }
                        }else{
                            // Manual mode steps through flag and flag2. (false, false) lights one,
                            // (true, false) lights two, and (true, true) lights three and resets
                            // both. Because an arming clap comes in between, zero-count claps go:
                            // clear, light 1, clear, light 2, clear, light 3, clear, light 1.
                            if (!flag) {
                                animation = AnimationUtils.loadAnimation(
                                    applicationContext,
                                    R.anim.blink2
                                )
                                L_trafficelight?.startAnimation(animation)
                                L2_Trafficelight?.clearAnimation()
                                L3_Trafficelight?.clearAnimation()
                                findViewById<ImageView>(R.id.img_Clap).showOrInvisible(false)
                                Log.d("animation", "1")
                                flag=true
                            } else if (!flag2) {
                                animation = AnimationUtils.loadAnimation(
                                    applicationContext,
                                    R.anim.blink2
                                )
                                L_trafficelight?.clearAnimation()
                                L2_Trafficelight?.startAnimation(animation)
                                L3_Trafficelight?.clearAnimation()
                                findViewById<ImageView>(R.id.img_Clap).showOrInvisible(false)
                                Log.d("animation", "2")
                                flag2=true
                            } else{
                                animation = AnimationUtils.loadAnimation(
                                    applicationContext,
                                    R.anim.blink2
                                )
                                L_trafficelight?.clearAnimation()
                                L2_Trafficelight?.clearAnimation()
                                L3_Trafficelight?.startAnimation(animation)
                                findViewById<ImageView>(R.id.img_Clap).showOrInvisible(false)
                                Log.d("animation", "2")
                                flag2=false
                                flag=false
                            }
                            checkStartTLight=false
                        }
                        // Both modes end here with the image hidden and checkStartTLight false, so
                        // the next zero-count clap arms again.
                        findViewById<ImageView>(R.id.img_Clap).showOrInvisible(false)
                        Log.d("animation", "1")
                        checkStartTLight=false
                    }
                }else{
                    // With checkTrafficeLight true there is no arming step. Each zero-count clap
                    // switches between light two and light three using flag2, and flag is reset
                    // after light three.
                    if (!flag2) {
                        animation = AnimationUtils.loadAnimation(
                            applicationContext,
                            R.anim.blink2
                        )
                        L_trafficelight?.clearAnimation()
                        L2_Trafficelight?.startAnimation(animation)
                        L3_Trafficelight?.clearAnimation()
                        findViewById<ImageView>(R.id.img_Clap).showOrInvisible(false)
                        Log.d("animation", "2")
                        flag2=true
                    } else{
                        animation = AnimationUtils.loadAnimation(
                            applicationContext,
                            R.anim.blink2
                        )
                        L_trafficelight?.clearAnimation()
                        L2_Trafficelight?.clearAnimation()
                        L3_Trafficelight?.startAnimation(animation)
                        findViewById<ImageView>(R.id.img_Clap).showOrInvisible(false)
                        Log.d("animation", "2")
                        flag2=false
                        flag=false
                    }
                }
            } else if (clapDetector!!.claps >= 1) {
                // A count of one or more stops every light and shows the clap image. The flags and
                // checkStartTLight are left as they are, so the manual sequence resumes where it
                // was.
                L_trafficelight?.clearAnimation()
                L2_Trafficelight?.clearAnimation()
                L3_Trafficelight?.clearAnimation()
                findViewById<ImageView>(R.id.img_Clap).showOrInvisible(true)
                Log.d("cleckclap","2")
            } else {
                // Any other count does the same.
                L_trafficelight?.clearAnimation()
                L2_Trafficelight?.clearAnimation()
                L3_Trafficelight?.clearAnimation()
                findViewById<ImageView>(R.id.img_Clap).showOrInvisible(true)
                Log.d("cleckclap","3")
            }
        }

    }

    fun View.showOrInvisible(show: Boolean) {
        visibility = if (show) View.VISIBLE else View.INVISIBLE
    }
    /**
     * Manual-mode position; the stepping rules are in modifyText.
     */
    var flag = false
    var flag2 = false

    /**
     * Toggles light one between VISIBLE and INVISIBLE about once a second. Handler() binds to the
     * calling thread's Looper, so the first call has to come from a thread that has one, such as
     * the main thread. Each round starts a new thread that sleeps 1000 ms and posts the toggle
     * back, and the posted block calls blinking() again, so the loop has no stopping condition.
     */
    fun blinking() {
        val handler = Handler()
        Thread {
            try {
                Thread.sleep(1000)
            } catch (e: Exception) {
            }
            handler.post {
                if (L_trafficelight?.visibility == View.VISIBLE) {
                    L_trafficelight?.visibility = View.INVISIBLE
                } else {
                    L_trafficelight?.visibility = View.VISIBLE
                }
                blinking()
            }
        }.start()
    }
    /**
     * The ids and ad_type are refreshed from FastSave into eu_consent_Helper before AdMobConsent,
     * because banner, interstitial and back handling all branch on ad_type. Any exception,
     * including one from super.onResume, is caught and the remaining steps are skipped.
     */
    override fun onResume() {
        try {
            super.onResume()
            eu_consent_Helper.admob_banner_ad_unit = FastSave.getInstance().getString(eu_consent_Helper.banner_code, "")
            eu_consent_Helper.admob_interstial_ad_id = FastSave.getInstance().getString(eu_consent_Helper.interstitial_code, "")
            eu_consent_Helper.ad_mob_native_ad_id = FastSave.getInstance().getString(eu_consent_Helper.native_code, "")
            eu_consent_Helper.ad_mob_reward_ad_id = FastSave.getInstance().getString(eu_consent_Helper.reward_code, "")
            eu_consent_Helper.ad_mob_open_ad_id = FastSave.getInstance().getString(eu_consent_Helper.open_code, "")
            eu_consent_Helper.ad_type = FastSave.getInstance().getString(eu_consent_Helper.adtype, "")
            eu_consent_Helper.pub_id = FastSave.getInstance().getString(eu_consent_Helper.pub_id_code, "")
            this@TrafficeLight.runOnUiThread { AdMobConsent() }
        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * An EEA user without ADS_CONSENT_SET goes to eu_consent_Class.DoConsentProcess, and the ad
     * area is neither loaded nor hidden on this resume. Every other failing check hides it.
     */
    private fun AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this@TrafficeLight)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd()
                            AdsProcess()
                        } else {
                            Hide_Ad_Layout()
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(this@TrafficeLight, this@TrafficeLight)
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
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
     * ad_type "1" loads an InterstitialAd, "2" an AdManagerInterstitialAd, and any other value
     * loads none.
     */
    private fun AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            object : Handler() {
                override fun handleMessage(msg: Message) {
                }
            }.postDelayed({
            }, 1000)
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
     * Looks the container up each time and collapses it with GONE.
     */
    private fun Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.GONE
    }

    private fun LoadAd() {
        // The banner placed on an earlier resume stays; a new one would stack beside it.
        if (adView != null || adManagerAdView != null) return
        try {
            val extras = Bundle()
            extras.putString("npa", "1")
            // Builds only the request for the current ad_type. With SHOW_NON_PERSONALIZE_ADS set,
            // it adds the npa = 1 extras for the AdMob adapter.
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    banner_adRequest = AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    banner_manager_request = AdManagerAdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
                }
            } else {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    banner_adRequest = AdRequest.Builder().build()
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    banner_manager_request = AdManagerAdRequest.Builder().build()
                }
            }
            // ad_type "1" places a fixed 300 × 250 dp medium rectangle from
            // admob_rectangle_ad_unit, a value this onResume does not refresh. ad_type "2" places
            // an adaptive banner from admob_banner_ad_unit.
            if (eu_consent_Helper.ad_type.equals("1")) {
                adView = AdView(this@TrafficeLight)
                adView!!.setAdSize(AdSize.MEDIUM_RECTANGLE)
                adView!!.setAdUnitId(eu_consent_Helper.admob_rectangle_ad_unit)
                adView!!.loadAd(banner_adRequest)
                val pullParams =
                    RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                rel_ad_layout = findViewById(R.id.ad_layout)
                rel_ad_layout!!.addView(adView, pullParams)
            } else if (eu_consent_Helper.ad_type.equals("2")) {
                adManagerAdView = AdManagerAdView(this)
                // Reads the adSize property, which measures the screen at this moment.
                val adSize = adSize
                adManagerAdView!!.setAdSize(adSize)
                adManagerAdView!!.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit)
                adManagerAdView!!.loadAd(banner_manager_request)
                val pullParams =
                    RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                rel_ad_layout = findViewById(R.id.ad_layout)
                rel_ad_layout!!.addView(adManagerAdView, pullParams)
            }
        } catch (e: Exception) {
            // Only printed; the screen carries on without a banner.
            e.printStackTrace()
        }
    }

    /**
     * Width in dp, truncated: for example, 1440 px at density 3.5 gives 411.4, so 411. The SDK
     * picks the anchored adaptive height for that width in the current orientation.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val widthPixels = outMetrics.widthPixels.toFloat()
            val density = outMetrics.density
            val adWidth = (widthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * The result arrives later through the callback. A failure leaves ad_mob_interstitial null, so
     * back then closes without an ad.
     */
    private fun LoadAdMobInterstitialAd() {
        try {
            val extras = Bundle()
            extras.putString("npa", "1")
            interstitial_adRequest = if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
            } else {
                AdRequest.Builder().build()
            }
            InterstitialAd.load(
                this@TrafficeLight,
                eu_consent_Helper.admob_interstial_ad_id,
                interstitial_adRequest!!,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        ad_mob_interstitial = interstitialAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        ad_mob_interstitial = null
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Same flow for ad_type "2" into adManagerInterstitialAd; both loaders use
     * admob_interstial_ad_id.
     */
    private fun LoadAdManagerInterstitialAd() {
        try {
            val extras = Bundle()
            extras.putString("npa", "1")
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_manager_request = AdManagerAdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
            } else {
                interstitial_manager_request = AdManagerAdRequest.Builder().build()
            }
            AdManagerInterstitialAd.load(this@TrafficeLight, eu_consent_Helper.admob_interstial_ad_id, interstitial_manager_request!!,
                object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                        adManagerInterstitialAd = interstitialAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        adManagerInterstitialAd = null
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Detection is cancelled first. super.onBackPressed is not called, and every path ends in
     * BackScreen, either directly or after the interstitial is dismissed or fails to show. With
     * ad_type neither "1" nor "2", the screen closes without an ad.
     */
    override fun onBackPressed() {
        clapDetector!!.cancel()
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS", false)){
            if (eu_consent_Class.isOnline(this@TrafficeLight)) {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    ShowAdMobInterstitialAd()
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    ShowAdMobInterstitialAd()
                } else BackScreen()
            } else BackScreen()
        }else BackScreen()
    }
    /**
     * An ad is shown only if one has loaded and the process is at least STARTED, that is, the app
     * is in the foreground; otherwise the screen closes at once.
     */
    private fun ShowAdMobInterstitialAd() {
        if (eu_consent_Helper.ad_type.equals("1")) {
            if (ad_mob_interstitial != null) {
                val lifecycle: Lifecycle =ProcessLifecycleOwner.get().getLifecycle()
                if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    DisplayInterstitialAd()
                } else BackScreen()
            } else BackScreen()
        } else if (eu_consent_Helper.ad_type.equals("2")) {
            if (adManagerInterstitialAd != null) {
                val lifecycle : Lifecycle =ProcessLifecycleOwner.get().getLifecycle()
                if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    DisplayInterstitialAd()
                } else BackScreen()
            } else BackScreen()
        }
    }
    /**
     * Callbacks are attached before show(), so both a dismissal and a failure to show finish
     * through BackScreen. A shown ad clears its reference so it is not shown twice.
     * is_show_open_ad is set to false once show() is called, and BackScreen restores it.
     */
    private fun DisplayInterstitialAd() {
        if (eu_consent_Helper.ad_type.equals("1")) {
            if (ad_mob_interstitial != null) {
                ad_mob_interstitial!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        Log.e("TAG", "The ad was dismissed.")
                        BackScreen()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.e("TAG", "The ad failed to show.")
                        BackScreen()
                    }

                    override fun onAdShowedFullScreenContent() {
                        ad_mob_interstitial = null
                        Log.e("TAG", "The ad was shown.")
                    }
                }
            }
            ad_mob_interstitial!!.show(this@TrafficeLight)
            eu_consent_Helper.is_show_open_ad = false
        } else if (eu_consent_Helper.ad_type.equals("2")) {
            if (adManagerInterstitialAd != null) {
                adManagerInterstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        Log.e("TAG", "The ad was dismissed.")
                        BackScreen()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.e("TAG", "The ad failed to show.")
                        BackScreen()
                    }

                    override fun onAdShowedFullScreenContent() {
                        adManagerInterstitialAd = null
                        Log.e("TAG", "The ad was shown.")
                    }
                })
            }
            adManagerInterstitialAd!!.show(this@TrafficeLight)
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
     * Does not cancel the detector itself: onBackPressed has done that before any path reaches
     * here, and onDestroy cancels again.
     */
    private fun BackScreen() {
        eu_consent_Helper.is_show_open_ad = true
        finish()
    }

    /**
     * Empty here; the interval is read from the saved "check" index instead.
     */
    override fun setValues(pos: Int) {
    }

    companion object {
        /**
         * Request code for RECORD_AUDIO, matched in onRequestPermissionsResult.
         */
        const val REQUEST_AUDIO_PERMISSION_RESULT = 1
    }
}
