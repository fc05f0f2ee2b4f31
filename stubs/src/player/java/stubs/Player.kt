/*
 * The player: starts AppActivity under Robolectric and plays a calls file, one script call a line
 * (`<class path> <method> <JNI signature> <JSON array of arguments>`), or a host line: @pause,
 * @resume, @back, @lowmemory, @restart, @intent <json extras>, @wait <ms>, @result <code> (the
 * screen the app last started returns that result code, no data, as when the user leaves it),
 * @open (the user sees the screen of the app's own that it started last; @pause and @resume act on
 * it, and when it finishes its result goes back to the activity).
 * Lines starting with # are comments. After each line it prints the return value, the screen
 * the app started, and every request the stand-in servers received; the engine stand-in prints
 * each evalString line as it comes. Run it with the README's start command.
 */
package stubs

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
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

    private fun report(host: Host, result: String? = null) {
        result?.let { println("   $it") }
        host.closeFinished()?.let { println("   finished: ${it.javaClass.name} with result ${shadowOf(it).resultCode} ${shadowOf(it).resultIntent?.extras}") }
        shadowOf(host.activity).nextStartedActivityForResult?.let {
            started = it
            println("   started: ${it.intent.component?.className ?: it.intent.action} ${it.intent.dataString?.plus(" ") ?: ""}for request ${it.requestCode}")
        }
        host.scripts()
        StandInServer.take().forEach { println("   server: $it") }
    }
}
