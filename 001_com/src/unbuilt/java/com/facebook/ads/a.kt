/*
 * Gathers several unrelated roles into one class, and the role of an instance depends on the kind
 * byte and the untyped target object set by its constructor. Those roles are default-preference
 * storage, a reader for the consent UI theme JSON, a search-query forwarder, an ad show-listener
 * relay, an MRAID page builder, a Retrofit callback and a bid-token HTTP client. Each method casts
 * target to the type it needs, so it only works on an instance built for that role; otherwise the
 * cast throws ClassCastException. The theme readers all begin at getUiConfig and pass the leaf
 * objects to the companion's static parsers, which copy only the keys that are present.
 * requestBidToken posts serialized request bytes, decodes the reply and returns a success or error
 * wrapper, so it does not throw for network failures.
 */
package com.facebook.ads

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.preference.PreferenceManager
import android.util.Base64
import com.facebook.ads.internal.api.AdViewParentApi
import com.google.protobuf.InvalidProtocolBufferException
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.l0
import com.moloco.sdk.internal.m0
import com.moloco.sdk.internal.publisher.d0
import com.moloco.sdk.internal.publisher.nativead.o
import com.moloco.sdk.internal.services.bidtoken.m
import com.moloco.sdk.internal.t
import com.moloco.sdk.publisher.AdShowListener
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.f
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.i
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.UI.UIProperty.g
import com.lansano.otpublishers.headless.UI.UIProperty.h
import com.lansano.otpublishers.headless.UI.fragment.q
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.l
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicLong
import kotlin.text.Charsets
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.BodyTypeInfo
import unnamed.ContentTypes
import unnamed.CoroutineLauncher
import unnamed.GlobalThemeUIProperty
import unnamed.MainDispatcherHolder
import unnamed.NetworkClient
import unnamed.PreparedRequest
import unnamed.RequestBuilder
import unnamed.RequestBuilderExtensions
import unnamed.RequestContent
import unnamed.RequestMethod
import unnamed.RequestTimeoutError
import unnamed.ResponseData
import unnamed.ResponseStatus
import unnamed.SearchBarUIProperty
import unnamed.SearchQueryListener
import unnamed.StringConcat
import unnamed.StringUtils
import unnamed.SuspendTask
import unnamed.TaskArgs
import unnamed.TaskRunnable
import unnamed.TextProperties
import unnamed.TypeReflection
import unnamed.UrlParsing
import unnamed.VendorDetailsUIProperty

/**
 * Implements four unrelated interfaces at once; which callbacks make sense depends on what target
 * holds, and only the Retrofit callbacks check kind before acting.
 */
class a : AdViewParentApi, AdShowListener, Callback<Any?>, SearchQueryListener {

    // Selects which of the merged behaviours this instance serves.
    @JvmField
    val kind: Byte

    /**
     * Holds the role object, which is a SharedPreferences, JSONObject, listener, network client,
     * media loader, AtomicLong or TextProperties depending on the constructor. It is a var, and
     * parseVendorListTheme sets it on a fresh holder instance after construction.
     */
    @JvmField
    var target: Any?

    constructor(context: Context, kindByte: Byte) {
        kind = kindByte
        if (kindByte.toInt() != 10) {
            target = PreferenceManager.getDefaultSharedPreferences(context)
        } else {
            // target starts as an empty JSONObject, so if the stored text is not parsed,
            // getUiConfig finds no UIConfig and every theme reader returns null.
            val cfg = JSONObject()
            target = cfg
            val prefs = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOT_SDK_APP_CONFIGURATION", Context.MODE_PRIVATE)
            val raw = prefs.getString("OTT_UX_PARAMS_JSON", "")
            if (!com.lansano.otpublishers.headless.Internal.a.p(raw)) {
                // JSONObject(raw) throws JSONException when the stored text is not valid JSON, and
                // this constructor does not catch it.
                target = JSONObject(raw)
            }
        }
    }

    /**
     * Stores the given object as target without conversion; the secondary constructors below pass
     * through here with their own kind bytes.
     */
    constructor(value: Any?, kindByte: Byte) {
        kind = kindByte
        target = value
    }

