/*
 * Stand-in for Play Age Signals (com.google.android.play:age-signals), which is not served here;
 * the code calls it under the package `consent`. Every check fails with the API's own error
 * (Play Store not found), so no age data is ever given.
 */
package consent

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Date

class ConsentRequest

class ConsentRequestBuilder private constructor() {
    fun build() = ConsentRequest()

    companion object {
        fun create() = ConsentRequestBuilder()
    }
}

class ConsentInfo(
    val ageLower: Int?,
    val ageUpper: Int?,
    val status: Int?,
    val installId: String?,
    val date: Date?,
)

class ConsentException(val errorCode: Int) : Exception("Age Signals Error($errorCode): Play Store not found.")

interface ConsentManager {
    fun requestConsentInfo(request: ConsentRequest): Task<ConsentInfo>
}

object ConsentManagerFactory {
    fun create(context: Context): ConsentManager = object : ConsentManager {
        override fun requestConsentInfo(request: ConsentRequest): Task<ConsentInfo> =
            Tasks.forException(ConsentException(-2))
    }
}
