/*
 * Packages one deferred call as a Runnable. It holds three untyped slots (target, argument,
 * payload) and a type code that run switches on to pick a private method. That method casts the
 * slots back to the types its case expects and makes a single call. Whoever creates the task must
 * fill the slots to match the chosen case, because each cast is only checked when run executes,
 * and a mismatch then throws ClassCastException. Most cases hand the slots straight to a static
 * helper on the target's class. The rest first unpack fields of the target or of a Pair.
 */
package unnamed;

import android.content.Intent;
import android.util.Pair;
import android.view.SurfaceView;
import android.view.View;

import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;

import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.impl.sdk.AppLovinAdServiceImpl;
import com.applovin.impl.sdk.AppLovinError;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaPeriodId;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.operation.load.LoadOperationState;
import com.unity3d.services.core.properties.SdkProperties;
import com.vungle.ads.internal.downloader.AssetDownloadListener;
import com.vungle.ads.internal.downloader.AssetDownloader;
import com.vungle.ads.internal.downloader.DownloadRequest;
import com.vungle.ads.internal.load.DefaultAdLoader;
import com.vungle.ads.internal.load.DefaultAdLoader$fetchAdMetadata$1;
import com.vungle.ads.internal.load.MraidJsLoader$downloadJs$1$2;
import com.vungle.ads.internal.model.Placement;
import com.vungle.ads.internal.network.Response;
import com.vungle.ads.internal.network.TpatSender;
import com.vungle.ads.internal.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import kotlin.jvm.functions.Function1;

public final class DispatchTask implements Runnable {
  public final Object target;
  public final Object argument;
  public final Object payload;
  /**
   * selects which deferred call run performs
   */
  public final byte type;

  /**
   * This constructor fixes type 18 and puts periods in payload and periodId in argument, which is
   * the layout updateQueueInfo reads back.
   */
  public DispatchTask(com.google.android.exoplayer2.h player, ItemListBuilder periods, MediaSource.MediaPeriodId periodId) {
    this.type = 18;
    this.target = player;
    this.payload = periods;
    this.argument = periodId;
  }

  public DispatchTask(Object target, Object argument, Object payload, byte type) {
    this.type = type;
    this.target = target;
    this.argument = argument;
    this.payload = payload;
  }

  @Override
  public final void run() {
    // Codes 0 to 28 each map to one method. Any other value, including negative bytes, falls
    // through to sendTpat.
    switch (this.type) {
      case 0:
        handleAdPrepareError();
        break;
      case 1:
        deliverAd();
        break;
      case 2:
        deliverLoadError();
        break;
      case 3:
        startAssetDownload();
        break;
      case 4:
        notifyAudioInputFormatChanged();
        break;
      case 5:
        dispatchAudioInputFormatChanged();
        break;
      case 6:
        activateCmp();
        break;
      case 7:
        handleMetadataFailure();
        break;
      case 8:
        handleMetadataResponse();
        break;
      case 9:
        finishViewTransition();
        break;
      case 10:
        notifyError();
        break;
      case 11:
        dispatchDrmError();
        break;
      case 12:
        loadEmojiFont();
        break;
      case 13:
        handleIntent();
        break;
      case 14:
        loadImage();
        break;
      case 15:
        reportLoadError();
        break;
      case 16:
        notifyAdViewEvent();
        break;
      case 17:
        notifyFullscreenError();
        break;
      case 18:
        updateQueueInfo();
        break;
      case 19:
        updateMediaPeriodQueue();
        break;
      case 20:
        dispatchMediaLoadEvent();
        break;
      case 21:
        forwardMediaEvent();
        break;
      case 22:
        forwardMediaError();
        break;
      case 23:
        finishJsDownload();
        break;
      case 24:
        handleJsDownloadError();
        break;
      case 25:
        reportFrameProcessingError();
        break;
      case 26:
        attachSurface();
        break;
      case 27:
        notifyWorkExecuted();
        break;
      case 28:
        reportInitializationFailure();
        break;
      default:
        sendTpat();
        break;
    }
  }

