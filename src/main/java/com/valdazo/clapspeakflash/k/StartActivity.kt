/*
 * Listens for claps once microphone access is granted and, on each detection, switches the camera
 * torch and swaps the txton and txtoff labels. Every onResume copies the ad unit ids and the ad
 * type from FastSave into eu_consent_Helper, checks consent and connectivity, and then loads a
 * native ad after a one second delay and preloads an interstitial for ad type "1" or "2". Back
 * press cancels the detector and either shows the preloaded interstitial or goes straight to
 * BackScreen, which the interstitial callbacks also reach after dismissal or failure.
 * flashLightStatus is shared by both torch methods, and checkFlashoff, set in BackScreen, stops
 * modifyText from acting on late claps.
 */
package com.valdazo.clapspeakflash.k

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.appizona.yehiahd.fastsave.FastSave
import com.valdazo.clapspeakflash.k.library.ClapDetector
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

import java.util.Random

class StartActivity : AppCompatActivity() {
    private var imageFlashlight: ImageView? = null
    var clapDetector: ClapDetector? = null
    /**
     * Holds the torch state this activity last set. Only flashLightOn and flashLightOff change it,
     * and each skips setTorchMode when the state already matches.
     */
    private var flashLightStatus = false
    /**
     * Flips in every pass through modifyText's zero-count branch while checkFlashLight is false.
     */
    var checkStartFlash = false
    /**
     * Set only by BackScreen. Once it is true, modifyText changes neither the torch nor the
     * labels.
     */
    var checkFlashoff = false
    /**
     * Drives the alternation in modifyText's zero-count branch: false ends in torch on and becomes
     * true, true ends in torch off and becomes false.
     */
    var checkFlashLight = false
    /**
     * Created in onCreate from the first clip and released in onDestroy. MediaPlayer.create
     * returns null when creation fails, hence the nullable type.
     */
    private var mp: MediaPlayer? = null
    /**
     * Hidden in refreshAd once a native ad has been placed.
     */
    var rel_load: RelativeLayout? = null

