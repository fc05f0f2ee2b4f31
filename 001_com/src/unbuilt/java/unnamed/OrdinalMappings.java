/*
 * Fills a lookup table from enum ordinals to 1-based case numbers, sized by the length of
 * UnboxedEnums.values(9). Each store sits in its own try block, so a NoSuchFieldError leaves that
 * slot at 0 while the rest still fill. Ordinal 6 maps to 3, which pushes ordinals 2 through 5 up
 * to 4 through 7.
 */
package unnamed;

public abstract class OrdinalMappings {
    public static final int[] mapping;

    static {
        int[] table = new int[UnboxedEnums.values(9).length];
        try {
            table[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[6] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            table[2] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            table[3] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            table[4] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            table[5] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            table[7] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            table[8] = 9;
        } catch (NoSuchFieldError e) {}
        mapping = table;
    }
}
