/*
 * Adds device helpers to an activity that extends NotificationsWrapper: vibration, opening the
 * app's settings page, sending the user to the home screen, version, memory and ANDROID_ID
 * lookups, a review request and a full-screen video overlay. initUtils must run first, because it
 * fills the vibrator and activityManager fields that vibrate and getTotalMem read. vibrate,
 * openSettings, hideApp and requestReview post their work through runOnUiThread. playVideo and
 * stopVideo share currentVideoView, so only one video overlay exists at a time.
 */
package com.norsalix.green.generalcocossdk.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.view.MotionEvent
import android.view.ViewGroup

import com.google.android.exoplayer2.ui.a0_2
import com.google.android.gms.tasks.Task
import com.norsalix.green.generalcocossdk.jsb.nativecall.utils.Utils
import com.norsalix.green.generalcocossdk.notifications.NotificationsWrapper

import q2.q2_2
import q2.s_2
import q2.w1_2

import q7.a_2

import u4.b_2
import u4.c_2
import u4.d_2

open class UtilsWrapper : NotificationsWrapper(){

    /**
     * Holds a VibratorManager on API 31 and later and a plain Vibrator below that, so vibrate must
     * cast it back using the same version check as initUtils.
     */
    private var vibrator: Any? = null
    private var activityManager: ActivityManager? = null
    private var currentVideoView : a0_2? = null
    protected fun initUtils() {
        Utils.init(this)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            val vibratorManager =
                getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibrator = vibratorManager
        } else {
            @Suppress("DEPRECATION") val legacyVibrator =
                getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator = legacyVibrator
        }
        activityManager = this.getSystemService(ACTIVITY_SERVICE) as ActivityManager
    }
    override fun onDestroy() {
        Utils.onDestroy()
        super.onDestroy()
    }

    /**
     * If initUtils has not run, the cast of the null vibrator throws inside the try, and the
     * exception is only printed.
     */
    fun vibrate(duration:Long) {
        runOnUiThread {
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    val vibratorManager = vibrator as VibratorManager
                    val defaultVibrator = vibratorManager.defaultVibrator
                    defaultVibrator.vibrate(
                        VibrationEffect.createOneShot(
                            duration,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    val legacyVibrator = vibrator as Vibrator
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        legacyVibrator.vibrate(
                            VibrationEffect.createOneShot(
                                duration,
                                VibrationEffect.DEFAULT_AMPLITUDE
                            )
                        )
                    } else {
                        // Below API 26 only the duration-based vibrate call exists, so no
                        // amplitude is set.
                        @Suppress("DEPRECATION") legacyVibrator.vibrate(duration)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    fun openSettings() {
        runOnUiThread {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // Builds a package: URI for this app, so the details screen opens for this package and
            // not for another one.
            val uri = Uri.fromParts("package", this@UtilsWrapper.packageName, null)
            intent.data = uri
            startActivity(intent)
        }
    }
    /**
     * Does not call super, so the system's default back handling never runs and back presses only
     * reach a_2.b.g().
     */
    override fun onBackPressed(){
        a_2.b.g()
    }

    fun hideApp() {
        runOnUiThread {
            try {
                val startMain = Intent()
                startMain.action = Intent.ACTION_MAIN
                startMain.addCategory(Intent.CATEGORY_HOME)
                // The home intent brings the launcher to the front while this activity stays alive
                // in the background.
                startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(startMain)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    @Throws(PackageManager.NameNotFoundException::class)
    fun buildVersion(): String {
        val pInfo = packageManager.getPackageInfo(packageName, 0)
        return androidx.core.content.pm.c_2.a(pInfo).toString()
    }

    fun getTotalMem() : Int{
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager?.getMemoryInfo(memoryInfo)
        // Converts bytes to MiB, for example 4294967296 / 1048576 = 4096. If activityManager is
        // null, totalMem stays 0 and the result is 0.
        return (memoryInfo.totalMem/(1024 * 1024)).toInt()
    }

    @SuppressLint("HardwareIds")
    fun androidId() : String? {
        var id : String? = null
        try {
            id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return id
    }

    fun requestReview() {
        runOnUiThread {
            val manager: c_2 = d_2.a(this@UtilsWrapper)
            val request: Task<b_2> = manager.a()
            // Only a successful task leads to manager.b, and a failed request is dropped without
            // any callback.
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // We can get the ReviewInfo object
                    val reviewInfo: b_2 = task.result
                    manager.b(this@UtilsWrapper, reviewInfo)
                }
            }
        }
    }
    fun playVideo(url: String) {
        // A second call while a video is showing is ignored rather than replacing the current one.
        if(currentVideoView != null){
            return;
        }
        val videoView = a0_2(this)
        videoView.setBackgroundColor(Color.BLACK)
        videoView.useController = false
        addContentView(
            videoView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Returning true consumes every touch on the overlay, so nothing underneath receives
        // input, and each finger lift calls a_2.b.i().
        videoView.setOnTouchListener { view, motionEvent ->
            view.performClick()
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                a_2.b.i()
            }
            true
        }
        val player: q2_2 = s_2.b_2(this).e()
        player.l(w1_2.d(url))
        player.e()
        player.r(object : q2_2.d_2 {
            override fun F(state: Int) {
                // 4: playback has ended
                if (state == 4) {
                    this@UtilsWrapper.stopVideo()
                }
            }
        })
        player.o(true)
        videoView.player = player
        // Set only after the player is attached, so stopVideo sees either no overlay or a fully
        // built one.
        currentVideoView = videoView
    }

    /**
     * Stops and releases the player, detaches it, removes the view and then calls a_2.b.j(). With
     * no overlay it only clears the field.
     */
    fun stopVideo() {
        if (currentVideoView != null) {
            currentVideoView!!.player?.stop()
            currentVideoView!!.player?.
            release()
            currentVideoView!!.player = null
            val parent: ViewGroup = currentVideoView!!.getParent() as ViewGroup
            parent.removeView(currentVideoView)
            a_2.b.j()
        }
        currentVideoView = null
    }

    override fun onLowMemory() {
        super.onLowMemory()
        a_2.b.h()
    }
}
