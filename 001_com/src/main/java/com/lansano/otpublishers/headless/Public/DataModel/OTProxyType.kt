package com.lansano.otpublishers.headless.Public.DataModel

import java.net.URL

/** One kind of the library's data requests, with its own address. */
sealed class OTProxyType(val url: URL) {
    class BannerData(url: URL) : OTProxyType(url)
    class PreferenceCenterData(url: URL) : OTProxyType(url)
    class VendorData(url: URL) : OTProxyType(url)
    class PCLogo(url: URL) : OTProxyType(url)
    class BannerLogo(url: URL) : OTProxyType(url)
}