    /**
     * Stateless parsers used by the theme readers; each builds a fresh property object and copies
     * only the keys present, so absent keys keep the object's defaults, and a key holding the
     * wrong JSON type throws JSONException.
     */
    companion object Extra {

        @JvmStatic
        @Throws(org.json.JSONException::class)
        fun parseButtonStyle(cfg: JSONObject): com.lansano.otpublishers.headless.UI.UIProperty.b {
            val btn = com.lansano.otpublishers.headless.UI.UIProperty.b()
            // Font keys are read from the same JSON level as the colours, so a button config holds
            // fontName and fontSize next to backgroundColor, not in a nested object.
            btn.a = parseFontProperty(cfg)
            if (cfg.has("backgroundColor")) {
                btn.b = cfg.getString("backgroundColor")
            }
            if (cfg.has("textColor")) {
                btn.c = cfg.getString("textColor")
            }
            if (cfg.has("borderColor")) {
                btn.d = cfg.getString("borderColor")
            }
            if (cfg.has("borderWidth")) {
                btn.e = cfg.getString("borderWidth")
            }
            if (cfg.has("borderRadius")) {
                btn.f = cfg.getString("borderRadius")
            }
            return btn
        }

        @JvmStatic
        fun formatPosition(rect: Rect): String {
            // Builds the x,y,width,height argument list for the mraidbridge position calls; for
            // example Rect(10, 20, 110, 70) gives "10,20,100,50", because width is right minus
            // left and height is bottom minus top.
            val x = rect.left.toString()
            return "$x,${rect.top},${rect.width()},${rect.height()}"
        }

        @JvmStatic
        fun buildBidTokenRequest(): ByteArray {
            // The serialized bytes of this built message become the POST body in requestBidToken.
            val builder = com.moloco.sdk.c.b()
            val req = builder.build() as com.moloco.sdk.c
            val bytes = req.toByteArray()
            return bytes
        }

        @JvmStatic
        @Throws(org.json.JSONException::class)
        fun parseFontProperty(obj: JSONObject): com.lansano.otpublishers.headless.UI.UIProperty.d {
            // fontTextStyle is read with getInt, so a non-numeric value there throws, while
            // fontName, fontSize and typeFaceKey are kept as strings, for example fontSize "14".
            val prop = com.lansano.otpublishers.headless.UI.UIProperty.d(1.toByte())
            if (obj.has("fontName")) {
                prop.b = obj.getString("fontName")
            }
            if (obj.has("fontSize")) {
                prop.c = obj.getString("fontSize")
            }
            if (obj.has("fontTextStyle")) {
                prop.d = obj.getInt("fontTextStyle")
            }
            if (obj.has("typeFaceKey")) {
                prop.e = obj.getString("typeFaceKey")
            }
            return prop
        }

        @JvmStatic
        fun formatSize(rect: Rect): String {
            // Gives "width,height"; a 1080 by 1920 rect yields "1080,1920". Used for
            // setScreenSize, setMaxSize and notifySizeChangeEvent.
            val w = rect.width().toString()
            return "$w,${rect.height()}"
        }

        @JvmStatic
        @Throws(org.json.JSONException::class)
        fun parseLinkProperty(cfg: JSONObject): o {
            // A link entry carries only text styling, so its text property is parsed from the same
            // JSON object and the other fields keep their defaults.
            val textLink = o()
            textLink.b = parseTextProperty(cfg)
            return textLink
        }

        @JvmStatic
        @Throws(org.json.JSONException::class)
        fun parseSearchBarProperty(cfg: JSONObject): SearchBarUIProperty {
            val style = SearchBarUIProperty(1.toByte())
            if (cfg.has("backgroundColor")) {
                style.backgroundColor = cfg.getString("backgroundColor")
            }
            if (cfg.has("textColor")) {
                style.textColor = cfg.getString("textColor")
            }
            if (cfg.has("placeholderTextColor")) {
                style.placeholderTextColor = cfg.getString("placeholderTextColor")
            }
            if (cfg.has("iconColor")) {
                style.iconColor = cfg.getString("iconColor")
            }
            if (cfg.has("clearButtonColor")) {
                style.clearButtonColor = cfg.getString("clearButtonColor")
            }
            if (cfg.has("borderColor")) {
                style.borderColor = cfg.getString("borderColor")
            }
            if (cfg.has("borderWidth")) {
                style.borderWidth = cfg.getString("borderWidth")
            }
            if (cfg.has("borderRadius")) {
                style.borderRadius = cfg.getString("borderRadius")
            }
            // Writes the typeface into the font property nested in the search bar's
            // textProperties, so the SearchBarUIProperty constructor must already have created
            // both; if either is null, the cast throws.
            if (cfg.has("typeFaceKey")) {
                ((style.textProperties as TextProperties).fontProperty as com.lansano.otpublishers.headless.UI.UIProperty.d).e =
                    cfg.getString("typeFaceKey")
            }
            return style
        }

        @JvmStatic
        @Throws(org.json.JSONException::class)
        fun parseTextProperty(cfg: JSONObject): TextProperties {
            // Combines the font fields with alignment and colour from one JSON level; every nested
            // title, description and link entry in the theme readers passes through here.
            val textProp = TextProperties()
            textProp.fontProperty = parseFontProperty(cfg)
            if (cfg.has("textAlignment")) {
                textProp.textAlignment = cfg.getString("textAlignment")
            }
            if (cfg.has("textColor")) {
                textProp.textColor = cfg.getString("textColor")
            }
            return textProp
        }
    }

