/*
 * Runs a clap-controlled strobe on the first camera's torch, plus consent-gated banner and
 * interstitial ads. onCreate creates a ClapDetector and, once RECORD_AUDIO is granted, hands it a
 * callback that flashes the torch and calls modifyText, which on the UI thread switches between a
 * blinking state and an off state and swaps the txton and txtoff labels. Blinking is a chain of
 * one-shot Timer tasks: each tick toggles the torch and schedules the next, with the delay taken
 * from the seek bar, until checkFlashLight is false. onResume copies saved ad settings into
 * eu_consent_Helper and loads ads, and a back press stops clap handling, shows a loaded
 * interstitial if allowed, then finishes.
 */
package com.valdazo.clapspeakflash.k

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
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
import com.google.android.gms.ads.nativead.NativeAd

import java.util.Timer
import java.util.TimerTask

class StrobeLightActivity : AppCompatActivity() {
    /**
     * Torch state as the blink task last set it: each tick turns the torch to the opposite state
     * and flips this, and the clap callback resets it to false after its short flash.
     */
    var istorchon : Boolean = false
    private var cameraManager : CameraManager?=null
    var adView: AdView? = null
    var adManagerAdView: AdManagerAdView? = null

    var admobnativeAd: NativeAd? = null
    var ad_mob_interstitial: InterstitialAd? = null
    var adManagerInterstitialAd: AdManagerInterstitialAd? = null
    var rel_ad_layout: RelativeLayout? = null
    var rel_native_ad: RelativeLayout? = null
    var rel_load: RelativeLayout? = null
    var banner_adRequest: AdRequest? = null
    var native_ad_request: AdRequest? = null
    var interstitial_adRequest: AdRequest? = null
    var banner_manager_request: AdManagerAdRequest? = null
    var native_manager_request: AdManagerAdRequest? = null
    var interstitial_manager_request: AdManagerAdRequest? = null
    var clapDetector: ClapDetector? = null
    /**
     * Alternates between true and false each time modifyText starts blinking from the off state.
     */
    var checkStartFlash : Boolean=false
    // Read by the timer thread too: a tick that finds it false ends the blinking.
    @Volatile var checkFlashLight : Boolean=false
    /**
     * Set by onBackPressed and never cleared in this class; while true, modifyText ignores every
     * later clap.
     */
    var checkFlashoff : Boolean =false
    /**
     * Set by flashLightOn and flashLightOff only when setTorchMode returned without throwing.
     */
    private var flashLightStatus = false
    /**
     * Blink speed control; onCreate caps it at 100 and startblink reads its progress on every
     * tick.
     */
    var seek: SeekBar? = null
    /**
     * Delay in milliseconds before the next tick, recomputed by each startblink call.
     */
    var blinkinterval: Int = 0
    /**
     * Null until the first blink starts, so the timer?.cancel() calls before then do nothing.
     */
    var timer: Timer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_strobe_light)

        // initial ClapDetector
        clapDetector = ClapDetector()
        seek = findViewById(R.id.myseek)
        // The range 0 to 100 feeds startblink: 0 means one tick per second and 100 means one every
        // 10 ms.
        seek?.max=100
        // begin recording audio
        startRecording()

    }

    // begin recording audio
    private fun startRecording() {
        // Below Android 6.0 the permission is granted at install, so recording starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                startAudioDispatcher()

            } else {
                // The rationale toast appears only when the system reports that the user turned
                // the request down before; the request is made either way.
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    Toast.makeText(this, "App required access to audio", Toast.LENGTH_SHORT).show()
                }
                // Request code 1 is the one onRequestPermissionsResult checks; a different code
                // here would leave recording unstarted after a grant.
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 1)
            }
        } else {
            startAudioDispatcher()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked because only RECORD_AUDIO was requested; a denial or a
        // cancelled dialog with an empty array means detectClapAnd is never called, and nothing
        // retries until startRecording runs again, which happens only in onCreate.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startAudioDispatcher()
        }
    }

    private fun startAudioDispatcher() {
            // This callback is the only path from a clap to the torch: it gives a short flash as
            // feedback, stops any pending blink tick, and leaves the torch off before modifyText
            // picks the new state.
            clapDetector?.detectClapAnd {

                flashLightOn()
                timer?.cancel()
                flashLightOff()
                // Reset so the first tick of a new blink chain turns the torch on rather than off.
                istorchon = false
                modifyText()
            }

    }

    fun modifyText() {
        // The label changes must run on the main thread; runOnUiThread lets the clap callback call
        // this from any thread.
        runOnUiThread {

            Log.d("clapcount", "clapdetector"+ clapDetector?.claps.toString())

            if (!checkFlashoff) {
                // A claps value of 0 is the toggle case, where off goes to blinking and blinking
                // goes to off; a value of 1 or more, or a negative one, forces the torch off with
                // txton shown.
                if (clapDetector?.claps == 0)
                {
                    showOrInvisible(findViewById<TextView>(R.id.txtoff), false)

                    Log.d("cleckclap","1")
                    // A false checkFlashLight means no chain is running, so this branch starts
                    // one; true means blinking, which the else below stops.
                    if (!checkFlashLight)
                    {
                        if (!checkStartFlash)
                        {
                            timer?.cancel()
                            flashLightOff()
                            showOrInvisible(findViewById<TextView>(R.id.txtoff), false)
                            showOrInvisible(findViewById<TextView>(R.id.txton), true)
                            Thread.interrupted()
                            checkStartFlash=true
                        }
                        else
                        {
                            timer?.cancel()
                            // This startblink sets timer to a fresh Timer, which the cancel after
                            // this if/else stops before its first tick, so only one chain
                            // survives.
                            startblink()
                            showOrInvisible(findViewById<TextView>(R.id.txtoff), true)
                            showOrInvisible(findViewById<TextView>(R.id.txton), false)
                            checkStartFlash = false
                        }

                        // Whichever branch ran, these steps set the final state: one new chain,
                        // txtoff shown, and checkFlashLight true so that the next toggle stops it.
                        timer?.cancel()
                        startblink()
                        showOrInvisible(findViewById<TextView>(R.id.txton), false)
                        showOrInvisible(findViewById<TextView>(R.id.txtoff), true)

                        Thread.interrupted()

                        checkFlashLight = true

                    }
                    else
                    {
                        // The cancel stops the pending tick, and flashLightOff covers the case
                        // where the last tick left the torch on.
                        timer?.cancel()
                        flashLightOff()
                        showOrInvisible(findViewById<TextView>(R.id.txtoff), false)
                        showOrInvisible(findViewById<TextView>(R.id.txton), true)
                        checkFlashLight = false
                    }

                }
                else if (clapDetector!!.claps >= 1)
                {
                    timer?.cancel()
                    flashLightOff()
                    showOrInvisible(findViewById<TextView>(R.id.txtoff), false)
                    showOrInvisible(findViewById<TextView>(R.id.txton), true)
                    Log.d("cleckclap","2")

                }
                else
                {
                    timer?.cancel()
                    flashLightOff()
                    showOrInvisible(findViewById<TextView>(R.id.txtoff), false)
                    showOrInvisible(findViewById<TextView>(R.id.txton), true)
                    Log.d("cleckclap","3")
                }
            }

        }
    }
    private fun startblink() {

        // Each tick builds a new Timer and stores it in timer. timer?.cancel() therefore reaches
        // the tick that is currently pending.
        timer = Timer()

        // Example: progress 0 gives 1000 ms, 1 gives 1000, 3 gives 333 by integer division, 50
        // gives 20 and 100 gives 10; the 0 case avoids division by zero. Each tick changes the
        // torch once, so a full on-and-off cycle takes two intervals.
        blinkinterval = if (seek != null && seek!!.progress==0)
        {
            1000
        }
        else
        {
            1000/seek!!.progress
        }

        // schedule with a single delay runs the task once; repetition comes only from run()
        // calling startblink, so each next delay uses the seek value at that moment.
        timer?.schedule(
            object : TimerTask() {
                override fun run() {
                    // A clap that stopped the blinking, or leaving the screen, ends the chain here
                    // with the torch off, also when the stop came while a tick was running.
                    if (!checkFlashLight) {
                        flashLightOff()
                        istorchon = false
                        return
                    }
                    // The flag flips even when setTorchMode fails, since both helpers catch their
                    // errors.
                    if (istorchon) {
                        flashLightOff()
                        istorchon = false
                    } else {
                        flashLightOn()
                        istorchon = true
                    }
                    //now reschedule self
                    startblink()
                }
            },
            blinkinterval.toLong()
        )
    }
    /**
     * Turns the torch on through the first entry of the camera id list and drops any exception
     * silently; unlike flashLightOn it leaves flashLightStatus unchanged.
     */
    fun flashlighton() {
        val camera_manager = this.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            val cameraId: String = camera_manager.getCameraIdList()[0]
            camera_manager.setTorchMode(cameraId, true)
        } catch (e: Exception) {
        }
    }

    /**
     * Counterpart of flashlighton for turning the torch off, with the same first-camera choice and
     * silent catch.
     */
    fun flashlightoff() {
        val camera_manager = this.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            val cameraId: String = camera_manager.getCameraIdList()[0]
            camera_manager.setTorchMode(cameraId, false)
        } catch (e: Exception) {
        }
    }
    /**
     * INVISIBLE, not GONE, keeps the hidden label's space in the layout.
     */
    private fun showOrInvisible(view: View, show: Boolean) {
        view.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }
    /**
     * Any failure is caught, also an empty camera id list or a first camera without a flash, so
     * neither the detector nor the timer thread dies on it.
     */
    private fun flashLightOn() {
        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager

        try {
            val cameraId = cameraManager.cameraIdList[0]
            cameraManager.setTorchMode(cameraId, true)
            flashLightStatus = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Uses the same first-camera lookup as flashLightOn, but drops failures without a stack trace;
     * flashLightStatus becomes false only if the call succeeds. Called from modifyText, onDestroy,
     * the clap callback and each blink tick.
     */
    private fun flashLightOff() {
        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager

        try {
            val cameraId = cameraManager.cameraIdList[0]
            cameraManager.setTorchMode(cameraId, false)
            flashLightStatus = false
        } catch (e: Exception) {
        }
    }

    override fun onResume() {

        try {
            super.onResume()


            // The saved values are copied on every resume, so values stored since the last resume
            // take effect; a missing key yields an empty string.
            eu_consent_Helper.admob_banner_ad_unit = FastSave.getInstance().getString(eu_consent_Helper.banner_code, "")
            eu_consent_Helper.admob_interstial_ad_id = FastSave.getInstance().getString(eu_consent_Helper.interstitial_code, "")
            eu_consent_Helper.ad_mob_native_ad_id = FastSave.getInstance().getString(eu_consent_Helper.native_code, "")
            eu_consent_Helper.ad_mob_reward_ad_id  = FastSave.getInstance().getString(eu_consent_Helper.reward_code, "")
            eu_consent_Helper.ad_mob_open_ad_id  = FastSave.getInstance().getString(eu_consent_Helper.open_code, "")
            eu_consent_Helper.ad_type  = FastSave.getInstance().getString(eu_consent_Helper.adtype, "")
            eu_consent_Helper.pub_id = FastSave.getInstance().getString(eu_consent_Helper.pub_id_code, "")

            // onResume runs on the main thread, so runOnUiThread executes AdMobConsent at once,
            // still inside this try.
            runOnUiThread(
                Runnable {
                    AdMobConsent();
                }
            )

        }
        catch (ex: Exception)
        {
            // Any failure in reading settings or in AdMobConsent is caught so that resuming does
            // not crash; the string is discarded.
            ex.toString()
        }

    }

    /**
     * Ads load only if REMOVE_ADS is false, the device is online and GOOGLE_PLAY_STORE_USERS_ONLY
     * is true, and an EEA user also needs ADS_CONSENT_SET. Example: online, EEA_USER true and
     * ADS_CONSENT_SET false goes to DoConsentProcess with no ad; the same case with
     * ADS_CONSENT_SET true and the store flag true loads both ads. Every other case hides the ad
     * area.
     */
    private fun AdMobConsent() {
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            if(eu_consent_Class.isOnline(this))
            {
                if(FastSave.getInstance().getBoolean("EEA_USER", false))
                {
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
                        {
                            // LoadAd places the banner; AdsProcess loads the interstitial that
                            // onBackPressed may show.
                            LoadAd()
                            AdsProcess()
                        }
                        else
                        {
                            Hide_Ad_Layout()
                        }
                    }
                    else
                    {
                        eu_consent_Class.DoConsentProcess(this, this);
                    }
                }
                else
                {
                    if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
                    {
                        LoadAd()
                        AdsProcess()
                    }
                    else
                    {
                        Hide_Ad_Layout()
                    }
                }
            }
            else
            {
                Hide_Ad_Layout()
            }
        }
        else
        {
            Hide_Ad_Layout()
        }
    }


    private fun AdsProcess() {
        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
        {
            val handler: Handler = object : Handler()
            {
                override fun handleMessage(msg: Message) {
                }
            }
            handler.postDelayed({ }, 1000)
            // ad_type selects the network: "1" loads through InterstitialAd, "2" through
            // AdManagerInterstitialAd, and any other value loads nothing.
            if(eu_consent_Helper.ad_type.equals("1"))
            {
                LoadAdMobInterstitialAd()
            }
            else if(eu_consent_Helper.ad_type.equals("2"))
            {
                LoadAdManagerInterstitialAd()
            }
        }
        else
        {
            Hide_Ad_Layout()
        }
    }
    /**
     * GONE removes the ad container from the layout so that it takes no space.
     */
    private fun Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.GONE
    }
    private fun LoadAd() {
        // The banner placed on an earlier resume stays; a new one would stack beside it.
        if (adView != null || adManagerAdView != null) return

        try
        {
            // The npa extra is attached only when SHOW_NON_PERSONALIZE_ADS is set, asking the
            // network for non-personalized ads.
            val extras = Bundle()
            extras.putString("npa", "1")
            if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
            {
                if(eu_consent_Helper.ad_type.equals("1"))
                {
                    banner_adRequest = AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
                }
                else  if(eu_consent_Helper.ad_type.equals("2"))
                {
                    banner_manager_request = AdManagerAdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
                }
            }
            else
            {
                if(eu_consent_Helper.ad_type.equals("1"))
                {
                    banner_adRequest = AdRequest.Builder()
                        .build()
                }
                else  if(eu_consent_Helper.ad_type.equals("2"))
                {
                    banner_manager_request = AdManagerAdRequest.Builder()
                        .build()
                }
            }
            // The same ad_type test that built the request picks the view, so the !! on the
            // request holds; a value other than "1" or "2" builds neither and adds no banner.
            if(eu_consent_Helper.ad_type.equals("1"))
            {
                adView = AdView(this)
                adView!!.adSize = getAdSize()
                // Type "1" uses admob_rectangle_ad_unit, while type "2" uses admob_banner_ad_unit,
                // which onResume fills from FastSave.
                adView!!.adUnitId = eu_consent_Helper.admob_rectangle_ad_unit
                adView!!.loadAd(banner_adRequest!!)
                val layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                rel_ad_layout = findViewById(R.id.ad_layout)
                // adView is assigned before the load, so even an attempt that throws afterwards
                // counts for the guard at the top.
                rel_ad_layout!!.addView(adView, layoutParams)
            }
            else if(eu_consent_Helper.ad_type.equals("2"))
            {
                adManagerAdView = AdManagerAdView(this)
                adManagerAdView!!.adSize = getAdSize()
                adManagerAdView!!.adUnitId = eu_consent_Helper.admob_banner_ad_unit
                adManagerAdView!!.loadAd(banner_manager_request!!)
                val layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                rel_ad_layout = findViewById(R.id.ad_layout)
                rel_ad_layout!!.addView(adManagerAdView, layoutParams)
            }
        }
        catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }

    private fun getAdSize(): AdSize {
        // Determine the screen width to use for the ad width.
        val display: Display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        // Example: 1080 px wide at density 2.75 gives 392.7, truncated to 392 dp.
        val adWidth: Int = (outMetrics.widthPixels / outMetrics.density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,  adWidth)


    }


    private fun LoadAdMobInterstitialAd() {
        try {
            val extras = Bundle()
            extras.putString("npa", "1")
            if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
            {
                interstitial_adRequest = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
            }
            else
            {
                interstitial_adRequest = AdRequest.Builder().build()
            }
            // Loading is asynchronous: the field stays null until onAdLoaded, so a back press
            // before then finishes without an ad, and a failed load clears any earlier ad.
            InterstitialAd.load(
                this, eu_consent_Helper.admob_interstial_ad_id, interstitial_adRequest!!, object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitial_ad: InterstitialAd) {
                        ad_mob_interstitial = interstitial_ad
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        ad_mob_interstitial = null
                    }
                }
            )}
        catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }

    private fun LoadAdManagerInterstitialAd() {
        try {
            val extras = Bundle()
            extras.putString("npa", "1")
            if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
            {
                interstitial_manager_request = AdManagerAdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
            }
            else
            {
                interstitial_manager_request = AdManagerAdRequest.Builder().build()
            }
            // Uses the same admob_interstial_ad_id as the AdMob path; only the request and
            // callback types differ.
            AdManagerInterstitialAd.load(
                this, eu_consent_Helper.admob_interstial_ad_id, interstitial_manager_request!!, object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitial_ad: AdManagerInterstitialAd) {
                        adManagerInterstitialAd = interstitial_ad
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        adManagerInterstitialAd = null
                    }
                }
            )}
        catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }



    override fun onBackPressed() {

        checkFlashoff = true;

        // super.onBackPressed is not called; every path ends in BackScreen, directly or from the
        // ad callbacks. The blinking and the torch are left as they are until onDestroy runs after
        // finish.
        clapDetector!!.cancel();

        if(!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            if(eu_consent_Class.isOnline(this))
            {
                // While online, an ad_type other than "1" or "2" closes the screen without an ad.
                if(eu_consent_Helper.ad_type.equals("1"))
                {
                    ShowAdMobInterstitialAd()
                }
                else  if(eu_consent_Helper.ad_type.equals("2"))
                {
                    // Both types go through ShowAdMobInterstitialAd, which checks ad_type again to
                    // pick the matching loaded ad.
                    ShowAdMobInterstitialAd()
                }
                else
                {
                    BackScreen()
                }
            }
            else
            {
                BackScreen()
            }
        }
        else
        {
            BackScreen()
        }
    }

    private fun ShowAdMobInterstitialAd()
    {
        if(eu_consent_Helper.ad_type.equals("1"))
        {
            if (ad_mob_interstitial != null)
            {
                // An ad is shown only while the app process is at least STARTED, that is, visible;
                // otherwise, or with no loaded ad, the screen just finishes.
                if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
                {
                    DisplayInterstitialAd()
                }
                else
                {
                    BackScreen()
                }
            }
            else
            {
                BackScreen()
            }
        }
        else if(eu_consent_Helper.ad_type.equals("2"))
        {
            if (adManagerInterstitialAd != null)
            {
                if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
                {
                    DisplayInterstitialAd()
                }
                else
                {
                    BackScreen()
                }
            }
            else
            {
                BackScreen()
            }
        }
    }
    private fun DisplayInterstitialAd() {
        if(eu_consent_Helper.ad_type.equals("1"))
        {
            if (ad_mob_interstitial != null) {
                // The callback is attached before show so that dismissal finishes the screen only
                // after the ad closes. If showing fails, BackScreen closes the screen at once.
                ad_mob_interstitial!!.fullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.e("TAG", "The ad was dismissed.")
                            BackScreen()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.e("TAG", "The ad failed to show.")
                            BackScreen()
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Cleared once shown, so the same ad object is not shown a second
                            // time.
                            ad_mob_interstitial = null
                            Log.e("TAG", "The ad was shown.")
                        }
                    }
            }
            // Callers reach this only with a loaded ad, so the !! holds.
            ad_mob_interstitial!!.show(this)
            // is_show_open_ad stays false while the interstitial is up, and BackScreen sets it
            // back to true.
            eu_consent_Helper.is_show_open_ad = false
        }
        else if(eu_consent_Helper.ad_type.equals("2"))
        {
            if (adManagerInterstitialAd != null) {
                // Same callbacks as the AdMob path, so both ad types end in BackScreen.
                adManagerInterstitialAd!!.fullScreenContentCallback =
                    object : FullScreenContentCallback() {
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

    // Leaving the screen, by back or otherwise, stops the microphone and the blinking, and leaves
    // the torch off.
    override fun onDestroy() {
        super.onDestroy()
        clapDetector?.cancel()
        // Cleared before the cancel so that a tick already running on the timer thread ends the
        // chain instead of scheduling a new Timer that the cancel below would miss.
        checkFlashLight = false
        timer?.cancel()
        // A final off in case the last tick left the torch on.
        flashLightOff()
    }

    private fun BackScreen() {
        eu_consent_Helper.is_show_open_ad = true
        // finish leads to onDestroy, which stops the detector, the blinking and the torch.
        finish()
    }

}
