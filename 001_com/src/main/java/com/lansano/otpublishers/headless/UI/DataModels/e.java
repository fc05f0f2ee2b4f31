package com.lansano.otpublishers.headless.UI.DataModels;

/**
 * An option of a UCP custom preference: a id, e label, f order, g default ("true"/"false"), h
 * consent status, j its purpose's id, k its custom preference's id.
 */
public class e {
    public String a;
    public String e;
    public String f;
    public String g;
    public String h;
    public String j;
    public String k;
}