    override fun onQueryTextChanged(query: String) {
        // target must be of type q; the view model is read from its b holder each time, not cached
        // here.
        val cont = (target as q).b
        val trimmed = query.length
        // Both paths store the text in k_2 and then call c(); a zero-length query stores an
        // explicit empty string, so clearing the field also resets the stored text.
        if (trimmed != 0) {
            val vm1 = cont.getValue() as com.lansano.otpublishers.headless.UI.viewmodel.d
            vm1.k_2 = query
            vm1.c()
        } else {
            val vm2 = cont.getValue() as com.lansano.otpublishers.headless.UI.viewmodel.d
            vm2.k_2 = ""
            vm2.c()
        }
    }

    override fun onQueryTextSubmitted(query: String) {
        // Submitting takes the same path as a text change: store the query, then call c().
        val vm = (target as q).b.getValue() as com.lansano.otpublishers.headless.UI.viewmodel.d
        vm.k_2 = query
        vm.c()
    }

    @Throws(IOException::class)
    fun buildMraidHtml(html: String): String {
        // The scripts are loaded through the target's f method; any IOException it raises passes
        // straight to the caller.
        val ctx = target as f
        val mraidJs = ctx.f("mraid.js")
        val bridgeJs = ctx.f("mraid-bridge.js")
        // Prepends a viewport tag and a margin-free, non-scrolling body style so the creative
        // fills the frame at device width without zoom.
        val base = "\n        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> \n        <style> body { margin:0; padding:0; overflow:hidden; } </style>\n        " + html
        // The arguments pair the external mraid.js script tag with an inline script carrying the
        // loaded mraid.js text, so the creative in the data-URL frame does not need to fetch a
        // relative file.
        val replaced = kotlin.text.c.m(base, "<script src=\"mraid.js\"></script>", StringConcat.concat("<script>", mraidJs, "</script>"), false)
        // The indentation is trimmed before encoding, and the UTF-8 bytes are encoded so that
        // quotes and angle brackets in the markup cannot break out of the iframe's src attribute.
        val utfBytes = StringUtils.trimIndentation(replaced).toByteArray(Charsets.UTF_8)
        val b64 = Base64.encodeToString(utfBytes, 1)
        // The bridge script runs in the outer page and the creative runs in a full-viewport
        // iframe. Its sandbox permits scripts and same-origin access, while capabilities it does
        // not list, such as forms and popups, stay blocked.
        return StringUtils.trimIndentation(
            "\n            <script>" + bridgeJs + "</script>\n            <iframe id=\"adFrame\"\n                style=\"width:100vw; height:100vh; border:none;\"\n                src=\"data:text/html;base64," + b64 + "\"\n                sandbox=\"allow-scripts allow-same-origin\"\n            >\n            </iframe>\n        "
        )
    }

    @Throws(org.json.JSONException::class)
    fun getUiConfig(): JSONObject? {
        // target must be the JSONObject set by the kind-10 constructor. A missing UIConfig key
        // returns null instead of throwing, which is how every theme reader detects absent
        // configuration.
        val cfg = target as JSONObject
        return if (cfg.has("UIConfig")) cfg.getJSONObject("UIConfig") else null
    }

    fun saveInt(value: Int, key: String) {
        // apply() commits to memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        val prefs = target as SharedPreferences
        prefs.edit().putInt(key, value).apply()
    }

    fun sendSizeUpdate(params: TaskArgs) {
        // The screen, max size, current position and default position are all set before
        // notifySizeChangeEvent in one script, so the creative can read every value when the event
        // fires; a current rect of 0,0,320,50 gives setCurrentPosition(0,0,320,50) and
        // notifySizeChangeEvent(320,50).
        val screenSize = formatSize(params.screenRect as Rect)
        val maxSize = formatSize(params.maxSizeRect as Rect)
        val currentRect = params.currentRect as Rect
        val currentPosition = formatPosition(currentRect)
        val defaultRect = params.defaultRect as Rect
        val defaultPosition = formatPosition(defaultRect)
        evaluateScript(
            "\n                mraidbridge.setScreenSize($screenSize);\n                mraidbridge.setMaxSize($maxSize);\n                mraidbridge.setCurrentPosition($currentPosition);\n                mraidbridge.setDefaultPosition($defaultPosition);\n                mraidbridge.notifySizeChangeEvent(${formatSize(currentRect)});\n            "
        )
    }

    fun removeKey(key: String) {
        val prefs = target as SharedPreferences
        // An absent key skips opening an editor and writing at all.
        if (prefs.contains(key)) {
            prefs.edit().remove(key).apply()
        }
    }

    fun saveString(key: String, value: String) {
        i.z(key, target as SharedPreferences, value)
    }

