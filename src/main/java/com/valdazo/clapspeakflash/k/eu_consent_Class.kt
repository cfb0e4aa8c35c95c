/*
 * Holds a connectivity check and a consent dialog built on the eu_consent_dialog_rate layout. The
 * dialog stores its answer in FastSave through storeConsent, so the flags are written only when a
 * button is tapped; a dialog closed any other way stores nothing.
 */
package com.valdazo.clapspeakflash.k

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.appizona.yehiahd.fastsave.FastSave

/** Online check and the EEA consent dialog that AdMobConsent calls. */
object eu_consent_Class {
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, which counts as offline.
        val networkInfo = cm.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    fun DoConsentProcess(context: Context, activity: Activity) {
        val dialog = Dialog(activity, R.style.TransparentBackground)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.eu_consent_dialog_rate)

        val btn_yes = dialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btn_no = dialog.findViewById<Button>(R.id.dialog_conform_btn_no)
        val txt_header = dialog.findViewById<TextView>(R.id.dialog_conform_txt_header)
        val txt_message = dialog.findViewById<TextView>(R.id.dialog_conform_txt_message)
        // The layout's progress animation stays hidden while this dialog shows its question.
        dialog.findViewById<LottieAnimationView>(R.id.progress_lottie).visibility = View.GONE

        // The font is loaded from assets each time the dialog is built; if the asset is missing,
        // createFromAsset throws.
        val font = Typeface.createFromAsset(context.assets, eu_consent_Helper.roboto_font_path)
        btn_yes.typeface = font
        btn_no.typeface = font
        txt_header.typeface = font
        txt_message.typeface = font

        txt_header.text = "Ads consent"
        txt_message.text = "May we show you ads personalised to your interests?"
        btn_yes.text = "Yes"
        btn_no.text = "No"

        // Yes means personalised ads, so it stores nonPersonalised = false; No stores true.
        btn_yes.setOnClickListener { storeConsent(dialog, false) }
        btn_no.setOnClickListener { storeConsent(dialog, true) }
        dialog.show()
    }

    private fun storeConsent(dialog: Dialog, nonPersonalised: Boolean) {
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", nonPersonalised)
        // Set on either answer, marking the question as answered whatever the choice was.
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true)
        dialog.dismiss()
    }
}
