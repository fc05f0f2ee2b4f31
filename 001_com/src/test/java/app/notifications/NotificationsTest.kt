/*
 * Robolectric tests that drive the Notifications bridge calls and check what lands in the shadowed
 * AlarmManager, the shadowed NotificationManager, the scheduler's stored entries and the scripts
 * the Host sends back. Each test launches a Host first. The test keeps that Host in a shared field
 * so the @After step can finish it. After every bridge call the test calls host.settle() before
 * asserting. Scheduling and posting only take effect once POST_NOTIFICATIONS is granted. An
 * alarm's request code, the stored identifier and the posted notification id are the same number,
 * so the helpers can match them against each other.
 */
package app.notifications

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.norsalix.green.generalcocossdk.jsb.nativecall.Notifications
import com.norsalix.green.generalcocossdk.notifications.FirebaseMessagingReceiver
import com.norsalix.green.generalcocossdk.notifications.NotificationPublisher
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import puzzle.merge.hotel.empire.AppActivity
import puzzle.merge.hotel.empire.R
import stubs.Host

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /**
     * The custom getters run again on every read, so each access fetches the current application
     * and its service shadows instead of caching them.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Set by launch so stop() can finish the activity; a test that finishes the Host itself resets
     * this to null so it is not finished twice.
     */
    private var host: Host? = null

    private fun launch(intent: Intent? = null) = Host().launch(intent).also { host = it }

    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /**
     * Identifiers of the scheduler's stored entries, sorted so the comparisons do not depend on
     * storage order.
     */
    private fun stored() = NotificationScheduler.getScheduled(app).map { it.identifier }.sorted()

    /**
     * Maps each pending alarm to its PendingIntent request code, which the scheduler sets to the
     * notification identifier.
     */
    private fun alarmIds() = alarms.scheduledAlarms.map { shadowOf(it.operation).requestCode }.sorted()

    /**
     * The tests rely on scripts() returning only what was sent since its previous call, so a bare
     * host.scripts() clears earlier output.
     */
    private fun Host.notificationScripts() = scripts().filter { it.startsWith("nsdk.notifications.") }

    /** Ending the activity at once stops its watchdog thread and uploaders before the next test. */
    @After
    fun stop() {
        host?.finish()
    }

    @Test
    fun scheduleSetsOneAlarmPerItemAtItsTimeAndStoresIt() {
        val host = launch()
        // API 33+: without POST_NOTIFICATIONS nothing is scheduled
        Notifications.scheduleLocalNotifications(TWO)
        host.settle()
        assertEquals(0, alarms.scheduledAlarms.size)

        grant()
        // Input that is not JSON is dropped even with the permission granted.
        Notifications.scheduleLocalNotifications("not json")
        host.settle()
        assertEquals(0, alarms.scheduledAlarms.size)

        // The scheduler takes the current time itself. Bracketing the call pins the trigger: for
        // id 7 with timeLeft 60000 it must fall between before+60000 and after+60000.
        val before = System.currentTimeMillis()
        Notifications.scheduleLocalNotifications(TWO)
        host.settle()
        val after = System.currentTimeMillis()
        assertEquals(listOf(7, 8), alarmIds())
        val byId = alarms.scheduledAlarms.associateBy { shadowOf(it.operation).requestCode }
        val store = NotificationScheduler.getScheduled(app).associateBy { it.identifier }
        for ((id, timeLeft) in listOf(7 to 60_000L, 8 to 3_600_000L)) {
            val alarm = byId.getValue(id)
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
            assertTrue(alarm.triggerAtTime in before + timeLeft..after + timeLeft)
            // The stored endTimestamp is the absolute trigger time, which the boot test later
            // expects to be reused unchanged.
            assertEquals(alarm.triggerAtTime, store.getValue(id).endTimestamp)
            // The PendingIntent's saved intent carries the extras that NotificationPublisher reads
            // when the alarm fires.
            val extras = shadowOf(alarm.operation).savedIntent
            assertEquals(NotificationPublisher::class.java.name, extras.component?.className)
            assertEquals("default_channel", extras.getStringExtra("channel_id"))
            assertEquals("ic_notification", extras.getStringExtra("small_icon_name"))
            assertEquals(R.drawable.ic_notification_large, extras.getIntExtra("large_icon_id", 0))
        }
        assertEquals("Energy full", store.getValue(7).title)
        // Both sides go through JSONObject.toString so formatting differences cannot fail the
        // comparison.
        assertEquals(JSONObject("{\"reward\":5}").toString(), store.getValue(7).userInfo.toString())
    }

    @Test
    fun unscheduleCancelsTheAlarmAndTheStoredEntry() {
        grant()
        val host = launch()
        Notifications.scheduleLocalNotifications(TWO)
        host.settle()
        // An unterminated array fails to parse and cancels nothing.
        Notifications.unscheduleLocalNotifications("[8")
        host.settle()
        assertEquals(listOf(7, 8), alarmIds())

        Notifications.unscheduleLocalNotifications("[8]")
        host.settle()
        assertEquals(listOf(7), alarmIds())
        assertEquals(listOf(7), stored())
    }

    @Test
    fun firedAlarmPostsTheNotificationAndAMissingIconPostsNothing() {
        grant()
        val host = launch()
        Notifications.scheduleLocalNotifications(TWO)
        host.settle()
        // Firing the alarm delivers its broadcast to NotificationPublisher, which posts under the
        // identifier.
        alarms.fireAlarm(alarms.scheduledAlarms.first { shadowOf(it.operation).requestCode == 7 })
        host.settle()

        val n = posted.getNotification(7)
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("default_channel", n.channelId)
        assertEquals(R.drawable.ic_notification, n.smallIcon.resId)
        assertNotNull(n.getLargeIcon())
        // The tap intent opens AppActivity with userInfo as the notification_data string, the
        // value getStartNotification later hands out.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(AppActivity::class.java.name, tap.component?.className)
        assertEquals(JSONObject("{\"reward\":5}").toString(), tap.getStringExtra("notification_data"))
        // Posting removes the fired entry from the store, leaving only 8.
        assertEquals(listOf(8), stored())

        // an icon name with no drawable behind it: nothing posted, the entry stays stored
        val alarm8 = shadowOf(alarms.scheduledAlarms.single().operation).savedIntent
        // A copy of alarm 8's intent keeps its component, so it still reaches the publisher; only
        // the icon name is overridden.
        app.sendBroadcast(Intent(alarm8).putExtra("small_icon_name", "no_such_icon"))
        host.settle()
        assertNull(posted.getNotification(8))
        assertEquals(listOf(8), stored())
    }

    @Test
    fun startNotificationIsHandedOutOnceAndATapWhileRunningIsSent() {
        val start = Intent(app, AppActivity::class.java).putExtra("notification_data", "{\"reward\":5}")
        val host = launch(start)
        // A second call returns null, so the launch data is handed out once.
        assertEquals("{\"reward\":5}", Notifications.getStartNotification())
        assertNull(Notifications.getStartNotification())

        host.scripts()
        // A notification tap while the activity runs is sent straight to script, with the data
        // quoted as a JS string literal.
        host.newIntent(JSONObject().put("notification_data", "{\"reward\":6}"))
        assertEquals(listOf("nsdk.notifications.onNotificationClicked(\"{\\\"reward\\\":6}\")"), host.notificationScripts())
        // An intent without notification_data sends nothing.
        host.newIntent(JSONObject().put("other", "x"))
        assertEquals(emptyList<String>(), host.notificationScripts())
    }

    @Test
    fun enabledStateIsSentAndPermissionIsAskedOnlyWhileNotGranted() {
        val host = launch()
        host.scripts()
        Notifications.areNotificationsEnabled()
        host.settle()
        // The second query sees the shadow's disabled state, giving the false result.
        posted.setNotificationsEnabled(false)
        Notifications.areNotificationsEnabled()
        host.settle()
        assertEquals(
            listOf("nsdk.notifications.areNotificationsEnabledResult(true)", "nsdk.notifications.areNotificationsEnabledResult(false)"),
            host.notificationScripts()
        )

        Notifications.requestNotificationPermission()
        host.settle()
        val request = shadowOf(host.activity).lastRequestedPermission
        // The test expects request code 1001.
        assertEquals(1001, request.requestCode)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())

        grant()
        Notifications.requestNotificationPermission()
        host.settle()
        // Once granted, no new request is made, so the last recorded request is the same object.
        assertSame(request, shadowOf(host.activity).lastRequestedPermission)
    }

    @Test
    fun pushTokenFailureIsSentAndAMessagePostsANotification() {
        val host = launch()
        host.scripts()
        Notifications.registerForPushNotifications()
        // Token registration finishes off the main thread. await polls until a script arrives, and
        // in this environment the attempt fails with an IOException.
        val sent = host.await { host.notificationScripts().ifEmpty { null } }.orEmpty()
        assertEquals(1, sent.size)
        assertTrue(sent[0], sent[0].startsWith("nsdk.notifications.didFailRegisterPushNotifications(\"java.io.IOException"))

        val service = Robolectric.buildService(FirebaseMessagingReceiver::class.java).create().get()
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("metadata", "{\"request_id\":\"r1\"}")
            .addData("text", "{\"title\":\"Gift\",\"message\":\"Open it\"}")
            .addData("settings", "{\"accent_color\":\"FF0000\"}")
            .build()
        // API 33+: without POST_NOTIFICATIONS nothing is posted
        service.onMessageReceived(message)
        assertEquals(0, posted.size())

        grant()
        service.onMessageReceived(message)
        // The notification id is the hash code of metadata.request_id.
        val n = posted.getNotification("r1".hashCode())
        assertEquals("Gift", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Open it", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("default_channel", n.channelId)
        assertEquals(R.drawable.ic_notification, n.smallIcon.resId)
        // The six-digit accent_color is read as RGB with full alpha: FF0000 becomes 0xFFFF0000.
        assertEquals(0xFFFF0000.toInt(), n.color)
        // notification_data carries the whole data map, with its JSON string values parsed into
        // nested objects.
        val data = JSONObject(shadowOf(n.contentIntent).savedIntent.getStringExtra("notification_data")!!)
        assertEquals("r1", data.getJSONObject("metadata").getString("request_id"))
        assertEquals("Gift", data.getJSONObject("text").getString("title"))

        // "text" that is not JSON: still posted, without title and body
        service.onMessageReceived(
            RemoteMessage.Builder("sender@fcm.googleapis.com").addData("metadata", "{\"request_id\":\"r2\"}").addData("text", "{oops").build()
        )
        assertNull(posted.getNotification("r2".hashCode()).extras.getCharSequence(Notification.EXTRA_TITLE))
    }

    @Test
    fun bootReArmsStoredNotificationsStillDueAndDropsPastDueOnes() {
        grant()
        val host = launch()
        // Id 9 has a negative timeLeft, so it is already past due when stored.
        Notifications.scheduleLocalNotifications(
            "[{\"identifier\":7,\"title\":\"Energy full\",\"body\":\"Come back\",\"timeLeft\":60000}," +
                "{\"identifier\":9,\"title\":\"Old\",\"body\":\"Gone\",\"timeLeft\":-1000}]"
        )
        host.settle()
        // The store keeps entries whether or not they are already past due.
        assertEquals(listOf(7, 9), stored())
        val due = NotificationScheduler.getScheduled(app).single { it.identifier == 7 }.endTimestamp
        host.finish()
        // Cleared so the @After step does not finish the Host a second time.
        this.host = null

        // a reboot drops every alarm
        val alarmManager = app.getSystemService(AlarmManager::class.java)!!
        // Cancelling every alarm stands in for a reboot wiping them.
        alarms.scheduledAlarms.forEach { alarmManager.cancel(it.operation!!) }
        assertEquals(0, alarms.scheduledAlarms.size)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // No Host remains to settle, so the main looper is idled to run the boot receiver.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(7), alarmIds())
        val alarm = alarms.scheduledAlarms.single()
        // The re-armed trigger is the stored endTimestamp, not a time recomputed from now.
        assertEquals(due, alarm.triggerAtTime)
        val extras = shadowOf(alarm.operation).savedIntent
        // On boot the alarm intent is rebuilt from the stored entry, with title and icon extras.
        assertEquals("Energy full", extras.getStringExtra("notification_title"))
        assertEquals("ic_notification", extras.getStringExtra("small_icon_name"))
        assertEquals(R.drawable.ic_notification_large, extras.getIntExtra("large_icon_id", 0))
        // The past-due entry 9 is dropped from the store rather than re-armed.
        assertEquals(listOf(7), stored())
    }

    companion object {
        /**
         * Fixture: id 7 due in one minute with userInfo, id 8 due in one hour without it.
         */
        const val TWO = "[{\"identifier\":7,\"title\":\"Energy full\",\"body\":\"Come back\",\"timeLeft\":60000,\"userInfo\":{\"reward\":5}}," +
            "{\"identifier\":8,\"title\":\"Daily gift\",\"body\":\"Open it\",\"timeLeft\":3600000}]"
    }
}
