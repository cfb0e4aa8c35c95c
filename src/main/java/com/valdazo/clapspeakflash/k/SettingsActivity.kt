package com.valdazo.clapspeakflash.k

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Info screen: the app's name and version as the package manager reports them. */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<TextView>(R.id.app_name_text).text = applicationInfo.loadLabel(packageManager)
        findViewById<TextView>(R.id.version_text).text =
            "Version " + packageManager.getPackageInfo(packageName, 0).versionName
    }
}
