package com.valdazo.clapspeakflash.k

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.valdazo.clapspeakflash.k.library.ClapDetector

import java.util.Timer
import java.util.TimerTask

class DiscoLight2 : AppCompatActivity() {

    companion object {
        private const val REQUEST_AUDIO_PERMISSION_RESULT = 1
    }

    private var flashLightStatus = false
    private var istorchon = false

    private var imageFlashlight: ImageView? = null
    private var mp: MediaPlayer? = null
    var blinkinterval = 0
    var seek: SeekBar? = null
    // The timer of the next toggle; stopping the blinking cancels it.
    private var timer: Timer? = null

    // Read by the timer thread too: the blink chain goes on only while it is true.
    @Volatile var checkFlashLight = false
    var checkStartFlash = false

    // sound files
    private var files = intArrayOf(
        R.raw.meme1,
        R.raw.meme2,
        R.raw.meme3,
        R.raw.meme4,
        R.raw.meme5,
    )

    private val clapDetector = ClapDetector()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disco_light2)

        // In this class the player is only read through isPlaying in startblink.
        this.mp = MediaPlayer.create(baseContext, files[0])
        this.seek = findViewById(R.id.myseek)

        startRecording()
    }

    private fun startRecording() {
        // Below API 23 the permission is granted at install, so recording starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            val permissionCheck = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            )
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                startAudioDispatcher()
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    Toast.makeText(
                        this,
                        "App required access to audio",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                requestPermissions(
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    REQUEST_AUDIO_PERMISSION_RESULT
                )
            }
        } else {
            startAudioDispatcher()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_AUDIO_PERMISSION_RESULT) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    this.applicationContext,
                    "Application will not have audio on record",
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                startAudioDispatcher()
            }
        }
    }

    private fun startAudioDispatcher() {

            clapDetector.detectClapAnd {
              modifyText()

            }
    }

    fun modifyText() {
        // Handling is posted to the UI thread, so the flags are read and written there.
        runOnUiThread {
            Log.d("clapcount", "clapdetector" + clapDetector.claps)
            // A zero count toggles on checkFlashLight between starting the blink chain and
            // stopping it with the torch off; any other count only switches it off.
            if (clapDetector.claps == 0) {
                Log.d("cleckclap", "1")
                if (checkFlashLight == false) {
                    if(checkStartFlash == false){
                        flashLightOff()
                        checkStartFlash = true }
                    else {
                        startblink()
                        checkStartFlash = false }
                    startblink()
                    checkFlashLight = true
                } else {
                    timer?.cancel()
                    flashLightOff()
                    checkFlashLight = false
                }


            } else if (clapDetector.claps >= 1) {
                flashLightOff()
                Log.d("cleckclap", "2")
            }
            else
            {
                flashLightOff()
                Log.d("cleckclap", "3")

            }
        }
    }



    private fun flashLightOn() {
        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        try {
            // The torch is always driven on the first listed camera id.
            val cameraId = cameraManager.cameraIdList[0]
            cameraManager.setTorchMode(cameraId, true)
            flashLightStatus = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun flashLightOff() {
        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        try {
            val cameraId = cameraManager.cameraIdList[0]
            cameraManager.setTorchMode(cameraId, false)
            flashLightStatus = false
        } catch (e: Exception) {
        }
    }

    @Synchronized
    private fun startblink() {
        // The timer before is done once its task calls here, or is replaced by a second start,
        // so cancelling it ends its thread and only one chain runs.
        timer?.cancel()
        timer = Timer() // At this line a new Thread will be created
        // While the media player is playing, the blink chain ends: the torch is forced off and
        // istorchon reset, so a later start begins by turning it on.
        if (mp!!.isPlaying) {
            timer!!.cancel()
            flashLightOff()
            istorchon=false
            return
        }

        // delay in milliseconds before task is to be executed
        // A zero slider value is treated as 1 so the interval division never divides by zero.
        val progress = if(seek!!.progress == 0 ){
            1}
        else{seek!!.progress}


        // Interval is 1000 divided by the slider value, e.g. progress 4 gives 250 ms before the
        // next toggle, and progress 1 gives 1000 ms.
        blinkinterval = 1000 / progress
        val delay = blinkinterval.toLong()

        // Each call schedules one run on a new Timer, and that run calls startblink again, so
        // blinking goes on as a chain of one-shot timers while checkFlashLight is true.
        timer!!.schedule(object : TimerTask() {
            override fun run() {

                // istorchon holds the torch state between runs so each run flips it; each state
                // lasts the 500 ms sleep plus the slider delay.
                if (istorchon) {
                    flashLightOff()
                    Thread.sleep(500)
                    istorchon = false
                } else {
                    flashLightOn()
                    Thread.sleep(500)
                    istorchon = true
                }
                // schedule the next toggle, unless a clap or leaving the screen stopped the blinking
                if (checkFlashLight) startblink()
            }
        }, delay)
    }

    // Leaving the screen stops the microphone and the blinking, leaves the torch off and frees
    // the player.
    override fun onDestroy() {
        super.onDestroy()
        clapDetector.cancel()
        checkFlashLight = false
        timer?.cancel()
        flashLightOff()
        mp?.release()
    }
}