    fun parseGlobalTheme(): GlobalThemeUIProperty? {
        val cfg = getUiConfig()
        // Null when UIConfig or its globalTheme object is missing; the key shouldShowlinkUnderline
        // must match exactly as written, since JSON lookups are case-sensitive.
        val gt = if (cfg != null && cfg.has("globalTheme")) cfg.getJSONObject("globalTheme") else null
        return gt?.let { globalJson ->
            val res = GlobalThemeUIProperty()
            if (globalJson.has("shouldShowlinkUnderline")) {
                res.showLinkUnderline = globalJson.getBoolean("shouldShowlinkUnderline")
            }
            if (globalJson.has("linkColor")) {
                res.linkColor = globalJson.getString("linkColor")
            }
            res
        }
    }

    /**
     * Each show callback forwards to the listener held in target; a null target drops the event
     * silently, and a non-listener target makes the cast throw.
     */
    override fun onAdClicked(ad: MolocoAd) {
        (target as AdShowListener?)?.let { it.onAdClicked(ad) }
    }

    override fun onAdHidden(ad: MolocoAd) {
        (target as AdShowListener?)?.let { it.onAdHidden(ad) }
    }

    override fun onAdShowFailed(error: MolocoAdError) {
        (target as AdShowListener?)?.let { it.onAdShowFailed(error) }
    }

    override fun onAdShowSuccess(ad: MolocoAd) {
        (target as AdShowListener?)?.let { it.onAdShowSuccess(ad) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // target must be an AdView, or the cast throws; the new configuration is handed to
        // AdView's access$001 together with it.
        AdView.`access$001`(target as AdView, newConfig)
    }

    override fun onFailure(call: Call<Any?>, error: Throwable) {
        // A failure is only logged with the exception message; nothing retries the call or reports
        // to another object.
        when (kind.toInt()) {
            9 -> {
                OTLogger.d("TV Vendor", 6, "IAB Vendor Disclosure API Failed :  ${error.message}")
            }
            else -> {
                OTLogger.d("TV Vendor", 6, "IAB Vendor Disclosure API Failed :  ${error.message}")
            }
        }
    }

    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        // The body is handled on a newly started raw thread, so this callback returns at once.
        // Kind 9 gives the task this instance, and other kinds give it the response and target,
        // which must then be of type l.
        when (kind.toInt()) {
            9 -> {
                OTLogger.d("TV Vendor", 4, "IAB Vendor Disclosure API Success")
                Thread(TaskRunnable(this, response, 19.toByte())).start()
            }
            else -> {
                OTLogger.d("TV Vendor", 4, "IAB Vendor Disclosure API Success")
                Thread(TaskRunnable(response, target as l, 20.toByte())).start()
            }
        }
    }

    fun evaluateScript(script: String) {
        // Each call launches a coroutine in a new scope on the main dispatcher and returns without
        // waiting. The scope is not kept, so nothing here can cancel or await the script.
        val scope = CoroutineLauncher.createScope(MainDispatcherHolder.dispatcher)
        CoroutineLauncher.launch(scope, null, SuspendTask(this, script, null, 16.toByte()), 3)
    }

    @Throws(org.json.JSONException::class)
    fun parsePurposeDetailsTheme(): g? {
        val cfg = getUiConfig()
        val pd = if (cfg != null && cfg.has("purposeDetailsTheme")) cfg.getJSONObject("purposeDetailsTheme") else null
        // Null when UIConfig or purposeDetailsTheme is absent; a groupSummary or links object
        // without the expected children leaves those fields unset instead of failing.
        return pd?.let { detailsJson ->
            val res = g(0.toByte())
            if (detailsJson.has("backgroundColor")) {
                res.b = detailsJson.getString("backgroundColor")
            }
            if (detailsJson.has("lineBreakColor")) {
                res.c = detailsJson.getString("lineBreakColor")
            }
            if (detailsJson.has("toggleThumbColorOn")) {
                res.d = detailsJson.getString("toggleThumbColorOn")
            }
            if (detailsJson.has("toggleThumbColorOff")) {
                res.e = detailsJson.getString("toggleThumbColorOff")
            }
            if (detailsJson.has("toggleTrackColor")) {
                res.f = detailsJson.getString("toggleTrackColor")
            }
            if (detailsJson.has("backButtonColor")) {
                res.g = detailsJson.getString("backButtonColor")
            }
            if (detailsJson.has("groupSummary")) {
                val group = detailsJson.getJSONObject("groupSummary")
                if (group.has("title")) {
                    val title = group.getJSONObject("title")
                    // The same title JSON is parsed twice so that l and m get separate objects,
                    // and changing one later does not change the other.
                    res.l = parseTextProperty(title)
                    res.m = parseTextProperty(title)
                }
                if (group.has("description")) {
                    res.n = parseTextProperty(group.getJSONObject("description"))
                }
            }
            if (detailsJson.has("consentTitle")) {
                res.o = parseTextProperty(detailsJson.getJSONObject("consentTitle"))
            }
            if (detailsJson.has("legitInterestTitle")) {
                res.p = parseTextProperty(detailsJson.getJSONObject("legitInterestTitle"))
            }
            if (detailsJson.has("purposesAlwaysActiveStatus")) {
                res.r = parseTextProperty(detailsJson.getJSONObject("purposesAlwaysActiveStatus"))
            }
            // vendorList fills t and sdkList fills s, so a config that swaps the two keys swaps
            // the rendered links.
            if (detailsJson.has("links")) {
                val links = detailsJson.getJSONObject("links")
                if (links.has("vendorList")) {
                    res.t = parseLinkProperty(links.getJSONObject("vendorList"))
                }
                if (links.has("sdkList")) {
                    res.s = parseLinkProperty(links.getJSONObject("sdkList"))
                }
                if (links.has("fullLegalText")) {
                    res.u = parseLinkProperty(links.getJSONObject("fullLegalText"))
                }
            }
            res
        }
    }

