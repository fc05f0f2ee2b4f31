package com.lansano.otpublishers.headless.UI.DataModels;

import java.util.ArrayList;

/** A custom preference of a UCP purpose: a id, b name, c description, d how its options show, f its options (e). */
public class c {
    public String a;
    public String b;
    public String c;
    public String d;
    public ArrayList f = new ArrayList();
}
