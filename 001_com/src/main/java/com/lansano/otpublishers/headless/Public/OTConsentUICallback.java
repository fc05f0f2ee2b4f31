package com.lansano.otpublishers.headless.Public;

/** The app's callback for the age gate (CmpUtils.showAgeGate); the gate calls none of its members. */
public interface OTConsentUICallback {
}
