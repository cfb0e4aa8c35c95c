/*
 * Robolectric tests of the ad flow across screens: the consent dialog, banner and native
 * placement, the remove-ads purchase, interstitials on back, and app-open ads. Each test seeds
 * FastSave's preferences directly through store, builds activities with Robolectric, and advances
 * the main looper with idle so delayed ad and lifecycle callbacks run. Tests see which ad unit was
 * requested by clearing and then reading MobileAds.lastRequestedAdUnitId. TestSupport supplies
 * permissions, a fed microphone and the launcher screen.
 */
package com.valdazo.clapspeakflash.k

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/**
 * The preferences file the tests treat as FastSave's storage, read back to check what the app
 * wrote.
 */
private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("FastSave", Context.MODE_PRIVATE)

/** Stores values in the app's FastSave preferences over the settings that the app stores at its start. */
private fun store(vararg values: Pair<String, Any>) {
    val editor = prefs().edit()
    // A Boolean is stored as a Boolean; anything else is stored as its toString text.
    for ((key, value) in values) when (value) {
        is Boolean -> editor.putBoolean(key, value)
        else -> editor.putString(key, value.toString())
    }
    // commit writes at once, so the activity built next reads the new values.
    editor.commit()
}

/**
 * Advances the main looper's clock, running tasks posted or due within that time.
 */
private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** The screens whose back press may show an interstitial first. */
private val backAdScreens = listOf(StartActivity::class.java, FunLightActivity::class.java, disco_Light1::class.java,
    PoliceLight::class.java, StrobeLightActivity::class.java, TrafficeLight::class.java, RainbowLight::class.java)

