/*
 * The home screen: each feature button records which action was tapped, asks for microphone and
 * camera access in one request, and on grant opens the matching screen or toggles the camera
 * torch. On every resume it reads stored ad settings and either adds one medium-rectangle ad to
 * the ad area or hides that area. Back opens an exit dialog that loads a native ad and offers a
 * rating link. An in-app purchase sets the stored "REMOVE_ADS" flag, which the resume-time ad
 * decision reads first. The billing client must be built in onCreate before any purchase query or
 * purchase dialog uses it.
 */
package com.valdazo.clapspeakflash.k

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.appizona.yehiahd.fastsave.FastSave
import com.valdazo.clapspeakflash.k.firebase.EveningNotifyService
import com.valdazo.clapspeakflash.k.firebase.MorningNotifyService
import com.valdazo.clapspeakflash.k.firebase.ReBootReceiver
import com.github.javiersantos.appupdater.AppUpdater
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission

/**
 * Passed as `this` to the billing client twice: as the PurchasesUpdatedListener it receives
 * purchase-flow results in onPurchasesUpdated, and as the PurchasesResponseListener it receives
 * queryPurchasesAsync results in onQueryPurchasesResponse.
 */
class HomeActivity : AppCompatActivity(), PurchasesUpdatedListener,
    PurchasesResponseListener {
    private val CAMERA_REQUEST = 50

    /**
     * Receives the result of tedPermission. It acts on checkclick, which the tapped button sets
     * just before the request, so the grant runs the action for the most recent tap. If checkclick
     * is null or an unknown value, the grant only shows the toast.
     */
    val permissionlistener: PermissionListener = object : PermissionListener {
        override fun onPermissionGranted() {
            Toast.makeText(this@HomeActivity.applicationContext, "Permission Granted", Toast.LENGTH_SHORT)
                .show()
            if (checkclick == "start") {
                val intent = Intent(this@HomeActivity.applicationContext, StartActivity::class.java)
                startActivity(intent)
            } else if (checkclick == "speak") {
                val intent = Intent(this@HomeActivity.applicationContext, SpeckActivity::class.java)
                startActivity(intent)
            } else if (checkclick == "strobe") {
                val intent = Intent(this@HomeActivity.applicationContext, StrobeLightActivity::class.java)
                startActivity(intent)
            } else if (checkclick == "fun") {
                val intent = Intent(this@HomeActivity.applicationContext, FunLightActivity::class.java)
                startActivity(intent)
            } else if (checkclick == "flashLight") {
                // Toggles on the remembered state: with flashLightStatus true the torch is turned
                // off, otherwise on. Each grant after a flashlight tap flips it once.
                if (flashLightStatus) {
                    flashLightOff()
                } else
                    flashLightOn()
            }
        }

        // On denial nothing is opened. checkclick keeps its value until the next tap overwrites
        // it.
        override fun onPermissionDenied(deniedPermissions: List<String>) {
            Toast.makeText(this@HomeActivity.applicationContext, "Permission Denied\n$deniedPermissions", Toast.LENGTH_SHORT)
                .show()
        }

    }
    private var recorder: MediaRecorder? = null
    private var tmpAudioFile: String? = null
    /**
     * Tracks the torch state only as this activity set it. It changes only after setTorchMode
     * returns without throwing.
     */
    private var flashLightStatus = false
    /**
     * Assigned in onCreate. Both flashlight methods do nothing while it is still null.
     */
    var context: Context? = null
    private var checkclick: String? = null
    private var btn_speck: Button? = null
    private var prepareRecorder: Any? = null
    private var buttonspeck: Button? = null
    val AMPLITUDE_DIFF_LOW = 10000
    val AMPLITUDE_DIFF_MED = 18000
    val AMPLITUDE_DIFF_HIGH = 25000
    private val DEFAULT_AMPLITUDE_DIFF = 18000 // reflects to MEDIUM sensitivity
    private var amplitudeThreshold = 0
    private var buttonEnable: Button? = null
    private val TAG = "MaxAmplitudeRecorder"
    private val DEFAULT_CLIP_TIME: Long = 1000
    private val clipTime = DEFAULT_CLIP_TIME
    private val RecordAudioRequestCode = 100
    private var continueRecording = false
    private var flag: Boolean? = false
    var rel_ad_layout: RelativeLayout? = null
    var admobnativeAd: NativeAd? = null
    var rel_dialog_native_ad: RelativeLayout? = null
    var banner_adRequest: AdRequest? = null
    var native_ad_request: AdRequest? = null
    var banner_manager_request: AdManagerAdRequest? = null
    var native_manager_request: AdManagerAdRequest? = null
    var adView: AdView? = null
    var adManagerAdView: AdManagerAdView? = null
    var appOpenManager: AppOpenManager? = null
    var cm: ConnectivityManager? = null
    public var iv_info: ImageView? = null
    public var iv_ads: ImageView? = null
    private var mBillingClient: BillingClient? = null
    var permissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    val MULTIPLE_PERMISSIONS = 10
    val MULTIPLE_PERMISSIONS2 = 20
    val MULTIPLE_PERMISSIONS3 = 30
    val MULTIPLE_PERMISSIONS4 = 40
    val MULTIPLE_PERMISSIONS5 = 50
    val MULTIPLE_PERMISSIONS6 = 60

    /**
     * Enables the ReBootReceiver component with DONT_KILL_APP, so the running app is not stopped
     * by the change. It then starts the morning and evening services. Because onCreate calls it,
     * both services are started again each time the activity is created.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun RegisterServices() {
        val context: Context = this
        val receiver = ComponentName(context, ReBootReceiver::class.java)
        packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        val notifyMorning: Intent = Intent(context, MorningNotifyService::class.java)
        startService(notifyMorning)
        val notifyEvening: Intent = Intent(context, EveningNotifyService::class.java)
        startService(notifyEvening)

    }

    /**
     * Order matters here: the billing client is built and connected before queryPurchases and
     * before any Buy tap can use mBillingClient with `!!`. The feature buttons only set checkclick
     * and request permissions; the permission callback does the real work.
     */
    @SuppressLint("MissingInflatedId")
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val context: Context = this
        this.context = context
        // Stored for later use; the online check in AdMobConsent goes through eu_consent_Class
        // instead.
        cm = applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        val appUpdater = AppUpdater(context)
        appUpdater.start()
        RegisterServices()
        // setListener(this) sends every purchase-flow result to onPurchasesUpdated.
        // enablePendingPurchases lets purchases arrive in a pending state, and handlePurchase
        // ignores those.
        mBillingClient =
            BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
        // Both setup callbacks are empty, so nothing here reacts to a successful connection or to
        // a lost one.
        mBillingClient!!.startConnection(
            object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {

                }

                override fun onBillingServiceDisconnected() {

                }
            }
        )


        // Called right after startConnection. Its answer arrives in onQueryPurchasesResponse,
        // which only saves REMOVE_ADS; the ad area is hidden by AdMobConsent on the next resume.
        queryPurchases()
        iv_info = findViewById<ImageView>(R.id.info)
        iv_ads = findViewById<ImageView>(R.id.Ads)
        iv_info!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@HomeActivity, SettingsActivity::class.java)
                startActivity(intent)
            }
        })
        // The ads icon opens the purchase confirmation dialog; the purchase itself starts only
        // from that dialog's Buy button.
        iv_ads!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ConformPurchaseDialog()
            }
        })
        val imageFlashlight = findViewById<ImageView>(R.id.imageFlashlight)
        val btn_start = findViewById<ImageButton>(R.id.btn_StartActivity)
        // Every feature button follows the same pattern: set checkclick, then call tedPermission.
        // For example, tapping strobe_light sets "strobe", and after the grant StrobeLightActivity
        // opens.
        btn_start.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                checkclick = "start"
                tedPermission()

            }

        })
        val btn_speck = findViewById<ImageButton>(R.id.btn_speck)
        btn_speck.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                checkclick = "speak"
                tedPermission()

            }

        })
        val strobeLight = findViewById<ImageButton>(R.id.strobe_light)
        strobeLight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                checkclick = "strobe"
                tedPermission()

            }

        })
        val funLight = findViewById<ImageButton>(R.id.fun_light)
        funLight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                checkclick = "fun"
                tedPermission()

            }

        })
        // The flashlight image goes through the same permission path, so the torch toggles only
        // after the grant callback runs.
        imageFlashlight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                checkclick = "flashLight"
                tedPermission()

            }

        })
    }

    /**
     * Turns the torch off only when context is set, the device reports a camera flash, and
     * flashLightStatus is true. Any exception is caught, including the out-of-range index from an
     * empty camera id list. In that case the status and the switch image keep their old values.
     */
    private fun flashLightOff() {
        if (context != null) {
            val packageManager = context!!
                .packageManager
            if (packageManager != null && packageManager.hasSystemFeature(
                    PackageManager
                        .FEATURE_CAMERA_FLASH
                )
            ) {
                val cameraManager = getSystemService(Context.CAMERA_SERVICE)
                        as CameraManager
                try {
                    // Always uses the first camera id in the list; the torch call targets that
                    // camera.
                    val cameraId = cameraManager.cameraIdList[0]
                    if (flashLightStatus) {
                        cameraManager.setTorchMode(
                            cameraId,
                            false
                        )
                        flashLightStatus = false
                        val imageControlBulb = findViewById<ImageView>(R.id.imageFlashlight)
                        // The image changes only after a successful torch call, so the switch
                        // picture matches flashLightStatus.
                        imageControlBulb.setImageResource(R.drawable.switch_off)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Mirror of flashLightOff. It acts only while flashLightStatus is false, and it sets the
     * status and the switch_on image only after setTorchMode succeeds. Failures are printed and
     * leave the state unchanged.
     */
    private fun flashLightOn() {
        if (context != null) {
            val packageManager = context!!
                .packageManager
            if (packageManager != null && packageManager.hasSystemFeature(
                    PackageManager
                        .FEATURE_CAMERA_FLASH
                )
            ) {
                val cameraManager = getSystemService(Context.CAMERA_SERVICE)
                        as CameraManager
                try {
                    val cameraId = cameraManager.cameraIdList[0]
                    if (!flashLightStatus) {
                        cameraManager.setTorchMode(
                            cameraId,
                            true
                        )
                        flashLightStatus = true
                        val imageControlBulb = findViewById<ImageView>(R.id.imageFlashlight)
                        imageControlBulb.setImageResource(R.drawable.switch_on)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * On every resume, the stored ad unit ids, ad type and publisher id are copied from FastSave
     * into eu_consent_Helper, each defaulting to "" when unset. Values saved elsewhere therefore
     * take effect without restarting the activity. The ad decision then runs.
     */
    @RequiresApi(Build.VERSION_CODES.O)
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

            // onResume already runs on the main thread, so runOnUiThread calls AdMobConsent right
            // away, not later.
            runOnUiThread { AdMobConsent() }

        } catch (e: Exception) {
            e.toString()
        }
    }
    /**
     * Decides whether ads load. REMOVE_ADS wins first, then being offline hides the area. An EEA
     * user without ADS_CONSENT_SET is handed to DoConsentProcess and gets no ad here. Every other
     * case loads an ad only when GOOGLE_PLAY_STORE_USERS_ONLY is true. Example: online, non-EEA,
     * flag false → Hide_Ad_Layout.
     */
    private fun AdMobConsent() {

        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            Hide_Ad_Layout()
        } else {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {

                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd()
                        } else {
                            Hide_Ad_Layout()
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(this, this)
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        LoadAd()
                    } else {
                        Hide_Ad_Layout()
                    }
                }
            } else {
                Hide_Ad_Layout()
            }
        }

    }

    /**
     * Looks up ad_layout on every call and sets it GONE. Views already added to it stay attached
     * but are not shown.
     */
    private fun Hide_Ad_Layout() {
        rel_ad_layout = findViewById(R.id.ad_layout)
        rel_ad_layout!!.visibility = View.GONE

    }

    /**
     * Chooses the request and view type from ad_type: "1" uses AdRequest with AdView, "2" uses
     * AdManagerAdRequest with AdManagerAdView. Any other value builds no request and adds no view.
     * Example: ad_type "2" with SHOW_NON_PERSONALIZE_ADS true gives a manager request carrying the
     * npa bundle.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun LoadAd() {
        // The banner placed on an earlier resume stays; a new one would stack beside it.
        if (adView != null || adManagerAdView != null) return

        try {

            val bundle = Bundle()
            // This extras bundle is attached only when SHOW_NON_PERSONALIZE_ADS is true; otherwise
            // a plain request is built.
            bundle.putString("npa", "1")

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    banner_adRequest = AdRequest.Builder()
                        .addNetworkExtrasBundle(
                            AdMobAdapter::class.java,
                            bundle
                        )
                        .build()
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    banner_manager_request = AdManagerAdRequest.Builder()
                        .addNetworkExtrasBundle(
                            AdMobAdapter::class.java,
                            bundle
                        )
                        .build()
                }
            } else {
                if (eu_consent_Helper.ad_type.equals("1")) {
                    banner_adRequest = AdRequest.Builder().build()
                } else if (eu_consent_Helper.ad_type.equals("2")) {
                    banner_manager_request = AdManagerAdRequest.Builder().build()
                }
            }


            // The view gets MEDIUM_RECTANGLE size and is added at full width with wrapped height.
            // Because of the early return at the top, at most one such view is added per activity
            // instance.
            if (eu_consent_Helper.ad_type.equals("1")) {
                adView = AdView(this)
                adView!!.setAdSize(AdSize.MEDIUM_RECTANGLE)
                adView!!.adUnitId =eu_consent_Helper.admob_rectangle_ad_unit
                adView!!.loadAd(banner_adRequest)
                val adParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                rel_ad_layout = findViewById(R.id.ad_layout)
                rel_ad_layout!!.addView(adView, adParams)

            } else if (eu_consent_Helper.ad_type.equals("2")) {
                adManagerAdView = AdManagerAdView(this)
                adManagerAdView!!.setAdSize(AdSize.MEDIUM_RECTANGLE)
                adManagerAdView!!.adUnitId = eu_consent_Helper.admob_rectangle_ad_unit
                adManagerAdView!!.loadAd(banner_manager_request)
                val adParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                rel_ad_layout = findViewById(R.id.ad_layout)
                rel_ad_layout!!.addView(adManagerAdView, adParams)

            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Width in dp is the pixel width divided by density, truncated. Example: 1080 px at density
     * 2.75 gives 392.7, which becomes 392. That width goes to the anchored adaptive banner size
     * for the current orientation.
     */
    private val adSize: AdSize
        get() {

            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val adWidth = (outMetrics.widthPixels / outMetrics.density).toInt()

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this,
                adWidth
            )
        }

    /**
     * Back does not close the screen directly; the exit dialog decides.
     */
    override fun onBackPressed() {
        ExitDialog()
    }
    /**
     * Builds a new exit dialog on each back press, loads the Roboto font from assets, starts a
     * native ad request for the dialog, then shows it. "Yes" sets is_show_open_ad to true before
     * finishing the activity. The rate button opens a view intent, and a missing handler is caught
     * and printed.
     */
    fun ExitDialog() {
        val dialog = Dialog(this, R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_exit)

        val btn_yes = dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btn_no = dialog.findViewById<Button>(R.id.dialog_conform_btn_no)
        val btn_yes_rate = dialog.findViewById<Button>(R.id.dialog_rate_btn_yes)


        val txt_header = dialog.findViewById<TextView>(R.id.dialog_conform_txt_header)
        val txt_message = dialog.findViewById<TextView>(R.id.dialog_conform_txt_message)

        var try_new_font = Typeface.createFromAsset(assets, eu_consent_Helper.roboto_font_path)

        rel_dialog_native_ad = dialog.findViewById(R.id.rel_native_adlayout)
        rel_dialog_native_ad!!.visibility = View.VISIBLE
        // Called before dialog.show(), but the ad arrives asynchronously and fills
        // fl_adplaceholder whenever it loads, possibly after the dialog is already visible.
        refreshAd(dialog)

        btn_yes.typeface = try_new_font
        btn_no.typeface = try_new_font
        btn_yes_rate.typeface = try_new_font
        txt_header.typeface = try_new_font
        txt_message.typeface = try_new_font

        txt_header.text = "Do you want to exit from the app?"
        txt_message.text = "Tell others what you think about this app"

        btn_yes.text = "Yes"
        btn_no.text = "No"

        btn_yes_rate.setOnClickListener {
            try {
                // The URL is rate_url followed directly by the package name; the empty string adds
                // nothing.
                var url = eu_consent_Helper.rate_url+""+  packageName
                var intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        btn_yes.setOnClickListener {
            eu_consent_Helper.is_show_open_ad = true
            finish()
            dialog.dismiss()
        }
        btn_no.setOnClickListener { dialog.dismiss() }

        dialog.show()

    }



    /**
     * Each asset view must be registered on the NativeAdView before setNativeAd so the SDK can
     * link them to the ad. Headline and media are always filled. Missing optional assets become
     * INVISIBLE, which keeps their space, except the icon, which uses GONE and collapses.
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

        (adView.headlineView as TextView).text = nativeAd.headline

        // Media content is set without a null check, so the ad_media view is always used.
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
                nativeAd.icon.drawable
            )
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

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)

        // The video callback only calls the superclass, so video end triggers nothing extra here.
        val vc = nativeAd.mediaContent.videoController

        if (vc.hasVideoContent()) {
            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
            // VideoController will call methods on this object when events occur in the video
            // lifecycle.
            vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            })
        }
    }

    /**
     * Builds an AdLoader for the stored native id. On load it fills and swaps in a NativeAdView;
     * on failure it shows a toast. The request type follows ad_type just as in LoadAd. If ad_type
     * is neither "1" nor "2", the loader is built but loadAd is never called.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun refreshAd(dialog: Dialog) {

        val builder = AdLoader.Builder(this, eu_consent_Helper.ad_mob_native_ad_id)
        builder.forNativeAd { unifiedNativeAd -> // OnNativeAdLoadedListener implementation.

            var fl = dialog.findViewById<FrameLayout>(R.id.fl_adplaceholder)

            // isDestroyed exists only from API 17; on older versions the check treats the activity
            // as not destroyed.
            val isDestroyed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.isDestroyed
            } else {
                false
            }
            // If this callback occurs after the activity is destroyed, you must call
            // destroy and return or you may get a memory leak.
            if (isDestroyed || isFinishing || isChangingConfigurations) {
                unifiedNativeAd.destroy()
                return@forNativeAd
            }
            // Destroys the previous native ad before keeping the new one, so the activity holds at
            // most one at a time.
            if (admobnativeAd != null) {
                admobnativeAd!!.destroy()
            }
            admobnativeAd = unifiedNativeAd
            // Inflated with no parent; it joins the dialog's placeholder just below.
            val nativeAdView = layoutInflater.inflate(
                R.layout.ad_unified,
                null
            ) as NativeAdView


            populateNativeAdView(unifiedNativeAd, nativeAdView)
            // Clears the placeholder first so a second load in the same dialog replaces the ad
            // instead of stacking it.
            fl.removeAllViews()
            fl.addView(nativeAdView)

        }

        // Video assets in the native ad start muted.
        val videoOptions =
            VideoOptions.Builder().setStartMuted(true).build()

        val adOptions =
            NativeAdOptions.Builder().setVideoOptions(videoOptions).build()

        builder.withNativeAdOptions(adOptions)

        val adLoader = builder.withAdListener(
            object : com.google.android.gms.ads.AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Folds the error's domain, numeric code and message into one line for the
                    // toast.
                    val error = String.format(
                        "domain: %s, code: %d, message: %s",
                        loadAdError.domain,
                        loadAdError.code,
                        loadAdError.message
                    )
                    Toast.makeText(
                        this@HomeActivity,
                        "Failed to load native ad with error $error",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
            .build()

        val npaBundle = Bundle()
        npaBundle.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            if (eu_consent_Helper.ad_type.equals("1")) {
                native_ad_request = AdRequest.Builder()
                    .addNetworkExtrasBundle(
                        AdMobAdapter::class.java,
                        npaBundle
                    )
                    .build()
            } else if (eu_consent_Helper.ad_type.equals("2")) {
                native_manager_request = AdManagerAdRequest.Builder()
                    .addNetworkExtrasBundle(
                        AdMobAdapter::class.java,
                        npaBundle
                    )
                    .build()
            }
        } else {
            if (eu_consent_Helper.ad_type.equals("1")) {
                native_ad_request = AdRequest.Builder().build()
            } else if (eu_consent_Helper.ad_type.equals("2")) {
                native_manager_request = AdManagerAdRequest.Builder().build()
            }
        }

        if (eu_consent_Helper.ad_type.equals("1")) {
            adLoader.loadAd(native_ad_request)
        } else if (eu_consent_Helper.ad_type.equals("2")) {
            adLoader.loadAd(native_manager_request)
        }


    }


    /**
     * Releases the native ad still held. onPause normally cleared it already, in which case
     * nothing happens here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (admobnativeAd != null) {
            Log.e("Destroy :", "Native Ad destroyed...")
            admobnativeAd!!.destroy()
        }
    }

    /**
     * The held native ad is destroyed and cleared on every pause. After returning, the exit dialog
     * needs a fresh request, which the next back press makes.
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
     * Confirmation dialog for removing ads. Buy asks Play for details of remove_ads_sku as an
     * in-app product and launches the billing flow for the matching entry. The dialog is dismissed
     * right after the asynchronous query starts, without waiting for its answer.
     */
    private fun ConformPurchaseDialog() {
        val dialog = Dialog(this, R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.eu_consent_dialog_rate)

        val btn_yes = dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btn_no = dialog.findViewById<Button>(R.id.dialog_conform_btn_no)

        val txt_header = dialog.findViewById<TextView>(R.id.dialog_conform_txt_header)
        val txt_message =
            dialog.findViewById<TextView>(R.id.dialog_conform_txt_message)

        val progress_lottie =
            dialog.findViewById<LottieAnimationView>(R.id.progress_lottie)
        progress_lottie.visibility = View.GONE

        var try_new_font =
            Typeface.createFromAsset(assets, eu_consent_Helper.roboto_font_path)

        btn_yes.typeface = try_new_font
        btn_no.typeface = try_new_font
        txt_header.typeface = try_new_font
        txt_message.typeface = try_new_font

        txt_header.text = "Confirm Your In-App Purchase"
        txt_message.text =
            "With purchasing this item all ads from application will be removed."

        btn_yes.text = "Buy"
        btn_no.text = "Cancel"

        btn_yes.setOnClickListener {
            try {
                //Start in-app purchase billing process
                val skuList: MutableList<String> = ArrayList()

                // Only one product id is queried, so at most the matching details entry starts a
                // flow.
                skuList.add(eu_consent_Helper.remove_ads_sku)

                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                mBillingClient!!.querySkuDetailsAsync(params.build(),
                    object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(
                            billingResult: BillingResult,
                            skuDetailsList: List<SkuDetails>?
                        ) {
                            for (details in skuDetailsList!!) {
                                val sku = details.sku
                                if (eu_consent_Helper.remove_ads_sku == sku) {
                                    val flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(details)
                                        .build()
                                    // Opens the purchase screen. The outcome does not come back
                                    // here; it arrives later in onPurchasesUpdated.
                                    val responseCode = mBillingClient!!.launchBillingFlow(
                                        this@HomeActivity,
                                        flowParams
                                    ).responseCode
                                }
                            }
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dialog.dismiss()
        }
        btn_no.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * Acts only on PURCHASED; pending and other states are left alone. An unacknowledged purchase
     * is acknowledged first, and the flag is saved and the ad area hidden only if the
     * acknowledgement returns OK. An already acknowledged purchase is checked against
     * remove_ads_sku directly.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val acknowledgePurchaseResponseListener =
                AcknowledgePurchaseResponseListener { billingResult ->
                    Log.e(
                        "result",
                        "" + billingResult.responseCode + "::" + billingResult.debugMessage
                    )
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true)
                        Hide_Ad_Layout()
                    }
                }

            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                mBillingClient!!.acknowledgePurchase(
                    acknowledgePurchaseParams, acknowledgePurchaseResponseListener
                )
            } else {
                // Compares only the first product id of the purchase.
                if (purchase.skus[0] == eu_consent_Helper.remove_ads_sku) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true)
                    Hide_Ad_Layout()
                }
            }
        }
    }

    /**
     * Asynchronous query for owned in-app products. Because this activity is passed as the
     * listener, the results land in onQueryPurchasesResponse.
     */
    private fun queryPurchases() {
        mBillingClient!!.queryPurchasesAsync(
            BillingClient.SkuType.INAPP,
            this
        )
    }

    /**
     * OK with a list runs handlePurchase for each entry. USER_CANCELED does nothing.
     * ITEM_ALREADY_OWNED saves the flag and hides ads at once without a purchase object. Every
     * other response code is ignored.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase?>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase!!)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Nothing to do when the user cancels the purchase flow.
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true)
            Hide_Ad_Layout()
        }
    }

    /**
     * Saves REMOVE_ADS when an owned purchase's first product id matches. It never hides the
     * layout itself and never clears the flag, so once true it stays true as far as this class
     * goes. An empty list changes nothing, and billingResult is not checked.
     */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, list: MutableList<Purchase>) {
        if (!list.isEmpty()) {
            for (purchase in list) {
                if (purchase.skus[0] == eu_consent_Helper.remove_ads_sku) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true)
                }
            }
        }
    }

    companion object {
        const val REQUEST_CAMERA_PERMISSION_RESULT = 2
        const val REQUEST_AUDIO_PERMISSION_RESULT = 1
    }

    /**
     * Every feature asks for RECORD_AUDIO and CAMERA together, including the flashlight. The
     * library shows the denied message when access is refused. The outcome reaches
     * permissionlistener, which reads checkclick to pick the action.
     */
    fun tedPermission() {
        TedPermission.with(this)
            .setPermissionListener(permissionlistener)
            .setDeniedMessage(
                "If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]"
            )
            .setPermissions(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            )
            .check()
    }


}
