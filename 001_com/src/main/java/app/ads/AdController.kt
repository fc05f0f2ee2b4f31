package app.ads

import android.app.Activity
import android.graphics.Color
import android.view.ViewGroup
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import logging.Logger2

/**
 * Plays one full-screen video: with controls in a [VideoOverlay], without them in a bare black
 * player that keeps the screen on. Either reports `nsdk.utils.onVideoEnd` when it is taken down.
 */
class AdController(private val activity: Activity) {
    private val overlay = VideoOverlay(activity)
    private var playerView: PlayerView? = null

    fun openUrl(url: String, withControls: Boolean) {
        if (withControls) {
            overlay.showVideo(url)
            return
        }
        dismiss()
        val view = PlayerView(activity).apply {
            setBackgroundColor(Color.BLACK)
            useController = false
            keepScreenOn = true
        }
        activity.addContentView(
            view, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Every touch stays on the video, so nothing beneath it gets one.
        view.setOnTouchListener { v, _ ->
            v.performClick()
            true
        }
        val player = ExoPlayer.Builder(activity).build().apply {
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            playWhenReady = true
        }
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    dismiss()
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                dismiss()
            }
        })
        view.player = player
        playerView = view
    }

    /** Takes down whichever player is showing. */
    fun destroy() {
        overlay.removeOverlayView()
        dismiss()
    }

    fun pause() {
        overlay.pause()
        playerView?.player?.pause()
    }

    fun resume() {
        playerView?.player?.play()
    }

    private fun dismiss() {
        val view = playerView ?: return
        playerView = null
        view.player?.release()
        view.player = null
        (view.parent as? ViewGroup)?.removeView(view)
        Logger2.endDismiss()
    }
}
