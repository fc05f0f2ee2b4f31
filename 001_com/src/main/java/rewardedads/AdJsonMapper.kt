/*
 * Turns AppLovin MAX ad and reward objects into org.json trees that are used as event payloads.
 * The two public entry points hand off to private builders. The ad builder nests a size object
 * and, when present, a waterfall object. The waterfall holds an array of network responses, and
 * each response can carry an optional error and an optional mediated-network object.
 */
package rewardedads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxMediatedNetworkInfo
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.MaxReward

import org.json.JSONArray
import org.json.JSONObject

/**
 * Serializes [MaxAd] and [MaxReward] into [JSONObject].
 */
object AdJsonMapper {
    fun adToJson(ad: MaxAd): JSONObject = buildAdJson(ad)

    fun rewardToJson(reward: MaxReward): JSONObject = rewardFieldsToJson(reward)

    private fun buildAdJson(ad: MaxAd): JSONObject {
        val json = JSONObject()
        json.put("adUnitId", ad.adUnitId)
        json.put("networkName", ad.networkName)
        json.put("networkPlacement", ad.networkPlacement)
        json.put("placement", ad.placement)
        json.put("creativeId", ad.creativeId)
        json.put("revenue", ad.revenue)
        json.put("revenuePrecision", ad.revenuePrecision)
        json.put("dspName", ad.dspName)
        json.put("dspId", ad.dspId)
        json.put("requestLatencyMillis", ad.requestLatencyMillis)
        // The format is written as its label string. With no format the value is null, and
        // Android's JSONObject.put removes the key instead of storing null, so readers must treat
        // "format" as optional.
        json.put("format", ad.format?.label)

        val size = JSONObject()
        size.put("width", ad.size.width)
        size.put("height", ad.size.height)
        json.put("size", size)

        // A null waterfall leaves no "waterfall" key at all, for the same reason.
        json.put(
            "waterfall",
            ad.waterfall?.let { waterfallToJson(it) }
        )

        return json
    }

    private fun waterfallToJson(waterfall: MaxAdWaterfallInfo): JSONObject {
        val json = JSONObject()
        json.put("name", waterfall.name)
        json.put("testName", waterfall.testName)
        json.put("latencyMillis", waterfall.latencyMillis)

        val responses = JSONArray()
        // A null response list still produces an empty array, so "networkResponses" is always
        // present, unlike the "error" and "mediatedNetwork" keys below.
        waterfall.networkResponses?.forEach { response ->
            responses.put(networkResponseToJson(response))
        }
        json.put("networkResponses", responses)

        return json
    }

    private fun mediatedNetworkToJson(network: MaxMediatedNetworkInfo): JSONObject {
        val json = JSONObject()
        json.put("name", network.name)
        json.put("adapterClassName", network.adapterClassName)
        json.put("adapterVersion", network.adapterVersion)
        json.put("sdkVersion", network.sdkVersion)
        // The initialization status is reduced to its numeric code, and the key is dropped when
        // the status is null.
        json.put("initializationStatus", network.initializationStatus?.code)
        return json
    }

    private fun networkResponseToJson(response: MaxNetworkResponseInfo): JSONObject {
        val json = JSONObject()
        // The load state is stored as its enum ordinal, so this number changes if that enum's
        // constants are ever reordered.
        json.put("adLoadState", response.adLoadState?.ordinal)
        json.put("latencyMillis", response.latencyMillis)
        json.put("isBidding", response.isBidding)

        val error = response.error
        // A nested code/message object is written only when the response carries an error.
        // Otherwise the key is absent.
        json.put(
            "error",
            error?.let {
                JSONObject().apply {
                    put("code", it.code)
                    put("message", it.message)
                }
            }
        )

        json.put(
            "mediatedNetwork",
            response.mediatedNetwork?.let { mediatedNetworkToJson(it) }
        )

        return json
    }

    private fun rewardFieldsToJson(reward: MaxReward): JSONObject {
        val json = JSONObject()
        json.put("label", reward.label)
        json.put("amount", reward.amount)
        return json
    }
}
