/*
 * Checks the home screen and the screens it opens, under Robolectric. It covers which controls
 * show at launch, the flashlight switch with permissions granted or refused, the buttons and
 * fun-light tiles that start other activities, the settings page and the exit dialog. Started
 * activities are read from the shadow activity's queue of started intents. The main looper is
 * idled after clicks so that posted work runs before the checks.
 */
package com.valdazo.clapspeakflash.k

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /** A camera with a flash, as the package manager also reports it (TestSupport only adds the camera). */
    private fun flashDevice() {
        TestSupport.addFlashCamera()
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
    }

    /** Robolectric has no torch state until setTorchMode is first called: that means off. */
    private fun torchLit() = runCatching { TestSupport.torchOn() }.getOrDefault(false)

    private fun drawableRes(activity: Activity) =
        shadowOf(activity.findViewById<ImageView>(R.id.imageFlashlight).drawable).createdFromResId

    private fun assertOpens(activity: Activity, viewId: Int, screen: Class<*>) {
        activity.findViewById<View>(viewId).performClick()
        // Runs any posted work before reading the next started intent; nextStartedActivity also
        // removes that intent, so successive calls each see only their own click.
        ShadowLooper.idleMainLooper()
        assertEquals(screen.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    fun launcherOpensHomeScreenWithItsControlsAndStartsCleanly() {
        val activity = TestSupport.launchLauncherActivity()
        assertTrue(activity is HomeActivity)
        for (id in listOf(R.id.info, R.id.Ads, R.id.imageFlashlight, R.id.btn_StartActivity,
                R.id.btn_speck, R.id.strobe_light, R.id.fun_light)) {
            // The resource entry name labels a failed assertion with the control that is not
            // shown.
            assertTrue(activity.resources.getResourceEntryName(id), activity.findViewById<View>(id).isShown)
        }
        // Launching must not finish the home screen.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun flashlightTapsToggleTorchAndSwitchImageWhenPermitted() {
        TestSupport.grantAll()
        flashDevice()
        val activity = home()
        activity.findViewById<View>(R.id.imageFlashlight).performClick()
        // The first tap lights the torch and swaps the image to switch_on; the second tap undoes
        // both.
        assertTrue(TestSupport.torchOn())
        assertEquals(R.drawable.switch_on, drawableRes(activity))
        activity.findViewById<View>(R.id.imageFlashlight).performClick()
        assertFalse(TestSupport.torchOn())
        assertEquals(R.drawable.switch_off, drawableRes(activity))
    }

    @Test
    fun refusedPermissionsLeaveTorchOffAndToastTheRefusal() {
        flashDevice()
        val activity = home()
        activity.findViewById<View>(R.id.imageFlashlight).performClick()
        ShadowLooper.idleMainLooper()
        // With nothing granted, the click asks for permissions instead of lighting the torch; the
        // recorded request supplies the code and permissions to answer.
        val request = shadowOf(activity).lastRequestedPermission!!
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        ShadowLooper.idleMainLooper()
        // torchLit treats a torch that was never set as off, since a refusal may leave
        // setTorchMode uncalled.
        assertFalse(torchLit())
        assertEquals(R.drawable.switch_off, drawableRes(activity))
        assertEquals("Permission Denied\n[android.permission.RECORD_AUDIO, android.permission.CAMERA]",
            ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun homeButtonsAndFunLightTilesOpenTheirScreens() {
        TestSupport.grantAll()
        val home = home()
        assertOpens(home, R.id.btn_StartActivity, StartActivity::class.java)
        assertOpens(home, R.id.btn_speck, SpeckActivity::class.java)
        assertOpens(home, R.id.strobe_light, StrobeLightActivity::class.java)
        // Clicking through one home activity in turn works because each assertOpens consumes the
        // intent it checks.
        assertOpens(home, R.id.fun_light, FunLightActivity::class.java)
        // The fun-light tiles are on FunLightActivity, which is built directly and not from the
        // captured intent.
        val funLight = Robolectric.buildActivity(FunLightActivity::class.java).setup().get()
        assertOpens(funLight, R.id.btn_DiscoLight1, disco_Light1::class.java)
        assertOpens(funLight, R.id.btn_PoliceLight1, PoliceLight1::class.java)
        assertOpens(funLight, R.id.traffic_light, TrafficeLight::class.java)
        assertOpens(funLight, R.id.rainbowlight, RainbowLight::class.java)
    }

    @Test
    fun infoOpensSettingsShowingNameAndVersionAndBackCloses() {
        val home = home()
        home.findViewById<View>(R.id.info).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        // Built from the captured intent, so the settings screen starts the way the info tap would
        // start it.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        assertEquals("Clap Speak Flash", settings.findViewById<TextView>(R.id.app_name_text).text.toString())
        assertEquals("Version 1.0", settings.findViewById<TextView>(R.id.version_text).text.toString())
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun backShowsExitDialogWithNoRateAndYes() {
        val home = home()
        home.onBackPressed()
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first.isShowing)
        first.findViewById<Button>(R.id.dialog_conform_btn_no).performClick()
        assertFalse(first.isShowing)
        // No only closes the dialog; the home screen keeps running.
        assertFalse(home.isFinishing)

        home.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Button>(R.id.dialog_rate_btn_yes).performClick()
        val rate = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        // The rate button opens eu_consent_Helper.rate_url with this package's name appended, and
        // leaves home open until yes is tapped.
        assertEquals(Uri.parse(eu_consent_Helper.rate_url + home.packageName), rate.data)
        assertFalse(home.isFinishing)
        dialog.findViewById<Button>(R.id.dialog_conform_btn_yes).performClick()
        assertTrue(home.isFinishing)
    }
}
