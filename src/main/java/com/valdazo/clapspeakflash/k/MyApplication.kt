package com.valdazo.clapspeakflash.k

import android.app.Application
import com.appizona.yehiahd.fastsave.FastSave

class MyApplication : Application() {
    var appOpenManager: AppOpenManager? = null

    override fun onCreate() {
        super.onCreate()
        FastSave.init(this)
        // The app's ad settings ("1" = AdMob, Google's sample ad unit ids), stored only where
        // nothing is stored yet, so an answer or a later value is never overwritten.
        val fastSave = FastSave.getInstance()
        mapOf(
            eu_consent_Helper.adtype to "1",
            eu_consent_Helper.banner_code to "ca-app-pub-3940256099942544/6300978111",
            eu_consent_Helper.interstitial_code to "ca-app-pub-3940256099942544/1033173712",
            eu_consent_Helper.native_code to "ca-app-pub-3940256099942544/2247696110",
            eu_consent_Helper.reward_code to "ca-app-pub-3940256099942544/5224354917",
            eu_consent_Helper.open_code to "ca-app-pub-3940256099942544/9257395921"
        ).forEach { (key, value) -> if (!fastSave.isKeyExists(key)) fastSave.saveString(key, value) }
        // A user whose location is unknown is asked for consent; ads load for store users.
        for (key in listOf("EEA_USER", "GOOGLE_PLAY_STORE_USERS_ONLY")) {
            if (!fastSave.isKeyExists(key)) fastSave.saveBoolean(key, true)
        }
        appOpenManager = AppOpenManager(this)
    }
}
