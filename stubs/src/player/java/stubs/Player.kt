/*
 * The player: starts AppActivity under Robolectric and plays a calls file, one script call a line
 * (`<class path> <method> <JNI signature> <JSON array of arguments>`), or a host line: @pause,
 * @resume, @back, @lowmemory, @restart, @intent <json extras>, @wait <ms>, @result <code> (the
 * screen the app last started returns that result code, no data, as when the user leaves it),
 * @open (the user sees the screen of the app's own that it started last; @pause and @resume act on
 * it, and when it finishes its result goes back to the activity),
 * and the device's: @shot <file.png>, @grant <permission>, @time <ms>, @link <uri>,
 * @push <json data>, @boot. Lines starting with # are comments. After each line it prints the
 * return value, the screen the app started, the alarms set, cancelled or fired, the notifications
 * posted, and every request the stand-in servers received; the engine stand-in prints each
 * evalString line as it comes. It runs in Robolectric's native graphics, so that @shot draws the
 * screen. Run it with the README's start command.
 */
package stubs

import android.app.Notification
import android.app.NotificationManager
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Player {
    @Test
    fun play() {
        val calls = File(System.getProperty("calls") ?: error("-Dcalls=<calls file> is missing"))
        println(">> @start")
        val host = Host().launch()
        report(host)
        for (line in calls.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println(">> $line")
            if (line.startsWith("@")) {
                val command = line.substringBefore(' ')
                val argument = line.substringAfter(' ', "")
                when (command) {
                    "@pause" -> (host.screen ?: host.controller).pause()
                    "@resume" -> (host.screen ?: host.controller).resume()
                    "@back" -> host.activity.onBackPressed()
                    "@lowmemory" -> host.activity.onLowMemory()
                    "@restart" -> host.restart()
                    "@intent" -> host.newIntent(JSONObject(argument))
                    "@wait" -> host.passTime(argument.toLong())
                    "@result" -> shadowOf(host.activity).receiveResult(started!!.intent, argument.toInt(), null)
                    "@open" -> host.open(started!!.intent)
                    "@shot" -> println("   shot: ${host.shot(File(argument)).absolutePath}")
                    "@grant" -> host.grant(argument)
                    "@time" -> host.moveClock(argument.toLong()).forEach { println("   alarm fired: ${alarms.remove(it) ?: target(it)}") }
                    "@link" -> host.link(argument)
                    "@push" -> host.push(JSONObject(argument))
                    "@boot" -> {
                        host.powerOff()
                        println("   powered off: ${alarms.size} alarm(s) and the posted notifications gone")
                        alarms.clear()
                        host.boot()
                    }
                    else -> error("unknown host line $line")
                }
                host.settle()
                report(host)
            } else {
                val result = runCatching { host.call(line) }
                report(host, result.fold({ "returned: $it" }, { "threw: ${it.cause ?: it}" }))
            }
        }
    }

    private var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
    /** The alarms already printed, with what each targets, and the notifications already printed. */
    private val alarms = mutableMapOf<ScheduledAlarm, String>()
    private val posted = mutableSetOf<Notification>()

    /** When [alarm] is due, from now, and the receiver it targets with its notification id. */
    private fun describe(host: Host, alarm: ScheduledAlarm): String {
        val seconds = Math.round(host.dueIn(alarm) / 1000.0)
        val due = if (seconds < 0) "overdue" else "due in %d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
        return "$due, ${alarms[alarm] ?: target(alarm)}"
    }

    private fun target(alarm: ScheduledAlarm): String {
        val intent = alarm.operation?.let { shadowOf(it).savedIntent } ?: return "listener ${alarm.onAlarmListener}"
        val id = intent.extras?.get("notification_id")?.let { ", notification id $it" } ?: ""
        return "${intent.component?.className ?: intent.action}$id"
    }

    private fun report(host: Host, result: String? = null) {
        result?.let { println("   $it") }
        host.closeFinished()?.let { println("   finished: ${it.javaClass.name} with result ${shadowOf(it).resultCode} ${shadowOf(it).resultIntent?.extras}") }
        shadowOf(host.activity).nextStartedActivityForResult?.let {
            started = it
            println("   started: ${it.intent.component?.className ?: it.intent.action} ${it.intent.dataString?.plus(" ") ?: ""}for request ${it.requestCode}")
        }
        val now = host.alarms.scheduledAlarms
        (alarms.keys - now.toSet()).forEach { println("   alarm cancelled: ${describe(host, it)}"); alarms.remove(it) }
        (now - alarms.keys).forEach { alarms[it] = target(it); println("   alarm set: ${describe(host, it)}") }
        val manager = host.activity.getSystemService(NotificationManager::class.java)!!
        manager.activeNotifications.filter { posted.add(it.notification) }.forEach {
            val extras = it.notification.extras
            println("   notification posted: id ${it.id}, channel ${it.notification.channelId}, title \"${extras.getCharSequence(Notification.EXTRA_TITLE)}\", text \"${extras.getCharSequence(Notification.EXTRA_TEXT)}\"")
        }
        host.scripts()
        StandInServer.take().forEach { println("   server: $it") }
    }
}
