/*
 * Shows a VAST video ad inside a FrameLayout by hosting a Compose view that fills the container,
 * and passes clicks, playback controls and visibility tracking to the renderer. Attaching to or
 * detaching from the window and gaining or losing focus are each reported to the lifecycle owner,
 * with this container as the argument. destroy stops the ad controller and then releases the view.
 * releaseVideoView on its own leaves the controller running.
 */
package com.moloco.sdk.internal.publisher.nativead.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.VisibleForTesting
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.VideoLifecycleOwner
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ViewVisibilityTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAdController
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.ClickCallbacks
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.playbackControlsOverlay
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.Destroyable
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.Watermark
import com.safedk.android.analytics.brandsafety.DetectTouchUtils

@SuppressLint("ViewConstructor")
internal class NativeAdVideoContainer(
    context: Context,
    val vastAdController: VastAdController,
    viewVisibilityTracker: ViewVisibilityTracker,
    val viewLifecycleOwner: VideoLifecycleOwner,
    watermark: Watermark,
    onClick: (() -> Unit)?,
) : FrameLayout(context), Destroyable {

    companion object {
        const val TAG = "VideoContainer"
    }

    /**
     * Built and added as the only child while the object is constructed, with MATCH_PARENT in both
     * directions; it becomes null after releaseVideoView.
     */
    @VisibleForTesting
    var videoView: ComposeView? = createComposeView(context) {
        watermark.Wrap {
            VastRenderer(
                vastAdController,
                it,
                Color.a(),
                videoOverlay(),
                null,
                null,
                onFinish = null,
                clickCallbacks = ClickCallbacks(onClick, onClick, onClick),
                onError = null,
                playbackControls = playbackControlsOverlay(playbackControlsProvider),
                viewVisibilityTracker = viewVisibilityTracker,
            )
        }
    }.also { videoView ->
        addView(videoView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * The controller is destroyed before its view is torn down, so rendering stops while the view
     * is still attached.
     */
    override fun destroy() {
        vastAdController.destroy()
        releaseVideoView()
    }

    /**
     * Children are removed before e() is called on the view. A second call finds videoView null
     * and only removes an already empty child list.
     */
    fun releaseVideoView() {
        removeAllViews()
        videoView?.e()
        videoView = null
    }

    @VisibleForTesting
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        MolocoLogger.info(TAG, "onAttachedToWindow")
        viewLifecycleOwner.onViewAttached(this)
    }

    @VisibleForTesting
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        MolocoLogger.info(TAG, "onDetachedFromWindow")
        viewLifecycleOwner.onViewDetached(this)
    }

    /**
     * A true value goes to onViewFocusGained and a false value to onViewFocusLost, so the
     * lifecycle owner gets every focus change.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            viewLifecycleOwner.onViewFocusGained(this)
        } else {
            viewLifecycleOwner.onViewFocusLost(this)
        }
    }

    // Reports the touch to SafeDK before the normal dispatch.
    override fun dispatchTouchEvent(me: MotionEvent?): Boolean {
        DetectTouchUtils.viewOnTouch("com.moloco", this, me)
        return super.dispatchTouchEvent(me)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Always false, so measuring always falls through to the default implementation.
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
