/*
 * Shows local notifications on a delay and registers for push messages, reporting the outcome
 * through ReflectionWrapper. Scheduling sets an AlarmManager alarm whose broadcast carries a built
 * Notification to NotificationPublisher. The scheduled ids are also kept as a JSON array in the
 * default SharedPreferences so that deleteAllNotifications can cancel them later. init must run
 * first: it sets the activity, which every scheduling, cancelling and preference method uses, and
 * it recreates the notification channel.
 */
package org.cocos2dx.javascript.nativesdk.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.h;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.nativesdk.jsb.ReflectionWrapper;
import org.json.JSONArray;

import puzzle.merge.hotel.empire.R;

public class NotificationsWrapper {
    /**
     * Created by getInstance on its first call; the constructor is public, so a separately built
     * instance needs its own init call.
     */
    private static NotificationsWrapper instance;

    /**
     * Appended to the package name to form the preferences key, for example "<package>:alarms".
     */
    private final String sTagAlarms = ":alarms";

    private AppActivity activity;

    public static NotificationsWrapper getInstance() {
        if (instance == null)
            instance = new NotificationsWrapper();

        return instance;
    }

    public NotificationsWrapper() {

    }

    /**
     * The activity is stored before createNotificationChannel, because that method reads strings
     * and system services from it.
     */
    public void init(AppActivity activity) {
        this.activity = activity;

        createNotificationChannel();
    }

    /**
     * time is a delay in milliseconds; the cast truncates it, so 1500.9 becomes 1500. The id is
     * removed first and saved again at the end, so each id appears once in the saved list.
     */
    public void scheduleLocalNotification(float time, String title, String body, int idNotify) {
        removeAlarmId(idNotify);

        Intent mainActivityIntent = new Intent(activity, AppActivity.class);
        PendingIntent activityPendingIntent;
        // idNotify is the request code, so each id gets its own PendingIntent; FLAG_CANCEL_CURRENT
        // drops an earlier one that has the same id.
        activityPendingIntent = PendingIntent.getActivity(activity, idNotify, mainActivityIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        String channelId = activity.getString(R.string.default_notification_channel_id);

        // Small icon, large icon, title, text, color, public visibility, content intent, auto-cancel
        Notification notification = new h.e_2(activity, channelId)
                .u(R.drawable.ic_icon)
                .o(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher))
                .k(title)
                .j(body)
                .l(Color.WHITE)
                .s(Notification.VISIBILITY_PUBLIC)
                .i(activityPendingIntent)
                .f(true)
                .b();

        // The id and the built Notification travel as extras to NotificationPublisher when the
        // alarm fires.
        Intent notificationPublisherIntent = new Intent(activity, NotificationPublisher.class);
        notificationPublisherIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, idNotify);
        notificationPublisherIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        // cancelAlarm rebuilds an intent with the same request code and component. Intent matching
        // ignores extras, so that intent refers to this alarm.
        PendingIntent broadcastPendingIntent = PendingIntent.getBroadcast(activity, idNotify,
                notificationPublisherIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // ELAPSED_REALTIME_WAKEUP counts time since boot, including deep sleep, so a time of 60000
        // fires about one minute from now even if the wall clock changes.
        long futureInMillis = SystemClock.elapsedRealtime() + (long) time;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, broadcastPendingIntent);

        saveAlarmId(idNotify);
    }

    public void deleteNotification(int idNotify) {
        cancelAlarm(idNotify);
    }

    /**
     * getAlarmIds returns a fresh list, so the preference rewrites that cancelAlarm does while the
     * loop runs do not change the list being iterated.
     */
    public void deleteAllNotifications() {
        for (int alarmId : getAlarmIds()) {
            cancelAlarm(alarmId);
        }
    }

    /**
     * Cancels alarms that match the rebuilt broadcast PendingIntent, cancels that PendingIntent,
     * and then drops the id from the saved list.
     */
    private void cancelAlarm(int id) {
        Intent notificationPublisherIntent = new Intent(this.activity, NotificationPublisher.class);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        PendingIntent broadcastPendingIntent = PendingIntent.getBroadcast(this.activity, id,
                notificationPublisherIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.cancel(broadcastPendingIntent);
        broadcastPendingIntent.cancel();

        removeAlarmId(id);
    }

    /**
     * An id that is already saved is left as it is, so the list holds no duplicates.
     */
    private void saveAlarmId(int id) {
        List<Integer> ids = getAlarmIds();

        if (ids.contains(id))
            return;

        ids.add(id);

        saveIdsInPreferences(ids);
    }

    /**
     * Removes every occurrence of the id. The list is written back even when nothing was removed.
     */
    private void removeAlarmId(int id) {
        List<Integer> ids = getAlarmIds();

        for (Iterator<Integer> iterator = ids.iterator(); iterator.hasNext(); ) {
            int value = iterator.next();
            if (value == id) iterator.remove();
        }

        saveIdsInPreferences(ids);
    }

    /**
     * A missing key falls back to "[]", which gives an empty list. On a parse error the exception
     * is logged and the ids read before the error are returned.
     */
    private List<Integer> getAlarmIds() {
        List<Integer> ids = new ArrayList<>();

        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
            JSONArray jsonArray = new JSONArray(preferences.getString(activity.getPackageName() + sTagAlarms, "[]"));

            for (int i = 0; i < jsonArray.length(); i++) {
                ids.add(jsonArray.getInt(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ids;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so the next
     * getAlarmIds call already sees the new list.
     */
    private void saveIdsInPreferences(List<Integer> ids) {
        JSONArray jsonArray = new JSONArray();

        for (Integer id : ids) {
            jsonArray.put(id);
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
        editor.putString(activity.getPackageName() + sTagAlarms, jsonArray.toString());
        editor.apply();
    }

    /**
     * Completes asynchronously. A successful task's string result goes to
     * didRegisterPushNotifications, and any failure goes to didFailRegisterPushNotifications. The
     * activity is not used here.
     */
    public void registerForPushNotifications() {
        FirebaseMessaging.f().i().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    // Get new FCM registration token
                    String token = task.getResult();

                    ReflectionWrapper.getInstance().didRegisterPushNotifications(token);

                } else {
                    ReflectionWrapper.getInstance().didFailRegisterPushNotifications();
                }
            }
        });

    }

    /**
     * Channels exist only on API 26 and above. Every existing channel is deleted first, so after
     * init the app has just the default channel.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = activity.getSystemService(NotificationManager.class);

            for (NotificationChannel channel : mNotificationManager.getNotificationChannels()) {
                mNotificationManager.deleteNotificationChannel(channel.getId());
            }

            // The id of the channel.
            String id = activity.getString(R.string.default_notification_channel_id);

            // The user-visible name of the channel.
            CharSequence name = activity.getString(R.string.app_name);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as
            // heads-up.
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            // The user-visible description of the channel.
            mChannel.setDescription("App notification channel.");

            //Configure the notification channel

            mChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});

            Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            mChannel.setSound(soundUri, audioAttributes);

            mNotificationManager.createNotificationChannel(mChannel);
        }
    }
}
