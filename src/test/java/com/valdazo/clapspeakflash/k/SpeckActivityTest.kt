/*
 * Checks that the speak screen toggles the torch on a jump in sound level, using stretches of
 * samples at fixed amplitudes fed through the TestSupport microphone. A rise from 1000 to 25000
 * turns the torch on and shows txtoff, and the same rise again turns it off and shows txton.
 */
package com.valdazo.clapspeakflash.k

import android.view.View
import android.widget.TextView
import com.valdazo.clapspeakflash.k.TestSupport.feed
import com.valdazo.clapspeakflash.k.TestSupport.sound
import com.valdazo.clapspeakflash.k.TestSupport.torchOn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class SpeckActivityTest {
    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    @Test
    fun speakingUpTogglesTheTorchAndASmallerRiseDoesNot() {
        TestSupport.grantAll()
        TestSupport.addFlashCamera()
        val mic = TestSupport.microphone()
        val controller = Robolectric.buildActivity(SpeckActivity::class.java).setup()
        val activity = controller.get()
        feed(mic, sound(1.0 to 1000, 1.0 to 25000, 1.0 to 1000))
        assertTrue(torchOn())
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.txtoff).visibility)
        feed(mic, sound(1.0 to 1000, 1.0 to 25000, 1.0 to 1000))
        assertFalse(torchOn())
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.txton).visibility)
        // Starting at 17000, dropping to 1000 and then rising to 17500 must not toggle the torch;
        // back then finishes the screen.
        feed(mic, sound(1.5 to 17000, 1.5 to 1000, 3.0 to 17500))
        assertFalse(torchOn())
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