    @Throws(org.json.JSONException::class)
    fun parsePreferenceCenterTheme(): h? {
        val cfg = getUiConfig()
        val prefCenter = if (cfg != null && cfg.has("preferenceCenterTheme")) cfg.getJSONObject("preferenceCenterTheme") else null
        // Null when UIConfig or preferenceCenterTheme is absent; otherwise every block below reads
        // only the keys present.
        return prefCenter?.let { pcJson ->
            val res = h()
            if (pcJson.has("backgroundColor")) {
                res.a = pcJson.getString("backgroundColor")
            }
            if (pcJson.has("lineBreakColor")) {
                res.b = pcJson.getString("lineBreakColor")
            }
            if (pcJson.has("toggleThumbColorOn")) {
                res.c = pcJson.getString("toggleThumbColorOn")
            }
            if (pcJson.has("toggleThumbColorOff")) {
                res.d = pcJson.getString("toggleThumbColorOff")
            }
            if (pcJson.has("toggleTrackColor")) {
                res.e = pcJson.getString("toggleTrackColor")
            }
            if (pcJson.has("rightChevronColor")) {
                res.h = pcJson.getString("rightChevronColor")
            }
            if (pcJson.has("showLogoOnPC")) {
                // showLogoOnPC is stored as the text "true" or "false" in b of a separate property
                // object, not as a boolean field.
                val logoProp = com.lansano.otpublishers.headless.UI.UIProperty.d(2.toByte())
                logoProp.b = pcJson.getBoolean("showLogoOnPC").toString()
                res.O = logoProp
            }
            if (pcJson.has("summary")) {
                val summary = pcJson.getJSONObject("summary")
                if (summary.has("title")) {
                    val sTitle = summary.getJSONObject("title")
                    // One summary title config is parsed four times so that y, G, J and A each own
                    // an independent instance; the description and purposes title are split the
                    // same way.
                    res.y = parseTextProperty(sTitle)
                    res.G = parseTextProperty(sTitle)
                    res.J = parseTextProperty(sTitle)
                    res.A = parseTextProperty(sTitle)
                }
                if (summary.has("description")) {
                    val descProp = summary.getJSONObject("description")
                    res.z = parseTextProperty(descProp)
                    res.F = parseTextProperty(descProp)
                }
            }
            if (pcJson.has("purposesTitle")) {
                val purposes = pcJson.getJSONObject("purposesTitle")
                res.H = parseTextProperty(purposes)
                res.B = parseTextProperty(purposes)
            }
            if (pcJson.has("purposesAlwaysActiveStatus")) {
                res.I = parseTextProperty(pcJson.getJSONObject("purposesAlwaysActiveStatus"))
            }
            if (pcJson.has("buttons")) {
                val btnObj = pcJson.getJSONObject("buttons")
                // closeButtonColor is handled before closeButton because the closeButton block
                // modifies the res.N object created here instead of building its own.
                if (btnObj.has("closeButtonColor")) {
                    val colorStr = btnObj.getString("closeButtonColor")
                    val closeBtn = com.lansano.otpublishers.headless.UI.UIProperty.c()
                    closeBtn.e = colorStr
                    res.N = closeBtn
                }
                if (btnObj.has("closeButton")) {
                    val closeCfg = btnObj.getJSONObject("closeButton")
                    val closeProp = res.N
                    val parsed = parseButtonStyle(closeCfg)
                    // The parsed close-button style is attached, with h set to "true", only when
                    // its b value (the backgroundColor) passes this check; otherwise res.N stays
                    // as it was.
                    if (!com.lansano.otpublishers.headless.Internal.a.p(parsed.b)) {
                        parsed.h = "true"
                        closeProp.i = parsed
                        res.N = closeProp
                    }
                }
                if (btnObj.has("backButtonColor")) {
                    res.Q = btnObj.getString("backButtonColor")
                }
                if (btnObj.has("acceptAll")) {
                    res.K = parseButtonStyle(btnObj.getJSONObject("acceptAll"))
                }
                if (btnObj.has("rejectAll")) {
                    res.L = parseButtonStyle(btnObj.getJSONObject("rejectAll"))
                }
                if (btnObj.has("confirmMyChoice")) {
                    res.M = parseButtonStyle(btnObj.getJSONObject("confirmMyChoice"))
                }
            }
            if (pcJson.has("links")) {
                val linksCfg = pcJson.getJSONObject("links")
                if (linksCfg.has("policyLink")) {
                    res.R = parseLinkProperty(linksCfg.getJSONObject("policyLink"))
                }
                if (linksCfg.has("vendorList")) {
                    res.S = parseLinkProperty(linksCfg.getJSONObject("vendorList"))
                }
            }
            res
        }
    }

