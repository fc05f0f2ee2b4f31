package com.lansano.otpublishers.headless.Public.DataModel;

/** Optional settings for starting the SDK. */
public final class OTSdkParams {
    private final OTProfileSyncParams profileSyncParams;

    private OTSdkParams(SdkParamsBuilder builder) {
        this.profileSyncParams = builder.profileSyncParams;
    }

    public OTProfileSyncParams getProfileSyncParams() {
        return profileSyncParams;
    }

    public static final class SdkParamsBuilder {
        private OTProfileSyncParams profileSyncParams;

        private SdkParamsBuilder() {
        }

        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        public SdkParamsBuilder setProfileSyncParams(OTProfileSyncParams profileSyncParams) {
            this.profileSyncParams = profileSyncParams;
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams(this);
        }
    }
}
