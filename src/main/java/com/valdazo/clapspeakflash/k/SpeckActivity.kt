/*
 * Asks for the microphone permission if needed, then runs a background thread that reads audio
 * from openMicrophone and posts a torch toggle to the UI thread when loudness jumps between clips.
 * The volatile continueRecording is the only link between the two threads: onBackPressed clears
 * it, waits up to a second for the thread, and finishes. flashLightStatus is touched only on the
 * UI thread and holds the torch state as this screen last set it.
 */
package com.valdazo.clapspeakflash.k

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.valdazo.clapspeakflash.k.library.openMicrophone

/**
 * Speak flash: listens clip by clip (DEFAULT_CLIP_TIME, counted in samples read). When a clip's
 * loudest sample is higher than the previous clip's by AMPLITUDE_DIFF_MED or more, the torch
 * toggles.
 */
class SpeckActivity : AppCompatActivity() {
    /**
     * Starts false, so the first toggle asks for the torch on, whatever its real state.
     */
    private var flashLightStatus = false
    /**
     * Volatile so the recording thread sees the back press's false without locking; it is checked
     * again before posting a toggle, so no toggle is queued after leaving.
     */
    @Volatile
    private var continueRecording = false
    private var recordThread: Thread? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speck)
        // Lets AppOpenManager request app-open ads again when the app returns to the front.
        eu_consent_Helper.is_show_open_ad = true
        startRecording()
    }

    private fun startRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startListening()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reached only on API 23 and up; on older versions without the permission, nothing
            // listens and no message is shown.
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_AUDIO_PERMISSION_RESULT)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_AUDIO_PERMISSION_RESULT) {
            // An empty result array comes from an interrupted request and is treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startListening()
            } else {
                Toast.makeText(applicationContext, "Application will not have audio on record", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun startListening() {
        // When the recorder fails to initialise, continueRecording stays false and no thread
        // starts.
        val recorder = openMicrophone(SAMPLE_RATE) ?: return
        continueRecording = true
        recordThread = Thread {
            try {
                recorder.startRecording()
                val buffer = ShortArray(1024)
                // 44100 * 1000 / 1000 = 44100 samples per clip, one second of mono audio at this
                // rate.
                val clipSamples = (SAMPLE_RATE * DEFAULT_CLIP_TIME / 1000).toInt()
                var samplesInClip = 0
                var clipMax = 0
                var previousMax = -1
                while (continueRecording) {
                    // Reads no more than what is left of the clip, so each clip ends on its exact
                    // sample count: 43 full 1024-sample reads give 44032, and the 44th asks for
                    // only 68.
                    val read = recorder.read(buffer, 0, minOf(buffer.size, clipSamples - samplesInClip))
                    // A zero or negative count ends the loop, and the finally block stops and
                    // releases the recorder.
                    if (read <= 0) break
                    // Widened to Int before abs, so -32768 becomes 32768 instead of overflowing a
                    // Short.
                    for (i in 0 until read) clipMax = maxOf(clipMax, Math.abs(buffer[i].toInt()))
                    samplesInClip += read
                    if (samplesInClip < clipSamples) continue
                    // previousMax starts at -1, so the first clip only sets a baseline. Example: a
                    // clip peaking at 2000, then one peaking at 21000, gives 19000 >= 18000 and
                    // toggles; the next clip compares against 21000, so a steady loud sound
                    // toggles only once.
                    if (previousMax >= 0 && clipMax - previousMax >= AMPLITUDE_DIFF_MED && continueRecording) {
                        runOnUiThread { toggleFlash() }
                    }
                    previousMax = clipMax
                    clipMax = 0
                    samplesInClip = 0
                }
            } catch (e: Exception) {
            } finally {
                // stop() may throw IllegalStateException; catching it lets release() still run.
                try {
                    recorder.stop()
                } catch (e: IllegalStateException) {
                }
                recorder.release()
            }
        }.apply { start() }
    }

    private fun toggleFlash() {
        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        try {
            // Takes the first camera id listed; an empty list throws and is caught below, leaving
            // the torch and the labels untouched.
            val cameraId = cameraManager.cameraIdList[0]
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraManager.setTorchMode(cameraId, !flashLightStatus)
                // The status flips only after setTorchMode returns, so a failed call leaves the
                // status and the labels as they were.
                flashLightStatus = !flashLightStatus
                findViewById<TextView>(R.id.txton).visibility = if (flashLightStatus) View.INVISIBLE else View.VISIBLE
                findViewById<TextView>(R.id.txtoff).visibility = if (flashLightStatus) View.VISIBLE else View.INVISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        continueRecording = false
        // Waits at most one second; if a read blocks longer, the thread later stops and releases
        // the recorder by itself.
        recordThread?.join(1000)
        recordThread = null
        finish()
    }

    companion object {
        private const val REQUEST_AUDIO_PERMISSION_RESULT = 1
        private const val SAMPLE_RATE = 44100
        /**
         * Compared against 16-bit sample magnitudes, which reach at most 32768.
         */
        private const val AMPLITUDE_DIFF_MED = 18000
        /**
         * In milliseconds; startListening turns it into a sample count.
         */
        private const val DEFAULT_CLIP_TIME: Long = 1000
    }
}
