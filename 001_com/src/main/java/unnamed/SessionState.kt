package unnamed

import android.content.Context
import android.os.Handler
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK

/**
 * State shared by one consent save: the app context, the SDK, the main-thread handler, and the
 * release action, which is non-null while the save is pending.
 */
class SessionState {
    @JvmField var context: Context? = null
    @JvmField var otSdk: OTPublishersHeadlessSDK? = null
    @JvmField var mainHandler: Handler? = null
    @JvmField var unregister: Function0<*>? = null
}