    private val files = intArrayOf(
        R.raw.meme1,
        R.raw.meme2,
        R.raw.meme3,
        R.raw.meme4,
        R.raw.meme5
    )
    /**
     * The detector must exist before startRecording, because startAudioDispatcher does nothing
     * while clapDetector is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Raised here and in BackScreen, lowered only right after an interstitial is shown.
        eu_consent_Helper.is_show_open_ad = true
        rel_load = findViewById(R.id.rel_load)
        clapDetector = ClapDetector()
       mp= MediaPlayer.create(baseContext,files.get(0))

        startRecording()
    }
    /**
     * Runtime permission applies from API 23. Below that the permission is granted at install
     * time, so the dispatcher starts at once.
     */
    private  fun startRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startAudioDispatcher()
            } else {
                // The rationale check is true only after an earlier denial. The toast appears
                // then, and the request is sent either way; the answer arrives in
                // onRequestPermissionsResult.
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    Toast.makeText(this,"App required access to audio", Toast.LENGTH_SHORT).show()
                }
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_AUDIO_PERMISSION_RESULT)
            }
        } else {
            startAudioDispatcher()
        }
    }
    /**
     * An interrupted request delivers empty arrays, which counts as a denial here. Only index 0 is
     * checked because only RECORD_AUDIO is requested.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_AUDIO_PERMISSION_RESULT) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(applicationContext,"Application will not have audio on record", Toast.LENGTH_SHORT).show()
            }else {
                startAudioDispatcher()
            }
        }
    }
    /**
     * Any exception thrown while registering the clap callback is caught and ignored, so the
     * screen stays up without clap handling.
     */
    private fun startAudioDispatcher() {
        if (clapDetector != null) {
            try {
                // Each detection turns the torch on and then off before modifyText runs. Starting
                // from off, flashLightOn sets flashLightStatus true and flashLightOff sets it back
                // to false, so modifyText always starts from a torch it considers off.
                clapDetector!!.detectClapAnd {
                    flashLightOn()
                    flashLightOff()
                    modifyText()
                }
            } catch (e: Exception) {
            }
        }
    }
    private fun playAudio() {
        val index: Int = Random().nextInt(files.size) //get a random index
    }
    /**
     * The work is posted with runOnUiThread because it changes views; that call runs the block
     * immediately when already on the UI thread.
     */
    fun modifyText() {
        runOnUiThread {
            Log.d("clapcount", "clapdetector" + clapDetector?.claps);
            if (!checkFlashoff) {
                // A count of zero toggles between on and off through checkFlashLight. Any other
                // count goes to the else branch, where both arms turn the torch off and show txton
                // and differ only in their log tag.
                if (clapDetector != null && clapDetector!!.claps == 0 ) {
                    showOrInvisible(findViewById<TextView>(R.id.txtoff), false)
                    Log.d("cleckclap", "1")
                    // Example: the first zero-count call with checkFlashLight false ends with the
                    // torch on, txtoff shown and checkFlashLight true. The next one turns the
                    // torch off, shows txton and sets checkFlashLight back to false.
                    if (!checkFlashLight) {
                        if (!checkStartFlash) {
                            flashLightOff()
                            showOrInvisible(findViewById<TextView>(R.id.txtoff), false)
                            showOrInvisible(findViewById<TextView>(R.id.txton), true)
                            checkStartFlash = true
                        } else {
                            flashLightOn()
                            showOrInvisible(findViewById<TextView>(R.id.txtoff), true)
                            showOrInvisible(findViewById<TextView>(R.id.txton), false)
                            checkStartFlash = false
                        }
                        // These lines run after whichever checkStartFlash arm was taken, so this
                        // branch always finishes by requesting the torch on, with txtoff visible.
                        flashLightOn()
                        showOrInvisible(findViewById<TextView>(R.id.txton), false)
                        showOrInvisible(findViewById<TextView>(R.id.txtoff), true)
                        checkFlashLight = true
                    } else {
                        flashLightOff()
                        showOrInvisible(findViewById<TextView>(R.id.txtoff), false)
                        showOrInvisible(findViewById<TextView>(R.id.txton), true)
                        checkFlashLight = false
                    }
                } else {
                    if (clapDetector!!.claps >= 1) {
                        flashLightOff()
                        showOrInvisible(findViewById<TextView>(R.id.txtoff), false)
                        showOrInvisible(findViewById<TextView>(R.id.txton), true)
                        Log.d("cleckclap", "2")
                    } else {
                        flashLightOff()
                        showOrInvisible(findViewById<TextView>(R.id.txtoff), false)
                        showOrInvisible(findViewById<TextView>(R.id.txton), true)
                        Log.d("cleckclap", "3")
                    }
                }
            }
        }

    }


    /**
     * Torch control needs API 23. Older versions do nothing. The first camera id is used.
     * flashLightStatus changes only after setTorchMode returns, so a failed call leaves
     * it unchanged, and a repeated call to turn on is a no-op.
     */
    private fun flashLightOn() {
        // The camera service is fetched again on every call rather than kept in a field.
        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        try {
            // An empty id list throws here before the API check, and the catch below handles it.
            val cameraId = cameraManager.cameraIdList[0]
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!flashLightStatus) {
                    cameraManager.setTorchMode(cameraId, true)
                    flashLightStatus = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors flashLightOn. Failures, including a device with no camera ids, are swallowed without
     * a stack trace, and flashLightStatus stays as it was.
     */
    private fun flashLightOff() {
        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        try {
            val cameraId = cameraManager.cameraIdList[0]
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (flashLightStatus) {
                    cameraManager.setTorchMode(cameraId, false)
                    flashLightStatus = false
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * INVISIBLE keeps the view's layout space, so txton and txtoff keep their positions when
     * swapped. A view that findViewById cannot find throws on the non-null assertion.
     */
    fun showOrInvisible(view: View?, show: Boolean) {
        view!!.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    //admob
    // native ad place
    var rel_native_ad: RelativeLayout? = null

    // admob ad types
    var admobnativeAd: NativeAd? = null

    //ad manager request
    var interstitial_adRequest: AdRequest? = null
    /**
     * Requests are kept for both ad systems, but each load builds and uses only the one that
     * matches eu_consent_Helper.ad_type.
     */
    var interstitial_manager_request: AdManagerAdRequest? = null
    var native_ad_request: AdRequest? = null
    var native_manager_request: AdManagerAdRequest? = null

    // ad manager interstitial ad
    var ad_mob_interstitial: InterstitialAd? = null
    /**
     * Set by the load callbacks, cleared on load failure or once shown, and read by
     * ShowAdMobInterstitialAd to decide between showing and leaving.
     */
    var adManagerInterstitialAd: AdManagerInterstitialAd? = null

    /**
     * Ad settings are read again on every resume, with empty strings as defaults, and must be in
     * place before AdMobConsent, because the ad loads read ad_type and the unit ids from
     * eu_consent_Helper.
     */
    override fun onResume() {
        super.onResume()
        eu_consent_Helper.admob_banner_ad_unit = FastSave.getInstance()
            .getString(eu_consent_Helper.banner_code, "")
        eu_consent_Helper.admob_interstial_ad_id = FastSave.getInstance()
            .getString(eu_consent_Helper.interstitial_code, "")
        eu_consent_Helper.ad_mob_native_ad_id = FastSave.getInstance()
            .getString(eu_consent_Helper.native_code, "")
        eu_consent_Helper.ad_mob_reward_ad_id = FastSave.getInstance()
            .getString(eu_consent_Helper.reward_code, "")
        eu_consent_Helper.ad_mob_open_ad_id = FastSave.getInstance()
            .getString(eu_consent_Helper.open_code, "")
        eu_consent_Helper.ad_type = FastSave.getInstance()
            .getString(eu_consent_Helper.adtype, "")
        eu_consent_Helper.pub_id = FastSave.getInstance()
            .getString(eu_consent_Helper.pub_id_code, "")

        AdMobConsent()
    }

    // admob ad consent
    private fun AdMobConsent() {
        // REMOVE_ADS or no connection hides the ad area. An EEA user without stored consent goes
        // to the consent dialog, and any other user goes straight to AdsProcess.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(this)) {
                val eeaUser =
                    FastSave.getInstance().getBoolean("EEA_USER", false)
                if (eeaUser) {
                    val adsConsentSet =
                        FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)
                    if (adsConsentSet) {
                        AdsProcess()
                    } else {
                        // call eu consent dialog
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

    // ads process
    private fun AdsProcess() {
        // Ads load only when GOOGLE_PLAY_STORE_USERS_ONLY is true; otherwise the ad area is
        // hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            // admob ads refresh process
            val myHandler: Handler = object : Handler() {
                override fun handleMessage(msg: Message) {
                }
            }
            val runnable = Runnable { refreshAd() }
            // The native ad load starts 1000 ms after resume, and the interstitial loads below
            // start right away.
            myHandler.postDelayed(runnable, 1000)

            // load interstitial ad
            if (eu_consent_Helper.ad_type == "1") {
                LoadAdMobInterstitialAd()
            } else if (eu_consent_Helper.ad_type == "2") {
                LoadAdManagerInterstitialAd()
            }
        } else {
            HideViews()
        }
    }

    /**
     * GONE removes the whole ad container from the layout, so it takes no space when ads are off
     * or offline.
     */
    private fun HideViews() {
        rel_native_ad = findViewById(R.id.ad_layout)
        rel_native_ad!!.setVisibility(View.GONE)
    }

    /**
     * Registers each asset view on the NativeAdView and fills it. Headline and media are always
     * set, and every other asset is hidden when the ad leaves it null. Binding nativeAd comes only
     * after all the asset views are registered.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) { // Set the media view.
        adView.mediaView = adView.findViewById(R.id.ad_media)

        // Set other ad assets.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView?)!!.text = nativeAd.headline
        adView.mediaView.mediaContent = nativeAd.mediaContent

        // Optional assets are hidden when the ad does not provide them.
        if (nativeAd.body == null) {
            adView.bodyView!!.visibility = View.INVISIBLE
        } else {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView?)!!.text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            adView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            adView.callToActionView!!.visibility = View.VISIBLE
            (adView.callToActionView as Button?)!!.text = nativeAd.callToAction
        }
        // A missing icon uses GONE, freeing its space, while the other missing assets use
        // INVISIBLE and keep theirs.
        if (nativeAd.icon == null) {
            adView.iconView!!.visibility = View.GONE
        } else {
            (adView.iconView as ImageView?)!!.setImageDrawable(
                nativeAd.icon!!.drawable
            )
            adView.iconView!!.visibility = View.VISIBLE
        }
        if (nativeAd.price == null) {
            adView.priceView!!.visibility = View.INVISIBLE
        } else {
            adView.priceView!!.visibility = View.VISIBLE
            (adView.priceView as TextView?)!!.text = nativeAd.price
        }
        if (nativeAd.store == null) {
            adView.storeView!!.visibility = View.INVISIBLE
        } else {
            adView.storeView!!.visibility = View.VISIBLE
            (adView.storeView as TextView?)!!.text = nativeAd.store
        }
        if (nativeAd.starRating == null) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar?)!!.rating = nativeAd.starRating.toFloat()
            adView.starRatingView!!.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView!!.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView?)!!.text = nativeAd.advertiser
            adView.advertiserView!!.visibility = View.VISIBLE
        }

        adView.nativeAd = nativeAd

        val vc = nativeAd.mediaContent.videoController

        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            })
        }
    }

    /**
     * Loads one native ad for ad_mob_native_ad_id with video starting muted. When it arrives, the
     * ad replaces any earlier one in fl_adplaceholder and the loading view is hidden. If ad_type
     * is neither "1" nor "2", the loader is built but no request is sent.
     */
    private fun refreshAd() {
        val builder =
            AdLoader.Builder(this@StartActivity, eu_consent_Helper.ad_mob_native_ad_id)
        builder.forNativeAd { unifiedNativeAd ->
            // A late callback on a finished activity only releases the ad.
            val activityDestroyed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) isDestroyed else false
            if (activityDestroyed || isFinishing || isChangingConfigurations) {
                unifiedNativeAd.destroy()
                return@forNativeAd
            }
            // The previous ad is destroyed before its reference is replaced, so only one loaded
            // native ad is held at a time.
            if (admobnativeAd != null) {
                admobnativeAd!!.destroy()
            }
            admobnativeAd = unifiedNativeAd
            val frameLayout: FrameLayout =
                findViewById(R.id.fl_adplaceholder)
            val adView = layoutInflater
                .inflate(R.layout.ad_unified, null) as NativeAdView
            populateNativeAdView(unifiedNativeAd, adView)
            // Clearing first keeps a single ad view in the placeholder when a later resume loads a
            // new ad.
            frameLayout.removeAllViews()
            frameLayout.addView(adView)
            rel_load!!.visibility = View.GONE
        }
        val videoOptions =
            VideoOptions.Builder().setStartMuted(true).build()
        val adOptions =
            NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        builder.withNativeAdOptions(adOptions)
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                String.format(
                    "domain: %s, code: %d, message: %s",
                    loadAdError.domain,
                    loadAdError.code,
                    loadAdError.message
                )
            }
        }).build()
        // The "npa" = "1" network extra asks AdMob for non-personalized ads. It is attached only
        // when SHOW_NON_PERSONALIZE_ADS is true.
        val extras = Bundle()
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
        // The request for the same ad_type was built just above, so the non-null assertion holds
        // on either path.
        if (eu_consent_Helper.ad_type == "1") {
            adLoader.loadAd(native_ad_request!!)
        } else if (eu_consent_Helper.ad_type == "2") {
            adLoader.loadAd(native_manager_request!!)
        }
    }

    /**
     * Releases the native ad, the microphone and the player held by this activity, also when it is
     * destroyed without BackScreen (rotation, the system).
     */
    override fun onDestroy() {
        super.onDestroy()
        // cancel runs here even after BackScreen already called it, so the detector sees repeated
        // cancel calls on a normal exit.
        clapDetector?.cancel()
        mp?.release()
        // Destroy the native ad to prevent memory leaks.
        if (admobnativeAd != null) {
            Log.e("Destroy :", "Native Ad destroyed...")
            admobnativeAd!!.destroy()
        }
    }

    /**
     * Destroying and clearing the native ad here means onDestroy usually finds nothing to release
     * after a pause, and the next onResume loads a new ad.
     */
    override fun onPause() {
        super.onPause()
        if (admobnativeAd != null) {
            Log.e("Pause :", "Native Ad paused...")
            admobnativeAd!!.destroy()
            admobnativeAd = null
        }
    }

    // interstitial ad
    private fun LoadAdMobInterstitialAd() {
        // Loads asynchronously. The callback stores the ad on success or clears it on failure, and
        // exceptions thrown while starting the load are only printed.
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
                this,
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
     * Same flow as LoadAdMobInterstitialAd using the Ad Manager classes. It takes its unit id from
     * the same admob_interstial_ad_id field.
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
                AdManagerAdRequest.Builder().build()
            }
            AdManagerInterstitialAd.load(
                this,
                eu_consent_Helper.admob_interstial_ad_id,
                interstitial_manager_request!!,
                object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdLoaded(am_interstitial_ad: AdManagerInterstitialAd) {
                        adManagerInterstitialAd = am_interstitial_ad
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
     * super is not called, so the screen closes only through BackScreen's finish, either at once
     * or after the interstitial ends. The detector is cancelled first so no clap acts while the ad
     * is up. Types "1" and "2" both go to ShowAdMobInterstitialAd, which branches on the type
     * itself.
     */
    override fun onBackPressed() {
        // show back press ad
        clapDetector!!.cancel()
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
     * Shows the interstitial only if one has loaded and the whole process is at least STARTED,
     * meaning it is in the foreground. Every other case leaves at once through BackScreen.
     */
    private fun ShowAdMobInterstitialAd() {
        if (eu_consent_Helper.ad_type == "1") {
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
        } else if (eu_consent_Helper.ad_type == "2") {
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
     * The callback makes a dismissed or failed ad end in BackScreen. Example: back press, the ad
     * shows, is_show_open_ad becomes false, the user closes the ad, then BackScreen raises it to
     * true and finishes.
     */
    private fun DisplayInterstitialAd() { // show interstitial ad
        if (eu_consent_Helper.ad_type == "1") {
            if (ad_mob_interstitial != null) {
                ad_mob_interstitial!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() { // Called when fullscreen content is dismissed.
                        Log.e("TAG", "The ad was dismissed.")
                        BackScreen()
                    }
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) { // Called when fullscreen content failed to show.
                        Log.e("TAG", "The ad failed to show.")
                        BackScreen()
                    }
                    override fun onAdShowedFullScreenContent() { // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        ad_mob_interstitial = null
                        Log.e("TAG", "The ad was shown.")
                    }
                }
            }
            ad_mob_interstitial!!.show(this)
            // Stays false until BackScreen runs from one of the callbacks above.
            eu_consent_Helper.is_show_open_ad = false
        } else if (eu_consent_Helper.ad_type == "2") {
            if (adManagerInterstitialAd != null) {
                adManagerInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() { // Called when fullscreen content is dismissed.
                        Log.e("TAG", "The ad was dismissed.")
                        BackScreen()
                    }
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) { // Called when fullscreen content failed to show.
                        Log.e("TAG", "The ad failed to show.")
                        BackScreen()
                    }
                    override fun onAdShowedFullScreenContent() { // Called when fullscreen content is shown.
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

    /**
     * checkFlashoff is set first so a modifyText already posted to the UI thread does nothing.
     * finish then leads to onPause and onDestroy, which release the ads, the detector and the
     * player.
     */
    private fun BackScreen() {
        checkFlashoff = true
        clapDetector!!.cancel();
        eu_consent_Helper.is_show_open_ad = true
        finish()
    }

    companion object {
        /**
         * Must match the check in onRequestPermissionsResult.
         */
        private const val REQUEST_AUDIO_PERMISSION_RESULT = 1
    }


}
