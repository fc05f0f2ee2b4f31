/*
 * Base for helpers tied to an Activity, with empty lifecycle hooks that subclasses may override.
 * It also offers a suspend fetch, a per-install identifier kept in the app preferences, and static
 * helpers that build a readable device name. The fetch parses a URL's response and then processes
 * the parsed map, both on the same dispatcher.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Build
import java.util.Locale
import java.util.UUID

abstract class ActivityHelper(val activity: Activity) {

    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}
    open fun onActivityResult(requestCode: Int, data: Intent?) {}
    open fun onNewIntent(intent: Intent?) {}
    open fun onDestroy() {}
    open fun onBackPressed() {}

    /**
     * Returns null without dispatching when url is null, and returns null when the parsed response
     * is null; otherwise the map is passed to suspendTask and its result is returned.
     */
    suspend fun fetchValuesFor(url: String?): Any? {
        val response: Map<String, Any>? = url?.let {
            withDispatcher(VibratorHolder.dispatcher) {
                responseDataParseCoroutine(url)
            }
        }

        return response?.let {
            return withDispatcher(VibratorHolder.dispatcher) {
                suspendTask(it)
            }
        } ?: run { null }
    }

    /**
     * The first call generates a random UUID and commits it under install_id; later calls return
     * the stored value, so the id stays fixed while the preferences are kept.
     */
    fun getInstallId(): String {

        with (appPreferences(activity)) {
            val id = getString("install_id", null)
            if (id != null) {
                return id
            } else {
                with(UUID.randomUUID().toString()) {
                    val editor = edit()
                    editor.putString("install_id", this)
                    editor.commit()
                    return this
                }
            }
        }

    }

    companion object {
        val instanceLazy = LazyFactory.create(ValueSupplier(14))

        /**
         * Empty input yields an empty string, and only the first character changes, so "abc def"
         * becomes "Abc def".
         */
        fun capitalize(input: String): String {
            var capitalized = ""

            if (input.isNotEmpty()) {

                val firstChar = input.first()

                if (firstChar.isUpperCase()) {
                    capitalized = input
                } else {
                    capitalized = firstChar.uppercaseChar().toString() + input.substring(1)
                }

            }

            return capitalized
        }

        fun getDeviceName(): String {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL

            with(Locale.getDefault()) {

                // The check ignores case, so a model that already contains the manufacturer name
                // is returned alone; otherwise the result is the capitalized manufacturer, a
                // space, then the model unchanged.
                if (model.lowercase(this).contains(manufacturer.lowercase(this))) {
                    return capitalize(model)
                } else {
                    return "${capitalize(manufacturer)} $model"
                }

            }

        }
    }
}
