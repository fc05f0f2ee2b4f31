package unnamed

import android.content.Context
import android.os.Handler
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK

/**
 * State shared by one consent save: the app context, the SDK, the main-thread handler, and the
 * release action, which is non-null while the save is pending.
 */
class SessionState {
    lateinit var context: Context
    lateinit var otSdk: OTPublishersHeadlessSDK
    lateinit var mainHandler: Handler
    @JvmField var unregister: Function0<*>? = null
}
