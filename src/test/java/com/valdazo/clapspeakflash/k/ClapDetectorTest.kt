/*
 * Drives a ClapDetector through the Robolectric microphone from TestSupport. It checks that two
 * loud bursts 0.3 s apart fire the callback once and reset its clap count, and that a lone burst,
 * or two bursts 1.1 s apart, fire nothing. It also checks that cancel stops the microphone reads.
 * Each test starts listening itself, and tearDown cancels the detector and clears the audio source
 * so no reader carries over into the next test.
 */
package com.valdazo.clapspeakflash.k

import com.valdazo.clapspeakflash.k.TestSupport.clapPair
import com.valdazo.clapspeakflash.k.TestSupport.feed
import com.valdazo.clapspeakflash.k.TestSupport.sound
import com.valdazo.clapspeakflash.k.TestSupport.waitUntil
import com.valdazo.clapspeakflash.k.library.ClapDetector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ClapDetectorTest {
    private val mic = TestSupport.microphone()
    private val detector = ClapDetector()
    /**
     * Atomic so the test thread sees increments made by whichever thread runs the callback.
     */
    private val detections = AtomicInteger()

    @After
    fun tearDown() {
        detector.cancel()
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun aPairOfClapsIsADetection() {
        detector.detectClapAnd { detections.incrementAndGet() }
        feed(mic, clapPair())
        waitUntil { detections.get() == 1 }
        assertEquals(1, detections.get())
        assertEquals(0, detector.claps)
    }

    @Test
    fun aLoneClapIsDroppedAfterASecond() {
        detector.detectClapAnd { detections.incrementAndGet() }
        // One burst of 882 samples (0.02 s at 44100 Hz), then 1.1 s of silence: the pending clap
        // must be dropped, so claps is back to 0 and nothing fired.
        feed(mic, sound(0.2 to 0, 0.02 to 30000, 1.1 to 0))
        assertEquals(0, detector.claps)
        assertEquals(0, detections.get())
    }

    @Test
    fun clapsMoreThanASecondApartAreNoDetection() {
        detector.detectClapAnd { detections.incrementAndGet() }
        feed(mic, sound(0.2 to 0, 0.02 to 30000, 1.1 to 0, 0.02 to 30000, 0.2 to 0))
        assertEquals(0, detections.get())
    }

    @Test
    fun cancelStopsListeningAndIsSafeToRepeat() {
        detector.cancel()
        detector.detectClapAnd { detections.incrementAndGet() }
        detector.cancel()
        detector.cancel()
        val pair = clapPair()
        mic.addAll(pair.toList())
        Thread.sleep(300)
        // The queue still holding every sample after 300 ms shows that nothing polled the
        // microphone after the repeated cancels.
        assertEquals(pair.size, mic.size)
        assertEquals(0, detections.get())
    }
}
