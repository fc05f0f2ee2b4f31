/*
 * Persists scheduled notifications as one JSON array string under scheduled_notifications in the
 * private notifications_storage preferences. saveScheduled and removeScheduled each load the whole
 * list, edit it as an ArrayList, encode it with the shared json format and write it back with
 * apply; loadScheduled decodes it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ScheduledNotificationStore {
    public static final ConfiguredJsonFormat json = JobBase.createFormat(new FormatConfigurer((byte) 3));

    public static void saveScheduled(Context context, ScheduledNotification notification) {
        SharedPreferences prefs = context.getSharedPreferences("notifications_storage", 0);
        ArrayList list = CollectionsKt.R(loadScheduled(context));
        // Replace any entry with the same id.
        ListOps.removeWhere(list, new SharedLambda(notification, (byte) 17));
        // The new entry is appended after the removal, so a replaced entry moves to the end of the
        // list.
        list.add(notification);
        JsonFormat format = json;
        String encoded = format.encodeToString(new ListCodec(ScheduledNotification.Companion.serializer(), (byte) 0), list);
        // apply writes to disk asynchronously, but later reads from the same SharedPreferences
        // already see the new value.
        prefs.edit().putString("scheduled_notifications", encoded).apply();
    }

    public static void removeScheduled(int notificationId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("notifications_storage", 0);
        ArrayList list = CollectionsKt.R(loadScheduled(context));
        ListOps.removeWhere(list, new IdPredicate(notificationId));
        JsonFormat format = json;
        String encoded = format.encodeToString(new ListCodec(ScheduledNotification.Companion.serializer(), (byte) 0), list);
        prefs.edit().putString("scheduled_notifications", encoded).apply();
    }

    public static List loadScheduled(Context context) {
        String jsonString = context.getSharedPreferences("notifications_storage", 0)
                .getString("scheduled_notifications", null);
        // Missing data and any decode failure both give an empty list, so unreadable stored data
        // is dropped and overwritten by the next save.
        if (jsonString == null) {
            return EmptyListObject.INSTANCE;
        }
        try {
            JsonFormat format = json;
            return (List) format.decodeFromString(jsonString, new ListCodec(ScheduledNotification.Companion.serializer(), (byte) 0));
        } catch (Exception e) {
            return EmptyListObject.INSTANCE;
        }
    }
}
