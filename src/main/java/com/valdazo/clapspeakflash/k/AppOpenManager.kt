/*
 * Hooks into two lifecycles of the application it is given: activity callbacks keep the most
 * recently started activity in currentActivity, and a ProcessLifecycleOwner observer reacts when
 * the process as a whole comes to the front. On that event it checks the open-ad flag, REMOVE_ADS
 * and connectivity, then requests an ad for the id held in eu_consent_Helper and shows it over
 * currentActivity once loaded. Both registrations happen in the constructor, so building an
 * instance is enough to start it.
 */
package com.valdazo.clapspeakflash.k

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.appizona.yehiahd.fastsave.FastSave
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Each time the app comes to the front, loads the app-open ad and shows it over the current
 * screen, while is_show_open_ad is true, ads are not removed and the device is online.
 */
class AppOpenManager(private val myApplication: Application) : LifecycleEventObserver,
    Application.ActivityLifecycleCallbacks {
    /**
     * Cleared on destroy only when it is the activity held, so a late destroy of an older screen
     * keeps the newer one; while null, a loaded ad is dropped.
     */
    private var currentActivity: Activity? = null

    init {
        myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // The process owner sends ON_START only when the first activity starts after all were
        // stopped, not on each change of screen.
        if (event != Lifecycle.Event.ON_START || !eu_consent_Helper.is_show_open_ad ||
            FastSave.getInstance().getBoolean("REMOVE_ADS", false) || !eu_consent_Class.isOnline(myApplication)
        ) return
        AppOpenAd.load(
            myApplication, eu_consent_Helper.ad_mob_open_ad_id, AdRequest.Builder().build(),
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(appOpenAd: AppOpenAd) {
                    currentActivity?.let { appOpenAd.show(it) }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                }
            })
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
