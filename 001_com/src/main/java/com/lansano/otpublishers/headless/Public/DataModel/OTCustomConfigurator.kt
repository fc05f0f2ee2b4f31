package com.lansano.otpublishers.headless.Public.DataModel

/**
 * Where the library's data requests go. With a proxy domain set (scheme, host and port), each
 * request goes to that domain with its own path; with none, to the platform's own address.
 */
class OTCustomConfigurator {
    companion object {
        @JvmStatic
        var proxyDomain: String? = null

        /** The address of [proxyType]'s request on the proxy domain, or null when none is set. */
        @JvmStatic
        fun getProxyDomainURLString(proxyType: OTProxyType): String? {
            val domain = proxyDomain?.takeIf { it.isNotEmpty() } ?: return null
            return domain.trimEnd('/') + proxyType.url.file
        }
    }
}
