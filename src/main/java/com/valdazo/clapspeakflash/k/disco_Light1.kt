package com.valdazo.clapspeakflash.k

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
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

/**
 * Clap-driven light screen: each clap toggles a blink animation on the L_colorchange layout once a
 * colour has been picked, and the activity also loads and shows banner and interstitial ads.
 */
class disco_Light1 : AppCompatActivity() {
    var textView: TextView?=null

    var RL_colorchange: RelativeLayout?=null
    var button_blink: Button?=null
    var animation1: Animation? = null
    var img_view1: ImageView? = null
    var img_view2: ImageView? = null
    var img_view3: ImageView? = null
    var img_view4: ImageView? = null
    /**
     * True while the blink is running. The next zero-count clap stops it and resets this flag.
     */
    var checkDiscoLight = false
    var checkStartDLight = false
    /**
     * Set by any of the four colour taps and never cleared here. Until it is true, a clap only
     * shows a toast and starts no blink.
     */
    var checkAnimator = false
    var rel_ad_layout: RelativeLayout? = null

    // Ads Code Start
    var banner_adRequest: AdRequest? = null
    var banner_manager_request: AdManagerAdRequest? = null

    // Banner Ad Classes
    var adView: AdView? = null
    var adManagerAdView: AdManagerAdView? = null

    // Interstitial Ad Classes
    var adManagerInterstitialAd: AdManagerInterstitialAd? = null
    var interstitial_manager_request: AdManagerAdRequest? = null
    var ad_mob_interstitial: InterstitialAd? = null
    var interstitial_adRequest: AdRequest? = null

    //audio detector
    var clapDetector: ClapDetector? = null

    private var mp: MediaPlayer? = null

    private var files = intArrayOf(
        R.raw.meme1,
        R.raw.meme2,
        R.raw.meme3,
        R.raw.meme4,
        R.raw.meme5
    )

