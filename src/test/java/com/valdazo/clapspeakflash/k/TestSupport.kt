package com.valdazo.clapspeakflash.k

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper

/** Shared set-up for the tests: permissions, a camera with a flash, and sound fed to the microphone. */
object TestSupport {
    const val RATE = 44100

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Starts the activity that the manifest marks MAIN/LAUNCHER, found through the package manager. */
    fun launchLauncherActivity(): Activity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    fun grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    fun cameraManager() = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    fun addFlashCamera() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameraManager()).addCamera("0", characteristics)
    }

    fun torchOn(): Boolean = shadowOf(cameraManager()).getTorchMode("0")

    /** Samples for: silence, a loud burst, 0.3 s of silence, a loud burst, silence. */
    fun clapPair(): ShortArray = sound(0.2 to 0, 0.02 to 30000, 0.3 to 0, 0.02 to 30000, 0.2 to 0)

    fun sound(vararg parts: Pair<Double, Int>): ShortArray {
        val out = ArrayList<Short>()
        for ((seconds, level) in parts) repeat((seconds * RATE).toInt()) { i ->
            out.add((if (i % 2 == 0) level else -level).toShort())
        }
        return out.toShortArray()
    }

    /**
     * Feeds the microphone from a queue of sounds; when the queue runs dry it reads silence.
     * Returns the queue, to which a test adds sounds as it goes.
     */
    fun microphone(): java.util.concurrent.ConcurrentLinkedQueue<Short> {
        val queue = java.util.concurrent.ConcurrentLinkedQueue<Short>()
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(audioData: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                    for (i in 0 until size) audioData[offset + i] = queue.poll() ?: 0
                    Thread.sleep(1)
                    return size
                }
            }
        }
        return queue
    }

    fun feed(queue: java.util.concurrent.ConcurrentLinkedQueue<Short>, samples: ShortArray) {
        queue.addAll(samples.toList())
        waitUntil { queue.isEmpty() }
        Thread.sleep(50)
        ShadowLooper.idleMainLooper()
    }

    fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }
}