  private void handleAdPrepareError() {
    // The period id is unpacked so that its ad group index and ad index within the group reach
    // handlePrepareError together with the IOException.
    com.google.android.exoplayer2.source.ads.a prepareListener = (com.google.android.exoplayer2.source.ads.a) this.target;
    MediaPeriodId mediaPeriodId = (MediaSource.MediaPeriodId) this.argument;
    IOException exception = (IOException) this.payload;
    AdsMediaSource adsMediaSource = prepareListener.b;
    adsMediaSource.adsLoader.handlePrepareError(adsMediaSource, mediaPeriodId.adGroupIndex, mediaPeriodId.adIndexInAdGroup, exception);
  }

  private void deliverAd() {
    // Slot order is swapped here: payload is passed before argument, unlike deliverLoadError,
    // which passes argument first.
    AppLovinAdServiceImpl.g((AppLovinAdServiceImpl) this.target, (AppLovinAd) this.payload, (AppLovinAdLoadListener) this.argument);
  }

  private void deliverLoadError() {
    AppLovinAdServiceImpl.b((AppLovinAdServiceImpl) this.target, (AppLovinError) this.argument, (AppLovinAdLoadListener) this.payload);
  }

  private void startAssetDownload() {
    AssetDownloader.a((AssetDownloader) this.target, (DownloadRequest) this.argument, (AssetDownloadListener) this.payload);
  }

  private void notifyAudioInputFormatChanged() {
    EventSink sink = (EventSink) this.target;
    Format format = (Format) this.argument;
    DecoderReuseInfo reuseInfo = (DecoderReuseInfo) this.payload;
    // The listener field is cast rather than checked, so a null listener surfaces as a
    // NullPointerException at this call.
    Util.castNonNull((AudioEventListener) sink.listener).onAudioInputFormatChanged(format, reuseInfo);
  }

  private void dispatchAudioInputFormatChanged() {
    AudioRendererEventListener.EventDispatcher.d((AudioRendererEventListener.EventDispatcher) this.target,
        (com.google.android.exoplayer2.Format) this.argument, (DecoderReuseEvaluation) this.payload);
  }

  private void activateCmp() {
    OneTrustCmpController controller = (OneTrustCmpController) this.target;
    String first = (String) this.argument;
    String second = (String) this.payload;
    int mode = OneTrustCmpController.MODE;
    // Only the two strings reach handleActivation, and its third argument is always null on this
    // path.
    controller.handleActivation(first, second, null);
  }

  private void handleMetadataFailure() {
    DefaultAdLoader$fetchAdMetadata$1.a((DefaultAdLoader) this.target, (Throwable) this.argument, (Placement) this.payload);
  }

  private void handleMetadataResponse() {
    DefaultAdLoader$fetchAdMetadata$1.b((DefaultAdLoader) this.target, (Placement) this.argument, (Response) this.payload);
  }

  private void finishViewTransition() {
    androidx.fragment.app.f transition = (androidx.fragment.app.f) this.target;
    View view = (View) this.argument;
    androidx.fragment.app.e operation = (androidx.fragment.app.d) this.payload;
    // The view transition is ended on transition.a before operation.a is invoked, in this fixed
    // order.
    transition.a.endViewTransition(view);
    operation.a();
  }

  private void notifyError() {
    ErrorDispatcher dispatcher = (ErrorDispatcher) this.target;
    ErrorListener listener = (ErrorListener) this.argument;
    Exception exception = (Exception) this.payload;
    // The listener gets the dispatcher's index and key with the exception, so each callback
    // carries the identity of its source.
    listener.onError(dispatcher.index, dispatcher.key, exception);
  }

  private void dispatchDrmError() {
    DrmSessionEventListener.EventDispatcher.e((DrmSessionEventListener.EventDispatcher) this.target, (DrmSessionEventListener) this.argument, (Exception) this.payload);
  }

