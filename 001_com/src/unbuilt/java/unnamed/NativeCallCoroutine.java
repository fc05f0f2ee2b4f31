/*
 * Runs one of nineteen fixed native-bridge actions as a coroutine body, chosen by the kind byte.
 * The actions cover the Choreographer, clearing or resetting SDK wrappers, Google silent sign-in
 * and sign-out, a persisted session counter, notification permission and push-token work, billing
 * calls, opening the home or app-settings screen, an in-app review request and a video-end signal.
 * create copies the instance with the same kind for a new continuation, invoke runs that copy with
 * Unit, and invokeSuspend does the work at once and never suspends. Most actions first fetch a
 * wrapper from a singleton's getWrapper and do nothing, or log an event, when it is null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Choreographer;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.play_billing.zzjd;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norsalix.green.generalcocossdk.jsb.nativecall.AppsFlyer;
import com.norsalix.green.generalcocossdk.jsb.nativecall.Gdpr;
import com.norsalix.green.generalcocossdk.jsb.nativecall.Google;
import com.norsalix.green.generalcocossdk.jsb.nativecall.Logger;
import com.norsalix.green.generalcocossdk.jsb.nativecall.Notifications;
import com.norsalix.green.generalcocossdk.jsb.nativecall.Store;
import com.norsalix.green.generalcocossdk.jsb.nativecall.Utils;

import java.util.HashMap;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The arity 2 handed to the superclass matches Function2, whose invoke takes a scope and a
 * continuation.
 */
public final class NativeCallCoroutine extends SuspendBlock implements Function2 {
    /**
     * Selects the action in invokeSuspend and is copied unchanged by create; values 0 to 17 have
     * their own case, and every other value, including negative bytes, runs the default video-end
     * action.
     */
    public final byte kind;

    /**
     * The int goes to the superclass unchanged; create always passes 2 for it.
     */
    public NativeCallCoroutine(int i, Continuation2 continuation2, byte b) {
        super(i, continuation2);
        kind = b;
    }

    /**
     * Builds a fresh instance bound to the given continuation and ignores the scope. Each listed
     * case keeps its kind, and any other value is mapped to 18; for example a kind of 25 becomes
     * 18, which still lands in the default branch of invokeSuspend, so the behaviour is unchanged.
     */
    @Override
    public final Continuation2 create(Object scope, Continuation2 continuation) {
        int kindVal = kind;
        switch (kindVal) {
            case 0:
                return new NativeCallCoroutine(2, continuation, (byte) 0);
            case 1:
                return new NativeCallCoroutine(2, continuation, (byte) 1);
            case 2:
                return new NativeCallCoroutine(2, continuation, (byte) 2);
            case 3:
                return new NativeCallCoroutine(2, continuation, (byte) 3);
            case 4:
                return new NativeCallCoroutine(2, continuation, (byte) 4);
            case 5:
                return new NativeCallCoroutine(2, continuation, (byte) 5);
            case 6:
                return new NativeCallCoroutine(2, continuation, (byte) 6);
            case 7:
                return new NativeCallCoroutine(2, continuation, (byte) 7);
            case 8:
                return new NativeCallCoroutine(2, continuation, (byte) 8);
            case 9:
                return new NativeCallCoroutine(2, continuation, (byte) 9);
            case 10:
                return new NativeCallCoroutine(2, continuation, (byte) 10);
            case 11:
                return new NativeCallCoroutine(2, continuation, (byte) 11);
            case 12:
                return new NativeCallCoroutine(2, continuation, (byte) 12);
            case 13:
                return new NativeCallCoroutine(2, continuation, (byte) 13);
            case 14:
                return new NativeCallCoroutine(2, continuation, (byte) 14);
            case 15:
                return new NativeCallCoroutine(2, continuation, (byte) 15);
            case 16:
                return new NativeCallCoroutine(2, continuation, (byte) 16);
            case 17:
                return new NativeCallCoroutine(2, continuation, (byte) 17);
            default:
                return new NativeCallCoroutine(2, continuation, (byte) 18);
        }
    }

