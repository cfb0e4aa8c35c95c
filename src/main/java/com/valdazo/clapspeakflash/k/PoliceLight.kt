/*
 * Toggles a blinking animation on two layout regions in answer to a clap detector, and runs a
 * consent-gated ad flow around that screen. onCreate builds the detector and a MediaPlayer, then
 * gets microphone permission before registering the detector callback; each callback moves to the
 * UI thread and, from the detector's claps value and two boolean flags, starts or clears blink2
 * and shows or hides img_Clap. On each resume, ad settings are copied from FastSave into
 * eu_consent_Helper, and AdMobConsent chooses between loading a banner plus an interstitial,
 * starting the consent process, or hiding the ad container. Back press cancels the detector and
 * either shows the preloaded interstitial, finishing when it closes, or finishes at once through
 * BackScreen. ad_type "1" selects the AdMob classes and "2" the Ad Manager classes throughout.
 */
package com.valdazo.clapspeakflash.k

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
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
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import kotlinx.android.synthetic.main.activity_police_light.*

class PoliceLight : AppCompatActivity() {
    var L_policelight: LinearLayout? = null
    var L2_policelight: LinearLayout? = null
    // True once a zero-claps callback has left the lights blinking; the next zero-claps callback
    // sees it, clears the animation and resets it, so successive such callbacks alternate on and
    // off.
    var checkPoliceLight = false
    // Flips on each zero-claps callback that finds checkPoliceLight false; it changes which inner
    // branch runs first but not the end state of that branch.
    var checkStartPLight = false
    private var mp: MediaPlayer? = null
    private var files = intArrayOf(R.raw.meme1, R.raw.meme2, R.raw.meme3, R.raw.meme4, R.raw.meme5)
    var animation2: Animation? = null
    // Created in onCreate and cancelled both on back press and in onDestroy.
    var clapDetector: ClapDetector? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_police_light)
        clapDetector = ClapDetector()
        // MediaPlayer.create returns null when creation fails, which is why mp is nullable and
        // released with a safe call in onDestroy.
        mp = MediaPlayer.create(this.baseContext, files[0])
        // Runs after setContentView because the detector callback reaches views that only exist
        // once the layout is inflated.
        startRecording()
    }

    private fun startRecording() {
        // Runtime permission checks exist only from API 23; older devices hold RECORD_AUDIO from
        // install, so detection starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startAudioDispatcher()
            } else {
                // The system returns true here only after an earlier denial, so the toast appears
                // on repeat requests, while the request itself is sent in both cases.
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    Toast.makeText(this, "App required access to audio", Toast.LENGTH_SHORT).show()
                }
                // The answer arrives asynchronously in onRequestPermissionsResult under
                // REQUEST_AUDIO_PERMISSION_RESULT; the detector is not started on this path until
                // then.
                requestPermissions(
                    arrayOf<String>(Manifest.permission.RECORD_AUDIO),
                    REQUEST_AUDIO_PERMISSION_RESULT
                )
            }
        } else {
            startAudioDispatcher()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_AUDIO_PERMISSION_RESULT) {
            // An empty grantResults array means the request was interrupted, so it is treated the
            // same as a denial; the screen then stays without detection until it is opened again.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    applicationContext,
                    "Application will not have audio on record",
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                startAudioDispatcher()
            }
        }
    }

    fun startAudioDispatcher() {
        // Registers the callback on the detector; every time it fires, modifyText is run, so all
        // view changes go through that one method.
        clapDetector?.detectClapAnd {
            Log.d("clapDetector", "3")
            modifyText()
        }

    }

    private fun modifyText() {
        // The detector may call back on any thread, so all reads of claps and every view change
        // are moved to the main thread here.
        runOnUiThread {
            Log.d("clapcount", "clapdetector" + clapDetector?.claps)
            // With claps at 0 the flags decide; for example from false/false the calls give
            // blinking (true/true), still (false/true), blinking (true/false), still
            // (false/false), so the lights alternate on each call.
            if (clapDetector != null && clapDetector!!.claps == 0) {
                Log.d("cleckclap", "1")
                // Blinking is showing, so it is stopped and the clap image brought back.
                if (checkPoliceLight) {
                    L_policelight1!!.clearAnimation()
                    L_policelight2!!.clearAnimation()
                    this.img_Clap!!.showOrInvisible(true)
                    Log.d("cleck4", "flash")
                    checkPoliceLight = false
                } else {
                    // Whichever of the two inner branches runs, the lines after it start blink2
                    // again and hide img_Clap, so this else block always leaves the lights
                    // blinking.
                    if (checkStartPLight) {
                        animation2 = AnimationUtils.loadAnimation(applicationContext, R.anim.blink2)
                        L_policelight1!!.startAnimation(animation2)
                        L_policelight2!!.startAnimation(animation2)
                        this.img_Clap!!.showOrInvisible(false)
                        checkStartPLight = false
                        Log.d("cleck2", "flash")
                    } else {
                        L_policelight1!!.clearAnimation()
                        L_policelight2!!.clearAnimation()
                        this.img_Clap!!.showOrInvisible(true)
                        Log.d("cleck1", "flash")
                        checkStartPLight = true
                    }
                    // A fresh Animation is loaded each time and the same instance is shared by
                    // both regions, so they blink in step.
                    animation2 = AnimationUtils.loadAnimation(applicationContext, R.anim.blink2)
                    L_policelight1!!.startAnimation(animation2)
                    L_policelight2!!.startAnimation(animation2)
                    this.img_Clap!!.showOrInvisible(false)
                    Log.d("cleck3", "flash")
                    checkPoliceLight = true
                }

            } else if (clapDetector!!.claps >= 1) {
                L_policelight1!!.clearAnimation()
                L_policelight2!!.clearAnimation()
                this.img_Clap!!.showOrInvisible(true)
                Log.d("cleck5", "flash")
                Log.d("cleckclap", "2")
            } else {
                L_policelight1!!.clearAnimation()
                L_policelight2!!.clearAnimation()
                this.img_Clap!!.showOrInvisible(true)
                Log.d("cleck6", "flash")
                Log.d("cleckclap", "3")
            }
        }

    }


    // Declared inside the activity, so this extension is usable only from PoliceLight; INVISIBLE
    // keeps the view's space in the layout, unlike GONE.
    fun View.showOrInvisible(show: Boolean) {
        visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun onResume() {
        try {
            super.onResume()
            // Every ad id and the ad type are reloaded from FastSave on each resume, with an empty
            // string when a key was never stored; the methods below read only these copies.
            eu_consent_Helper.admob_banner_ad_unit =
                FastSave.getInstance().getString(eu_consent_Helper.banner_code, "")
            eu_consent_Helper.admob_interstial_ad_id =
                FastSave.getInstance().getString(eu_consent_Helper.interstitial_code, "")
            eu_consent_Helper.ad_mob_native_ad_id =
                FastSave.getInstance().getString(eu_consent_Helper.native_code, "")
            eu_consent_Helper.ad_mob_reward_ad_id =
                FastSave.getInstance().getString(eu_consent_Helper.reward_code, "")
            eu_consent_Helper.ad_mob_open_ad_id =
                FastSave.getInstance().getString(eu_consent_Helper.open_code, "")
            eu_consent_Helper.ad_type = FastSave.getInstance().getString(eu_consent_Helper.adtype, "")
            eu_consent_Helper.pub_id =
                FastSave.getInstance().getString(eu_consent_Helper.pub_id_code, "")
            // Called on the main thread, so runOnUiThread runs AdMobConsent at once rather than
            // later.
            this.runOnUiThread { AdMobConsent() }
        } catch (e: Exception) {
            e.toString()
        }
    }

/* Consent Process Start */
    /* Start Consent Handles */
    private fun AdMobConsent() {
        // Ads load only when REMOVE_ADS is false, the device is online and
        // GOOGLE_PLAY_STORE_USERS_ONLY is true, and for an EEA user only once ADS_CONSENT_SET is
        // true; every other case hides the ad container.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance()
                            .getBoolean("ADS_CONSENT_SET", false)
                    ) {
                        if (FastSave.getInstance()
                                .getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)
                        ) {
                            // The banner is placed first, then AdsProcess preloads the
                            // interstitial that a later back press can show.
                            LoadAd()
                            AdsProcess()
                        } else {
                            Hide_Ad_Layout()
                        }
                    } else {
                        // An EEA user with no stored consent goes to the consent process instead,
                        // and the ad container is neither filled nor hidden on this resume.
                        eu_consent_Class.DoConsentProcess(this, this) /*for request consent*/
                    }
                } else {
                    /* Non-EEA User Process */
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

    private fun AdsProcess() {
        if (FastSave.getInstance()
                .getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)
        ) {
            val handler: Handler = object : Handler() {
                override fun handleMessage(msg: Message) {}
            }
            handler.postDelayed({}, 1000)
            // Any ad_type other than "1" or "2" loads no interstitial, so a later back press
            // finishes the screen without an ad.
            if (eu_consent_Helper.ad_type.equals("1")) {
                LoadAdMobInterstitialAd()
            } else if (eu_consent_Helper.ad_type.equals("2")) {
                LoadAdManagerInterstitialAd()
            }
        } else {
            Hide_Ad_Layout()
        }
    }

    private fun Hide_Ad_Layout() {
        // The container is looked up and stored in rel_ad_layout each time; GONE also gives back
        // its space in the layout.
        rel_ad_layout = this.findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.GONE
    }

    private fun LoadAd() {
        // The banner placed on an earlier resume stays; a new one would stack beside it.
        if (adView != null || adManagerAdView != null) return
        try {
            val extras = Bundle()
            // The "npa" extra set to "1" is attached only when SHOW_NON_PERSONALIZE_ADS is true;
            // otherwise a plain request is built for the same ad type.
            extras.putString("npa", "1")
            if (FastSave.getInstance()
                    .getBoolean("SHOW_NON_PERSONALIZE_ADS", false)
            ) {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    banner_adRequest = AdRequest
                        .Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    banner_manager_request = AdManagerAdRequest
                        .Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
                }
            } else {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    banner_adRequest =
                        AdRequest
                            .Builder()
                            .build()
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    banner_manager_request =
                        AdManagerAdRequest
                            .Builder()
                            .build()
                }
            }
            // Type "1" uses a fixed medium rectangle with admob_rectangle_ad_unit, while type "2"
            // uses the width-based adaptive size below with admob_banner_ad_unit.
            if (eu_consent_Helper.ad_type.equals("1")) {
                adView = AdView(this)
                adView!!.adSize = AdSize.MEDIUM_RECTANGLE
                adView!!.adUnitId = eu_consent_Helper.admob_rectangle_ad_unit
                adView!!.loadAd(banner_adRequest)
                // Full width and content height, so the container grows to the banner's height
                // once it loads.
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                rel_ad_layout = this.findViewById(R.id.ad_layout)
                rel_ad_layout!!.addView(adView, params)
            } else if (eu_consent_Helper.ad_type.equals("2")) {
                adManagerAdView = AdManagerAdView(this)
                val adSize = adSize
                adManagerAdView!!.adSize = adSize
                adManagerAdView!!.adUnitId = eu_consent_Helper.admob_banner_ad_unit
                adManagerAdView!!.loadAd(banner_manager_request)
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                rel_ad_layout = this.findViewById(R.id.ad_layout)
                rel_ad_layout!!.addView(adManagerAdView, params)
            }
        } catch (e: Exception) {
            // A failure is only printed, leaving the container empty and the interstitial preload
            // in AdsProcess still to run.
            e.printStackTrace()
        }
    }

    /** To Get Ad Size According Device Size  */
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

    /* Admob Interstitial Ad Work Start */
    private fun LoadAdMobInterstitialAd() {
        // Loading is asynchronous; ad_mob_interstitial stays null until onAdLoaded, so a back
        // press before then finishes without an ad.
        try {
            val extras = Bundle()
            extras.putString("npa", "1")
            interstitial_adRequest =
                if (FastSave.getInstance()
                        .getBoolean("SHOW_NON_PERSONALIZE_ADS", false)
                ) {
                    AdRequest.Builder().addNetworkExtrasBundle(
                        AdMobAdapter::class.java,
                        extras
                    ).build()
                } else {
                    AdRequest.Builder().build()
                }


            /* load ad here */
            InterstitialAd.load(
                this, eu_consent_Helper.admob_interstial_ad_id,
                interstitial_adRequest!!, object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(mInterstitialAd: InterstitialAd) {
                        ad_mob_interstitial = mInterstitialAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // A failed load clears any earlier ad, so ShowAdMobInterstitialAd falls
                        // through to BackScreen.
                        ad_mob_interstitial = null
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Mirrors the AdMob loader with Ad Manager classes, reading the same admob_interstial_ad_id,
    // and fills adManagerInterstitialAd on success or clears it on failure.
    private fun LoadAdManagerInterstitialAd() {
        try {
            val extras = Bundle()
            extras.putString("npa", "1")
            interstitial_manager_request =
                if (FastSave.getInstance()
                        .getBoolean("SHOW_NON_PERSONALIZE_ADS", false)
                ) {
                    AdManagerAdRequest.Builder().addNetworkExtrasBundle(
                        AdMobAdapter::class.java,
                        extras
                    ).build()
                } else {
                    AdManagerAdRequest.Builder().build()
                }
            /* load ad here */
            AdManagerInterstitialAd.load(
                this,
                eu_consent_Helper.admob_interstial_ad_id,
                interstitial_manager_request!!,
                object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdLoaded(mInterstitialAd: AdManagerInterstitialAd) {
                        adManagerInterstitialAd = mInterstitialAd
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        adManagerInterstitialAd = null
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Ad state shared between the load methods, which fill it, and the show and display methods,
    // which read it and clear the interstitials after showing.
    var ad_mob_interstitial: InterstitialAd? = null
    var adView: AdView? = null
    var adManagerAdView: AdManagerAdView? = null
    var adManagerInterstitialAd: AdManagerInterstitialAd? = null
    var rel_ad_layout: RelativeLayout? = null
    var banner_adRequest: AdRequest? = null
    var interstitial_adRequest: AdRequest? = null
    var banner_manager_request: AdManagerAdRequest? = null
    var interstitial_manager_request: AdManagerAdRequest? = null

    companion object {
        /**
         * Matched in onRequestPermissionsResult so only this activity's audio request starts
         * detection.
         */
        const val REQUEST_AUDIO_PERMISSION_RESULT = 1
    }

    /* on back button press show interstitial ads */
    override fun onBackPressed() {
        // The detector is cancelled before any ad or finish, so no further callback runs
        // modifyText during that step.
        clapDetector!!.cancel()
        // super.onBackPressed is not called; the activity is closed only through BackScreen,
        // either here or from the interstitial callbacks.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                // Both types go through ShowAdMobInterstitialAd, which branches on ad_type itself.
                // With any other ad_type the screen closes without an ad.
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

    // Shows the ad only if one has loaded and the app process is at least STARTED, that is,
    // visible; otherwise it finishes at once, so for types "1" and "2" every path ends in a shown
    // ad or in BackScreen.
    private fun ShowAdMobInterstitialAd() {
        /* 1 for AdMob, 2 for Ad Manager */
        if (eu_consent_Helper.ad_type.equals("1")) {
            if (ad_mob_interstitial != null) {
                if (ProcessLifecycleOwner.get().lifecycle.currentState
                        .isAtLeast(Lifecycle.State.STARTED)
                ) {
                    DisplayInterstitialAd()
                } else {
                    BackScreen()
                }
            } else {
                BackScreen()
            }
        } else if (eu_consent_Helper.ad_type.equals("2")) {
            if (adManagerInterstitialAd != null) {
                if (ProcessLifecycleOwner.get().lifecycle.currentState
                        .isAtLeast(Lifecycle.State.STARTED)
                ) {
                    DisplayInterstitialAd()
                } else {
                    BackScreen()
                }
            } else {
                BackScreen()
            }
        }
    }

    // The callback is set before show so that dismissal or a failure to show finishes the
    // activity; onAdShowedFullScreenContent clears the stored ad so it cannot be shown twice.
    private fun DisplayInterstitialAd() {
        /* Ad Type 1 for AdMob, 2 for Ad Manager */
        if (eu_consent_Helper.ad_type.equals("1")) {
            if (ad_mob_interstitial != null) {
                ad_mob_interstitial!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() { /* Called when fullscreen content is dismissed. */
                        Log.e("TAG", "The ad was dismissed.")
                        BackScreen()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) { /* Called when fullscreen content failed to show. */
                        Log.e("TAG", "The ad failed to show.")
                        BackScreen()
                    }

                    override fun onAdShowedFullScreenContent() { /* Called when fullscreen content is shown. Make sure to set your reference to null so you don't show it a second time. */
                        ad_mob_interstitial = null
                        Log.e("TAG", "The ad was shown.")
                    }
                }
            }
            ad_mob_interstitial!!.show(this)
            // Set to false right after show; BackScreen sets it back to true when the interstitial
            // is dismissed or fails.
            eu_consent_Helper.is_show_open_ad = false
        } else if (eu_consent_Helper.ad_type.equals("2")) {
            if (adManagerInterstitialAd != null) {
                adManagerInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        /* Called when fullscreen content is dismissed. */
                        Log.e(
                            "TAG",
                            "The ad was dismissed."
                        )
                        BackScreen()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) { /* Called when fullscreen content failed to show. */
                        Log.e(
                            "TAG",
                            "The ad failed to show."
                        )
                        BackScreen()
                    }

                    override fun onAdShowedFullScreenContent() { /* Called when fullscreen content is shown. Make sure to set your reference to null so you don't show it a second time. */
                        adManagerInterstitialAd = null
                        Log.e(
                            "TAG",
                            "The ad was shown."
                        )
                    }
                }
            }
            adManagerInterstitialAd!!.show(this)
            // Same rule as for the AdMob ad: false after show, reset to true by BackScreen.
            eu_consent_Helper.is_show_open_ad = false
        }
    }

    // Leaving without back (home then the system, rotation) also stops the microphone and frees
    // the player.
    override fun onDestroy() {
        super.onDestroy()
        clapDetector?.cancel()
        mp?.release()
    }

    private fun BackScreen() { /* finish activity here */
        // Set to true before finishing, so the flag is restored both on the paths with an ad and
        // on those without one.
        eu_consent_Helper.is_show_open_ad = true
        finish()
    }

}