  private void loadEmojiFont() {
    EmojiFontLoader fontLoader = (EmojiFontLoader) this.target;
    MetadataLoadCallback callback = (MetadataLoadCallback) this.argument;
    ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.payload;
    try {
      FontConfig fontConfig = AnalyticsConsentUtils.createFontConfig(fontLoader.context);
      // A missing font config becomes an exception so that it takes the same failure path as any
      // other error below.
      if (fontConfig == null) {
        throw new RuntimeException("EmojiCompat font provider not available on this device.");
      }
      FontMetadataLoader metadataLoader = (FontMetadataLoader) fontConfig.loader;
      // The executor is written under the loader's lock, so any reader holding the same lock sees
      // it.
      synchronized (metadataLoader.lock) {
        metadataLoader.executor = threadPoolExecutor;
      }
      fontConfig.loader.load(new ExecutorLoadCallback(callback, threadPoolExecutor));
    } catch (Throwable th) {
      callback.onFailed(th);
      threadPoolExecutor.shutdown();
    }
  }

  private void handleIntent() {
    ResultSink sink = (ResultSink) this.target;
    Intent intent = (Intent) this.argument;
    TaskCompletionSource completion = (TaskCompletionSource) this.payload;
    // The finally block completes the task with null even when handleIntent throws, and the
    // exception still propagates out of run after the result is set.
    try {
      sink.handleIntent(intent);
    } finally {
      completion.setResult(null);
    }
  }

  private void loadImage() {
    // The string held in target is passed first, ahead of the ImageLoader in argument.
    ImageLoader.a((String) this.target, (ImageLoader) this.argument, (Function1) this.payload);
  }

  private void reportLoadError() {
    LoadOperationState state = (LoadOperationState) this.target;
    UnityAds.UnityAdsLoadError loadError = (UnityAds.UnityAdsLoadError) this.argument;
    String message = (String) this.payload;
    LoadOperationState.b(state, loadError, message);
  }

  private void notifyAdViewEvent() {
    MaxAdViewImpl.b((MaxAdViewImpl) this.target, (com.applovin.impl.mediation.ads.a.a) this.argument, (com.applovin.impl.mediation.d.b) this.payload);
  }

  private void notifyFullscreenError() {
    MaxFullscreenAdImpl.b.a((MaxFullscreenAdImpl.b) this.target, (String) this.argument, (MaxError) this.payload);
  }

  private void updateQueueInfo() {
    com.google.android.exoplayer2.h player = (com.google.android.exoplayer2.h) this.target;
    ItemListBuilder periods = (ItemListBuilder) this.payload;
    MediaSource.MediaPeriodId mediaPeriodId = (MediaSource.MediaPeriodId) this.argument;
    // The list is built when run executes, so it holds whatever the builder contains at that
    // moment.
    player.c.updateMediaPeriodQueueInfo(periods.build(), mediaPeriodId);
  }

  private void updateMediaPeriodQueue() {
    androidx.media3.exoplayer.t playerImpl = (androidx.media3.exoplayer.t) this.target;
    ItemListBuilder periods = (ItemListBuilder) this.argument;
    TrackSpec trackSpec = (TrackSpec) this.payload;
    AnalyticsSink sink = playerImpl.c;
    ItemList queue = periods.build();
    PlayerState state = (PlayerState) sink;
    PeriodQueueTracker tracker = state.queueTracker;
    Player player = Assertions.checkNotNull(state.player);
    tracker.queue = ItemLists.copyOf(queue);
    // On an empty queue, firstPeriod and readingPeriod keep their previous values, and the null
    // check on trackSpec only applies when the queue has entries.
    if (!queue.isEmpty()) {
      tracker.firstPeriod = (TrackSpec) queue.get(0);
      tracker.readingPeriod = Assertions.checkNotNull(trackSpec);
    }
    // An existing currentPeriod is kept. It is derived from the player, the new queue, firstPeriod
    // and period only when it is null.
    if (tracker.currentPeriod == null) {
      tracker.currentPeriod = PeriodQueueTracker.findCurrentPeriod(player, tracker.queue, tracker.firstPeriod, tracker.period);
    }
    tracker.updateTimelines(player.getCurrentTimeline());
  }

