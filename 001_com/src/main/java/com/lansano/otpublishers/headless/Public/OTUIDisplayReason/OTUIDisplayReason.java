package com.lansano.otpublishers.headless.Public.OTUIDisplayReason;

/** Why the consent UI would be shown: the code and text from the domain's app config. */
public final class OTUIDisplayReason {
    private final int responseCode;
    private final String responseMessage;

    public OTUIDisplayReason(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }
}
