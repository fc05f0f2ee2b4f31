/*
 * Supplies playback controls for native video: a shared provider that the container's renderer
 * uses, and a factory that builds PlaybackControlsView with the SDK's play and pause drawables and
 * localized content descriptions.
 */
package com.moloco.sdk.internal.publisher.nativead.ui

import android.content.Context
import com.moloco.sdk.R
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.PlaybackControlsView
import j5.h_2

internal val playbackControlsProvider = PlaybackControlsComposables.playbackControls

/**
 * Returns a lambda rather than a view, so each call builds a new control with the context passed
 * to it and looks up its strings from that context.
 */
internal fun playbackControlsFactory(): (Context, h_2, h_2) -> PlaybackControlsView =
    { context: Context, isPlaying: h_2, progress: h_2 ->
        createPlaybackControls(context, isPlaying, progress)
    }

internal fun createPlaybackControls(
    context: Context,
    isPlaying: h_2,
    progress: h_2
): PlaybackControlsView = PlaybackControlsView(
    context,
    isPlaying,
    progress,
    -1,
    statusPlayImageResourceId = R.drawable.moloco_twotone_play_arrow_24,
    statusPauseImageResourceId = R.drawable.moloco_twotone_pause_24,
    imageButtonContentDescription = context.getString(R.string.moloco_playback_control_icon_content_description),
    textContentDescription = context.getString(R.string.moloco_playback_control_parent_content_description),
)