    /**
     * Entry point for callers: creates a new instance for the continuation and runs it immediately
     * with Unit as the resume value. The return value is whatever invokeSuspend gives back, which
     * is a Choreographer for kinds 0 and 3 and Unit for all others.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((NativeCallCoroutine) create(scope, (Continuation2) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * No branch suspends, so COROUTINE_SUSPENDED is never returned. Every case first hands the
     * resume value to throwOnFailure, so a failed resume is raised before any side effect takes
     * place.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        int kindVal = kind;
        switch (kindVal) {
            case 0:
                CoroutineSingletons suspended0 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                // Choreographer.getInstance is per thread and needs a Looper, so this kind must
                // run on a looper thread such as the main thread. The instance becomes the
                // coroutine result.
                Choreographer choreographer = Choreographer.getInstance();
                return choreographer;
            case 1:
                CoroutineSingletons suspended1 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                AppsFlyer appsFlyer = AppsFlyer.INSTANCE;
                AppsFlyerWrapper w = (AppsFlyerWrapper) appsFlyer.getWrapper();
                if (w != null) {
                    // The cast assumes the wrapper is an AppsFlyerWrapperImpl. Only the value in
                    // its callbackHolder is dropped, and the wrapper itself stays installed.
                    AppsFlyerWrapperImpl impl = (AppsFlyerWrapperImpl) w;
                    impl.callbackHolder.value = null;
                }
                return Unit.INSTANCE;
            case 2:
                CoroutineSingletons suspended2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                AppsFlyer appsFlyer2 = AppsFlyer.INSTANCE;
                AppsFlyerWrapper w2 = (AppsFlyerWrapper) appsFlyer2.getWrapper();
                return Unit.INSTANCE;
            case 3:
                CoroutineSingletons suspended3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                // Same as kind 0: returns the calling thread's Choreographer.
                Choreographer choreographer2 = Choreographer.getInstance();
                return choreographer2;
            case 4:
                CoroutineSingletons suspended4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                Gdpr gdpr = Gdpr.INSTANCE;
                GdprWrapper w3 = (GdprWrapper) gdpr.getWrapper();
                if (w3 != null) {
                    // Resets the GDPR wrapper when one is installed; with no wrapper this kind
                    // only returns Unit.
                    w3.reset();
                }
                return Unit.INSTANCE;
            case 5:
                CoroutineSingletons suspended5 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                Google google = Google.INSTANCE;
                GoogleWrapper w4 = (GoogleWrapper) google.getWrapper();
                if (w4 != null) {
                    AccountSignIn signIn = (AccountSignIn) w4;
                    Activity activity = signIn.activity;
                    GoogleSignInOptions options = signIn.signInOptions;
                    // The client is built from the wrapper's own activity and options, so sign-in
                    // uses whatever options were configured when the wrapper was created.
                    GoogleSignInClient client = GoogleSignIn.getClient(activity, options);
                    Task silentSignIn = client.silentSignIn();
                    DispatchingCallback onSignIn = new DispatchingCallback(signIn, client, (byte) 19);
                    // Binding the listener to the activity makes the Tasks API drop it when the
                    // activity stops. The DispatchingCallback of kind 19 receives the wrapper and
                    // the client and handles the outcome.
                    silentSignIn.addOnCompleteListener(activity, onSignIn);
                } else {
                    // Without a wrapper no sign-in is attempted and only the log-in error event is
                    // reported.
                    GoogleLogs.instance.log("nsdk.google.logInError");
                }
                return Unit.INSTANCE;
            case 6:
                CoroutineSingletons suspended6 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                Google google2 = Google.INSTANCE;
                GoogleWrapper w5 = (GoogleWrapper) google2.getWrapper();
                if (w5 != null) {
                    AccountSignIn signIn2 = (AccountSignIn) w5;
                    Activity act = signIn2.activity;
                    GoogleSignInOptions opts = signIn2.signInOptions;
                    GoogleSignInClient c = GoogleSignIn.getClient(act, opts);
                    // Signs out through a new client built from the same activity and options. The
                    // returned task is not observed, so completion or failure of the sign-out is
                    // never reported.
                    c.signOut();
                }
                return Unit.INSTANCE;
            case 7:
                CoroutineSingletons suspended7 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                Logger logger = Logger.INSTANCE;
                WrapperRef w6 = (WrapperRef) logger.getWrapper();
                if (w6 != null) {
                    // Increments the counter, mirrors the new value into
                    // sessionState.uninstallClick and stores it under sessions_count; for example
                    // a count of 4 becomes 5 in all three places. apply updates the in-memory
                    // preferences at once and writes to disk in the background.
                    int count = w6.sessionsCount + 1;
                    w6.sessionsCount = count;
                    w6.sessionState.uninstallClick = count;
                    Context ctx = w6.context;
                    SharedPreferences prefs = AppHelpers.getPreferences(ctx);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("sessions_count", w6.sessionsCount);
                    editor.apply();
                }
                return Unit.INSTANCE;
            case 8:
                CoroutineSingletons suspended8 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                NsdkLogger notificationsLog = DefaultEventLogger.instance;
                NotificationsWrapper w9 = (NotificationsWrapper) Notifications.INSTANCE.getWrapper();
                boolean enabled;
                // A reply is always logged, even when no wrapper is installed, and in that case
                // false is reported.
                if (w9 != null) {
                    Activity activity = ((NotificationsWrapperImpl) w9).activity;
                    // The checker is built from the wrapper's activity on each call, so the answer
                    // reflects the current system setting.
                    enabled = new NotificationPermissionChecker(activity).areNotificationsEnabled();
                } else {
                    enabled = false;
                }
                notificationsLog.log("nsdk.notifications.areNotificationsEnabledResult", enabled);
                return Unit.INSTANCE;
            case 9:
                CoroutineSingletons suspended9 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                Notifications notifications = Notifications.INSTANCE;
                NotificationsWrapper w7 = (NotificationsWrapper) notifications.getWrapper();
                if (w7 != null) {
                    FirebaseMessaging fm;
                    // getInstance for the default app is called while holding the
                    // FirebaseMessaging class lock.
                    synchronized (FirebaseMessaging.class) {
                        fm = FirebaseMessaging.getInstance(FirebaseApps.getDefault());
                    }
                    // The messaging token is fetched on the messaging executor and delivered through the task
                    TaskCompletionSource tokenSource = new TaskCompletionSource<>();
                    // The runnable receives the messaging instance and the completion source and
                    // runs on fm.f. The token therefore arrives through the source, and listeners
                    // added without an executor are called on the main thread.
                    fm.f.execute(new DispatchingRunnable(fm, tokenSource, (byte) 17));
                    Task token = tokenSource.getTask();
                    // Success, failure and cancellation each get their own listener, so every
                    // outcome of the token request is handled. Success goes through a
                    // LambdaDispatcher of kind 4, while failure and cancellation use
                    // ExtractorFactoryAdapter kinds 14 and 15.
                    LambdaDispatcher listener = new LambdaDispatcher((byte) 4);
                    SuccessListenerAdapter success = new SuccessListenerAdapter(listener, (byte) 2);
                    Task withSuccess = token.addOnSuccessListener(success);
                    ExtractorFactoryAdapter onFailure = new ExtractorFactoryAdapter((byte) 14);
                    Task withFailure = withSuccess.addOnFailureListener(onFailure);
                    ExtractorFactoryAdapter onCanceled = new ExtractorFactoryAdapter((byte) 15);
                    withFailure.addOnCanceledListener(onCanceled);
                } else {
                    NsdkLogger log = DefaultEventLogger.instance;
                    // A missing wrapper is reported as a failed push registration, with the reason
                    // text.
                    log.log("nsdk.notifications.didFailRegisterPushNotifications", "Wrapper is null");
                }
                return Unit.INSTANCE;
            case 10:
                CoroutineSingletons suspended10 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                Notifications notifications2 = Notifications.INSTANCE;
                NotificationsWrapper w8 = (NotificationsWrapper) notifications2.getWrapper();
                if (w8 != null) {
                    NotificationsWrapperImpl impl2 = (NotificationsWrapperImpl) w8;
                    Activity activity = impl2.activity;
                    // The runtime notification permission exists only from API 33, so older
                    // versions skip the request. The request is made only when checkSelfPermission
                    // returns non-zero, meaning not granted, and the user's answer returns to the
                    // activity under request code 1001.
                    int sdkVersion = Build.VERSION.SDK_INT;
                    if (sdkVersion >= 33 && sdkVersion >= 33) {
                        if (ContextColorHelper.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != 0) {
                            PermissionRequester.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1001);
                        }
                    }
                }
                return Unit.INSTANCE;
            case 11:
                CoroutineSingletons suspended11 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                // Kind 11 has no action and completes with Unit.
                return Unit.INSTANCE;
            case 12:
                CoroutineSingletons suspended12 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                Store s14 = Store.INSTANCE;
                StoreWrapper w14 = (StoreWrapper) s14.getWrapper();
                if (w14 != null) {
                    BillingClientWrapper bcw = w14.holder;
                    PlayBillingClient bc = bcw.billingClient;
                    // The ResultBox of kind 9 is shared by the billing task and the timeout
                    // fallback.
                    ResultBox resultBox = new ResultBox((byte) 9);
                    BillingTask billingTask = new BillingTask(bc, resultBox);
                    TimeoutFallback fallback = new TimeoutFallback(bc, resultBox);
                    // Runs the task on the client's executor with a timeout of 30000 ms, passing
                    // the fallback for the timeout case and the client's main handler.
                    Object runResult = PlayBillingClient.runWithTimeout(billingTask, 30000L, fallback, bc.getExecutor(), bc.getMainHandler());
                    // A null return is treated as no result: a result object is created, reported
                    // with code 13 and the missing-result reason, and then released.
                    if (runResult == null) {
                        PlayBillingResult br = bc.createResult();
                        bc.notifyResult(13, br, zzjd.MISSING_RESULT_FROM_EXECUTE_ASYNC);
                        ResultBox.release(br);
                    }
                } else {
                    NsdkLogger logger2 = StoreLogs.instance;
                    // Without a wrapper the call is only logged as a failed config fetch.
                    logger2.log("nsdk.store.fetchConfigFailed", "Wrapper is null");
                }
                return Unit.INSTANCE;
            case 13:
                CoroutineSingletons suspended13 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                Store s16 = Store.INSTANCE;
                StoreWrapper w16 = (StoreWrapper) s16.getWrapper();
                if (w16 != null) {
                    boolean connected = w16.connected;
                    // The billing holder is closed only while the wrapper is not marked connected.
                    // A connected wrapper, or no wrapper at all, leaves everything as it is.
                    if (!connected) {
                        BillingClientWrapper wrapperHolder = w16.holder;
                        wrapperHolder.close();
                    }
                }
                return Unit.INSTANCE;
            case 14:
                CoroutineSingletons suspended14 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                // Kind 14 has no action and completes with Unit.
                return Unit.INSTANCE;
            case 15:
                CoroutineSingletons suspended15 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                Utils utils = Utils.INSTANCE;
                ActivityEventHandler w17 = (ActivityEventHandler) utils.getWrapper();
                if (w17 != null) {
                    try {
                        // Sends the user to the home screen with a MAIN/HOME intent started from
                        // the wrapper's activity. Any exception from building or starting it is
                        // caught and ignored, so the coroutine still completes with Unit.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        intent.setFlags(268435456);
                        Activity act = w17.activity;
                        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(act, intent);
                    } catch (Exception e) {
                    }
                }
                return Unit.INSTANCE;
            case 16:
                CoroutineSingletons suspended16 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                Utils utils2 = Utils.INSTANCE;
                ActivityEventHandler w18 = (ActivityEventHandler) utils2.getWrapper();
                if (w18 != null) {
                    // Opens the system details screen for this app. The data URI has the package
                    // scheme and the activity's package name, and the settings action uses it to
                    // choose which app to show.
                    Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Activity act2 = w18.activity;
                    String pkg = act2.getPackageName();
                    Uri uri = Uri.fromParts("package", pkg, null);
                    intent2.setData(uri);
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(act2, intent2);
                }
                return Unit.INSTANCE;
            case 17:
                CoroutineSingletons rs = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                Utils utils3 = Utils.INSTANCE;
                ActivityEventHandler w19 = (ActivityEventHandler) utils3.getWrapper();
                if (w19 != null) {
                    Context ctx = w19.activity;
                    // The application context is used when one is available; otherwise the
                    // activity itself backs the review manager.
                    Context app = ctx.getApplicationContext();
                    if (app != null) {
                        ctx = app;
                    }
                    // The processor wraps a new review manager, and that manager is read back from
                    // it for the request. Its package name is logged at info level before the
                    // request is made.
                    PlaceholderProcessor processor = new PlaceholderProcessor(new ReviewManagerImpl(ctx));
                    ReviewManagerImpl manager = (ReviewManagerImpl) processor.manager;
                    String packageName = manager.packageName;
                    PlayCoreLogger reviewLogger = ReviewManagerImpl.logger;
                    reviewLogger.info("requestInAppReview (%s)", packageName);
                    ReviewServiceConnection connection = manager.serviceConnection;
                    Task task;
                    if (connection == null) {
                        // Without the Play Store service the review request fails with error code -1
                        Object[] noArgs = new Object[0];
                        // The error line is written only when the PlayCore tag is loggable at
                        // error level, which is 6.
                        if (Log.isLoggable("PlayCore", 6)) {
                            Log.e("PlayCore", PlayCoreLogger.format(reviewLogger.prefix,
                                    "Play Store app is either not installed or not the official version", noArgs));
                        }
                        HashMap messages;
                        Integer errorCode;
                        String message = String.format(Locale.getDefault(), "Review Error(%d): %s", Integer.valueOf(-1),
                                !(messages = ReviewErrorCodes.messages).containsKey(errorCode = Integer.valueOf(-1)) ? ""
                                : (String) messages.get(errorCode)
                                + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                                + (String) ReviewErrorCodes.names.get(errorCode) + ")");
                        // The failed task carries a Status with code -1 and the formatted text.
                        // When -1 has no entry in the messages map, the text after the colon is
                        // empty.
                        task = Tasks.forException(new ReviewApiException(new Status(-1, message)));
                    } else {
                        TaskCompletionSource reviewSource = new TaskCompletionSource<>();
                        ReviewRequestTask request = new ReviewRequestTask(manager, reviewSource, reviewSource);
                        ServiceCallRunnable call = new ServiceCallRunnable(connection, reviewSource, reviewSource, request);
                        // The request is posted to the service connection's handler, and both
                        // completion arguments are the same source, so the returned task is
                        // completed through it.
                        connection.getHandler().post(call);
                        task = reviewSource.getTask();
                    }
                    // The same callback of kind 28 receives the processor and the wrapper on both
                    // paths, so the -1 failure and a real service answer share one handler.
                    DispatchingCallback callback = new DispatchingCallback(processor, w19, (byte) 28);
                    task.addOnCompleteListener(callback);
                }
                return Unit.INSTANCE;
            default:
                CoroutineSingletons suspended18 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultChecks.throwOnFailure(obj);
                Utils utils4 = Utils.INSTANCE;
                ActivityEventHandler w20 = (ActivityEventHandler) utils4.getWrapper();
                if (w20 != null) {
                    // Forwards the video end to the player held by the wrapper's state machine.
                    // The cast assumes that player is a VideoEndCallback.
                    PlayerStateMachine sm = w20.playerHolder;
                    VideoEndCallback videoCallback = (VideoEndCallback) sm.player;
                    videoCallback.onVideoEnd();
                } else {
                    NsdkBridge bridge = NsdkBridge.logger;
                    // Without a wrapper no player is notified and only the event is logged.
                    bridge.log("nsdk.utils.onVideoEnd");
                }
                return Unit.INSTANCE;
        }
    }

    /**
     * Writes a fixed debug log line and then starts the activity. A null intent is ignored after
     * the log, so nothing starts and no exception is thrown.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }
}
