package com.lansano.otpublishers.headless.UI.DataModels;

/** The vendor list's colours: a its background. */
public final class k {
    public String a;
}