    @Throws(org.json.JSONException::class)
    fun parseSdkListTheme(): g? {
        val cfg = getUiConfig()
        val sdkListConf = if (cfg != null && cfg.has("sdkListTheme")) cfg.getJSONObject("sdkListTheme") else null
        // vendorListTheme is read as well because the SDK list takes its allow-all toggle text
        // from the vendor list's allowAllToggleText.
        val vendorConf = if (cfg != null && cfg.has("vendorListTheme")) cfg.getJSONObject("vendorListTheme") else null
        // Returns null without sdkListTheme even if vendorListTheme exists, so the toggle text
        // alone never produces a theme.
        return sdkListConf?.let { conf ->
            val themeObj = g(1.toByte())
            if (conf.has("backgroundColor")) {
                themeObj.b = conf.getString("backgroundColor")
            }
            if (conf.has("lineBreakColor")) {
                themeObj.c = conf.getString("lineBreakColor")
            }
            if (conf.has("filterOnColor")) {
                themeObj.d = conf.getString("filterOnColor")
            }
            if (conf.has("filterOffColor")) {
                themeObj.e = conf.getString("filterOffColor")
            }
            if (conf.has("searchBar")) {
                themeObj.r = parseSearchBarProperty(conf.getJSONObject("searchBar"))
            }
            if (conf.has("summary")) {
                val summary = conf.getJSONObject("summary")
                if (summary.has("title")) {
                    themeObj.l = parseTextProperty(summary.getJSONObject("title"))
                }
                if (summary.has("description")) {
                    themeObj.m = parseTextProperty(summary.getJSONObject("description"))
                }
            }
            if (vendorConf != null && vendorConf.has("allowAllToggleText")) {
                themeObj.n = parseTextProperty(vendorConf.getJSONObject("allowAllToggleText"))
            }
            if (conf.has("filterList")) {
                val filterList = conf.getJSONObject("filterList")
                if (filterList.has("selectionColor")) {
                    themeObj.s = filterList.getString("selectionColor")
                }
                if (filterList.has("navItem")) {
                    themeObj.o = parseTextProperty(filterList.getJSONObject("navItem"))
                }
                if (filterList.has("sdkItem")) {
                    themeObj.p = parseTextProperty(filterList.getJSONObject("sdkItem"))
                }
                // The back button colour and apply-filter style are nested under
                // filterList.buttons here, unlike the vendor list theme, which keeps its buttons
                // at the top level.
                if (filterList.has("buttons")) {
                    val btns = filterList.getJSONObject("buttons")
                    if (btns.has("backButtonColor")) {
                        themeObj.f = btns.getString("backButtonColor")
                    }
                    if (btns.has("applyFilter")) {
                        themeObj.t = parseButtonStyle(btns.getJSONObject("applyFilter"))
                    }
                }
            }
            themeObj
        }
    }

    fun parseVendorDetailsTheme(): VendorDetailsUIProperty? {
        val cfg = getUiConfig()
        val vd = if (cfg != null && cfg.has("vendorDetailsTheme")) cfg.getJSONObject("vendorDetailsTheme") else null
        // Null when UIConfig or vendorDetailsTheme is absent; only privacyNotice is read from
        // links, so other link keys are ignored.
        return vd?.let { vendorConf ->
            val out = VendorDetailsUIProperty(1.toByte())
            if (vendorConf.has("backgroundColor")) {
                out.backgroundColor = vendorConf.getString("backgroundColor")
            }
            if (vendorConf.has("toggleThumbColorOn")) {
                out.toggleThumbColorOn = vendorConf.getString("toggleThumbColorOn")
            }
            if (vendorConf.has("toggleThumbColorOff")) {
                out.toggleThumbColorOff = vendorConf.getString("toggleThumbColorOff")
            }
            if (vendorConf.has("toggleTrackColor")) {
                out.toggleTrackColor = vendorConf.getString("toggleTrackColor")
            }
            if (vendorConf.has("backButtonColor")) {
                out.backButtonColor = vendorConf.getString("backButtonColor")
            }
            if (vendorConf.has("title")) {
                out.title = parseTextProperty(vendorConf.getJSONObject("title"))
            }
            if (vendorConf.has("detailsSummary")) {
                val detailsObj = vendorConf.getJSONObject("detailsSummary")
                if (detailsObj.has("title")) {
                    out.summaryTitle = parseTextProperty(detailsObj.getJSONObject("title"))
                }
                if (detailsObj.has("description")) {
                    out.summaryDescription = parseTextProperty(detailsObj.getJSONObject("description"))
                }
            }
            if (vendorConf.has("consentTitle")) {
                out.consentTitle = parseTextProperty(vendorConf.getJSONObject("consentTitle"))
            }
            if (vendorConf.has("legitInterestTitle")) {
                out.legitInterestTitle = parseTextProperty(vendorConf.getJSONObject("legitInterestTitle"))
            }
            if (vendorConf.has("links")) {
                val linkObj = vendorConf.getJSONObject("links")
                if (linkObj.has("privacyNotice")) {
                    out.privacyNoticeLink = parseLinkProperty(linkObj.getJSONObject("privacyNotice"))
                }
            }
            out
        }
    }

