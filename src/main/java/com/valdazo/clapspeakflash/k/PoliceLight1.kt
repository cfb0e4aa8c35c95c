/*
 * Turns claps heard through the microphone into a blinking police-light effect on two layout
 * strips, and runs the ad flow around the screen. onCreate checks or requests RECORD_AUDIO, and
 * once it is granted registers a callback with clapDetector. Every reported clap reaches
 * modifyText on the UI thread, where checkPoliceLight and checkStartPLight decide whether the
 * strips start or stop blinking. Each onResume walks the stored consent and store flags in
 * AdMobConsent, then either loads a banner and an interstitial or hides the ad area. Back cancels
 * detection first and then goes down the interstitial path unless REMOVE_ADS is set.
 */
package com.valdazo.clapspeakflash.k

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class PoliceLight1 : AppCompatActivity() {

    var L_policelight: LinearLayout? = null
    var L2_policelight: LinearLayout? = null
    var interstitial_adRequest: AdRequest? = null
    var banner_adRequest: AdRequest? = null
    var rel_ad_layout: RelativeLayout? = null
    var ad_mob_interstitial: InterstitialAd? = null
    /**
     * True while the strips blink after a zero-count clap. modifyText flips it on every zero-count
     * callback, so such claps alternate between starting and stopping the blink.
     */
    var checkPoliceLight = false

    /**
     * Property initializers such as files and clapDetector run when the activity is constructed,
     * before onCreate. Both are therefore ready here even though they are declared at the end of
     * the class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_police_light)
        // Only the first sound is loaded; the player is released in onDestroy.
        mp = MediaPlayer.create(baseContext, files[0])

        // use the audio record to detect the clap.
        startRecording()
    }

    /**
     * On API 23 and later RECORD_AUDIO is checked at run time. If it is already granted, detection
     * starts at once; otherwise a request goes out and onRequestPermissionsResult starts detection
     * on a grant. Older versions hold the permission from installation, so detection starts
     * directly.
     */
    private fun startRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            when {
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED -> {
                    startAudioDispatcher()
                }
                // True when the user refused the request before without blocking further prompts;
                // a toast explains the need and the same request is sent again.
                shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) -> {
                    Toast.makeText(this, "App required access to audio", Toast.LENGTH_SHORT).show()
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_AUDIO_PERMISSION_RESULT)
                }
                else -> {
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_AUDIO_PERMISSION_RESULT)
                }
            }
        } else {
            startAudioDispatcher()
        }
    }

    /**
     * Only REQUEST_AUDIO_PERMISSION_RESULT is handled. An empty grantResults, which an interrupted
     * request gives, is treated like a denial. A denial leaves the screen without clap input until
     * the activity is created again and startRecording runs once more.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_AUDIO_PERMISSION_RESULT -> {
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(applicationContext, "Application will not have audio on record", Toast.LENGTH_SHORT).show()
                } else {
                    startAudioDispatcher()
                }
            }
        }
    }

    // I am using the clapDetector to detect the clap.
    private fun startAudioDispatcher() {
        // The lambda runs once per clap the detector reports. modifyText wraps its work in
        // runOnUiThread, so the view changes happen on the UI thread whichever thread delivers the
        // callback.
        clapDetector.detectClapAnd {
            Log.d("clapDetector", "3")

            modifyText()
        }

    }

    /**
     * Flipped on each zero-count clap while checkPoliceLight is false; it only selects which of
     * the two inner branches runs first.
     */
    var checkStartPLight = false

    /**
     * Picks a branch from the detector's clap count. A count of zero either starts or stops the
     * strips, depending on checkPoliceLight. A count of one or more, and any other value, stops
     * the strips and shows the clap image. Every path switches the torch off.
     */
    private fun modifyText() {
        runOnUiThread {
            Log.d("clapcount", "clapdetector" + clapDetector.claps)
            if (clapDetector.claps == 0) {
                Log.d("cleckclap","1")
                // Example trace, starting with both flags false and each clap counted as zero. The
                // first clap starts the blink and sets checkStartPLight to true. The second clap
                // stops it. The third starts it again and sets checkStartPLight back to false. The
                // fourth stops it.
                if (!checkPoliceLight) {
                    if (!checkStartPLight) {

                        findViewById<LinearLayout>(R.id.L_policelight1).clearAnimation()
                        findViewById<LinearLayout>(R.id.L_policelight2).clearAnimation()
                        showOrInvisible(
                            findViewById<ImageView>(R.id.img_Clap),
                            true
                        )
                        flashLightOff()
                        checkStartPLight = true
                    } else {
                        animation2 = AnimationUtils.loadAnimation(
                            applicationContext,
                            R.anim.blink2
                        )

                        findViewById<LinearLayout>(R.id.L_policelight1).startAnimation(
                            animation2
                        )
                        findViewById<LinearLayout>(R.id.L_policelight2).startAnimation(
                            animation2
                        )
                        showOrInvisible(
                            findViewById<ImageView>(R.id.img_Clap),
                            false
                        )
                        flashLightOff()
                        checkStartPLight = false
                    }


                    // Runs after either inner branch, so the strips end up blinking even after the
                    // clearAnimation calls in the first branch. Both strips share one freshly
                    // loaded blink2 instance.
                    animation2 = AnimationUtils.loadAnimation(
                        applicationContext,
                        R.anim.blink2
                    )



                    findViewById<LinearLayout>(R.id.L_policelight1).startAnimation(
                        animation2
                    )
                    findViewById<LinearLayout>(R.id.L_policelight2).startAnimation(
                        animation2
                    )
                    showOrInvisible(
                        findViewById<ImageView>(R.id.img_Clap),
                        false
                    )
                    flashLightOff()
                    checkPoliceLight = true

                } else {
                    // Strips already blinking: this clap stops them and brings back the clap
                    // image.
                    findViewById<LinearLayout>(R.id.L_policelight1).clearAnimation()
                    findViewById<LinearLayout>(R.id.L_policelight2).clearAnimation()

                    showOrInvisible(
                        findViewById<ImageView>(R.id.img_Clap),
                        true
                    )
                    flashLightOff()
                    checkPoliceLight = false
                }
            } else if (clapDetector.claps >= 1) {
                // Reached for a count of one or more. checkPoliceLight is not touched here, so the
                // next zero-count clap still acts on the previous state.
                findViewById<LinearLayout>(R.id.L_policelight1).clearAnimation()
                findViewById<LinearLayout>(R.id.L_policelight2).clearAnimation()

                showOrInvisible(
                    findViewById<ImageView>(R.id.img_Clap),
                    true
                )
                flashLightOff()
                Log.d("cleckclap","2")
            } else {
                // Left for counts below zero; it does the same as the branch above.
                findViewById<LinearLayout>(R.id.L_policelight1).clearAnimation()
                findViewById<LinearLayout>(R.id.L_policelight2).clearAnimation()
                showOrInvisible(
                    findViewById<ImageView>(R.id.img_Clap),
                    true
                )
                flashLightOff()
                Log.d("cleckclap","3")
            }
        }
    }

    /**
     * Only the first camera id is used. A failure (no camera, no flash, camera busy) is swallowed
     * and leaves flashLightStatus unchanged.
     */
    private fun flashLightOff() {
        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        try {
            val cameraId = cameraManager.cameraIdList[0]
            cameraManager.setTorchMode(cameraId,false)
            // Set only after setTorchMode returns without throwing.
            flashLightStatus = false
        } catch (e: Exception) {

        }
    }
    /**
     * INVISIBLE keeps the view's space in the layout, so hiding the clap image does not move the
     * views around it.
     */
    fun showOrInvisible(view: View, show: Boolean) {
        view.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }


    /**
     * Ad setup runs on every resume. Only the first run that reaches LoadAd adds an AdView to
     * ad_layout.
     */
    override fun onResume() {
        try {
            super.onResume()
            // onResume runs on the main thread, so runOnUiThread calls AdMobConsent straight away
            // rather than posting it.
            this.runOnUiThread { AdMobConsent() }
        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Ads load only when REMOVE_ADS is false, the device is online and
     * GOOGLE_PLAY_STORE_USERS_ONLY is true; an EEA user also needs ADS_CONSENT_SET. An EEA user
     * without consent gets eu_consent_Class.DoConsentProcess, and on that resume the ad area is
     * neither filled nor hidden. Every other failing check hides the area.
     */
    private fun AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this@PoliceLight1)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean(
                                "GOOGLE_PLAY_STORE_USERS_ONLY", false
                            )
                        ) {
                            LoadAd()
                            LoadAdMobInterstitialAd()
                        } else {
                            Hide_Ad_Layout()
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(this@PoliceLight1, this)
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        LoadAd()
                        LoadAdMobInterstitialAd()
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

    // Hide the admob banner layout
    private fun Hide_Ad_Layout() {
        // Looks the container up again, so rel_ad_layout is set even when LoadAd never ran. GONE
        // also frees its space in the layout.
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.GONE
    }

    // Load the admob banner ad
    private fun LoadAd() {
        // The banner placed on an earlier resume stays; a new one would stack beside it.
        if ((rel_ad_layout?.childCount ?: 0) > 0) return
        try {
            val extras = Bundle()
            // The npa = 1 extras go to the AdMob adapter only when SHOW_NON_PERSONALIZE_ADS is
            // set, asking for non-personalized ads. Otherwise a plain request is built.
            extras.putString("npa", "1")
            banner_adRequest =
                if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build() else AdRequest.Builder()
                    .build()
            val mAdView = AdView(this)
            mAdView.setAdSize(adSize)
            mAdView.adUnitId =
                eu_consent_Helper.admob_banner_ad_unit
            // The request starts here, and the view is then added to ad_layout at full width and
            // wrapped height.
            mAdView.loadAd(banner_adRequest)
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            rel_ad_layout = findViewById(R.id.ad_layout)
            rel_ad_layout!!.addView(mAdView, params)
        } catch (e: Exception) {
            // Any failure while building or adding the view is only printed, and the screen
            // carries on without a banner.
            e.printStackTrace()
        }
    }

    /**
     * Gives the banner width in dp as screen pixels divided by density, truncated. For example,
     * 1080 px at density 2.75 gives 392.7, so 392. The SDK then picks the anchored adaptive banner
     * height for that width in the current orientation.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            val adWidthPixels = outMetrics.widthPixels.toFloat()
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    // Load ad mob interstitial ad
    private fun LoadAdMobInterstitialAd() {
        try {
            val extras = Bundle()
            extras.putString("npa", "1")
            interstitial_adRequest =
                if (FastSave.getInstance()
                        .getBoolean("SHOW_NON_PERSONALIZE_ADS", false)
                ) AdRequest.Builder()
                    .addNetworkExtrasBundle(
                        AdMobAdapter::class.java,
                        extras
                    ).build() else AdRequest.Builder().build()
            // Loading is asynchronous, so ad_mob_interstitial keeps its old value until a callback
            // arrives. Each resume starts a fresh load, whose result replaces the old value, or
            // sets null on failure.
            InterstitialAd.load(this, eu_consent_Helper
                .admob_interstial_ad_id,
                interstitial_adRequest!!, object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // The ad_mob_interstitial reference will be null until
                        // an ad is loaded.
                        ad_mob_interstitial = interstitialAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Handle the error
                        ad_mob_interstitial = null
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The detector is cancelled before anything else, so no clap callback changes views while the
     * screen closes or an ad shows. With REMOVE_ADS set the activity finishes directly; otherwise
     * ShowAdMobInterstitialAd decides.
     */
    override fun onBackPressed() {
        clapDetector.cancel()
        super.onBackPressed()
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowAdMobInterstitialAd()
        } else BackScreen()
    }

    /**
     * The ad is shown only when one has loaded and the process is at least STARTED, that is, the
     * app is in the foreground. Every other case just finishes.
     */
    private fun ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(
                    Lifecycle.State.STARTED
                )
            ) {
                DisplayInterstitialAd()
            } else {
                BackScreen()
            }
        } else {
            BackScreen()
        }
    }

    /**
     * The callback is attached before show(), so a dismissal reaches BackScreen. Once the ad is
     * shown its reference is cleared, so the same ad object is not shown a second time.
     */
    private fun DisplayInterstitialAd() {
        ad_mob_interstitial?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.e("TAG", "The ad was dismissed.")
                BackScreen()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                Log.e("TAG", "The ad failed to show.")
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                ad_mob_interstitial = null
                Log.e("TAG", "The ad was shown.")
            }
        })
        ad_mob_interstitial!!.show(this)
    }

    private fun BackScreen() {
        finish()
    }

    // Leaving without back (rotation, task removal) also stops the microphone and frees the player.
    override fun onDestroy() {
        super.onDestroy()
        clapDetector.cancel()
        mp?.release()
    }

    companion object {

        /**
         * Request code sent with the RECORD_AUDIO request and matched in
         * onRequestPermissionsResult.
         */
        const val REQUEST_AUDIO_PERMISSION_RESULT = 0x01
    }


    // media player and the ids of the sounds in our raw folder.
    private var mp: MediaPlayer? = null
    private var flashLightStatus = false
    /**
     * Replaced with a freshly loaded blink2 instance each time the strips start.
     */
    var animation2: Animation? = null
    /**
     * Raw sound resource ids; only files[0] is loaded, in onCreate.
     */
    private var files = intArrayOf(
        R.raw.meme1,
        R.raw.meme2,
        R.raw.meme3,
        R.raw.meme4,
        R.raw.meme5
    )
    /**
     * One detector per activity instance, cancelled on back and again in onDestroy.
     */
    private val clapDetector = ClapDetector()
}
