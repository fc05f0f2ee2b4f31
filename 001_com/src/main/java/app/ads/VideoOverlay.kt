/*
 * Plays a video from a URL in a full-screen overlay added over an Activity, and speeds it to
 * double while the user holds the player. showVideo inflates the layout, builds and starts the
 * player, wires the back and skip buttons, a touch handler and a player listener, then adds the
 * view to the activity's content. The overlay view is the shared state: pause, removeOverlayView
 * and the listener all reach the player through it. The back and skip buttons, the end of playback
 * and a new showVideo call all close the overlay through removeOverlayView.
 */
package app.ads

import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.core.view.children
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.norsalix.green.generalcocossdk.LayoutIds
import com.norsalix.green.generalcocossdk.SdkBaseActivity
import com.norsalix.green.generalcocossdk.ViewIds

import logging.Logger2

import org.json.JSONObject

class VideoOverlay(private val activity: Activity) {
    private var overlayView: View? = null
    private val pulseAnimators = mutableListOf<ObjectAnimator>()

    fun showVideo(videoUrl: String) {
        // Releasing any earlier overlay first keeps at most one overlay and one player alive per
        // instance.
        removeOverlayView()
        val view = LayoutInflater.from(activity).inflate(
            LayoutIds.videoPlayerLayout,
            null
        )

        val playerView = view.findViewById<PlayerView>(ViewIds.playerView)!!
        val container = view.findViewById<ViewGroup>(ViewIds.speedOverlay)!!

        // Only direct ImageView children of the speed container are pulsed, and their order sets
        // the stagger.
        val speedIcons = container.children.filterIsInstance<ImageView>().toList()

        val exoPlayer = ExoPlayer.Builder(activity)
            .setRenderersFactory(
                DefaultRenderersFactory(activity)
                    .setEnableDecoderFallback(true))
            .build().apply {
            setMediaItem(MediaItem.fromUri(videoUrl))
            prepare()
            playWhenReady = true
        }

        playerView.findViewById<ImageButton>(ViewIds.exoBack)!!.setOnClickListener {
            dismiss()
        }

        view.findViewById<ImageButton>(ViewIds.skipButton)!!.setOnClickListener {
            dismiss()
        }

        overlayView = view
        playerView.player = exoPlayer

        // This flag lives in the closure, shared only by this overlay's runnable and touch
        // listener.
        var isFastForwarding = false
        val holdSpeedHandler = Handler(Looper.getMainLooper())
        val fastForward2xRunnable = Runnable {
            // A hold during buffering or pause changes nothing, so its release is still treated as
            // a click.
            if(exoPlayer.playbackState == Player.STATE_READY &&
                exoPlayer.isPlaying) {
                isFastForwarding = true
                exoPlayer.setPlaybackSpeed(2f)
                container.visibility = View.VISIBLE
                pulseViews(speedIcons)
            }
        }

        val listener = PlayerListener(container)
        exoPlayer.addListener(listener)

        // Holding the player for 200 ms plays at double speed until release;
        // a short tap is passed on as a click.
        playerView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Clearing any pending runnable first means each new press restarts the 200 ms
                    // wait instead of queueing a second one.
                    holdSpeedHandler.removeCallbacks(fastForward2xRunnable)
                    holdSpeedHandler.postDelayed(fastForward2xRunnable, 200L)
                    // Returning false leaves the press to the PlayerView's own handling.
                    false
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    holdSpeedHandler.removeCallbacks(fastForward2xRunnable)
                    // Every release resets the speed to 1x and hides the icons, even if the
                    // speed-up never fired.
                    exoPlayer.setPlaybackSpeed(1f)
                    container.visibility = View.GONE
                    stopPulse()
                    if (!isFastForwarding) {
                        v.performClick()
                    }
                    // Resetting here makes each gesture start as a possible tap.
                    isFastForwarding = false
                    true
                }
                else -> false
            }
        }

        // Full-size layout params make the overlay cover the activity's content.
        activity.addContentView(overlayView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    private fun dismiss() {
        Logger2.beginDismiss()
        removeOverlayView()
    }

    fun removeOverlayView() {
        // Clearing the field before teardown makes later calls a no-op, so the player is released
        // and endDismiss logged once per overlay.
        overlayView?.let { view ->
            overlayView = null
            stopPulse()
            view.findViewById<PlayerView>(ViewIds.playerView)
                ?.player?.apply { release() }
            (view.parent as? ViewGroup)?.removeView(view)
            // endDismiss is logged on every removal, while beginDismiss comes only from the two
            // buttons.
            Logger2.endDismiss()
        }
    }

    private fun pulseViews(views: List<View>) {
        views.forEachIndexed { index, view ->
            val animator = ObjectAnimator.ofFloat(
                view, "alpha", 0.1f, 1f).apply {
                    duration = 500
                    repeatMode = ObjectAnimator.REVERSE
                    repeatCount = ObjectAnimator.INFINITE
                    // With three icons the delays are 0, 150 and 300 ms, so each fades from 0.1 to
                    // 1 over 500 ms and back, one after another.
                    startDelay = index * 150L
                }
            animator.start()
            pulseAnimators.add(animator)
        }
    }

    private fun stopPulse() {
        // Cancelling stops the infinite animators, and clearing the list leaves room for the fresh
        // set each speed-up creates.
        pulseAnimators.forEach { it.cancel() }
        pulseAnimators.clear()
    }

    fun pause() {
        // Does nothing when no overlay is shown.
        overlayView?.findViewById<PlayerView>(ViewIds.playerView)
            ?.player?.pause()
    }

    inner class PlayerListener(
        private val container: ViewGroup
    ) : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            // Falls back to the error code name when the exception has no message.
            val msg = error.message
                ?: error.errorCodeName
            SdkBaseActivity.logEventWithSeverity(
                "video_player_error",
                SdkBaseActivity.Severity.Error,
                JSONObject().put("msg", msg)
            )
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Any state change hides the icons, but the 2x speed and the pulse animators stay
            // until the finger is released.
            container.visibility = View.GONE
            if (playbackState == Player.STATE_ENDED) {
                // Reaching the end closes the overlay and releases the player without logging
                // beginDismiss.
                onPlaybackEnded()
            }
        }
    }

    private fun onPlaybackEnded() {
        removeOverlayView()
    }
}
