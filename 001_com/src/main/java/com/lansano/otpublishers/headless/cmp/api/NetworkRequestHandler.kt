/*
 * The consent library's data requests: the domain's banner, preference-center and vendor-list
 * data, each fetched through Retrofit and OkHttp with the library's request headers, at the proxy
 * domain when one is set (OTCustomConfigurator) or else at the platform's own address, and stored
 * by CmpDataStore.
 */
@file:JvmName("NetworkRequestHandler")

package com.lansano.otpublishers.headless.cmp.api

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.lansano.otpublishers.headless.Internal.Helper.ActiveProfileHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.DualSharedPreferences
import com.lansano.otpublishers.headless.Public.DataModel.OTCustomConfigurator
import com.lansano.otpublishers.headless.Public.DataModel.OTProxyType
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.cmp.CmpDataStore
import com.lansano.otpublishers.headless.cmp.CmpPrefsHelper
import java.io.IOException
import java.net.URL
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

// Fetches banner data and returns the response text, or "" when the request fails with
// an IOException.
fun fetchBannerData(parameter: CmpApiClient, environment: String): String {
    var result = ""

    val baseUrl = "https://mobile-data.onetrust.io/cfw/cmp/v1/banner"
    val activity = parameter.context

    // Only "dev" or "qa", in any case, select the .dev host. Every other value,
    // including empty, keeps the base URL.
    val url = if (environment.isNotEmpty() &&
        (environment.equals("dev", true) || environment.equals("qa", true))
    ) {
        baseUrl.replace(".io", ".dev", true)
    } else {
        baseUrl
    }

    // The same client goes into the interceptor and handles the fallback call, so
    // both paths share it.
    val otFetchDataApi = ConsentApiClient(activity)
    val retrofit = Retrofit.Builder()
        .baseUrl("https://mobile-data.onetrust.io/")
        .addConverterFactory(ScalarsConverterFactory.create())
        .client(
            OkHttpClient.Builder()
                .addInterceptor(RequestHeaderInterceptor(otFetchDataApi))
                .build()
        )
        .build()

    val consentApiService =
        retrofit.create(ConsentApiService::class.java)

    // When getProxyDomainURLString returns null or an empty string, the code below
    // falls back to calling the plain URL through the fetch helper.
    val urlFirstPart = OTCustomConfigurator.getProxyDomainURLString(
        OTProxyType.BannerData(URL(url))
    )
    JSONObject()

    if (!urlFirstPart.isNullOrEmpty()) {
        val responseDeferred: Call<String>? = consentApiService.fetch(urlFirstPart)
        try {
            // execute() is a synchronous network call and blocks the current thread
            // until the response or an IOException.
            val response = responseDeferred?.execute()!!
            OTLogger.d("NetworkRequestHandler", Log.INFO, "Requesting OTT data from : $urlFirstPart")
            OTLogger.d("NetworkRequestHandler", Log.INFO, "Banner response code = ${response.code()}")
            // On a response that isAccepted accepts, the body is stored, the header flag is
            // cleared, and the saved state is restored. Any other response triggers
            // the fallback.
            if (ConsentApiClient.isAccepted(response)) {
                result = response.body().toString()
                // The UI mode is read before any preferences change, and it is written
                // back at the end of this branch, after the header flag is written.
                val uiam = CmpPrefsHelper.getUiModeType(activity)
                CmpDataStore(activity).saveBannerData(result)
                val defaultUserPrefs = activity.getSharedPreferences(
                    "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER", 0
                )

                var hasProfilePrefs = true
                var profilePrefs: SharedPreferences? = null
                // The store depends on two checks. With the CMP flow and multi-profile
                // both on the profile preferences from createProfilePreferences are
                // chosen, with only multi-profile on the DualSharedPreferences are used,
                // and with multi-profile off the default-user preferences are used.
                val newPreferenceManagerLocal: SharedPreferences? =
                    if (CmpPrefsHelper.isCmpFlow &&
                        ActiveProfileHelper.isMultiProfileEnabled(activity)
                    ) {
                        val profileId = defaultUserPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                        profilePrefs = ActiveProfileHelper.createProfilePreferences(
                            "activeprofileId = ", profileId, activity, defaultUserPrefs, profileId
                        )
                        null
                    } else if (ActiveProfileHelper.isMultiProfileEnabled(activity)) {
                        val key = defaultUserPrefs.getString("OT_ACTIVE_PROFILE_ID", "")
                        DualSharedPreferences(
                            activity, defaultUserPrefs, key, 1.toByte()
                        )
                    } else {
                        hasProfilePrefs = false
                        null
                    }

                // Repeats the same three-way choice, so exactly one of the candidates
                // from above reaches the edit. With the CMP flow on and multi-profile off,
                // hasProfilePrefs is false and the default preferences win.
                val defaultSharedPreferences: SharedPreferences? =
                    if (CmpPrefsHelper.isCmpFlow && hasProfilePrefs) {
                        profilePrefs
                    } else if (hasProfilePrefs) {
                        newPreferenceManagerLocal
                    } else {
                        defaultUserPrefs
                    }

                // apply() writes the flag asynchronously, so it is not guaranteed to
                // be on disk when this branch returns.
                defaultSharedPreferences!!.edit().putBoolean("OT_CMP_ADD_RENAME_HEADER", false).apply()
                OTLogger.d("OTCMP", Log.INFO, "Banner data fetch api success :  ${response}")
                CmpPrefsHelper.setUiModeType(activity, uiam)
            } else {
                // This retry uses the plain URL. Passing 10 to logFetchTime together with
                // the received and sent times lets it log the round-trip time.
                result = otFetchDataApi.downloadBannerData(consentApiService.fetch(url), url)
                CmpPrefsHelper.logFetchTime(
                    response.raw().receivedResponseAtMillis(),
                    response.raw().sentRequestAtMillis(),
                    10
                )
            }
        } catch (e: IOException) {
            // Only IOException is caught, and it leaves result as "". Other exceptions
            // propagate to the caller.
            OTLogger.d("OTCMP", Log.ERROR, "Banner data fetch api failed : ${e.message}")
        }
    } else {
        // With no proxy domain, the plain URL goes straight to the fetch helper, and
        // its result is returned.
        val responseDeferred: Call<String>? = consentApiService.fetch(url)
        result = otFetchDataApi.downloadBannerData(responseDeferred, url)
    }

    return result
}

