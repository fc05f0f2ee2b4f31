/*
 * Drives the IronSource native-call holder and the RewardedAdEventForwarder and checks the scripts
 * each one sends. Ad answers arrive asynchronously, so awaitScripts polls the host and gathers
 * everything it sees. argument unwraps the single JSON string passed to a script. SDK value types
 * are built as dynamic proxies from name-to-value pairs, so the forwarder can be fed complete ads
 * without the SDK creating them.
 */
package rewardedads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxMediatedNetworkInfo
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.MaxReward
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.norsalix.green.generalcocossdk.jsb.nativecall.IronSource
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Host
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class IronSourceModuleTest {

    /** Lets time pass until a script starting with [prefix] has come; returns every script seen. */
    private fun Host.awaitScripts(prefix: String, millis: Long = 30_000): List<String> {
        // Scripts are added to seen on each 250 ms poll, so earlier ones are kept while waiting
        // for the prefix; on timeout the partial list is returned instead of null.
        val seen = mutableListOf<String>()
        return await(millis, 250) { seen += scripts(); seen.takeIf { s -> s.any { it.startsWith(prefix) } } } ?: seen
    }

    /** The single argument of `name("...")`, unquoted. */
    private fun argument(script: String) = JSONTokener(script.substringAfter('(').removeSuffix(")")).nextValue() as String

    /** An SDK interface answering each getter from [values]. */
    private inline fun <reified T> sdkObject(vararg values: Pair<String, Any?>): T {
        val answers = values.toMap()
        // Any method missing from the map answers null; that is how the forwarder sees the SDK
        // fields left out of adJson. Getters with a primitive return type must be given a value,
        // because a null answer cannot be unboxed.
        return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answers[method.name] } as T
    }

    @Test
    fun initAdsStartsTheSdkWithUserIdAndDoNotSell() {
        val host = Host().launch()
        host.scripts()

        // Without sellAllowed the input is rejected with the parse error.
        IronSource.initAds("""{"userId":"u1"}""")
        host.settle()
        assertEquals(listOf("nsdk.ads.onInitError(\"Failed to parse json\")"), host.scripts())

        // With both fields the SDK starts; the user id and the do-not-sell flag (from sellAllowed
        // false) end up in the SDK's settings and privacy store.
        IronSource.initAds("""{"userId":"u1","sellAllowed":false}""")
        assertTrue(host.awaitScripts("nsdk.ads.onInitSuccess").contains("nsdk.ads.onInitSuccess(\"max\")"))
        assertEquals("u1", AppLovinSdk.getInstance(host.activity).settings.userIdentifier)
        assertTrue(AppLovinPrivacySettings.isDoNotSell(host.activity))
    }

    @Test
    fun rewardedVideoLoadFailsWithoutNetworkAndShowIsRefused() {
        val host = Host().launch()
        IronSource.initAds("""{"userId":"u1","sellAllowed":true}""")
        host.awaitScripts("nsdk.ads.onInitSuccess")

        // Showing before any load fails with Video is null, and load params without a key fail to
        // parse.
        IronSource.showRewardedVideo("""{"placement":"shop"}""")
        IronSource.loadRewardedVideo("""{"params":[]}""")
        host.settle()
        // The two answers run on separate coroutines, in either order.
        assertEquals(
            setOf("nsdk.ads.video.failedToShow(\"Video is null\")", "nsdk.ads.video.failedToLoad(\"Failed to parse json\")"),
            host.scripts().toSet()
        )
        assertFalse(IronSource.rewardedVideoAvailability())

        // A well-formed load with an ad unit and params gets exactly one failedToLoad when no ad
        // arrives; its message is whatever the SDK reports.
        IronSource.loadRewardedVideo("""{"key":"rewarded-unit","params":[{"key":"level","value":"3"}]}""")
        val loaded = host.awaitScripts("nsdk.ads.video.")
        assertEquals(1, loaded.size)
        assertTrue(loaded[0], loaded[0].startsWith("nsdk.ads.video.failedToLoad(\""))
        assertFalse(IronSource.rewardedVideoAvailability())

        // After the failed load, show is refused as not ready rather than with Video is null, and
        // input that is not JSON fails to parse.
        IronSource.showRewardedVideo("""{"placement":"shop","customData":"x"}""")
        IronSource.showRewardedVideo("not json")
        host.settle()
        assertEquals(
            setOf("nsdk.ads.video.failedToShow(\"Rewarded video is not ready\")", "nsdk.ads.video.failedToShow(\"Failed to parse json\")"),
            host.scripts().toSet()
        )
    }

    @Test
    fun adCallbacksReachTheScriptWithTheAdAndReward() {
        val host = Host().launch()
        host.scripts()

        // Code and message are the only error fields the scripts carry.
        val error = sdkObject<MaxError>("getCode" to -5001, "getMessage" to "No fill")
        val network = sdkObject<MaxMediatedNetworkInfo>(
            "getName" to "AppLovin", "getAdapterVersion" to "13.1.0",
            "getInitializationStatus" to MaxMediatedNetworkInfo.InitializationStatus.INITIALIZED_SUCCESS
        )
        val response = sdkObject<MaxNetworkResponseInfo>(
            "getAdLoadState" to MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD, "getMediatedNetwork" to network,
            "isBidding" to true, "getLatencyMillis" to 100L, "getError" to error
        )
        val waterfall = sdkObject<MaxAdWaterfallInfo>("getName" to "Default", "getLatencyMillis" to 150L, "getNetworkResponses" to listOf(response))
        // Only the getters given here are filled in; all others answer null and are dropped from
        // the ad's JSON.
        val ad = sdkObject<MaxAd>(
            "getAdUnitId" to "rewarded-unit", "getNetworkName" to "AppLovin", "getPlacement" to "shop",
            "getRevenue" to 0.012, "getRevenuePrecision" to "exact", "getRequestLatencyMillis" to 120L,
            "getFormat" to MaxAdFormat.REWARDED, "getSize" to AppLovinSdkUtils.Size(320, 480), "getWaterfall" to waterfall
        )
        val reward = sdkObject<MaxReward>("getLabel" to "coins", "getAmount" to 5)

        // Each listener callback is called directly in a fixed order, so the script order checked
        // below must match it.
        val forwarder = RewardedAdEventForwarder()
        forwarder.onAdLoaded(ad)
        forwarder.onAdDisplayed(ad)
        forwarder.onAdClicked(ad)
        forwarder.onUserRewarded(ad, reward)
        forwarder.onAdRevenuePaid(ad)
        forwarder.onAdHidden(ad)
        forwarder.onAdDisplayFailed(ad, error)
        forwarder.onAdLoadFailed("rewarded-unit", error)
        host.settle()

        // Null SDK fields (network placement, creative, DSP, test name, adapter class, SDK version) are left out.
        val adJson = """{"adUnitId":"rewarded-unit","networkName":"AppLovin","placement":"shop","revenue":0.012,""" +
            """"revenuePrecision":"exact","requestLatencyMillis":120,"format":"REWARDED","size":{"width":320,"height":480},""" +
            """"waterfall":{"name":"Default","latencyMillis":150,"networkResponses":[{"adLoadState":2,"latencyMillis":100,""" +
            """"isBidding":true,"error":{"code":-5001,"message":"No fill"},""" +
            """"mediatedNetwork":{"name":"AppLovin","adapterVersion":"13.1.0","initializationStatus":1}}]}}"""
        // In adJson the FAILED_TO_LOAD load state appears as 2 and INITIALIZED_SUCCESS as 1.
        // Scripts 0 to 5 are ad events carrying adJson, except script 3, the reward, which wraps
        // the ad together with the reward. Scripts 6 and 7 carry only the error message.
        val scripts = host.scripts()
        assertEquals(
            listOf("loaded", "opened", "clicked", "rewarded", "paid", "closed", "failedToShow", "failedToLoad"),
            scripts.map { it.removePrefix("nsdk.ads.video.").substringBefore('(') }
        )
        scripts.filterIndexed { i, _ -> i != 3 && i < 6 }.forEach { assertEquals(adJson, argument(it)) }
        assertEquals("""{"ad":$adJson,"reward":{"label":"coins","amount":5}}""", argument(scripts[3]))
        assertEquals("No fill", argument(scripts[6]))
        assertEquals("No fill", argument(scripts[7]))
    }

    @Test
    fun advertisingIdIsNullWithoutPlayServices() {
        val host = Host().launch()
        host.scripts()
        // Without Play services there is no advertising id, so the direct getter returns null.
        assertNull(IronSource.advertiserId())

        // The asynchronous request answers with a literal null argument within the 6 s wait.
        IronSource.requestAdsId()
        assertEquals(listOf("nsdk.ads.onAdsIdReceived(null)"), host.awaitScripts("nsdk.ads.onAdsIdReceived", 6_000))
    }
}
