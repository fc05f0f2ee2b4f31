package app.watchdog

/**
 * What [AnrWatchdog] reports when the main thread is blocked: an [Error] whose stack trace is the
 * main thread's at that moment.
 */
class AnrReport(mainThread: Thread) : Error("Application Not Responding: ${mainThread.name} is ${mainThread.state}") {
    init {
        stackTrace = mainThread.stackTrace
    }
}
