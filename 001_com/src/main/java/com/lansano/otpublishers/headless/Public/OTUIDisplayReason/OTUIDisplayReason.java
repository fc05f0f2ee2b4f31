package com.lansano.otpublishers.headless.Public.OTUIDisplayReason;

/** Why the consent UI would be shown: the code and text from the domain's app config. */
public final class OTUIDisplayReason {
    private final int responseCode;
    private final String responseMessage;

    public OTUIDisplayReason(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    /** The text of a reason code the UI itself gives: 210, the preference center opened from the banner. */
    public static String getResponseMessage(int responseCode) {
        return responseCode == 210 ? "Preference center shown on the user's request" : "";
    }

    // The entries

    /** The reason as the entries log it. */
    public String logReason() {
        return "UI display reason: " + responseCode + ", " + responseMessage;
    }
}
