/*
 * Supplies the Preferences file path only when the provided file has the required extension.
 */
package unnamed

import java.io.File
import okio.Path
import okio.Path.Companion.toOkioPath

/**
 * Returns the absolute path of the [File] from [fileProvider] if its file extension
 * is "preferences_pb"; otherwise reports the mismatch and returns null.
 */
class PreferencesPathProvider(val fileProvider: () -> File) : LambdaBase(0), () -> Path? {

    override fun invoke(): Path? {
        val file = fileProvider()
        // A name without a dot gives an empty extension and fails the check. For example,
        // "settings.preferences_pb" yields "preferences_pb" and passes.
        val fileExtension = file.name.substringAfterLast('.', "")
        return if (fileExtension == "preferences_pb") {
            file.absoluteFile.toOkioPath()
        } else {
            FileErrors.failForFile(
                file,
                "File extension for file: ",
                " does not match required extension for Preferences file: preferences_pb"
            )
            // Reached only if failForFile returns instead of ending the call.
            null
        }
    }
}
