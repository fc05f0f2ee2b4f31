package com.lansano.otpublishers.headless.Public.DataModel;

/** The consent profile the SDK binds to when it starts. */
public final class OTProfileSyncParams {
    private final String identifier;

    private OTProfileSyncParams(OTProfileSyncParamsBuilder builder) {
        this.identifier = builder.identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    // Consent UI part 2: the vendor details screen reads these; the app syncs no profile, so they are empty.
    public String getIdentifierType() {
        return "";
    }

    public String getSyncProfile() {
        return "";
    }

    public String getSyncProfileAuth() {
        return "";
    }

    public static final class OTProfileSyncParamsBuilder {
        private String identifier;

        private OTProfileSyncParamsBuilder() {
        }

        public static OTProfileSyncParamsBuilder newInstance() {
            return new OTProfileSyncParamsBuilder();
        }

        public OTProfileSyncParamsBuilder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public OTProfileSyncParams build() {
            return new OTProfileSyncParams(this);
        }
    }
}
