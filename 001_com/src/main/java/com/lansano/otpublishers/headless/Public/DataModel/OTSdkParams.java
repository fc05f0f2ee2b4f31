package com.lansano.otpublishers.headless.Public.DataModel;

/** Optional settings for starting the SDK. */
public final class OTSdkParams {
    private final OTProfileSyncParams profileSyncParams;
    private final String regionCode;
    private final String countryCode;
    private final String apiVersion;

    private OTSdkParams(SdkParamsBuilder builder) {
        this.profileSyncParams = builder.profileSyncParams;
        this.regionCode = builder.regionCode;
        this.countryCode = builder.countryCode;
        this.apiVersion = builder.apiVersion;
    }

    public OTProfileSyncParams getProfileSyncParams() {
        return profileSyncParams;
    }

    // Consent UI part 2: what the vendor details screen reads.
    public OTProfileSyncParams getOtProfileSyncParams() {
        return profileSyncParams;
    }

    public String getOTRegionCode() {
        return regionCode;
    }

    public String getOTCountryCode() {
        return countryCode;
    }

    /** The API version to ask the platform for instead of the SDK's own, null for the SDK's. */
    public String getOTSdkAPIVersion() {
        return apiVersion;
    }

    /** Whether the app turned the universal consent purpose flow on; it sets nothing (null). */
    public String getUCPurposeFlowEnabled() {
        return null;
    }

    public static final class SdkParamsBuilder {
        private OTProfileSyncParams profileSyncParams;
        private String regionCode;
        private String countryCode;
        private String apiVersion;

        private SdkParamsBuilder() {
        }

        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        public SdkParamsBuilder setProfileSyncParams(OTProfileSyncParams profileSyncParams) {
            this.profileSyncParams = profileSyncParams;
            return this;
        }

        public SdkParamsBuilder setOTRegionCode(String regionCode) {
            this.regionCode = regionCode;
            return this;
        }

        public SdkParamsBuilder setOTCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public SdkParamsBuilder setOTSdkAPIVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams(this);
        }
    }
}