    private var flashLightStatus = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disco__light)



        clapDetector = ClapDetector()




        val L_colorchange = findViewById<LinearLayout>(R.id.L_colorchange)

        val IM_view1 = findViewById<ImageView>(R.id.IM_view1)
        val IM_view2 = findViewById<ImageView>(R.id.IM_view2)
        val IM_view3 = findViewById<ImageView>(R.id.IM_view3)
        val IM_view4 = findViewById<ImageView>(R.id.IM_view4)

        // Each colour tap sets the background behind the blink and arms checkAnimator, so later
        // claps may start the animation.
        IM_view1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkAnimator = true
                L_colorchange?.setBackgroundColor(Color.RED)

            }
        })
        IM_view2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkAnimator = true
                L_colorchange?.setBackgroundColor(Color.YELLOW)

            }
        })
        IM_view3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkAnimator = true
                L_colorchange?.setBackgroundColor(Color.GREEN)

            }
        })

        IM_view4.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkAnimator = true
                L_colorchange?.setBackgroundColor(Color.BLUE)

            }
        })
       mp = MediaPlayer.create(baseContext, files[0])
        startRecording()
        if (animation1 != null) {
            animation1!!.cancel()
        }
    }

    private fun startRecording() {
        //With permission granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                startAudioDispatcher()
            } else {
                // This is true only after the user has denied the permission before, so the toast
                // appears on a repeat request, not the first.
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
                    Toast.makeText(this, "App required access to audio", Toast.LENGTH_SHORT).show()

                // The answer arrives asynchronously, tagged with REQUEST_AUDIO_PERMISSION_RESULT.
                requestPermissions(
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    REQUEST_AUDIO_PERMISSION_RESULT
                )
            }
        } else {
            startAudioDispatcher()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Clap detection starts as soon as the user grants the audio permission.
        if (requestCode == REQUEST_AUDIO_PERMISSION_RESULT && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startAudioDispatcher()
        }
    }

    private fun startAudioDispatcher() {
        // Listen for claps and update the lights on each one
        clapDetector?.detectClapAnd {
            modifyText()
        }
    }


    fun modifyText() {
        // Views may only be touched on the UI thread. runOnUiThread posts this block there, or
        // runs it at once if already on it.
        runOnUiThread {

            // Any running blink is dropped first, so each branch below starts from a still layout.
            findViewById<LinearLayout>(R.id.L_colorchange).clearAnimation()
            Log.d("clapcount", "clapDetector2" +clapDetector?.claps)

            // A count of zero toggles the light. Any count of one or more, and any other value,
            // stops the blink and shows the clap icon.
            if(clapDetector?.claps == 0){
                Log.d("cleckclap", "1")
                // With no blink running and a colour chosen, the first clap goes through the inner
                // branch, then reaches the block below, which starts the blink, hides the icon and
                // sets checkDiscoLight. So one clap turns the light on.
                if (!checkDiscoLight) {
                    if (!checkStartDLight) {

                        if ((animation1 != null)) {
                            animation1?.cancel()
                        }
                        findViewById<LinearLayout>(R.id.L_colorchange).clearAnimation()



                        showOrInvisible(findViewById<ImageView>(R.id.img_Clap2),true)
                        checkStartDLight = true

                    }
                    else {
                        if(checkAnimator){

                            animation1 = AnimationUtils.loadAnimation(applicationContext, R.anim.blink)

                            findViewById<LinearLayout>(R.id.L_colorchange).startAnimation(animation1)

                            showOrInvisible(findViewById<ImageView>(R.id.img_Clap2),false)



                            checkStartDLight = false
                        }else{
                            Toast.makeText(this, "select color and try again", Toast.LENGTH_SHORT).show()


                        }
                    }

                    // This runs after either inner branch whenever checkDiscoLight was false. With
                    // no colour chosen, both toasts can appear for the same clap.
                    if(checkAnimator){
                        animation1 = AnimationUtils.loadAnimation(applicationContext, R.anim.blink)

                        findViewById<LinearLayout>(R.id.L_colorchange).startAnimation(animation1)

                        showOrInvisible(findViewById<ImageView>(R.id.img_Clap2),false)

                        checkDiscoLight = true
                    }else{
                        Toast.makeText(this, "select color and try again", Toast.LENGTH_SHORT).show()


                    }

                } else{
                    if (animation1 != null) {
                        animation1!!.cancel()
                    }
                    findViewById<LinearLayout>(R.id.L_colorchange).clearAnimation()


                    showOrInvisible(findViewById<ImageView>(R.id.img_Clap2),true)

                    checkDiscoLight = false
                }
            }else if(clapDetector!!.claps>=1 ){

                //remove layout animation
                if (animation1 != null) {
                    animation1!!.cancel()
                }
                findViewById<LinearLayout>(R.id.L_colorchange).clearAnimation()



                showOrInvisible(findViewById<ImageView>(R.id.img_Clap2),true)

                Log.d("cleckclap", "2")
            }
            else{

                //remove layout animation
                if (animation1 != null) {
                    animation1!!.cancel()
                }
                findViewById<LinearLayout>(R.id.L_colorchange).clearAnimation()


                showOrInvisible(findViewById<ImageView>(R.id.img_Clap2),true)

                Log.d("cleckclap", "3")
            }
        }
    }


    fun showOrInvisible(view: View, show: Boolean) {
        // INVISIBLE keeps the icon's space in the layout, so the screen does not shift when it
        // toggles.
        view.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }















    // Ad Code Start
    // Resume Method Called When Activity Is Started Or Resumed
    override fun onResume() {

        try {

            super.onResume()

            // Ad ids are read again on every resume. A missing key yields an empty string.
            eu_consent_Helper.admob_banner_ad_unit = FastSave.getInstance().getString(eu_consent_Helper.banner_code, "")
            eu_consent_Helper.admob_interstial_ad_id = FastSave.getInstance().getString(eu_consent_Helper.interstitial_code, "")
            eu_consent_Helper.ad_mob_native_ad_id = FastSave.getInstance().getString(eu_consent_Helper.native_code, "")
            eu_consent_Helper.ad_mob_reward_ad_id = FastSave.getInstance().getString(eu_consent_Helper.reward_code, "")
            eu_consent_Helper.ad_mob_open_ad_id = FastSave.getInstance().getString(eu_consent_Helper.open_code, "")
            eu_consent_Helper.ad_type = FastSave.getInstance().getString(eu_consent_Helper.adtype, "")
            eu_consent_Helper.pub_id = FastSave.getInstance().getString(eu_consent_Helper.pub_id_code, "")

            // Show Ads Only If Required
            // Checking Internet Connection In Helper Class
            runOnUiThread { AdMobConsent() }

        } catch (e: Exception) {

            e.toString()
        }
    }

    // Required Method To Add Google AdMob Ads
    // Checking eu_consent_Class Whether We Have To SHow Ads Or Not
    // Checking Internet Connection Via eu_consent_Class
    private fun AdMobConsent() {

        // Admob Ads
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            if (eu_consent_Class.isOnline(this)) {

                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {

                    // Processing For EEA_USER
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {

                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {

                            // Users From Google Play Store For EEA User And ADS_CONSENT Is Set True
                            LoadAd()
                            AdsProcess()

                        } else {

                            // Other Stores User Condition
                            Hide_Ad_Layout()
                        }

                    } else {

                        // Ads Consent Not Set Yet
                        // Do Consent Process
                        eu_consent_Class.DoConsentProcess(this, this)
                    }
                } else if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {

                    // Processing For Non EEA User
                    // Users From Google Play Store
                    LoadAd()
                    AdsProcess()
                } else {

                    // Other Stores User Condition
                    Hide_Ad_Layout()
                }
            } else {

                // If Not Internet Connected
                // Hide Ad Layout
                Hide_Ad_Layout()
            }
        } else {

            // Remove Ads Condition
            // Hide Ad Layout
            Hide_Ad_Layout()
        }
    }

    // Load ADs After Checks eu_consent_Class
    // Interstitial Ad Load
    private fun AdsProcess() {

        // Interstitial
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {

            val handler: Handler = object : Handler() {
                override fun handleMessage(msg: Message) {
                }
            }
            handler.postDelayed({
                // Do nothing for 1 seconds
            }, 1000)

            // ad_type "1" selects AdMob and "2" selects Ad Manager. Any other value loads no
            // interstitial.
            if (eu_consent_Helper.ad_type.equals("1")) {

                LoadAdMobInterstitialAd()
            } else if (eu_consent_Helper.ad_type.equals("2")) {

                LoadAdManagerInterstitialAd()
            }
        } else {

            // Hiding Ad Layout If Ad Status Is False
            Hide_Ad_Layout()
        }
    }

    // Method To Set Visibility Of Ad Layouts Visibility GONE
    private fun Hide_Ad_Layout() {

        // Hiding Ad Layout
        rel_ad_layout = findViewById(R.id.ad_layout)
        // GONE also frees the space the ad layout took in the screen.
        rel_ad_layout!!.visibility = View.GONE
    }


    // Ad Mob Banner Ad
    private fun LoadAd() {
        // The banner placed on an earlier resume stays; a new one would stack beside it.
        if (adView != null || adManagerAdView != null) return

        try {
            val extras = Bundle()
            // The "npa" = "1" extra asks the network for non-personalized ads. It is attached only
            // when SHOW_NON_PERSONALIZE_ADS is set.
            extras.putString("npa", "1")

            // Creating Ad Request Form
            // AdMob Ad Request
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                if (eu_consent_Helper.ad_type.equals("1")) {

                    banner_adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
                } else if (eu_consent_Helper.ad_type.equals("2")) {

                    // Creating Ad Request Form
                    // Ad Manager Ad Request
                    banner_manager_request = AdManagerAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
                }
            } else {
                if (eu_consent_Helper.ad_type.equals("1")) {

                    // Creating Ad Request Form
                    // AdMob Ad Request
                    banner_adRequest = AdRequest.Builder().build()
                } else if (eu_consent_Helper.ad_type.equals("2")) {

                    // Creating Ad Request Form
                    // Ad Manager Ad Request
                    banner_manager_request = AdManagerAdRequest.Builder().build()
                }
            }

            // AdView ad admob and adManagerAdView Ad Manager
            if (eu_consent_Helper.ad_type.equals("1")) {
                // AdMob Banner Ad
                adView = AdView(this)
                // The AdMob banner uses the fixed 300x250 dp medium rectangle. The Ad Manager
                // banner below takes its size from the screen width.
                adView!!.setAdSize(AdSize.MEDIUM_RECTANGLE)
                adView!!.setAdUnitId(eu_consent_Helper.admob_rectangle_ad_unit)
                adView!!.loadAd(banner_adRequest)
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
                rel_ad_layout = findViewById(R.id.ad_layout)
                // Only the first qualifying resume gets here, so ad_layout holds one banner.
                rel_ad_layout!!.addView(adView, params)
            } else if (eu_consent_Helper.ad_type.equals("2")) {
                // Ad Manager Banner Ad
                adManagerAdView = AdManagerAdView(this)
                val adSize = getAdSize()
                adManagerAdView!!.setAdSize(adSize)
                adManagerAdView!!.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit)
                adManagerAdView!!.loadAd(banner_manager_request)
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
                rel_ad_layout = findViewById(R.id.ad_layout)
                rel_ad_layout!!.addView(adManagerAdView, params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Admanager Anchored Adaptive Ad
    private fun getAdSize(): AdSize {
        //Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density
        // The width is in dp, truncated. For example, 1080 px at density 2.75 gives 392.7, which
        // becomes 392.
        val adWidth = (widthPixels / density).toInt()

        //Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    // AdMob Interstitial Ad
    private fun LoadAdMobInterstitialAd() {

        //Google Interstial ADs Intilization
        try {
            val extras = Bundle()
            extras.putString("npa", "1")

            // Creating Ad Request Form
            // AdMob Ad Request
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            } else {
                interstitial_adRequest = AdRequest.Builder().build()
            }
            // The loaded ad is kept only in ad_mob_interstitial. A failed load clears it, so back
            // press then finishes directly.
            InterstitialAd.load(this, eu_consent_Helper.admob_interstial_ad_id, interstitial_adRequest, object : InterstitialAdLoadCallback() {

                override fun onAdLoaded(interstitialAd: InterstitialAd) {

                    // The mInterstitialAd reference will be null until an ad is loaded.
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

    // Ad Manager Interstitial
    private fun LoadAdManagerInterstitialAd() {

        //Google Interstial Ad Manager ADs Intilization
        try {
            val extras = Bundle()
            extras.putString("npa", "1")

            // Creating Ad Request Form
            // Ad Manager Request
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_manager_request = AdManagerAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            } else {
                interstitial_manager_request = AdManagerAdRequest.Builder().build()
            }
            // This uses the same interstitial id as the AdMob path. Only the request and ad
            // classes differ.
            AdManagerInterstitialAd.load(this, eu_consent_Helper.admob_interstial_ad_id, interstitial_manager_request, object : AdManagerInterstitialAdLoadCallback() {

                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {

                    // The mAdManagerInterstitialAd reference will be null until
                    // an ad is loaded.
                    adManagerInterstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {

                    // The adManagerInterstitialAd will be null.
                    adManagerInterstitialAd = null
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Back Press Pressed
    override fun onBackPressed() {

        // clapDetector is set in onCreate, so it is non-null here. It is cancelled before an ad
        // is shown or the screen finishes.
        clapDetector!!.cancel()
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            // With ads removed or no network, back press leaves at once without trying an
            // interstitial.
            if (eu_consent_Class.isOnline(this)) {

                if (eu_consent_Helper.ad_type.equals("1")) {

                    ShowAdMobInterstitialAd()
                } else if (eu_consent_Helper.ad_type.equals("2")) {

                    // Both ad types call the same method, which branches on ad_type itself.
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

    // Show Ad And Check Condition Is Ready To Show And Not Null
    private fun ShowAdMobInterstitialAd() {

        if (eu_consent_Helper.ad_type.equals("1")) {

            if ((ad_mob_interstitial != null)) {

                val processLifecycleOwner = ProcessLifecycleOwner.get()
                // The process lifecycle is at least STARTED only while some activity of the app is
                // visible. Otherwise, no full-screen ad is shown and the screen just closes.
                if (processLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {

                    DisplayInterstitialAd()
                } else {

                    BackScreen()
                }
            } else {

                // With no loaded ad, back press still finishes the screen.
                BackScreen()
            }
        } else if (eu_consent_Helper.ad_type.equals("2")) {

            if ((adManagerInterstitialAd != null)) {

                val processLifecycleOwner = ProcessLifecycleOwner.get()
                if (processLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {

                    DisplayInterstitialAd()
                } else {

                    BackScreen()
                }
            } else {

                BackScreen()
            }
        }
    }

    // Show Interstitial Ad If Not NULL
    private fun DisplayInterstitialAd() {

        if (eu_consent_Helper.ad_type.equals("1")) {

            if (ad_mob_interstitial != null) {

                // Closing the screen is left to onAdDismissedFullScreenContent, so finish() runs
                // only after the user closes the ad.
                ad_mob_interstitial!!.setFullScreenContentCallback(object : FullScreenContentCallback() {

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
                        ad_mob_interstitial= null
                        Log.e("TAG", "The ad was shown.")
                    }
                })
            }
            ad_mob_interstitial!!.show(this)
            // is_show_open_ad stays false while the interstitial is up, and BackScreen sets it
            // back to true.
            eu_consent_Helper.is_show_open_ad = false
        } else if (eu_consent_Helper.ad_type.equals("2")) {

            if (adManagerInterstitialAd != null) {

                adManagerInterstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {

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
                        adManagerInterstitialAd= null
                        Log.e("TAG", "The ad was shown.")
                    }
                })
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

    // Back Press
    private fun BackScreen() {

        // Every exit path from back press ends here, so the flag is restored before finish().
        eu_consent_Helper.is_show_open_ad = true
        finish()
    }

    companion object {
        /**
         * This request code is passed to requestPermissions for RECORD_AUDIO.
         */
        const val REQUEST_AUDIO_PERMISSION_RESULT = 1
    }
}
