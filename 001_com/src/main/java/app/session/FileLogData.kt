/*
 * Holds a log file with its request body and content type.
 */
package app.session

import io.ktor.http.ContentType
import java.io.File

data class FileLogData(val file: File, val body: String, val contentType: ContentType)
