/*
 * Drives the FireBase native-call object with call strings through Host and reads back what
 * Crashlytics writes to disk. sessionFile searches the Crashlytics directory under the app's files
 * dir for a file inside a session folder under open-sessions. Writes are not immediate, so each
 * check polls with host.await until the text holds the expected value, then reads the file again
 * to assert on it.
 */
package com.norsalix.green.generalcocossdk.firebase

import com.google.firebase.FirebaseApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Host
import java.io.File

/**
 * The FireBase native-call object through AppActivity: what Crashlytics records lands in its open
 * session's files.
 */
@RunWith(RobolectricTestRunner::class)
class FireBaseWrapperTest {
    /**
     * Class path that starts every host.call string; it is followed by the method name, its JVM
     * signature and a JSON array of arguments.
     */
    private val fir = "com/norsalix/green/generalcocossdk/jsb/nativecall/FireBase"

    private fun sessionFile(name: String): String? {
        val dir = File(FirebaseApp.getInstance().applicationContext.filesDir, ".crashlytics.v3")
        // lastOrNull keeps the last matching file in walk order; null means nothing is written
        // yet, and the await lambdas pass that null on while they keep polling.
        return dir.walkTopDown().lastOrNull { it.isFile && it.parentFile?.parentFile?.name == "open-sessions" && it.name.startsWith(name) }?.readText()
    }

    @Test
    fun crashAndUserIdAreRecorded() {
        val host = Host().launch().also { it.scripts() }
        host.call("$fir setUserId (Ljava/lang/String;)V [\"player-1\"]")
        host.await { sessionFile("user-data")?.takeIf { it.contains("player-1") } }
        assertTrue(sessionFile("user-data")!!.contains("player-1"))

        host.call("$fir logCrash (Ljava/lang/String;Ljava/lang/String;)V [\"TypeError: x is undefined\", \"onTap@game.js:10|update@game.js:55\"]")
        host.await { sessionFile("event")?.takeIf { it.contains("TypeError") } }
        val event = JSONObject(sessionFile("event")!!)
        val exception = event.getJSONObject("app").getJSONObject("execution").getJSONObject("exception")
        assertEquals("TypeError: x is undefined", exception.getString("reason"))
        // One frame: the joined stack in the class slot, the message in the file slot.
        val frames = exception.getJSONArray("frames")
        assertEquals(1, frames.length())
        // The two entries joined by '|' come back on separate lines, with a period added at the
        // end of the symbol.
        assertEquals("onTap@game.js:10\nupdate@game.js:55.", frames.getJSONObject(0).getString("symbol"))
        assertEquals("TypeError: x is undefined", frames.getJSONObject(0).getString("file"))
        // A crash report sends no script back to the game.
        assertEquals(emptyList<String>(), host.scripts())
        host.finish()
    }
}
