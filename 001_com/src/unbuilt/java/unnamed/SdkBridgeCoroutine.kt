/*
 * Dispatches one native bridge request: the constructor fixes a key string, a kind byte and the
 * invoked flag, and run() picks a branch by kind, fetches that area's wrapper from its static
 * getter and hands the key to it. Most branches cast the wrapper to a concrete type, so a wrapper
 * of any other type throws ClassCastException. When a wrapper is missing, some branches send a
 * named error event and others do nothing. The invoked flag is read once at the start and steers
 * only the consent and video branches.
 */
package unnamed

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.core.view.children
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.norsalix.green.generalcocossdk.jsb.nativecall.AppsFlyer
import com.norsalix.green.generalcocossdk.jsb.nativecall.Cmp
import com.norsalix.green.generalcocossdk.jsb.nativecall.IronSource
import com.norsalix.green.generalcocossdk.jsb.nativecall.Logger
import com.norsalix.green.generalcocossdk.jsb.nativecall.Notifications
import com.norsalix.green.generalcocossdk.jsb.nativecall.Store
import com.norsalix.green.generalcocossdk.jsb.nativecall.Utils

import puzzle.merge.hotel.empire.R

/**
 * Runs one native bridge call, selected by [kind], for the given [key].
 */
class SdkBridgeCoroutine(
    @JvmField val key: String,
    @JvmField var invoked: Boolean,
    @JvmField val kind: Byte
) {
    /**
     * Leaves invoked false, so a kind 2 consent falls back to false when no pending value applies,
     * and video plays in the bare player.
     */
    constructor(key: String, kind: Byte) : this(key, false, kind)

    suspend fun run() {
        // Read once; the consent branches use it as the default value and the video branch uses it
        // to choose the player layout.
        val defaultPrepared = invoked
        // Kinds 0 to 14 have their own branches; any other byte, including negative ones, falls
        // through to the video branch.
        when (kind.toInt()) {
            0 -> {
                val sdkWrapper = AppsFlyer.getWrapper()
                if (sdkWrapper != null) {
                    (sdkWrapper as AppsFlyerWrapperImpl).generateLink(key)
                } else {
                    AppsFlyerLogs.events.sendError("nsdk.af.generateLinkError", "Wrapper is null")
                }
            }
            1 -> {
                val sdkWrapper = Cmp.getWrapper()
                if (sdkWrapper != null) {
                    val controller = sdkWrapper as ConsentController
                    // applyChanges runs only when isApplicable accepts this key with the current
                    // flag; unlike kind 2, nothing is stored in consents here.
                    val active = controller.isApplicable(key, defaultPrepared)
                    if (active) controller.applyChanges()
                }
            }
            2 -> {
                val sdkWrapper = Cmp.getWrapper()
                if (sdkWrapper != null) {
                    val controller = sdkWrapper as ConsentController
                    val enabledFromBridge = controller.isApplicable(key, defaultPrepared)
                    if (enabledFromBridge) {
                        // A pending value equal to the flag is dropped. For example, pending true
                        // with flag true clears it and stores true; pending false with flag true
                        // keeps it and stores false; no pending value stores the flag itself.
                        if (controller.pendingValue == defaultPrepared) {
                            controller.pendingValue = null
                        }
                        val value = controller.pendingValue ?: defaultPrepared
                        val profile = ProfileConsent(value)
                        controller.consents.put(key, profile)
                        controller.applyChanges()
                    }
                }
            }
            3 -> {
                val sdkWrapper = IronSource.getWrapper()
                if (sdkWrapper != null) {
                    (sdkWrapper as IronSourceWrapperImpl).initialize(key)
                } else {
                    IronSourceLogs.events.sendError("nsdk.ads.onInitError", "Wrapper is null")
                }
            }
            4 -> {
                val sdkWrapper = IronSource.getWrapper()
                if (sdkWrapper != null) {
                    (sdkWrapper as IronSourceWrapperImpl).loadVideo(key)
                } else {
                    IronSourceLogs.events.sendError("nsdk.ads.video.failedToLoad", "Wrapper is null")
                }
            }
            5 -> {
                val sdkWrapper = IronSource.getWrapper()
                if (sdkWrapper != null) {
                    (sdkWrapper as IronSourceWrapperImpl).loadInterstitial(key)
                } else {
                    // Unlike kinds 3 and 4, a missing wrapper here is reported with reportError
                    // and a message only, with no event name.
                    IronSourceLogs.events.reportError("Wrapper is null")
                }
            }
            // Kinds 6 and 7 pass the key as the message text; with no logger wrapper the message
            // is dropped and no error is sent.
            6 -> {
                val sdkWrapper = Logger.getWrapper()
                if (sdkWrapper != null) {
                    sdkWrapper.log(key)
                }
            }
            7 -> {
                val sdkWrapper = Logger.getWrapper()
                if (sdkWrapper != null) {
                    sdkWrapper.logError(key)
                }
            }
            8 -> {
                val sdkWrapper = Logger.getWrapper()
                if (sdkWrapper != null) {
                    val wrapper = sdkWrapper
                    // The task is built with the same writer whose scope is passed to yg2.D, with
                    // null and 0 as its other arguments.
                    val writer = wrapper.writer
                    yg2.D(
                        writer.scope,
                        null,
                        LoggerWriteTask(writer, key, null, 0),
                        3
                    )
                }
            }
            9 -> {
                val sdkWrapper = Notifications.getWrapper()
                if (sdkWrapper != null) {
                    (sdkWrapper as NotificationScheduler).schedule(key)
                }
            }
            10 -> {
                val sdkWrapper = Notifications.getWrapper()
                if (sdkWrapper != null) {
                    (sdkWrapper as NotificationScheduler).cancel(key)
                }
            }
            11 -> {
                // Every subscriber in the returned map is told about the new session id in key; an
                // empty map means nothing is logged or updated.
                val subscribers = oq1.a.b()
                for (subscriber in subscribers.values) {
                    val sessionEvent = oe4(key)
                    val msg = "App Quality Sessions session changed: $sessionEvent"
                    // The debug text is built for each subscriber but is written only when the tag
                    // allows that log level.
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", msg, null)
                    }
                    val userStore = subscriber.b
                    // The compare and the write of c happen under the store's lock, so ed0.K runs
                    // only when key differs from the stored value; repeating the same key skips
                    // it.
                    synchronized(userStore) {
                        val current = userStore.c as String?
                        if (current != key) {
                            ed0.K(
                                userStore.a as po1,
                                userStore.b as String?,
                                key
                            )
                            userStore.c = key
                        }
                    }
                    // Logged for every subscriber, whether or not the stored key changed.
                    Log.d(
                        "SessionLifecycleClient",
                        "Notified ${ne4.CRASHLYTICS} of new session $key"
                    )
                }
            }
            12 -> {
                val sdkWrapper = Store.getWrapper()
                if (sdkWrapper != null) {
                    val wrapper = sdkWrapper
                    // A disabled store wrapper ignores the purchase key, and no error event is
                    // sent.
                    if (!wrapper.disabled) {
                        wrapper.purchases.process(key)
                    }
                }
            }
            13 -> {
                val sdkWrapper = Utils.getWrapper()
                if (sdkWrapper != null) {
                    sdkWrapper.checkAge(key)
                } else {
                    // Only kind 13 reports a missing utils wrapper as an error; kind 14 ignores it
                    // and the video branch sends an end event instead.
                    NsdkBridge.events.sendError("nsdk.age.onCheckError", "Wrapper is null")
                }
            }
            14 -> {
                val sdkWrapper = Utils.getWrapper()
                if (sdkWrapper != null) {
                    sdkWrapper.open(key)
                }
            }
            else -> {
                // Plays the video at the URI in key; invoked chooses between a controls player
                // inflated from a layout and a bare PlayerView.
                val sdkWrapper = Utils.getWrapper()
                if (sdkWrapper != null) {
                    val handler = sdkWrapper
                    val videoPlayers = handler.videoPlayers
                    if (defaultPrepared) {
                        val playPauseFeedback = videoPlayers.controlsPlayer as PlaybackCallback
                        // The existing controls player is dismissed first, and its activity then
                        // hosts the new overlay.
                        playPauseFeedback.dismiss()
                        val screenContext = playPauseFeedback.activity

                        val contentView = LayoutInflater.from(screenContext)
                            .inflate(R.layout.video_player_layout, null)
                        val playerView = contentView.findViewById<PlayerView>(R.id.player_view)
                        val speedOverlay = contentView.findViewById<ViewGroup>(R.id.speed_overlay)

                        // Only ImageView children of the speed overlay are collected; other
                        // children are left out of the list given to PlayerBundle.
                        val speedIndicators = ArrayList<View>()
                        for (child in speedOverlay.children) {
                            if (child is ImageView) {
                                speedIndicators.add(child)
                            }
                        }

                        val playerBuilder = ExoPlayer.Builder(screenContext)
                        val renderersFactory =
                            f41(screenContext).apply {
                                c = true
                            }
                        playerBuilder.setRenderersFactory(renderersFactory)

                        val playbackExoPlayer = playerBuilder.build()

                        val localMediaItem = MediaItem.fromUri(key)

                        playbackExoPlayer.setMediaItem(localMediaItem)
                        // With play-when-ready set, playback starts as soon as preparation
                        // finishes, without a separate play call.
                        playbackExoPlayer.prepare()
                        playbackExoPlayer.setPlayWhenReady(true)

                        // Both buttons share the same callback object and differ only by the 0 or
                        // 1 passed to PlayerButtonClickListener.
                        val backButtonRef = playerView.findViewById<ImageButton>(R.id.exo_back)
                        backButtonRef.setOnClickListener(
                            PlayerButtonClickListener(
                                playPauseFeedback,
                                0
                            )
                        )

                        val skipBtn = contentView.findViewById<ImageButton>(R.id.skip_button)
                        skipBtn.setOnClickListener(
                            PlayerButtonClickListener(
                                playPauseFeedback,
                                1
                            )
                        )

                        // The inflated view is kept on the callback before it is attached to the
                        // activity.
                        playPauseFeedback.contentView = contentView

                        // Set player before touch handler
                        playerView.setPlayer(playbackExoPlayer)

                        // One instance is given to both the bundle and the touch handler, so they
                        // share the same flag.
                        val doubleTapEnabled = MainThreadFlag(0)
                        val mainHandler = Handler(Looper.getMainLooper())

                        val bundle = PlayerBundle(
                            playbackExoPlayer,
                            doubleTapEnabled,
                            speedOverlay,
                            playPauseFeedback,
                            speedIndicators
                        )

                        playbackExoPlayer.addListener(PlayerStateListener(speedOverlay, playPauseFeedback))

                        playerView.setOnTouchListener(
                            PlayerTouchHandler(
                                mainHandler,
                                bundle,
                                playbackExoPlayer,
                                speedOverlay,
                                doubleTapEnabled
                            )
                        )

                        // Added on top of the activity's existing content, filling its full width
                        // and height.
                        screenContext.addContentView(
                            contentView,
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        )
                    } else {
                        // With invoked false, the previous simple player is dismissed and a black
                        // PlayerView with no controller that keeps the screen on is built in the
                        // same activity.
                        val playerHolder = videoPlayers.simplePlayer as SimpleVideoPlayer
                        playerHolder.dismiss()
                        val screenContext = playerHolder.activity

                        val playerView = PlayerView(screenContext, null).apply {
                            setBackgroundColor(Color.BLACK)
                            setUseController(false)
                            setKeepScreenOn(true)
                        }

                        // The view is attached before any player exists; the player is assigned to
                        // it only at the end.
                        screenContext.addContentView(
                            playerView,
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        )

                        playerView.setOnTouchListener(VideoTouchListener(0))

                        // Create simple MediaItem and player
                        val mediaItem = MediaItem.fromUri(key)
                        val exoPlayer = ExoPlayer.Builder(screenContext).build().apply {
                            setMediaItem(mediaItem)
                            prepare()
                            playWhenReady = true
                        }

                        exoPlayer.addListener(SimplePlayerListener(playerHolder))

                        playerView.player = exoPlayer
                        // The holder receives the view last, after the player has been set on it.
                        playerHolder.playerView = playerView
                    }
                } else {
                    // With no utils wrapper nothing is played, and the video end event is sent
                    // right away.
                    NsdkBridge.events.sendEvent("nsdk.utils.onVideoEnd")
                }
            }
        }
    }
}
