/*
 * Runs one of four small suspend bodies chosen by the variant byte, all using the same subject and
 * body strings. Function2.invoke builds a fresh copy through create, which keeps the variant, and
 * then runs invokeSuspend with Unit, so each call works on a new instance. Variant 0 returns an
 * exception carrying a one-frame stack trace, and variant 1 looks up a logger wrapper. Variant 2
 * opens a text share chooser from the activity held by a helper, and any other value walks a
 * collection held elsewhere. No body suspends; each one returns or throws directly.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.norsalix.green.generalcocossdk.jsb.nativecall.Logger;
import com.norsalix.green.generalcocossdk.jsb.nativecall.Utils;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ShareTextCoroutine extends ContinuationImpl implements Function2 {
    /**
     * Selects the body that invokeSuspend runs; every value above 2 takes the default case.
     */
    public final byte variant;
    /**
     * Used as the exception message and file name in variant 0, and as the first half of the
     * shared text and the chooser title in variant 2.
     */
    public final String subject;
    /**
     * Used as the stack frame's class name in variant 0 and as the second half of the shared text
     * in variant 2.
     */
    public final String body;

    public ShareTextCoroutine(String subject, String body, Continuation2 continuation2, byte variant) {
        super(2, continuation2);
        this.variant = variant;
        this.subject = subject;
        this.body = body;
    }

    @Override
    public final Continuation2 create(Object obj, Continuation2 continuation2) {
        // Each branch rebuilds with the same variant, so create only swaps in the new
        // continuation; a variant of 5 becomes 3, which still takes the default path.
        switch (variant) {
            case 0:
                return new ShareTextCoroutine(subject, body, continuation2, (byte) 0);
            case 1:
                return new ShareTextCoroutine(subject, body, continuation2, (byte) 1);
            case 2:
                return new ShareTextCoroutine(subject, body, continuation2, (byte) 2);
            default:
                return new ShareTextCoroutine(subject, body, continuation2, (byte) 3);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope argument is only cast, not stored; the work runs on the fresh copy returned by
        // create.
        return ((ShareTextCoroutine) create((CoroutineScope2) obj, (Continuation2) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        byte b = this.variant;
        Unit unit = null;
        switch (b) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the resumed value is a failure result, before any work is done;
                // every case begins this way.
                ResultKt.throwOnFailure(obj);
                StackedException stackedException = new StackedException(subject, (byte) 4);
                stackedException.setStackTrace(new StackTraceElement[]{
                        new StackTraceElement(body, "", subject, 0)
                });
                return stackedException;

            case 1:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                if ((LoggerWrapper) Logger.INSTANCE.getWrapper() != null) {
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;

            case 2:
                CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                Utils utils = Utils.INSTANCE;
                ActivityHelper activityHelper = (ShareActivityHelper) utils.getWrapper();
                // Without a helper nothing is shared, and Unit is still returned.
                if (activityHelper != null) {
                    Context context = activityHelper.activity;

                    Intent intent = new Intent().setAction("android.intent.action.SEND");
                    // The calling package goes under both extra keys, so a receiver reading either
                    // key finds it.
                    intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                    intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
                    intent.addFlags(524288);

                    Context context2 = context;
                    Activity activity = null;

                    // unwrap the context until an Activity is found
                    for (Context base = context2; base instanceof ContextWrapper; base = ((ContextWrapper) base).getBaseContext()) {
                        if (base instanceof Activity) {
                            activity = (Activity) base;
                            break;
                        }
                    }

                    // Stays null when the wrapper chain ends before reaching an Activity, for
                    // example with an application context; the calling-activity extras are then
                    // left out.
                    if (activity != null) {
                        ComponentName componentName = activity.getComponentName();
                        intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName);
                        intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName);
                    }

                    intent.setType("text/plain");
                    // Joins the two strings with one space, so subject "Hi" and body "there" give
                    // "Hi there".
                    intent.putExtra("android.intent.extra.TEXT", (CharSequence) (subject + ' ' + body));

                    // These steps leave the intent carrying text only: the stream extra and clip
                    // data are removed and the lowest flag bit is cleared.
                    intent.setAction("android.intent.action.SEND");
                    intent.removeExtra("android.intent.extra.STREAM");
                    intent.setClipData(null);
                    intent.setFlags(intent.getFlags() & ~1);
                    Intent chooser = Intent.createChooser(intent, subject);
                    ShareTextCoroutine.startActivityChecked(context, chooser);
                }
                return Unit.INSTANCE;

            default:
                CoroutineSingletons coroutineSingletons4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                Iterator it = com.moloco.sdk.acm.services.b.b.iterator();
                if (!it.hasNext()) {
                    unit = Unit.INSTANCE;
                } else {
                    Object next = it.next();
                    if (next == null) {
                        ApiSource apiSource = com.moloco.sdk.acm.services.b.a;
                        com.moloco.sdk.acm.services.b.f(subject);
                        throw null;
                    }
                    ExtractorFactoryAdapter.throwClassCast();
                }
                return unit;
        }
    }

    /**
     * Logs a fixed marker first, then starts the activity; a null intent is ignored after the log
     * call.
     */
    public static void startActivityChecked(Context context, Intent intent) {
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
