/*
 * Checks the traffic and rainbow light screens. Their interval spinner choice survives reopening.
 * With the switch on, a clap pair starts a timed cycle that lights one view at a time; with the
 * switch off, clap pairs step or blink the lights by hand. Time is advanced with the main looper's
 * idleFor, so a 15 s interval passes in milliseconds of real time, while clap pairs still go
 * through the microphone in real time. A light counts as lit when its view has an animation set.
 */
package com.valdazo.clapspeakflash.k

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Spinner
import com.valdazo.clapspeakflash.k.TestSupport.clapPair
import com.valdazo.clapspeakflash.k.TestSupport.feed
import com.valdazo.clapspeakflash.k.library.ClapDetector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrafficRainbowTest {
    /**
     * A fresh queue for each test, since JUnit builds a new instance per test.
     */
    private val mic = TestSupport.microphone()

    @Before
    fun setUp() = TestSupport.grantAll()

    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    private fun idleFor(seconds: Double) =
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))

    private fun Activity.animating(vararg ids: Int) = ids.map { findViewById<View>(it).animation != null }

    private fun Activity.clapIcon() = findViewById<View>(R.id.img_Clap).visibility

    /** Picks [position] in the spinner (selection applied by layout, as the dropdown does), then reopens the screen. */
    private fun <T : Activity> pickAndReopen(cls: Class<T>, spinner: Int, position: Int, detector: (T) -> ClapDetector): T {
        val first = Robolectric.buildActivity(cls).setup().get()
        try {
            // Without animation, the selection takes effect when the looper runs, and the screen
            // then stores it as check in mypref.
            first.findViewById<Spinner>(spinner).setSelection(position, false)
            ShadowLooper.idleMainLooper()
            assertEquals(position, first.getSharedPreferences("mypref", 0).getInt("check", -1))
        } finally {
            // The first screen is only thrown away, so its detector is cancelled to stop it
            // reading the shared microphone.
            detector(first).cancel()
        }
        return Robolectric.buildActivity(cls).setup().get()
    }

    @Test
    fun trafficIntervalIsKeptAndTimedCycleLightsEachLightInTurn() {
        val a = pickAndReopen(TrafficeLight::class.java, R.id.interval, 2) { it.clapDetector!! }
        val lights = intArrayOf(R.id.L_traffice1, R.id.L_traffice2, R.id.L_traffice3)
        try {
            assertEquals("15 Sec", a.findViewById<Spinner>(R.id.interval).selectedItem)
            a.findViewById<View>(R.id.police_switch).performClick()
            feed(mic, clapPair())
            // The first pair after turning the switch on starts nothing visible; the second pair
            // starts the cycle.
            assertEquals(View.VISIBLE, a.clapIcon())
            feed(mic, clapPair())
            assertEquals(listOf(true, false, false), a.animating(*lights))
            assertEquals(View.INVISIBLE, a.clapIcon())
            // At 14.5 s the first light is still on. At 15.5 s the second has taken over, at 30.5
            // s the third, and at 45.5 s all are off and the clap icon is back.
            idleFor(14.5)
            assertEquals(listOf(true, false, false), a.animating(*lights))
            idleFor(1.0)
            assertEquals(listOf(false, true, false), a.animating(*lights))
            idleFor(15.0)
            assertEquals(listOf(false, false, true), a.animating(*lights))
            assertEquals(View.INVISIBLE, a.clapIcon())
            idleFor(15.0)
            assertEquals(listOf(false, false, false), a.animating(*lights))
            assertEquals(View.VISIBLE, a.clapIcon())
        } finally {
            a.clapDetector!!.cancel()
        }
    }

    @Test
    fun rainbowIntervalIsKeptAndTimedSweepLightsOneStripeAtATime() {
        val a = pickAndReopen(RainbowLight::class.java, R.id.interval_rainbow, 1) { it.clapDetector!! }
        val stripes = intArrayOf(R.id.r1, R.id.r2, R.id.r3, R.id.r4, R.id.r5, R.id.r6, R.id.r7)
        try {
            assertEquals("10 Sec", a.findViewById<Spinner>(R.id.interval_rainbow).selectedItem)
            a.findViewById<View>(R.id.rainbow_switch).performClick()
            feed(mic, clapPair())
            assertEquals(View.VISIBLE, a.clapIcon())
            feed(mic, clapPair())
            assertEquals(View.INVISIBLE, a.clapIcon())
            assertEquals(List(7) { it == 0 }, a.animating(*stripes))
            // With a 10 s interval, stripe 1 is still on at 9.5 s and stripe 2 takes over at 10.5
            // s. Each next stripe follows 10 s later, up to stripe 7 at 60.5 s, and all are off at
            // 70.5 s.
            idleFor(9.5)
            assertEquals(List(7) { it == 0 }, a.animating(*stripes))
            for (i in 1 until 7) {
                idleFor(if (i == 1) 1.0 else 10.0)
                assertEquals("stripe ${i + 1}", List(7) { it == i }, a.animating(*stripes))
            }
            idleFor(10.0)
            assertEquals(List(7) { false }, a.animating(*stripes))
            assertEquals(View.VISIBLE, a.clapIcon())
        } finally {
            a.clapDetector!!.cancel()
        }
    }

    @Test
    fun withTheSwitchOffActingPairsStepTrafficLightsAndBlinkAllRainbowStripes() {
        val t = Robolectric.buildActivity(TrafficeLight::class.java).setup().get()
        val lights = intArrayOf(R.id.L_traffice1, R.id.L_traffice2, R.id.L_traffice3)
        try {
            // In each round the first pair clears the lights and shows the clap icon, and the
            // second lights the next light, wrapping from the third back to the first.
            for (light in listOf(0, 1, 2, 0)) {
                feed(mic, clapPair())
                assertEquals(listOf(false, false, false), t.animating(*lights))
                assertEquals(View.VISIBLE, t.clapIcon())
                feed(mic, clapPair())
                assertEquals(List(3) { it == light }, t.animating(*lights))
                assertEquals(View.INVISIBLE, t.clapIcon())
            }
        } finally {
            t.clapDetector!!.cancel()
        }
        val r = Robolectric.buildActivity(RainbowLight::class.java).setup().get()
        val stripes = intArrayOf(R.id.r1, R.id.r2, R.id.r3, R.id.r4, R.id.r5, R.id.r6, R.id.r7)
        try {
            feed(mic, clapPair())
            feed(mic, clapPair())
            assertEquals(List(7) { true }, r.animating(*stripes))
            assertEquals(View.INVISIBLE, r.clapIcon())
            // With the switch off, no timer ends the stripes' blinking; they are still blinking
            // after 20 s, and only the third pair stops them.
            idleFor(20.0)
            assertEquals(List(7) { true }, r.animating(*stripes))
            feed(mic, clapPair())
            assertEquals(List(7) { false }, r.animating(*stripes))
            assertEquals(View.VISIBLE, r.clapIcon())
        } finally {
            r.clapDetector!!.cancel()
        }
    }
}