    @Throws(org.json.JSONException::class)
    fun parseVendorListTheme(): com.lansano.otpublishers.headless.UI.UIProperty.a? {
        val cfg = getUiConfig()
        // headerTheme is an instance of this class used only as a holder; its target carries the
        // page-header TextProperties.
        var headerTheme: a? = null
        val vList = if (cfg != null && cfg.has("vendorListTheme")) cfg.getJSONObject("vendorListTheme") else null
        // The button block below reads confirmMyChoices with a trailing "s", unlike the preference
        // center's confirmMyChoice; each reader looks up exactly its own spelling.
        val res = vList?.let { vls ->
            val aObj = com.lansano.otpublishers.headless.UI.UIProperty.a()
            if (vls.has("backgroundColor")) {
                aObj.a = vls.getString("backgroundColor")
            }
            if (vls.has("lineBreakColor")) {
                aObj.b = vls.getString("lineBreakColor")
            }
            if (vls.has("filterOnColor")) {
                aObj.f = vls.getString("filterOnColor")
            }
            if (vls.has("filterOffColor")) {
                aObj.g = vls.getString("filterOffColor")
            }
            if (vls.has("filterSelectionColor")) {
                aObj.h = vls.getString("filterSelectionColor")
            }
            if (vls.has("toggleThumbColorOn")) {
                aObj.c = vls.getString("toggleThumbColorOn")
            }
            if (vls.has("toggleThumbColorOff")) {
                aObj.d = vls.getString("toggleThumbColorOff")
            }
            if (vls.has("toggleTrackColor")) {
                aObj.e = vls.getString("toggleTrackColor")
            }
            if (vls.has("rightChevronColor")) {
                aObj.m = vls.getString("rightChevronColor")
            }
            if (vls.has("searchBar")) {
                aObj.t = parseSearchBarProperty(vls.getJSONObject("searchBar"))
            }
            if (vls.has("filterNavText")) {
                aObj.p = parseTextProperty(vls.getJSONObject("filterNavText"))
            }
            if (vls.has("title")) {
                aObj.q = parseTextProperty(vls.getJSONObject("title"))
            }
            if (vls.has("allowAllToggleText")) {
                aObj.r = parseTextProperty(vls.getJSONObject("allowAllToggleText"))
            }
            if (vls.has("filterItemTitle")) {
                aObj.s = parseTextProperty(vls.getJSONObject("filterItemTitle"))
            }
            if (vls.has("buttons")) {
                val buttonsObj = vls.getJSONObject("buttons")
                if (buttonsObj.has("backButtonColor")) {
                    aObj.w = buttonsObj.getString("backButtonColor")
                }
                if (buttonsObj.has("confirmMyChoices")) {
                    aObj.u = parseButtonStyle(buttonsObj.getJSONObject("confirmMyChoices"))
                }
                if (buttonsObj.has("applyFilter")) {
                    aObj.v = parseButtonStyle(buttonsObj.getJSONObject("applyFilter"))
                }
            }
            aObj
        }
        val headerCfg = getUiConfig()
        // pageHeader sits beside vendorListTheme under UIConfig, so it is looked up on its own and
        // is read even when vendorListTheme is missing.
        val pageHdr = if (headerCfg != null && headerCfg.has("pageHeader")) headerCfg.getJSONObject("pageHeader") else null
        if (pageHdr != null) {
            val headerThemeObj = a()
            val textProps = TextProperties()
            // Only the font keys and textColor are copied from pageHeader; textAlignment is not
            // read, so the header keeps the TextProperties default.
            textProps.fontProperty = parseFontProperty(pageHdr)
            if (pageHdr.has("textColor")) {
                textProps.textColor = pageHdr.getString("textColor")
            }
            headerThemeObj.target = textProps
            headerTheme = headerThemeObj
        }
        if (headerTheme != null) {
            val themed = res ?: com.lansano.otpublishers.headless.UI.UIProperty.a()
            themed.x = headerTheme
            return themed
        }
        return res
    }

