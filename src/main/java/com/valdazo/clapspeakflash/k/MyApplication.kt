package com.valdazo.clapspeakflash.k

import android.app.Application
import com.appizona.yehiahd.fastsave.FastSave

class MyApplication : Application() {
    var appOpenManager: AppOpenManager? = null

    override fun onCreate() {
        super.onCreate()
        FastSave.init(this)
        appOpenManager = AppOpenManager(this)
    }
}
