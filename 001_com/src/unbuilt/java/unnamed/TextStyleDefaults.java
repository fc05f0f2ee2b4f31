package unnamed;

/**
 * Holds two shared defaults built once in the static block, plus a helper that either returns a
 * style as is or returns a copy made through the same factory call used for DEFAULT_STYLE.
 */
public abstract class TextStyleDefaults {
    public static final qx4 DEFAULT_STYLE;
    public static final if1 DEFAULT_PARAGRAPH_STYLE;

    public TextStyleDefaults() {
    }

    static {
        // brush is built first because it is passed into the factory call that creates
        // DEFAULT_STYLE.
        mp2 brush = new mp2(lp2.a, 0);
        qx4 textStyle = qx4.d;
        DEFAULT_STYLE = qx4.a(textStyle, 0L, null, 0L, 0L, brush, 15204351);
        jg4 fontFamily = jg4.k;
        DEFAULT_PARAGRAPH_STYLE = new if1(fontFamily, (byte)1);
    }

    // Returns the style unchanged when it is already resolved, otherwise a copy with the defaults applied.
    public static final qx4 normalize(qx4 style) {
        if (style.a.f != null) {
            return style;
        }
        return qx4.a(style, 0L, null, 0L, 0L, null, 16777183);
    }
}