  private void dispatchMediaLoadEvent() {
    MediaSourceEventListener.EventDispatcher.e((MediaSourceEventListener.EventDispatcher) this.target, (MediaSourceEventListener) this.argument, (MediaLoadData) this.payload);
  }

  private void forwardMediaEvent() {
    EventForwarder forwarder = (EventForwarder) this.target;
    Pair pair = (Pair) this.argument;
    DispatchState dispatchState = (DispatchState) this.payload;
    AnalyticsSink sink = forwarder.owner.analytics;
    // The Pair carries the index as an Integer in first, which is unboxed here, and the TrackSpec
    // in second.
    int index = (Integer) pair.first;
    TrackSpec trackSpec = (TrackSpec) pair.second;
    ((PlayerState) sink).onMediaEvent(index, trackSpec, dispatchState);
  }

  private void forwardMediaError() {
    EventForwarder forwarder = (EventForwarder) this.target;
    Pair pair = (Pair) this.argument;
    Exception exception = (Exception) this.payload;
    AnalyticsSink sink = forwarder.owner.analytics;
    int index = (Integer) pair.first;
    TrackSpec trackSpec = (TrackSpec) pair.second;
    ((PlayerState) sink).onMediaError(index, trackSpec, exception);
  }

  private void finishJsDownload() {
    // All three slots hold File objects here, and they are passed in slot order.
    MraidJsLoader$downloadJs$1$2.b((File) this.target, (File) this.argument, (File) this.payload);
  }

  private void handleJsDownloadError() {
    // Here target holds the download error instead of an owner object.
    MraidJsLoader$downloadJs$1$2.a((AssetDownloadListener.DownloadError) this.target, (DownloadRequest) this.argument, (File) this.payload);
  }

  private void reportFrameProcessingError() {
    FrameProcessorOwner owner = (FrameProcessorOwner) this.target;
    FrameErrorListener listener = (FrameErrorListener) this.argument;
    VideoFrameProcessingException exception = (VideoFrameProcessingException) this.payload;
    // checkStateNotNull throws IllegalStateException when the owner has no errorContext, so the
    // listener only receives errors that carry one.
    listener.onError(new FrameProcessingError(exception, Assertions.checkStateNotNull(owner.errorContext)));
  }

  private void attachSurface() {
    ((SurfaceAttacher) this.target).attach((SurfaceView) this.argument, (SurfaceCallback) this.payload);
  }

  private void notifyWorkExecuted() {
    WorkProcessor processor = (WorkProcessor) this.target;
    BaseFuture future = (ResultFuture) this.argument;
    WorkRunner runner = (WorkRunner) this.payload;
    // The default of true means an interrupted or failed future still reports reschedule as true.
    boolean reschedule = true;
    try {
      reschedule = (Boolean) future.get();
    } catch (InterruptedException
             | ExecutionException e) {
      // keep the default of rescheduling
    }
    synchronized (processor.lock) {
      WorkId workId = WorkIds.of(runner.spec);
      String id = workId.value;
      // The entry is removed only if the runner registered for this id is this exact instance, so
      // a different runner under the same id stays in place.
      if (processor.findRunner(id) == runner) {
        processor.removeRunner(id);
      }
      WorkLogger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + id + " executed; reschedule = " + reschedule);
      ArrayList listeners = processor.listeners;
      // Listeners are notified while processor.lock is still held, and the list size is read once
      // before the loop.
      int size = listeners.size();
      int i = 0;
      while (i < size) {
        Object listener = listeners.get(i);
        i++;
        ((WorkExecutedListener) listener).onExecuted(workId, reschedule);
      }
    }
  }

  private void reportInitializationFailure() {
    // Here target is the initialization listener itself rather than an owner.
    SdkProperties.a((IUnityAdsInitializationListener) this.target, (UnityAds.UnityAdsInitializationError) this.argument, (String) this.payload);
  }

  private void sendTpat() {
    TpatSender.b((TpatSender) this.target, (String) this.argument, (String) this.payload);
  }
}
