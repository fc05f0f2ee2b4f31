/*
 * Builds a new GetCommonWebViewBridgeUseCase from the registry on each invoke.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetCommonWebViewBridgeUseCase
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase

import r3.I_2

internal class WebViewBridgeUseCaseFactory(private val registry: ServicesRegistry) :
    Function0<GetWebViewBridgeUseCase> {
    override fun invoke(): GetWebViewBridgeUseCase {
        // This lookup uses the name "default_dispatcher" instead of an empty name, and the cast
        // fails at runtime if the resolved object is not an I_2.
        return GetCommonWebViewBridgeUseCase(
            registry.resolveService(
                ServiceKey("default_dispatcher", I_2::class)
            ) as I_2,
        )
    }
}