/**
 * Returns a JSON object with a single key, "PC" when type equals "PC" ignoring case and "VL" for
 * any other value. A null type also takes the "VL" path, since Kotlin's nullable equals returns
 * false for a null receiver compared with "PC".
 */
fun fetchCmpData(
    headlessSdk: OTPublishersHeadlessSDK,
    contextHolder: CmpApiClient,
    type: String?,
    environment: String,
    ): JSONObject {
        val context: Context = contextHolder.context
        // Starts as an empty string, so a failure caught in the try leaves "" as the returned
        // value unless an earlier step already assigned it.
        var data: String? = ""
        val cmpDataJSONObject: JSONObject

        if (type.equals("PC", ignoreCase = true)) {
            var urlPC = "https://mobile-data.onetrust.io/cfw/cmp/v1/preferences"
            // Non-production environments are served from the .dev host
            if (environment.length != 0 &&
                (environment.equals("dev", ignoreCase = true) || environment.equals("qa", ignoreCase = true))
            ) {
                // Example: environment "QA" matches ignoring case, so the .io host becomes .dev;
                // an empty or "prod" environment keeps the production host.
                urlPC = urlPC.replace(".io", ".dev", ignoreCase = true)
            }

            // A new API client, interceptor and Retrofit instance are built on every call; nothing
            // is reused between fetches.
            val cmpApiClient = ConsentApiClient(context)
            val retrofitBuilder = Retrofit.Builder()
                .baseUrl("https://mobile-data.onetrust.io/")
                .addConverterFactory(ScalarsConverterFactory.create())
            val httpClientBuilder = OkHttpClient.Builder()
            httpClientBuilder.addInterceptor(
                RequestHeaderInterceptor(cmpApiClient)
            )
            OTLogger.d("NetworkRequestHandler", 4, urlPC)
            val api = retrofitBuilder
                .client(httpClientBuilder.build())
                .build()
                .create(ConsentApiService::class.java)

            // When a proxy address is configured for this data type, the request goes to it;
            // otherwise the direct address is passed to the fallback download on cmpApiClient.
            val proxyUrl = OTCustomConfigurator.Companion.getProxyDomainURLString(
                OTProxyType.PreferenceCenterData(URL(urlPC))
            )
            val result = JSONObject()

            if (!proxyUrl.isNullOrEmpty()) {
                val request = api.fetch(proxyUrl)
                try {
                    // execute() blocks the current thread until the response arrives; request is
                    // nullable, so a null request gives a null response.
                    val response: Response<String>? = request?.execute()
                    OTLogger.d(
                        "NetworkRequestHandler",
                        4,
                        "PC response code = ${response?.code()}"
                    )
                    // Only a response accepted by isAccepted has its body stored and the header flag
                    // cleared; any other response falls through to the direct download.
                    if (ConsentApiClient.isAccepted(response)) {
                        data = response?.body().toString()
                        OTLogger.d("OTCMP", 3, "PC data fetch api success :  $data")
                        CmpDataStore(context)
                            .savePcData(data, headlessSdk)

                        // Mode 0 is Context.MODE_PRIVATE; this default-user file is used unless
                        // the profile checks below choose another.
                        var sharedPreferences: SharedPreferences? = context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                            0
                        )
                        val profilePreferences: SharedPreferences?
                        val dualReadPreferences: SharedPreferences?
                        val hasProfiles: Boolean
                        // The two checks choose among three targets: the CMP flow with multi-profile
                        // picks the active profile's preferences from createProfilePreferences,
                        // multi-profile alone picks the dual-read DualSharedPreferences, and
                        // multi-profile off keeps the default file.
                        if (CmpPrefsHelper.isCmpFlow &&
                            ActiveProfileHelper.isMultiProfileEnabled(context)
                        ) {
                            val profileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                            profilePreferences = ActiveProfileHelper.createProfilePreferences(
                                "activeprofileId = ",
                                profileId,
                                context,
                                sharedPreferences!!,
                                profileId
                            )
                            dualReadPreferences = null
                            hasProfiles = true
                        } else {
                            if (ActiveProfileHelper.isMultiProfileEnabled(context)) {
                                val profileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                                dualReadPreferences = DualSharedPreferences(
                                    context,
                                    sharedPreferences,
                                    profileId,
                                    1.toByte()
                                )
                                hasProfiles = true
                            } else {
                                dualReadPreferences = null
                                hasProfiles = false
                            }
                            profilePreferences = null
                        }

                        // With profiles enabled the flag is cleared in the active profile's preferences
                        if (CmpPrefsHelper.isCmpFlow && hasProfiles) {
                            sharedPreferences = profilePreferences
                        } else if (hasProfiles) {
                            sharedPreferences = dualReadPreferences
                        }

                        // apply() writes asynchronously, so a reader of this flag right after this
                        // call may not yet see the change on disk.
                        sharedPreferences!!.edit()
                            .putBoolean("OT_CMP_ADD_RENAME_HEADER", false)
                            .apply()
                    } else {
                        // The fallback builds a fresh call to the direct address instead of the
                        // proxy, and its return value becomes the data.
                        data = cmpApiClient.downloadPcData(api.fetch(urlPC), urlPC, headlessSdk)
                    }

                    // Passes the raw OkHttp send and receive timestamps, in milliseconds, to
                    // logFetchTime with the code 11; vendor fetches pass 12.
                    response?.raw()?.let { okResponse ->
                        CmpPrefsHelper.logFetchTime(
                            okResponse.receivedResponseAtMillis(),
                            okResponse.sentRequestAtMillis(),
                            11
                        )
                    }
                } catch (e: IOException) {
                    OTLogger.d("OTCMP", 6, "PC data fetch api failed : $e")
                }
            } else {
                data = cmpApiClient.downloadPcData(api.fetch(urlPC), urlPC, headlessSdk)
            }

            // JSONObject.put returns the same object, so the result holds one key; if data is
            // null, org.json removes the key and an empty object is returned.
            cmpDataJSONObject = result.put("PC", data)
        } else {
            var urlVL = "https://mobile-data.onetrust.io/cfw/cmp/v1/vendors"
            // Non-production environments are served from the .dev host
            if (environment.length != 0 &&
                (environment.equals("dev", ignoreCase = true) || environment.equals("qa", ignoreCase = true))
            ) {
                urlVL = urlVL.replace(".io", ".dev", ignoreCase = true)
            }

            val cmpApiClient = ConsentApiClient(context)
            val retrofitBuilder = Retrofit.Builder()
                .baseUrl("https://mobile-data.onetrust.io/")
                .addConverterFactory(ScalarsConverterFactory.create())
            val httpClientBuilder = OkHttpClient.Builder()
            // Same setup as the "PC" branch, but the proxy lookup uses the VendorData type.
            httpClientBuilder.addInterceptor(
                RequestHeaderInterceptor(cmpApiClient)
            )
            val api = retrofitBuilder
                .client(httpClientBuilder.build())
                .build()
                .create(ConsentApiService::class.java)

            val proxyUrl = OTCustomConfigurator.Companion.getProxyDomainURLString(
                OTProxyType.VendorData(URL(urlVL))
            )
            val result = JSONObject()

            if (!proxyUrl.isNullOrEmpty()) {
                val request = api.fetch(proxyUrl)
                try {
                    OTLogger.d("NetworkRequestHandler", 4, urlVL)

                    val response: Response<String>? = request?.execute()

                    if (ConsentApiClient.isAccepted(response)) {
                        // On success the vendor text is handed to saveVendorData, where the
                        // "PC" branch uses savePcData; the flag handling that follows is otherwise
                        // identical.
                        data = response?.body().toString()
                        OTLogger.d(
                            "OTCMP",
                            3,
                            "Vendor data fetch api success :  $response"
                        )
                        OTLogger.d(
                            "NetworkRequestHandler",
                            4,
                            "VL response code = ${response?.code()}"
                        )

                        CmpDataStore(context)
                            .saveVendorData(data, headlessSdk)

                        var sharedPreferences: SharedPreferences? = context.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                            0
                        )
                        val profilePreferences: SharedPreferences?
                        val dualReadPreferences: SharedPreferences?
                        val hasProfiles: Boolean
                        if (CmpPrefsHelper.isCmpFlow &&
                            ActiveProfileHelper.isMultiProfileEnabled(context)
                        ) {
                            val profileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                            profilePreferences = ActiveProfileHelper.createProfilePreferences(
                                "activeprofileId = ",
                                profileId,
                                context,
                                sharedPreferences!!,
                                profileId
                            )
                            dualReadPreferences = null
                            hasProfiles = true
                        } else {
                            if (ActiveProfileHelper.isMultiProfileEnabled(context)) {
                                val profileId = sharedPreferences!!.getString("OT_ACTIVE_PROFILE_ID", "")
                                hasProfiles = true
                                dualReadPreferences = DualSharedPreferences(
                                    context,
                                    sharedPreferences,
                                    profileId,
                                    1.toByte()
                                )
                            } else {
                                dualReadPreferences = null
                                hasProfiles = false
                            }
                            profilePreferences = null
                        }

                        // With profiles enabled the flag is cleared in the active profile's preferences
                        if (CmpPrefsHelper.isCmpFlow && hasProfiles) {
                            sharedPreferences = profilePreferences
                        } else if (hasProfiles) {
                            sharedPreferences = dualReadPreferences
                        }

                        sharedPreferences!!.edit().putBoolean(
                            "OT_CMP_ADD_RENAME_HEADER",
                            false
                        ).apply()
                    } else {
                        // Vendor fallback uses downloadVendorData, not downloadPcData, with a fresh
                        // call to the direct address.
                        data = cmpApiClient.downloadVendorData(api.fetch(urlVL), urlVL, headlessSdk)
                    }

                    response?.raw()?.let { okresponse: okhttp3.Response ->
                        CmpPrefsHelper.logFetchTime(
                            okresponse.receivedResponseAtMillis(),
                            okresponse.sentRequestAtMillis(),
                            12
                        )
                    }
                } catch (e: Exception) {
                    OTLogger.d(
                        "OTCMP",
                        6,
                        "Vendor data fetch api failed : $e"
                    )
                }
            } else {
                data = cmpApiClient.downloadVendorData(api.fetch(urlVL), urlVL, headlessSdk)
            }

            // Same single-key wrapping as the "PC" branch, under "VL"; a caller can tell which
            // fetch ran by checking which key is present.
            cmpDataJSONObject = result.put("VL", data)
        }
        return cmpDataJSONObject
    }