/** A loaded interstitial that fails to show; the failure arrives after show() returns. */
private class FailingInterstitial : InterstitialAd() {
    private var callback: FullScreenContentCallback? = null
    // Keeps the callback the screen sets, so show() can deliver the failure to it.
    override fun getFullScreenContentCallback() = callback
    override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) {
        this.callback = callback
    }
    override fun show(activity: Activity) {
        Handler(Looper.getMainLooper()).post {
            callback?.onAdFailedToShowFullScreenContent(AdError(0, "The ad can't be shown.", "test"))
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Clears any audio source set on ShadowAudioRecord during a test, so none carries over into
     * the next.
     */
    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    /**
     * setup() runs create, start, postCreate, resume and visible, so onCreate's consent and ad
     * logic has run by the time the activity is returned.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    private fun adLayout(activity: Activity) = activity.findViewById<ViewGroup>(R.id.ad_layout)

    @Test
    fun removeAdsPurchaseHidesAdsOnlyWhenThePurchaseArrives() {
        // Consent is marked as answered, so no consent dialog opens and the latest dialog is the
        // purchase one.
        store("ADS_CONSENT_SET" to true)
        val activity = home()
        assertEquals(View.VISIBLE, adLayout(activity).visibility)
        activity.findViewById<View>(R.id.Ads).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Buy", dialog.findViewById<Button>(R.id.dialog_conform_btn_yes).text.toString())
        assertEquals("Cancel", dialog.findViewById<Button>(R.id.dialog_conform_btn_no).text.toString())
        dialog.findViewById<Button>(R.id.dialog_conform_btn_yes).performClick()
        // Idled so the click's work runs; afterwards the dialog is gone, yet REMOVE_ADS is still
        // false.
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertFalse(prefs().getBoolean("REMOVE_ADS", false))

        // A purchase for remove_ads_sku, marked acknowledged, handed straight to
        // onPurchasesUpdated with an OK result.
        val purchase = Purchase("""{"productId":"${eu_consent_Helper.remove_ads_sku}","purchaseState":0,""" +
            """"acknowledged":true,"purchaseToken":"t"}""", "sig")
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        activity.onPurchasesUpdated(ok, listOf(purchase))
        assertTrue(prefs().getBoolean("REMOVE_ADS", false))
        assertEquals(View.GONE, adLayout(activity).visibility)
    }

    @Test
    fun adLayoutHiddenWithAdsOffRemovedOrOffline() {
        // Three cases in turn, each on a fresh HomeActivity: both user flags false, then
        // REMOVE_ADS true, then no active network.
        store("EEA_USER" to false, "GOOGLE_PLAY_STORE_USERS_ONLY" to false)
        assertEquals(View.GONE, adLayout(home()).visibility)
        store("GOOGLE_PLAY_STORE_USERS_ONLY" to true, "REMOVE_ADS" to true)
        assertEquals(View.GONE, adLayout(home()).visibility)
        store("REMOVE_ADS" to false)
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes eu_consent_Class.isOnline return false.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals(View.GONE, adLayout(home()).visibility)
        // StartActivity holds a ClapDetector after setup; cancelling it in finally stops the
        // listening thread even if the assertion fails.
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        try {
            assertEquals(View.GONE, adLayout(start).visibility)
        } finally {
            start.clapDetector!!.cancel()
        }
    }

    @Test
    fun freshStartAsksForConsentStoresTheAnswerAndThenRequestsTheBanner() {
        // With no consent stored, building HomeActivity opens the consent dialog at once.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val asked = ShadowDialog.getLatestDialog()
        assertEquals("Ads consent", asked.findViewById<TextView>(R.id.dialog_conform_txt_header).text.toString())
        asked.findViewById<Button>(R.id.dialog_conform_btn_no).performClick()
        assertFalse(asked.isShowing)
        assertTrue(prefs().getBoolean("ADS_CONSENT_SET", false))
        assertTrue(prefs().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
        // Cleared first, so the assertion sees only a request made by the resume.
        MobileAds.lastRequestedAdUnitId = null
        home.pause().resume()
        // The request made on resume uses admob_rectangle_ad_unit.
        assertEquals(eu_consent_Helper.admob_rectangle_ad_unit, MobileAds.lastRequestedAdUnitId)

        // With ADS_CONSENT_SET reset, another screen must ask again in a new dialog that is
        // showing.
        store("ADS_CONSENT_SET" to false)
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        try {
            val again = ShadowDialog.getLatestDialog()
            assertTrue(again !== asked && again.isShowing)
            again.findViewById<Button>(R.id.dialog_conform_btn_yes).performClick()
            assertTrue(prefs().getBoolean("ADS_CONSENT_SET", false))
            assertFalse(prefs().getBoolean("SHOW_NON_PERSONALIZE_ADS", true))
        } finally {
            start.clapDetector!!.cancel()
        }
    }

    @Test
    fun storeUsersGetBannerAndNoFillLeavesScreensWorking() {
        store("ADS_CONSENT_SET" to true)
        val home = home()
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        try {
            // Two seconds of looper time let the ad requests complete; whatever the result, both
            // screens must stay open, with the AdView as the first child of HomeActivity's layout.
            idle(2)
            assertTrue(adLayout(home).getChildAt(0) is AdView)
            assertEquals(View.VISIBLE, adLayout(home).visibility)
            assertEquals(View.VISIBLE, adLayout(start).visibility)
            assertFalse(home.isFinishing || start.isFinishing)
        } finally {
            start.clapDetector!!.cancel()
        }
    }

    @Test
    fun backOnLightScreenWithoutInterstitialStopsDetectorAndCloses() {
        // Grants permissions, then builds StartActivity from the intent that Home's button
        // started, so it gets the same extras as in the app.
        TestSupport.grantAll()
        val mic = TestSupport.microphone()
        val home = TestSupport.launchLauncherActivity()
        home.findViewById<View>(R.id.btn_StartActivity).performClick()
        val activity = Robolectric.buildActivity(StartActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        try {
            // Samples fed in and then drained from mic show that the detector thread is reading.
            TestSupport.feed(mic, TestSupport.sound(0.1 to 0))
            assertTrue("detector reads the microphone", mic.isEmpty())
            // Set false first, so the assertion after back shows that the back press turns open
            // ads on again.
            eu_consent_Helper.is_show_open_ad = false
            activity.onBackPressed()
            assertTrue(activity.isFinishing)
            assertTrue(eu_consent_Helper.is_show_open_ad)
            // After back, new samples stay in the queue for a second, showing that the detector
            // stopped reading.
            mic.addAll(TestSupport.sound(0.1 to 0).toList())
            Thread.sleep(1000)
            assertFalse("detector still reads the microphone", mic.isEmpty())
        } finally {
            activity.clapDetector!!.cancel()
        }
    }

    @Test
    fun backClosesTheScreenWithAnUnknownAdTypeOrAnInterstitialThatFailsToShow() {
        // An empty adtype is a type none of the screens knows, so back must close each screen
        // directly.
        store(eu_consent_Helper.adtype to "")
        for (screen in backAdScreens) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            activity.onBackPressed()
            assertTrue(screen.simpleName, activity.isFinishing)
        }
        // Registers ProcessLifecycleOwner under the app's authority, so AppOpenManager's process
        // observer gets lifecycle events in this test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java,
            "com.valdazo.clapspeakflash.k.lifecycle-process")
        store(eu_consent_Helper.adtype to "1", "ADS_CONSENT_SET" to true)
        for (screen in backAdScreens) {
            val controller = Robolectric.buildActivity(screen).setup()
            val activity = controller.get()
            idle(2)
            // Swaps in, through the screen's Kotlin setter called by reflection, an interstitial
            // whose show() fails.
            screen.getMethod("setAd_mob_interstitial", InterstitialAd::class.java).invoke(activity, FailingInterstitial())
            activity.onBackPressed()
            // Runs the posted failure; the screen must then be finishing and have set
            // is_show_open_ad back to true.
            ShadowLooper.idleMainLooper()
            assertTrue(screen.simpleName, activity.isFinishing)
            assertTrue(eu_consent_Helper.is_show_open_ad)
            controller.pause().stop().destroy()
            idle(1) // the app goes to the background, as the app-open ad test expects it
        }
    }

    @Test
    fun aScreenResumedAgainKeepsOneBannerAndReadsThePublisherIdUnderItsKey() {
        store("ADS_CONSENT_SET" to true, eu_consent_Helper.pub_id_code to "pub-3940256099942544")
        // Every back-ad screen plus HomeActivity and PoliceLight1, each paused and resumed once
        // before counting, so a banner added again on resume would count as two.
        for (screen in backAdScreens + listOf(HomeActivity::class.java, PoliceLight1::class.java)) {
            // Cleared before each screen, so the check below proves that this screen itself read
            // pub_id_code.
            eu_consent_Helper.pub_id = ""
            val controller = Robolectric.buildActivity(screen).setup()
            controller.pause().resume()
            idle(2)
            val layout = adLayout(controller.get())
            // BaseAdView is the base class of AdView, so this counts banners of any kind.
            val banners = (0 until layout.childCount).count { layout.getChildAt(it) is BaseAdView }
            // StartActivity and FunLightActivity show a native ad there instead
            val expected = if (screen == StartActivity::class.java || screen == FunLightActivity::class.java) 0 else 1
            assertEquals(screen.simpleName, expected, banners)
            // PoliceLight1 reads no ad settings of its own
            if (screen != PoliceLight1::class.java) {
                assertEquals(screen.simpleName, "pub-3940256099942544", eu_consent_Helper.pub_id)
            }
        }
    }

    @Test
    fun returningToTheFrontRequestsAppOpenAdOnlyWhileAllowed() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java,
            "com.valdazo.clapspeakflash.k.lifecycle-process")
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Stopping the only activity sends the process to the background; idle(1) covers
        // ProcessLifecycleOwner's delayed ON_STOP, and after the restart it lets the ad load run.
        fun backgroundAndReturn(): String? {
            controller.pause().stop()
            idle(1)
            MobileAds.lastRequestedAdUnitId = null
            controller.restart().resume()
            idle(1)
            return MobileAds.lastRequestedAdUnitId
        }
        try {
            eu_consent_Helper.is_show_open_ad = true
            // With open ads allowed, the request uses the value stored under open_code.
            assertEquals(prefs().getString(eu_consent_Helper.open_code, null), backgroundAndReturn())
            eu_consent_Helper.is_show_open_ad = false
            // With the flag off, AppOpenManager returns before loading, so nothing is requested.
            assertNull(backgroundAndReturn())
        } finally {
            // Restored so later tests start with open ads allowed.
            eu_consent_Helper.is_show_open_ad = true
            controller.pause().stop().destroy()
        }
    }
}
