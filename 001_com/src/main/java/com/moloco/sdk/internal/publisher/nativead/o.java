package com.moloco.sdk.internal.publisher.nativead;

import unnamed.TextProperties;

/**
 * A link (or a labelled text) of the consent UI data as the single-letter consent screens keep it:
 * b its text (a TextProperties), c url, d shown ("true"), e the text read out for it.
 */
public class o {
    public Object b = new TextProperties();
    public String c;
    public String d;
    public String e;

    /** The text read out for the link. */
    public String m() {
        return e;
    }
}
