/*
 * Lets subclasses call global JavaScript functions in the Cocos2d-x runtime by building a call
 * string from Kotlin values and posting it to the GL thread of the current activity.
 */
package app.jsbridge

import com.norsalix.green.generalcocossdk.SdkBaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.cocos2dx.lib.Cocos2dxActivity
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.json.JSONArray
import org.json.JSONObject

abstract class JsBridgeBase {

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private fun evaluateOnGlThread(script: String) {
        val activity: Cocos2dxActivity = SdkBaseActivity.activity ?: return
        activity.runOnGLThread { runEvalString(script) }
    }

    private fun runEvalString(script: String) {
        Cocos2dxJavascriptJavaBridge.evalString(script)
    }

    /**
     * JSON objects and arrays are passed as quoted JSON text, so the script receives a string.
     * Unsupported types become null.
     */
    private fun toJsLiteral(value: Any): String {
        return when (value) {
            is String -> JSONObject.quote(value)
            is Number -> value.toString()
            is Boolean -> value.toString()
            is JSONObject, is JSONArray -> toJsLiteral(value.toString())
            else -> "null"
        }
    }

    protected fun callJs(functionName: String, vararg args: Any) {
        // Calls without arguments go straight to the GL thread. Others are built on the main
        // dispatcher first, e.g. callJs("onPay", "ok", 3) runs onPay("ok",3).
        if (args.isEmpty()) {
            evaluateOnGlThread("$functionName()")
            return
        }

        scope.launch {
            // Builds "functionName(arg1,arg2,...)" from the JS literals of the arguments
            val script = args.joinToString(separator = ",", prefix = "$functionName(", postfix = ")") {
                toJsLiteral(it)
            }
            evaluateOnGlThread(script)
        }
    }
}
