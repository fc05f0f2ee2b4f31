/*
 * Serves as the base for modules tied to an Activity. It supplies a device name, a persistent
 * install id, suspend helpers that parse JSON text on the Default dispatcher, and empty lifecycle
 * hooks that subclasses override. Each parse helper returns null on null input or on any parse
 * failure, and parseToBundle builds on parseJsonToMap.
 */
package com.norsalix.green.generalcocossdk

import android.app.Activity
import android.content.Intent
import android.os.Build
import androidx.core.os.bundleOf
import androidx.preference.PreferenceManager
import app.device.toMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

/** The same module base under the name the newer modules and [SdkBaseActivity] use. */
typealias BaseSdkModule = BaseJsbModule

abstract class BaseJsbModule(
    val activity: Activity
) {
    companion object {
        /**
         * Shared by all modules; keys that the target type does not declare are skipped instead of
         * failing the decode.
         */
        val json = Json {
            ignoreUnknownKeys = true
        }
    }

    private fun capitalize(str: String?): String {
        if (str.isNullOrEmpty()) return ""
        val first = str[0]
        return if (first.isUpperCase()) str
        else first.uppercaseChar() + str.substring(1)
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Avoids repeating the brand when the model already contains it: manufacturer "abc" with
        // model "abc x1" gives "Abc x1", while model "x1" gives "Abc x1".
        return if (model.lowercase(Locale.getDefault()).contains(manufacturer.lowercase(Locale.getDefault()))) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    fun getInstallId(): String = PreferenceManager.getDefaultSharedPreferences(activity).let { sp ->
        sp.getString("install_id", null) ?: UUID.randomUUID().toString().also {
            sp.edit().apply { putString("install_id", it); commit() }
        }
    }

    protected suspend fun parseToBundle(jsonStr: String?) = parseJsonToMap(jsonStr)?.let {
        withContext(Dispatchers.Default) {
            runCatching {
                // If bundleOf rejects any value type, the whole result becomes null rather than a
                // partial Bundle.
                bundleOf(*it.toList().toTypedArray())
            }.getOrNull()
        }
    }

    protected suspend fun parseJsonObject(jsonStr: String?) = jsonStr?.let {
        withContext(Dispatchers.Default) {
            runCatching {
                JSONObject(it)
            }.getOrNull()
        }
    }


    protected suspend fun parseJsonToMap(jsonStr: String?) = jsonStr?.let {
        withContext(Dispatchers.Default) {
            runCatching {
                JSONObject(it).toMap()
            }.getOrNull()
        }
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onBackPressed() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onNewIntent(intent: Intent?) {}
    open fun onLowMemory() {}
    open fun onDestroy() {}
}
