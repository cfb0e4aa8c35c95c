/*
 * Opens the clap-driven light screens under Robolectric and feeds them synthetic clap pairs, then
 * checks the torch, panel animations, clap icons and toasts they produce. setUp grants both
 * permissions, adds camera "0" with a flash and installs a fresh microphone queue. Each feed call
 * returns only after the queue is drained and the main looper has run, so assertions see the UI
 * after the detector's callback. Screens built with setup() stay alive, so most tests cancel the
 * detector, and the timer where there is one, in finally. Tests that also destroy the activity
 * check that leaving a screen turns the torch off and releases the microphone.
 */
package com.valdazo.clapspeakflash.k

import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.valdazo.clapspeakflash.k.TestSupport.clapPair
import com.valdazo.clapspeakflash.k.TestSupport.feed
import com.valdazo.clapspeakflash.k.TestSupport.sound
import com.valdazo.clapspeakflash.k.TestSupport.torchOn
import com.valdazo.clapspeakflash.k.TestSupport.waitUntil
import com.valdazo.clapspeakflash.k.library.ClapDetector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ClapLightScreensTest {
    /**
     * Replaced in setUp for every test; tests append samples to it through feed.
     */
    private lateinit var mic: java.util.concurrent.ConcurrentLinkedQueue<Short>

    @Before
    fun setUp() {
        TestSupport.grantAll()
        TestSupport.addFlashCamera()
        mic = TestSupport.microphone()
    }

    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    /** Reads a screen's private field, e.g. its ClapDetector. */
    private fun <T> field(a: Any, name: String): T =
        a.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(a) as T

    private fun <T : View> Activity.view(id: Int) = findViewById<T>(id)

    /** Waits for the torch to reach a state; returns whether it did. */
    private fun torchBecomes(on: Boolean): Boolean {
        // waitUntil gives up after its 5 s default without failing, so the state is rechecked here
        // and a timeout yields false for the caller's assertTrue.
        waitUntil { torchOn() == on }
        return torchOn() == on
    }

    /** Whether the torch stays off for the given time. */
    private fun torchStaysOff(ms: Long): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            if (torchOn()) return false
            // Returns false at the first poll that finds the torch lit; polls come about every 10
            // ms.
            Thread.sleep(10)
        }
        return true
    }

    /** DiscoLight2 reads its player in every blink: give Robolectric's player the first sound. */
    private fun discoLight2Sound() = ShadowMediaPlayer.addMediaInfo(
        DataSource.toDataSource("android.resource://" + TestSupport.app.packageName + "/" + R.raw.meme1),
        ShadowMediaPlayer.MediaInfo(500, 0)
    )

    @Test
    fun strobeBlinksAtTheSliderSpeedUntilTheNextClapPair() {
        val a = Robolectric.buildActivity(StrobeLightActivity::class.java).setup().get()
        try {
            a.view<SeekBar>(R.id.myseek).progress = 10
            feed(mic, clapPair())
            // Slider progress 10 must yield a blinkinterval of 100 once the first pair has started
            // blinking.
            assertEquals(100, a.blinkinterval)
            assertTrue(torchBecomes(true))
            assertTrue(torchBecomes(false))
            // The second pair stops blinking; 500 ms later the torch must still be off, so no late
            // timer tick relit it.
            feed(mic, clapPair())
            assertFalse(torchOn())
            Thread.sleep(500)
            assertFalse(torchOn())
        } finally {
            // The activity is never destroyed here, so its detector and timer would otherwise keep
            // running into later tests.
            a.clapDetector!!.cancel()
            a.timer?.cancel()
        }
    }

    @Test
    fun strobeLeftWhileBlinkingStopsWithTheTorchOff() {
        val controller = Robolectric.buildActivity(StrobeLightActivity::class.java).setup()
        controller.get().view<SeekBar>(R.id.myseek).progress = 10
        feed(mic, clapPair())
        assertTrue(torchBecomes(true))
        // Leaving the screen mid-blink must stop the blinking and leave the torch off for the next
        // 500 ms.
        controller.pause().stop().destroy()
        assertTrue(torchStaysOff(500))
    }

    @Test
    fun lightScreensWorkOnADeviceWithoutCamera() {
        // Removes the camera "0" added in setUp, so the screens run with no torch to drive.
        shadowOf(TestSupport.cameraManager()).removeCamera("0")
        val police = Robolectric.buildActivity(PoliceLight1::class.java).setup().get()
        try {
            assertPoliceToggles(police)
        } finally {
            field<ClapDetector>(police, "clapDetector").cancel()
        }
        val strobe = Robolectric.buildActivity(StrobeLightActivity::class.java).setup().get()
        try {
            feed(mic, clapPair())
            // With no camera the strobe still flips its label: the first pair hides txton, and the
            // second shows it again.
            assertEquals(View.INVISIBLE, strobe.view<TextView>(R.id.txton).visibility)
            feed(mic, clapPair())
            assertEquals(View.VISIBLE, strobe.view<TextView>(R.id.txton).visibility)
        } finally {
            strobe.clapDetector!!.cancel()
            strobe.timer?.cancel()
        }
    }

    @Test
    fun discoColourTapsSetTheBackgroundAndAClapPairBlinksIt() {
        val a = Robolectric.buildActivity(disco_Light1::class.java).setup().get()
        try {
            val panel = a.view<LinearLayout>(R.id.L_colorchange)
            val taps = listOf(R.id.IM_view1 to Color.RED, R.id.IM_view2 to Color.YELLOW,
                R.id.IM_view3 to Color.GREEN, R.id.IM_view4 to Color.BLUE)
            // Each tap must set the panel to a ColorDrawable of its colour; the loop ends with
            // blue selected.
            for ((id, colour) in taps) {
                a.view<ImageView>(id).performClick()
                assertEquals(colour, (panel.background as ColorDrawable).color)
            }
            feed(mic, clapPair())
            // A non-null animation on the panel means the blink started; img_Clap2 hides while it
            // runs.
            assertNotNull(panel.animation)
            assertEquals(View.INVISIBLE, a.view<ImageView>(R.id.img_Clap2).visibility)
        } finally {
            a.clapDetector!!.cancel()
        }
    }

    @Test
    fun discoWithoutAColourAsksForOne() {
        val a = Robolectric.buildActivity(disco_Light1::class.java).setup().get()
        try {
            feed(mic, clapPair())
            // With no colour tapped, a clap pair only shows this toast and starts no animation.
            assertEquals("select color and try again", ShadowToast.getTextOfLatestToast())
            assertNull(a.view<LinearLayout>(R.id.L_colorchange).animation)
        } finally {
            a.clapDetector!!.cancel()
        }
    }

    /** Clap pairs start, then stop, both police panels blinking; img_Clap hides meanwhile. */
    private fun assertPoliceToggles(a: Activity) {
        // Both panels must start and stop together: the first pair gives each an animation, and
        // the second clears both.
        val panels = listOf(a.view<LinearLayout>(R.id.L_policelight1), a.view<LinearLayout>(R.id.L_policelight2))
        val clap = a.view<ImageView>(R.id.img_Clap)
        feed(mic, clapPair())
        panels.forEach { assertNotNull(it.animation) }
        assertEquals(View.INVISIBLE, clap.visibility)
        feed(mic, clapPair())
        panels.forEach { assertNull(it.animation) }
        assertEquals(View.VISIBLE, clap.visibility)
    }

    @Test
    fun policeLight1ClapPairsToggleThePanelsWithTheTorchOff() {
        val a = Robolectric.buildActivity(PoliceLight1::class.java).setup().get()
        try {
            assertPoliceToggles(a)
            // PoliceLight1 blinks only its panels, so the torch stays off.
            assertFalse(torchOn())
        } finally {
            field<ClapDetector>(a, "clapDetector").cancel()
        }
    }

    @Test
    fun policeLightClapPairsToggleThePanels() {
        val a = Robolectric.buildActivity(PoliceLight::class.java).setup().get()
        try {
            assertPoliceToggles(a)
        } finally {
            a.clapDetector!!.cancel()
        }
    }

    @Test
    fun oneClapAloneChangesNothing() {
        val a = Robolectric.buildActivity(PoliceLight1::class.java).setup().get()
        try {
            // A single 0.02 s burst followed by 1.2 s of silence, longer than the 1.1 s gap
            // ClapDetectorTest already shows to be dropped, so nothing toggles.
            feed(mic, sound(0.2 to 0, 0.02 to 30000, 1.2 to 0))
            assertNull(a.view<LinearLayout>(R.id.L_policelight1).animation)
            assertEquals(View.VISIBLE, a.view<ImageView>(R.id.img_Clap).visibility)
        } finally {
            field<ClapDetector>(a, "clapDetector").cancel()
        }
    }

    @Test
    fun discoLight2ClapPairsStartAndStopTheTorchBlinking() {
        discoLight2Sound()
        val controller = Robolectric.buildActivity(DiscoLight2::class.java).setup()
        val a = controller.get()
        // Snapshot of the threads alive before any blinking, so only timers created by this screen
        // are counted.
        val before = Thread.getAllStackTraces().keys
        // java.util.Timer names its default threads Timer-N; counting the new ones shows whether
        // restarting the blinking leaves old timers running.
        fun timerThreads() = Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") && it !in before }
        fun blinksTwice() = repeat(2) { assertTrue(torchBecomes(true)); assertTrue(torchBecomes(false)) }
        try {
            a.view<SeekBar>(R.id.myseek).progress = 10
            feed(mic, clapPair())
            assertEquals(100, a.blinkinterval)
            blinksTwice()
            assertTrue("one timer thread at a time", timerThreads() <= 2)
            feed(mic, clapPair())
            // The second pair stops blinking; 1.5 s without the torch lit covers 15 periods of the
            // 100 ms interval.
            assertTrue(torchStaysOff(1500))
            feed(mic, clapPair()) // starting again runs startblink twice: still one chain
            blinksTwice()
            assertTrue("one timer thread at a time", timerThreads() <= 2)
            controller.pause().stop().destroy()
            // Destroying the screen must also stop the blinking for good.
            assertTrue(torchStaysOff(1500))
        } finally {
            field<ClapDetector>(a, "clapDetector").cancel()
            // On success the activity is already destroyed, but a failed assertion skips destroy,
            // so the detector is cancelled and checkFlashLight is cleared here as well.
            a.checkFlashLight = false
        }
    }

    @Test
    fun clapHandlingKeepsTheUiThreadFree() {
        discoLight2Sound()
        for (screen in listOf(StartActivity::class.java, PoliceLight::class.java, DiscoLight2::class.java)) {
            val controller = Robolectric.buildActivity(screen).setup()
            val started = System.currentTimeMillis()
            // modifyText is private, so it is called by reflection on the test thread, which is
            // Robolectric's main thread; returning within 400 ms shows the clap handling does not
            // block it.
            screen.getDeclaredMethod("modifyText").apply { isAccessible = true }.invoke(controller.get())
            assertTrue(screen.simpleName, System.currentTimeMillis() - started < 400)
            // Each screen is destroyed before the next one so its detector does not keep the
            // microphone.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun leavingAClapScreenWithoutBackReleasesTheMicrophone() {
        discoLight2Sound()
        for (screen in listOf(StartActivity::class.java, StrobeLightActivity::class.java, disco_Light1::class.java,
                PoliceLight::class.java, PoliceLight1::class.java, DiscoLight2::class.java,
                TrafficeLight::class.java, RainbowLight::class.java)) {
            Robolectric.buildActivity(screen).setup().pause().stop().destroy()
        }
        // 0.1 s of silence (4410 samples); any detector still reading would drain it within the
        // second that follows.
        mic.addAll(sound(0.1 to 0).toList())
        Thread.sleep(1000)
        assertFalse("a detector still reads the microphone", mic.isEmpty())
    }

    @Test
    fun permissionAnswersOnTheClapScreens() {
        // An interrupted request answers with no results: the screen stays up without listening.
        for (screen in listOf(StartActivity::class.java, DiscoLight2::class.java, PoliceLight::class.java,
                PoliceLight1::class.java, TrafficeLight::class.java, RainbowLight::class.java)) {
            val controller = Robolectric.buildActivity(screen).setup()
            // Request code 1 with empty arrays, as an interrupted request delivers; the screen
            // must not crash and is torn down straight after.
            controller.get().onRequestPermissionsResult(1, arrayOf(), intArrayOf())
            controller.pause().stop().destroy()
        }
        // The disco screen starts listening once the user grants the microphone in the system dialog.
        shadowOf(TestSupport.app).denyPermissions(RECORD_AUDIO)
        val controller = Robolectric.buildActivity(disco_Light1::class.java).setup()
        val a = controller.get()
        try {
            shadowOf(TestSupport.app).grantPermissions(RECORD_AUDIO)
            a.onRequestPermissionsResult(disco_Light1.REQUEST_AUDIO_PERMISSION_RESULT, arrayOf(RECORD_AUDIO),
                intArrayOf(PERMISSION_GRANTED))
            // Red is picked so the clap pair has a colour to blink; the panel animating proves
            // that listening began after the grant.
            a.view<ImageView>(R.id.IM_view1).performClick()
            feed(mic, clapPair())
            assertNotNull(a.view<LinearLayout>(R.id.L_colorchange).animation)
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