    /**
     * The no-argument form stores a fresh TextProperties as target under kind 11.
     */
    constructor() : this(TextProperties(), 11.toByte())

    /**
     * Stores the network client as target, which requestBidToken casts it back to.
     */
    constructor(client: NetworkClient, fetcher: com.moloco.sdk.internal.services.bidtoken.l, executor: com.moloco.sdk.internal.services.bidtoken.h) : this(client, 3.toByte())

    /**
     * Stores the media loader that buildMraidHtml reads mraid.js and mraid-bridge.js from.
     */
    constructor(mediaLoader: f, config: com.lansano.otpublishers.headless.Internal.Helper.g) : this(mediaLoader, 6.toByte())

    /**
     * Starts target as an AtomicLong at zero under kind 1.
     */
    constructor(config: com.lansano.otpublishers.headless.Internal.Helper.g) : this(AtomicLong(0L), 1.toByte())

    // Posts the bid token request and maps timeouts, host and parsing failures to error results.
    suspend fun requestBidToken(url: String): Any {
        val byteArrayClass = ByteArray::class.java
        // Any exception while building or executing the request is turned into a returned error
        // value, so callers check the result instead of catching network failures.
        val respStatus = try {
            val client = target as NetworkClient
            val rqBuilder = RequestBuilder()
            rqBuilder.setMethod(RequestMethod.POST)
            UrlParsing.applyUrl(rqBuilder.urlBuilder, url)
            val headers = rqBuilder.headers
            val osVersion = Build.VERSION.RELEASE
            d0.t(headers, null)
            // The body is declared as protobuf, and it is paired below with ByteArray type info so
            // the client sends it as raw bytes.
            RequestBuilderExtensions.contentType(rqBuilder, ContentTypes.protobuf)
            val bytes: Any = buildBidTokenRequest()
            // A ready RequestContent body needs no type info; any other body gets BodyTypeInfo
            // built from ByteArray.
            if (bytes is RequestContent) {
                rqBuilder.body = bytes
                rqBuilder.setBodyType(null)
            } else {
                rqBuilder.body = bytes
                val bodyClass = TypeReflection.classOf(byteArrayClass)
                // A failure to build the full reflective type is tolerated, and the body then
                // carries class-only type info.
                val bodyType = try {
                    TypeReflection.typeOf(byteArrayClass)
                } catch (ignored: Throwable) {
                    null
                }
                rqBuilder.setBodyType(BodyTypeInfo(bodyClass, bodyType))
            }
            d0.u(rqBuilder, 2800L)
            rqBuilder.setMethod(RequestMethod.POST)
            val netReq = PreparedRequest(rqBuilder, client)
            netReq.execute() as ResponseData
        } catch (err: RequestTimeoutError) {
            MolocoLogger.error("BidTokenApi", "Request timeout exception", err)
            return l0(t("bidtoken request failed due to timeout", -101))
        } catch (err: UnknownHostException) {
            MolocoLogger.error("BidTokenApi", "Unknown Host Request exception", err)
            return l0(t("bidtoken request failed due to not being able to connect to host", -102))
        } catch (err: Exception) {
            MolocoLogger.error("BidTokenApi", "Bid Token API Request exception", err)
            return l0(t("bidtoken request failed due to unknown exception", -100))
        }
        // A request that completes with a non-success status returns that status's own code with a
        // generic message; the body is not read.
        if (respStatus.status() != ResponseStatus.success) {
            return l0(t("bidtoken request failed", respStatus.status().code))
        }
        // Only InvalidProtocolBufferException is caught while decoding; other exceptions from
        // receive pass to the caller.
        return try {
            val responseCall = respStatus.responseCall()
            val bodyClass = TypeReflection.classOf(byteArrayClass)
            val bodyType = try {
                TypeReflection.typeOf(byteArrayClass)
            } catch (ignored: Throwable) {
                null
            }
            val received = responseCall.receive(BodyTypeInfo(bodyClass, bodyType))
            val parsed = com.moloco.sdk.g.f(received as ByteArray)
            val sessId = parsed.b()
            val evId = parsed.d()
            val procData = parsed.e()
            // The e() flag chooses between wrapping the nested c().c() value and using the fixed
            // bidtoken.f.a object.
            val procWrapper = if (procData) {
                com.moloco.sdk.internal.services.bidtoken.g(parsed.c().c())
            } else {
                com.moloco.sdk.internal.services.bidtoken.f.a
            }
            m0(m(sessId, evId, procWrapper))
        } catch (err: InvalidProtocolBufferException) {
            val msgPart = "Bidtoken parsing failed. Reason: "
            // The message appends the exception's toString, and the code comes from
            // ResponseStatus.parseFailure, so decode failures stay separate from the network codes
            // above.
            l0(t(msgPart + err, ResponseStatus.parseFailure.code))
        }
    }
}
