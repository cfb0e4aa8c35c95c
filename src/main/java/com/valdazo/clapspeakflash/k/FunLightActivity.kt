/*
 * Offers four light modes behind buttons, each storing a choice and then requesting microphone and
 * camera permission, and on grant starts the matching light screen. Every resume copies ad
 * settings from FastSave into eu_consent_Helper fields, then, based on stored flags and network
 * state, either hides the ad container or schedules a native ad load one second later. A loaded
 * native ad flows through refreshAd into populateNativeAdView and is held in admobnativeAd, which
 * pause and destroy release. Back presses may show a held interstitial first, and each back path
 * finishes through BackScreen, either at once or from the ad's dismiss or failure callback.
 */
package com.valdazo.clapspeakflash.k

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.appizona.yehiahd.fastsave.FastSave
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission

class FunLightActivity : AppCompatActivity() {
    /**
     * Only assigned inside HideViews, which looks the container up again on each call.
     */
    var rel_native_ad: RelativeLayout? = null
    /**
     * Loading area that is hidden once a native ad has been placed in the placeholder.
     */
    var rel_load: RelativeLayout? = null
    /**
     * The native ad currently shown; the previous one is destroyed before this is replaced, and
     * onPause destroys and clears it.
     */
    var admobnativeAd: NativeAd? = null
    /**
     * Built in refreshAd when ad_type is "1"; the "2" case uses native_manager_request instead.
     */
    var native_ad_request: AdRequest? = null
    var native_manager_request: AdManagerAdRequest? = null
    /**
     * Filled only by the load callbacks below; ShowAdMobInterstitialAd treats null as "nothing to
     * show" and closes the screen at once.
     */
    var ad_mob_interstitial: InterstitialAd? = null
    var interstitial_adRequest: AdRequest? = null
    var adManagerInterstitialAd: AdManagerInterstitialAd? = null
    var interstitial_manager_request: AdManagerAdRequest? = null
    /**
     * Set by a button tap and read later by permissionlistener; the keys are case-sensitive
     * ("disco", "police", "Traffic", "Rainbow") and must match the when branches exactly.
     */
    private var checkclick: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fun_light)
        // Sets the shared flag to true on creation; DisplayInterstitialAd sets it to false while
        // an interstitial is shown, and BackScreen sets it back to true.
        eu_consent_Helper.is_show_open_ad = true
        rel_load = findViewById(R.id.rel_load)
        // The key is stored before the permission check because the grant arrives later through a
        // callback that reads checkclick, so the last button tapped decides which screen opens.
        findViewById<ImageButton>(R.id.btn_DiscoLight1).setOnClickListener(View.OnClickListener { checkclick = "disco";
            tedPermission() })
        findViewById<ImageButton>(R.id.btn_PoliceLight1).setOnClickListener(View.OnClickListener { checkclick = "police";
            tedPermission() })
        findViewById<ImageButton>(R.id.traffic_light).setOnClickListener(View.OnClickListener { checkclick = "Traffic";
            tedPermission() })
        findViewById<ImageButton>(R.id.rainbowlight).setOnClickListener(View.OnClickListener { checkclick = "Rainbow";
            tedPermission() })
    }

    /**
     * Requests RECORD_AUDIO and CAMERA together; the result goes to permissionlistener, and
     * TedPermission shows the denied message when the user refuses.
     */
    fun tedPermission() {
        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                .check()
    }

    /**
     * Initialized with the activity object, so its callbacks can read the current checkclick and
     * start activities from this screen.
     */
    val permissionlistener: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            // If checkclick matches no branch, for example null, a grant opens nothing.
            when (checkclick) {
                "disco" -> {
                    val intent = Intent(applicationContext, disco_Light1::class.java)
                    startActivity(intent)
                }
                "police" -> {
                    val intent = Intent(applicationContext, PoliceLight1::class.java)
                    startActivity(intent)
                }
                "Traffic" -> {
                    val intent = Intent(applicationContext, TrafficeLight::class.java)
                    startActivity(intent)
                }
                "Rainbow" -> {
                    val intent = Intent(applicationContext, RainbowLight::class.java)
                    startActivity(intent)
                }
            }
        }

        override fun onPermissionDenied(deniedPermissions: List<String>) {
            // Lists the refused permissions, e.g. "[android.permission.CAMERA]", in a short toast;
            // no screen is opened.
            Toast.makeText(this@FunLightActivity, "Permission Denied\n$deniedPermissions", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Re-reads the settings on each resume so values changed elsewhere apply before AdMobConsent
     * runs. A missing key becomes "", and an ad_type of "" matches neither "1" nor "2", so
     * refreshAd then requests nothing.
     */
    override fun onResume() {
        super.onResume()
        eu_consent_Helper.admob_banner_ad_unit = FastSave.getInstance().getString(eu_consent_Helper.banner_code, "")
        eu_consent_Helper.admob_interstial_ad_id = FastSave.getInstance().getString(eu_consent_Helper.interstitial_code, "")
        eu_consent_Helper.ad_mob_native_ad_id = FastSave.getInstance().getString(eu_consent_Helper.native_code, "")
        eu_consent_Helper.ad_mob_reward_ad_id = FastSave.getInstance().getString(eu_consent_Helper.reward_code, "")
        eu_consent_Helper.ad_mob_open_ad_id = FastSave.getInstance().getString(eu_consent_Helper.open_code, "")
        eu_consent_Helper.ad_type = FastSave.getInstance().getString(eu_consent_Helper.adtype, "")
        eu_consent_Helper.pub_id = FastSave.getInstance().getString(eu_consent_Helper.pub_id_code, "")
        // Runs after the fields above are filled, because AdsProcess and refreshAd read ad_type
        // and the ad unit ids from eu_consent_Helper.
        AdMobConsent()
    }

    /**
     * Decision order: REMOVE_ADS true hides ads; offline hides ads; an EEA user with consent
     * already set, or any non-EEA user, goes to AdsProcess; an EEA user without consent is passed
     * to eu_consent_Class.DoConsentProcess with this activity as both arguments.
     */
    private fun AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess()
                    } else {
                        eu_consent_Class.DoConsentProcess(this, this)
                    }
                } else {
                    AdsProcess()
                }
            } else {
                HideViews()
            }
        } else {
            HideViews()
        }
    }

    /**
     * Ads load only when GOOGLE_PLAY_STORE_USERS_ONLY is true; otherwise the ad container is
     * hidden.
     */
    private fun AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            // Created on the thread calling onResume, the main thread, so the delayed refreshAd
            // also runs there; the handleMessage override does nothing, only postDelayed is used.
            val mHandler: Handler = object : Handler() {
                override fun handleMessage(msg: Message) {}
            }
            // Load the native ad after a short delay
            mHandler.postDelayed(Runnable { refreshAd() }, 1000)
            if (eu_consent_Helper.ad_type == "1") {
            } else if (eu_consent_Helper.ad_type.equals("2")) {
            }
        } else {
            HideViews()
        }
    }

    /**
     * The !! throws if the layout has no ad_layout view.
     */
    private fun HideViews() {
        rel_native_ad = findViewById(R.id.ad_layout)
        rel_native_ad!!.visibility = View.GONE
    }

    /**
     * Each asset view is first registered on the NativeAdView, then filled from the ad. A null
     * asset hides its view: INVISIBLE keeps its space in the layout, while the icon uses GONE and
     * gives its space up.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        (adView.headlineView as TextView).setText(nativeAd.headline)
        adView.mediaView.setMediaContent(nativeAd.mediaContent)
        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }
        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }
        if (nativeAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }
        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }
        // Called after every asset view has been assigned and filled, so the ad is bound to a
        // fully set up view.
        adView.setNativeAd(nativeAd)
        val vc = nativeAd.mediaContent.videoController
        // Video lifecycle callbacks are attached only when the media holds video; the onVideoEnd
        // override only calls the base method.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            })
        }
    }

    /**
     * Builds a native AdLoader for ad_mob_native_ad_id, then builds a request type chosen by
     * ad_type and loads it. The forNativeAd callback runs when an ad arrives and places it in
     * fl_adplaceholder.
     */
    private fun refreshAd() {
        val builder = AdLoader.Builder(this@FunLightActivity, eu_consent_Helper.ad_mob_native_ad_id)
        builder.forNativeAd { nativeAd: NativeAd? ->
            if ((if (Build.VERSION.SDK_INT >= 17) (!isDestroyed) else true) && !isFinishing && !isChangingConfigurations) {
                if (admobnativeAd != null) {
                    // The old ad is released before its reference is overwritten, so only one
                    // native ad is held at a time.
                    admobnativeAd!!.destroy()
                }
                admobnativeAd = nativeAd
                val frameLayout = findViewById<FrameLayout>(R.id.fl_adplaceholder)
                val adView = layoutInflater
                        .inflate(R.layout.ad_unified, null) as NativeAdView
                populateNativeAdView(nativeAd!!, adView)
                // Clears the placeholder first so a reload replaces the old ad view instead of
                // stacking a second one.
                frameLayout.removeAllViews()
                frameLayout.addView(adView)
                rel_load!!.visibility = View.GONE
            } else {
                nativeAd!!.destroy()
            }
        }
        // Video assets start muted.
        val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()
        val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()
        builder.withNativeAdOptions(adOptions)
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // The formatted text is built from the error's domain, code and message but not
                // stored or logged.
                String.format("domain: %s, code: %d, message: %s",
                        loadAdError.domain, loadAdError.code, loadAdError.message)
            }
        })
                .build()
        val extras = Bundle()
        // "npa" = "1" is the AdMob network extra that requests non-personalized ads; it is
        // attached only when SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1")
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            if (eu_consent_Helper.ad_type == "1") {
                native_ad_request = AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
            } else if (eu_consent_Helper.ad_type == "2") {
                native_manager_request = AdManagerAdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
            }
        } else {
            if (eu_consent_Helper.ad_type == "1") {
                native_ad_request = AdRequest.Builder().build()
            } else if (eu_consent_Helper.ad_type == "2") {
                native_manager_request = AdManagerAdRequest.Builder().build()
            }
        }
        // The request used here was built above under the same ad_type test, so it is non-null on
        // each branch; with any other ad_type, no ad is requested.
        if (eu_consent_Helper.ad_type == "1") {
            adLoader.loadAd(native_ad_request!!)
        } else if (eu_consent_Helper.ad_type == "2") {
            adLoader.loadAd(native_manager_request!!)
        }
    }

    /**
     * Because onPause already destroys and clears the field, this acts only if an ad was stored
     * after the last pause.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (admobnativeAd != null) {
            Log.e("Destroy :", "Native Ad destroyed...")
            admobnativeAd!!.destroy()
        }
    }

    /**
     * The native ad is released whenever the screen leaves the foreground; the next onResume
     * schedules a fresh load through AdMobConsent.
     */
    override fun onPause() {
        super.onPause()
        if (admobnativeAd != null) {
            Log.e("Pause :", "Native Ad paused...")
            admobnativeAd!!.destroy()
            admobnativeAd = null
        }
    }

    /**
     * Loads a standard interstitial with the same non-personalized choice as refreshAd. The result
     * arrives asynchronously in ad_mob_interstitial, and a failure leaves it null. Exceptions
     * thrown while starting the load are printed and ignored.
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
                AdRequest.Builder()
                        .build()
            }
            InterstitialAd.load(this, eu_consent_Helper.admob_interstial_ad_id, interstitial_adRequest!!,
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
     * Same flow as LoadAdMobInterstitialAd but with Ad Manager classes, storing the result in
     * adManagerInterstitialAd.
     */
    private fun LoadAdManagerInterstitialAd() {
        try {
            val extras = Bundle()
            extras.putString("npa", "1")
            interstitial_manager_request = if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                AdManagerAdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
            } else {
                AdManagerAdRequest.Builder()
                        .build()
            }
            AdManagerInterstitialAd.load(this, eu_consent_Helper.admob_interstial_ad_id, interstitial_manager_request!!,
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
     * super is not called; the screen closes through BackScreen's finish, either directly or after
     * an interstitial. Types "1" and "2" both enter ShowAdMobInterstitialAd, which branches on
     * ad_type again.
     */
    override fun onBackPressed() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                if (eu_consent_Helper.ad_type == "1") {
                    ShowAdMobInterstitialAd()
                } else if (eu_consent_Helper.ad_type == "2") {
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
     * Shows an interstitial only when one is held and the whole process is at least STARTED,
     * meaning some app activity is visible; otherwise the screen finishes at once.
     */
    private fun ShowAdMobInterstitialAd() {
        if (eu_consent_Helper.ad_type == "1") {
            if (ad_mob_interstitial != null) {
                if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    DisplayInterstitialAd()
                } else {
                    BackScreen()
                }
            } else {
                BackScreen()
            }
        } else if (eu_consent_Helper.ad_type == "2") {
            if (adManagerInterstitialAd != null) {
                if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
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
     * The content callback delays finishing until the ad is dismissed or fails to show.
     * onAdShowedFullScreenContent clears the field so the same ad object is not shown twice.
     */
    private fun DisplayInterstitialAd() {
        if (eu_consent_Helper.ad_type == "1") {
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
            // Callers reach this only after checking the field is non-null, which keeps this !!
            // from throwing.
            ad_mob_interstitial!!.show(this)
            // Cleared after show is requested; BackScreen, run from the dismiss or failure
            // callback, sets it back to true.
            eu_consent_Helper.is_show_open_ad = false
        } else if (eu_consent_Helper.ad_type == "2") {
            if (adManagerInterstitialAd != null) {
                adManagerInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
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
                }
            }
            adManagerInterstitialAd!!.show(this)
            eu_consent_Helper.is_show_open_ad = false
        }
    }

    /**
     * Resets the shared flag before finishing so that it reads true once this screen has closed,
     * whether or not an ad was shown.
     */
    private fun BackScreen() {
        eu_consent_Helper.is_show_open_ad = true
        finish()
    }
}
