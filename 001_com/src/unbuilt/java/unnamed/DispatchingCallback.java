/*
 * Bundles two captured objects and a kind byte into one object that serves as a callback for many
 * unrelated interfaces. Each interface method casts first and second to the types that callback
 * needs. It then either forwards them to a static helper or does the work inline, such as loading
 * events from SQLite, relaunching the app or reporting build details. Methods that serve several
 * behaviours switch on kind. The creator must pair kind and the object types with the interface
 * that will be called, because every cast is unchecked and a mismatch throws ClassCastException.
 */
package unnamed;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.media3.common.FlagSet;
import androidx.media3.common.Format;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Consumer;

import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.applovin.mediation.adapters.MolocoMediationAdapter;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector$TrackInfo$Factory;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.firebase.FirebaseCommonRegistrar;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public final class DispatchingCallback implements ActionCallback, ListenerSet.Event, androidx.media3.common.util.ListenerSet.IterationFinishedEvent, ListenerSet.IterationFinishedEvent, androidx.media3.common.util.ListenerSet.Event, Observer, EventHandler, DefaultTrackSelector$TrackInfo$Factory, OnCompleteListener, Consumer, MolocoBidTokenListener, ResultHandler, Continuation, Subscriber, Supplier, Tag {
    // Selects which callback behaviour this instance carries.
    public final byte kind;
    /**
     * Captured arguments whose types depend on kind and on the interface method invoked; the
     * String constructor stores its string here.
     */
    public final Object first;
    public final Object second;

    /**
     * Forwards the same frame to first and then to second, so an exception from the first handler
     * stops the second from running.
     */
    @Override
    public final void dispatchToBoth(EventFrame eventFrame) {
        ResultHandler resultHandler = (ResultHandler) this.first;
        ResultHandler resultHandler2 = (ResultHandler) this.second;
        resultHandler.dispatchToBoth(eventFrame);
        resultHandler2.dispatchToBoth(eventFrame);
    }

    /**
     * Iteration-finished callback for the exoplayer2 listener set: hands the collector, player,
     * listener and accumulated flags to a single static helper.
     */
    @Override
    public final void invoke(Object obj, com.google.android.exoplayer2.util.FlagSet flagSet) {
        DefaultAnalyticsCollector analyticsCollector = (DefaultAnalyticsCollector) this.first;
        Player player = (Player) this.second;
        DefaultAnalyticsCollector.W(analyticsCollector, player, (AnalyticsListener) obj, flagSet);
    }

    /**
     * Routes one listener notification. first is the event time, second is the payload and obj is
     * the listener; kind picks the helper. Any kind not listed, not just the video-size one, falls
     * to the default branch.
     */
    @Override
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 1:
                DefaultAnalyticsCollector.z((AnalyticsListener.EventTime) this.first, (AudioAttributes) this.second, (AnalyticsListener) obj);
                return;
            case 3:
                DefaultAnalyticsCollector.Z((AnalyticsListener.EventTime) this.first, (PlaybackParameters) this.second, (AnalyticsListener) obj);
                return;
            case 5:
                DefaultAnalyticsCollector.c0((AnalyticsListener.EventTime) this.first, (CueGroup) this.second, (AnalyticsListener) obj);
                return;
            case 6:
                DefaultAnalyticsCollector.D((AnalyticsListener.EventTime) this.first, (Player.Commands) this.second, (AnalyticsListener) obj);
                return;
            case 7:
                DefaultAnalyticsCollector.n((AnalyticsListener.EventTime) this.first, (TrackSelectionParameters) this.second, (AnalyticsListener) obj);
                return;
            case 8:
                DefaultAnalyticsCollector.g0((AnalyticsListener.EventTime) this.first, (List) this.second, (AnalyticsListener) obj);
                return;
            case 9:
                DefaultAnalyticsCollector.T((AnalyticsListener.EventTime) this.first, (Tracks) this.second, (AnalyticsListener) obj);
                return;
            case 10: {
                PlaybackEventTime eventTime = (PlaybackEventTime) this.first;
                DispatchState dispatchState = (DispatchState) this.second;
                Sink sink = (Sink) obj;
                // Without a period id no session can be resolved, so the event is dropped and no
                // pending format changes.
                TrackSpec periodId = eventTime.periodId;
                if (periodId != null) {
                    // Pairs the required format with the session id of the event's period;
                    // checkNotNull throws if the state carries no format.
                    TaggedValue pendingFormat = new TaggedValue((Format) Assertions.checkNotNull(dispatchState.format), sink.sessionTracker.getSessionId(eventTime.timeline, Assertions.checkNotNull(periodId)), (byte) 15);
                    // Track types 0 and 2 both fill the video slot, 1 fills audio and 3 fills
                    // text; any other type is ignored. For example, trackType 1 replaces
                    // pendingAudioFormat.
                    switch (dispatchState.trackType) {
                        case 0:
                        case 2:
                            sink.pendingVideoFormat = pendingFormat;
                            break;
                        case 1:
                            sink.pendingAudioFormat = pendingFormat;
                            break;
                        case 3:
                            sink.pendingTextFormat = pendingFormat;
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case 11:
                DefaultAnalyticsCollector.F((AnalyticsListener.EventTime) this.first, (DeviceInfo) this.second, (AnalyticsListener) obj);
                return;
            case 12:
                DefaultAnalyticsCollector.X((AnalyticsListener.EventTime) this.first, (Metadata) this.second, (AnalyticsListener) obj);
                return;
            default:
                DefaultAnalyticsCollector.M((AnalyticsListener.EventTime) this.first, (VideoSize) this.second, (AnalyticsListener) obj);
                return;
        }
    }

    /**
     * Media3 consumer that calls onEvent with the payload's window index and period id plus the
     * captured dispatch state.
     */
    @Override
    public final void accept(Object obj) {
        EventPayload eventPayload = (EventPayload) this.first;
        DispatchState dispatchState = (DispatchState) this.second;
        ((EventListener) obj).onEvent(eventPayload.windowIndex, (TrackSpec) eventPayload.periodId, dispatchState);
    }

    /**
     * Loads up to maxEvents events for the query's own source, then fills the remaining budget
     * from every other EventSource in enum order. It then attaches each event's metadata rows to
     * its data and returns the same list with those entries replaced.
     */
    @Override
    public final Object apply(Object obj) {
        EventStore eventStore = (EventStore) this.first;
        EventQuery eventQuery = (EventQuery) this.second;
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
        QueryLimit queryLimit = eventStore.limits;
        ArrayList e = eventStore.loadEvents(sQLiteDatabase, eventQuery, queryLimit.maxEvents);
        EventSource[] values = EventSource.values();
        int length = values.length;
        for (int i2 = 0; i2 < length; i2++) {
            EventSource other = values[i2];
            if (other != eventQuery.source) {
                // The budget shrinks as events accumulate. With maxEvents 100 and 70 primary
                // events, the next source is asked for at most 30; if it returns 30, the loop
                // stops before any further source.
                int size = queryLimit.maxEvents - e.size();
                if (size <= 0) {
                    break;
                }
                e.addAll(eventStore.loadEvents(sQLiteDatabase, eventQuery.withSource(other), size));
            }
        }
        HashMap hashMap = new HashMap();
        StringBuilder sb = new StringBuilder();
        sb.append("event_id IN (");
        // Builds the id filter. For ids 4, 7 and 9 the clause reads event_id IN (4,7,9).
        for (int i3 = 0; i3 < e.size(); i3++) {
            sb.append(((EventRecord) e.get(i3)).id);
            if (i3 < e.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        Cursor query = sQLiteDatabase.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
        try {
            // Groups name/value rows into one set per event id; the cursor is closed in the
            // finally block even if reading fails.
            while (query.moveToNext()) {
                long eventId = query.getLong(0);
                Set set = (Set) hashMap.get(eventId);
                if (set == null) {
                    set = new HashSet();
                    hashMap.put(eventId, set);
                }
                set.add(new StringPair(query.getString(1), query.getString(2)));
            }
        } finally {
            query.close();
        }
        // Events with no metadata rows stay as loaded; the others are replaced in place with a
        // rebuilt record that keeps the id and query.
        ListIterator listIterator = e.listIterator();
        while (listIterator.hasNext()) {
            EventRecord eventRecord = (EventRecord) listIterator.next();
            long j = eventRecord.id;
            if (!hashMap.containsKey(j)) {
                continue;
            }
            OtConsentStore builder = eventRecord.data.toBuilder();
            for (StringPair stringPair : (Set<StringPair>) hashMap.get(j)) {
                builder.put(stringPair.first, stringPair.second);
            }
            listIterator.set(new EventRecord(j, eventRecord.query, builder.build()));
        }
        return e;
    }

    /**
     * Delivers the notification first, then relaunches the app's launch intent unless the holder
     * is finishing, and finally exits the process. Exceptions from the relaunch are swallowed so
     * the exit still runs.
     */
    @Override
    public final void restartAndExit(Notification2 notification2) {
        CallbackDispatcher callbackDispatcher = (CallbackDispatcher) this.first;
        ActivityHolder2 activityHolder2 = (ActivityHolder2) this.second;
        callbackDispatcher.invoke(notification2);
        Activity activity = activityHolder2.activity;
        if (!activityHolder2.finishing) {
            try {
                Intent launchIntentForPackage = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                if (launchIntentForPackage != null) {
                    launchIntentForPackage.addFlags(268468224);
                    startActivityLogged(activity, launchIntentForPackage);
                }
            } catch (Exception unused) {
            }
        }
        try {
            System.exit(0);
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        } catch (Exception unused2) {
        }
    }

    /**
     * Kind 16 passes the parameters from first and the int array from second. Other kinds come
     * from the String constructor, so the string is in first and the parameters are in second.
     */
    @Override
    public final List create(int i, TrackGroup trackGroup, int[] iArr) {
        switch (this.kind) {
            case 16:
                return DefaultTrackSelector.b((DefaultTrackSelector.Parameters) this.first, (int[]) this.second, i, trackGroup, iArr);
            default:
                return DefaultTrackSelector.e((DefaultTrackSelector.Parameters) this.second, (String) this.first, i, trackGroup, iArr);
        }
    }

    /**
     * Ends the animator at once instead of leaving it running, and logs the cancel only when
     * verbose FragmentManager logging is enabled.
     */
    @Override
    public final void onCancel() {
        Animator animator = (Animator) this.first;
        androidx.fragment.app.z operation = (androidx.fragment.app.z) this.second;
        animator.end();
        if (FragmentManager.isLoggingEnabled(2)) {
            StringBuilder sb = new StringBuilder("Animator from operation ");
            sb.append(operation);
            sb.append(" has been canceled.");
            Log.v("FragmentManager", sb.toString());
        }
    }

    /**
     * Passes the adapter, the collection listener, the token and the error type to one static
     * helper.
     */
    @Override
    public final void onBidTokenResult(String str, MolocoAdError.ErrorType errorType) {
        MolocoMediationAdapter.h((MolocoMediationAdapter) this.first, (MaxSignalCollectionListener) this.second, str, errorType);
    }

    /**
     * Always returns exactly one extractor, and the uri and headers are not consulted. It wraps
     * the factory's own parser when that factory supports the format, and otherwise uses a
     * DefaultExtractor for the format.
     */
    @Override
    public final Extractor2[] createExtractors(Uri uri, Map map) {
        ExtractorFactory extractorFactory = (ExtractorFactory) this.first;
        Format format = (Format) this.second;
        return new Extractor2[]{extractorFactory.parserFactory.supportsFormat(format) ? new WrappedExtractor(extractorFactory.parserFactory.create(format)) : new DefaultExtractor(format)};
    }

    /**
     * Kind 26 deletes stored events by id. Other kinds log each map entry's count as dropped under
     * its key with reason INVALID_PAYLOD, widening the Integer count to long.
     */
    @Override
    public final Object execute() {
        UploadJob uploadJob = (UploadJob) this.first;
        switch (this.kind) {
            case 26: {
                Iterable iterable = (Iterable) this.second;
                EventStore eventStore = (EventStore) uploadJob.eventStore;
                // An empty id collection skips the delete, so no statement is compiled with an
                // empty id list.
                if (iterable.iterator().hasNext()) {
                    String statement = "DELETE FROM events WHERE _id in ".concat(EventStore.toIdList(iterable));
                    eventStore.getDatabase().compileStatement(statement).execute();
                }
                return null;
            }
            default:
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.second).entrySet()) {
                    EventStore metricsStore = (EventStore) uploadJob.metricsStore;
                    long count = ((Integer) entry.getValue()).intValue();
                    String key = (String) entry.getKey();
                    metricsStore.recordDropped(count, DropReason.INVALID_PAYLOD, key);
                }
                return null;
        }
    }

    /**
     * Kind 18 ignores the task and forwards the captured intent. Kind 19 finishes sign-in or
     * starts the sign-in screen. The default branch acts only on a successful task.
     */
    @Override
    public final void onComplete(Task task) {
        switch (this.kind) {
            case 18:
                ((ResultSink) this.first).onResult((Intent) this.second);
                return;
            case 19: {
                ActivityHost host = (AccountSignIn) this.first;
                GoogleSignInClient googleSignInClient = (GoogleSignInClient) this.second;
                // A successful silent sign-in hands the account on; a failure launches the
                // client's interactive sign-in intent for a result with request code 14578.
                if (task.isSuccessful()) {
                    AccountSignIn.onSignedIn((GoogleSignInAccount) task.getResult());
                    return;
                } else {
                    startActivityForResultLogged(host.activity, googleSignInClient.getSignInIntent(), 14578);
                    return;
                }
            }
            default: {
                PlayerHolder playerHolder = (PlayerHolder) this.first;
                ActivityHost host = (ActivityEventHandler) this.second;
                if (task.isSuccessful()) {
                    Activity activity = host.activity;
                    TaskResult result = (TaskResult) task.getResult();
                    // A completed result needs no confirmation. Otherwise the confirmation intent,
                    // the current system UI visibility and a receiver bound to the holder's
                    // handler go to the dialog wrapper activity.
                    if (((ResultStatus) result).completed) {
                        Tasks.forResult(null);
                        return;
                    }
                    Intent intent2 = new Intent(activity, (Class<?>) PlayCoreDialogWrapperActivity.class);
                    intent2.putExtra("confirmation_intent", ((ResultStatus) result).confirmationIntent);
                    intent2.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                    TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
                    intent2.putExtra("result_receiver", new DialogResultReceiver((Handler) playerHolder.handler, taskCompletionSource));
                    startActivityLogged(activity, intent2);
                    taskCompletionSource.getTask();
                    return;
                }
                return;
            }
        }
    }

    /**
     * Media3 variant: wraps the iteration flags together with the stored event times so that the
     * sink's onEvents receives both alongside the player.
     */
    @Override
    public final void invoke(Object obj, FlagSet flagSet) {
        PlayerState playerState = (PlayerState) this.first;
        androidx.media3.common.Player player = (androidx.media3.common.Player) this.second;
        Sink sink = (Sink) obj;
        ShortcutHelper shortcutHelper = new ShortcutHelper(flagSet, playerState.eventTimes);
        sink.onEvents(player, shortcutHelper);
    }

    /**
     * Kind 0 runs the captured factory inside a trace section named by first, and the section is
     * ended even if the factory throws. Other kinds return a VersionEntry named by first, whose
     * value depends on the captured checks' kind and stays empty when unavailable.
     */
    @Override
    public final Object evaluate(ComponentRegistry componentRegistry) {
        String str = (String) this.first;
        switch (this.kind) {
            case 0: {
                ComponentSetup componentSetup = (ComponentSetup) this.second;
                try {
                    Trace.beginSection(str);
                    return componentSetup.factory.evaluate(componentRegistry);
                } finally {
                    Trace.endSection();
                }
            }
            default:
                ArgumentChecks argumentChecks = (ArgumentChecks) this.second;
                Context context = (Context) componentRegistry.getComponent(Context.class);
                byte b = argumentChecks.kind;
                String str3 = "";
                // Case 21 gives targetSdkVersion and case 22 gives minSdkVersion, but only on API
                // 24 and later. Case 23 gives a form-factor tag, and any other kind gives the
                // converted installer package name. The default label's position does not change
                // which case matches.
                switch (b) {
                    case 21:
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            str3 = String.valueOf(applicationInfo.targetSdkVersion);
                        }
                        break;
                    case 22:
                        ApplicationInfo applicationInfo2 = context.getApplicationInfo();
                        if (applicationInfo2 != null && Build.VERSION.SDK_INT >= 24) {
                            str3 = String.valueOf(applicationInfo2.minSdkVersion);
                        }
                        break;
                    default:
                        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            str3 = FirebaseCommonRegistrar.a(installerPackageName);
                        }
                        break;
                    case 23:
                        // Features are tested in order, so a device reporting both television and
                        // watch yields "tv". The embedded check runs only on API 26 and later.
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            str3 = "tv";
                            break;
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            str3 = "watch";
                            break;
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            str3 = "auto";
                            break;
                        } else if (Build.VERSION.SDK_INT >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            str3 = "embedded";
                            break;
                        }
                        break;
                }
                VersionEntry versionEntry = new VersionEntry(str, str3);
                return versionEntry;
        }
    }

    /**
     * Removes the entry keyed by first while holding the helper's lock, then returns the incoming
     * task unchanged so the chain carries its result on.
     */
    @Override
    public final Object then(Task task) {
        ShortcutHelper shortcutHelper = (ShortcutHelper) this.second;
        String str = (String) this.first;
        synchronized (shortcutHelper) {
            ((MessageDataMap) shortcutHelper.entries).remove(str);
        }
        return task;
    }

    /**
     * Argument order is swapped on purpose: the string lands in first and the object in second,
     * which the non-16 branch of create relies on.
     */
    public DispatchingCallback(Object obj, String str, byte b) {
        this.kind = b;
        this.second = obj;
        this.first = str;
    }

    public DispatchingCallback(Object obj, Object obj2, byte b) {
        this.kind = b;
        this.first = obj;
        this.second = obj2;
    }

    // Logs the call and skips a null intent.
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    // Logs the call and skips a null intent.
    public static void startActivityForResultLogged(Activity activity, Intent intent, int i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, i);
    }
}
