package com.lansano.otpublishers.headless.UI.DataModels;

import java.util.ArrayList;

/**
 * A UCP purpose: a id, b label, c description, d consent status, e version, g consent life span,
 * j custom preferences (c), k consent type.
 */
public class d {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public String g;
    public ArrayList j = new ArrayList();
    public String k;
}
