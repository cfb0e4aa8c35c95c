/*
 * Checks that each clap pair on the start screen flips the torch and its labels: the first pair
 * lights the torch and shows txtoff, and the second turns it off and shows txton. Permissions and
 * camera "0" with a flash are set up before the screen opens. The detector is cancelled in finally
 * because the activity is never destroyed.
 */
package com.valdazo.clapspeakflash.k

import android.view.View
import android.widget.TextView
import com.valdazo.clapspeakflash.k.TestSupport.clapPair
import com.valdazo.clapspeakflash.k.TestSupport.feed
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
class StartActivityTest {
    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    @Test
    fun clapPairsToggleTheTorchAndTheLabels() {
        TestSupport.grantAll()
        TestSupport.addFlashCamera()
        val mic = TestSupport.microphone()
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        try {
            feed(mic, clapPair())
            assertTrue(TestSupport.torchOn())
            assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.txtoff).visibility)
            feed(mic, clapPair())
            assertFalse(TestSupport.torchOn())
            assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.txton).visibility)
        } finally {
            activity.clapDetector!!.cancel()
        }
    }
}
