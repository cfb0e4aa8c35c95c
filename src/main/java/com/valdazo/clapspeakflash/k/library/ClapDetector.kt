package com.valdazo.clapspeakflash.k.library

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

/**
 * Listens to the microphone on a background thread and runs an action for each pair of claps.
 * A clap is a block whose loudest sample passes THRESHOLD after a quieter block. A second clap
 * within one second (counted in samples read) of the first is a detection: claps goes back to 0
 * and the action runs on the listening thread. A lone clap is dropped after that second.
 */
class ClapDetector {
    @Volatile
    var claps = 0
        private set

    @Volatile
    private var listening = false
    private var thread: Thread? = null

    fun detectClapAnd(action: () -> Unit) {
        val recorder = openMicrophone(SAMPLE_RATE) ?: return
        listening = true
        thread = Thread { listen(recorder, action) }.apply { start() }
    }

    private fun listen(recorder: AudioRecord, action: () -> Unit) {
        try {
            recorder.startRecording()
            val block = ShortArray(BLOCK_SIZE)
            var previousPeak = 0
            var samplesSinceClap = 0
            while (listening) {
                val read = recorder.read(block, 0, block.size)
                if (read <= 0) break
                var peak = 0
                for (i in 0 until read) peak = maxOf(peak, Math.abs(block[i].toInt()))
                if (claps > 0) {
                    samplesSinceClap += read
                    if (samplesSinceClap > SAMPLE_RATE) claps = 0
                }
                if (peak >= THRESHOLD && previousPeak < THRESHOLD && listening) {
                    if (claps == 0) {
                        claps = 1
                        samplesSinceClap = 0
                    } else {
                        claps = 0
                        action()
                    }
                }
                previousPeak = peak
            }
        } catch (e: Exception) {
        } finally {
            try {
                recorder.stop()
            } catch (e: IllegalStateException) {
            }
            recorder.release()
        }
    }

    /** Stops listening and releases the recorder; safe to call twice or before detectClapAnd. */
    fun cancel() {
        listening = false
        val listener = thread ?: return
        thread = null
        if (listener !== Thread.currentThread()) listener.join(1000)
    }

    companion object {
        const val SAMPLE_RATE = 44100
        const val BLOCK_SIZE = 1024
        const val THRESHOLD = 15000
    }
}

/**
 * The microphone as mono 16-bit PCM at sampleRate, or null when the recorder fails to initialise.
 */
@SuppressLint("MissingPermission")
fun openMicrophone(sampleRate: Int): AudioRecord? {
    val bufferSize = maxOf(
        AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
        sampleRate / 10
    )
    val recorder = try {
        AudioRecord(
            MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, bufferSize
        )
    } catch (e: Exception) {
        return null
    }
    if (recorder.state != AudioRecord.STATE_INITIALIZED) {
        recorder.release()
        return null
    }
    return recorder
}
