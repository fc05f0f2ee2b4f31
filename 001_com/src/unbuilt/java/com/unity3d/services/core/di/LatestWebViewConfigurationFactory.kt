/*
 * Supplies a new GetLatestWebViewConfiguration on each invoke, wired to a data source taken from
 * the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import com.unity3d.ads.core.domain.GetLatestWebViewConfiguration

internal class LatestWebViewConfigurationFactory(private val registry: ServicesRegistry) : Function0<GetLatestWebViewConfiguration> {
    override fun invoke(): GetLatestWebViewConfiguration {
        // The data source is resolved under an empty name, and the cast fails at runtime if the
        // resolved object is not a WebviewConfigurationDataSource.
        return GetLatestWebViewConfiguration(
            registry.resolveService(ServiceKey("", WebviewConfigurationDataSource::class)) as WebviewConfigurationDataSource
        )
    }
}
