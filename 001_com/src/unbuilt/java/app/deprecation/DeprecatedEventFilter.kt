/*
 * Drops whole events and strips named parameters from others, using rules parsed from a settings
 * JSON string. enable turns filtering on and loads the rules; filterParams and filterEvents do
 * nothing until it has run. enable and both filters return early while CrashGuard.isCrashing
 * reports true and hand any Throwable to CrashGuard.handleThrowable.
 */
package app.deprecation

import com.facebook.F_2
import com.facebook.appevents.d_2
import com.facebook.internal.A_2
import com.facebook.internal.U_2

import crashguard.CrashGuard

import org.json.JSONObject

internal object DeprecatedEventFilter {
    /**
     * Set before loadConfig, so filtering stays on even when loading fails or finds no settings.
     */
    private var enabled = false
    private val deprecatedParams = ArrayList<DeprecatedParamRule>()
    private val deprecatedEvents = HashSet<String>()

    @JvmStatic
    fun enable() {
        if (CrashGuard.isCrashing(DeprecatedEventFilter::class.java)) {
            return
        }
        try {
            enabled = true
            loadConfig()
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, DeprecatedEventFilter::class.java)
        }
    }

    // Reads the app settings: events marked as deprecated are dropped entirely,
    // other entries list parameters to strip from that event.
    @Synchronized
    private fun loadConfig() {
        if (CrashGuard.isCrashing(this)) {
            return
        }
        try {
            // A null settings result or an empty string returns here and keeps any rules from an
            // earlier load.
            val settings = A_2.u(F_2.m(), false) ?: return
            val jsonString = settings.q()
            if (jsonString == null || jsonString.isEmpty()) {
                return
            }
            val events = JSONObject(jsonString)
            // Clearing comes after parsing, so malformed JSON throws first, is ignored, and leaves
            // the previous parameter rules in place.
            deprecatedParams.clear()
            val keys = events.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val json = events.getJSONObject(key) ?: continue
                // For {"A":{"is_deprecated_event":true},"B":{"deprecated_param":["x"]}}, A joins
                // the drop set with no parameter rule and B gets a rule built from its array.
                if (json.optBoolean("is_deprecated_event")) {
                    deprecatedEvents.add(key)
                } else {
                    // param filter
                    val paramsJSON = json.optJSONArray("deprecated_param")
                    // Without deprecated_param the rule keeps this empty list and removes nothing.
                    val params: MutableList<String> = ArrayList<String>()
                    val item = DeprecatedParamRule(key, params)
                    if (paramsJSON != null) {
                        item.setParams(U_2.n(paramsJSON))
                    }
                    deprecatedParams.add(item)
                }
            }
        } catch (e: Exception) {
            // ignore
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, this)
        }
    }

    @JvmStatic
    fun filterParams(parameters: MutableMap<String, String>, event: String) {
        if (CrashGuard.isCrashing(DeprecatedEventFilter::class.java)) {
            return
        }
        try {
            if (!enabled) {
                return
            }
            val keySet = parameters.keys
            // Keys come from a copy so removing entries doesn't change the set being looped over.
            val keysToDelete = ArrayList(keySet)
            // Looping over a snapshot keeps this independent of a later loadConfig clearing the
            // rules.
            for (rule in ArrayList(deprecatedParams)) {
                if (rule.getEventName() != event) {
                    continue
                }
                for (key in keysToDelete) {
                    if (rule.getParams().contains(key)) {
                        parameters.remove(key)
                    }
                }
            }
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, DeprecatedEventFilter::class.java)
        }
    }

    @JvmStatic
    fun filterEvents(events: MutableList<d_2>) {
        if (CrashGuard.isCrashing(DeprecatedEventFilter::class.java)) {
            return
        }
        try {
            if (!enabled) {
                return
            }
            val each = events.iterator()
            while (each.hasNext()) {
                val event = each.next()
                // Removal goes through the iterator, shrinking the caller's list in place without
                // a ConcurrentModificationException.
                if (deprecatedEvents.contains(event.h())) {
                    each.remove()
                }
            }
        } catch (t: Throwable) {
            CrashGuard.handleThrowable(t, DeprecatedEventFilter::class.java)
        }
    }

    /**
     * Pairs an event name with parameter names to strip; setParams replaces the list rather than
     * adding to it.
     */
    internal class DeprecatedParamRule(
        private val eventName: String, private var params: List<String>
    ) {
        fun getParams(): List<String> {
            return params
        }

        fun getEventName(): String {
            return eventName
        }

        fun setParams(params: List<String>) {
            this.params = params
        }
    }
}
