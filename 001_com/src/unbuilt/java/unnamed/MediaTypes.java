/*
 * Builds the multipart media types with default parameters once, when the class loads; form-data
 * is exposed as MULTIPART_FORM_DATA.
 */
package unnamed;

/**
 * Provides common media types.
 */
public abstract class MediaTypes {

    /**
     * {@code multipart/form-data} media type.
     */
    public static final ResultCallback MULTIPART_FORM_DATA;

    static {
        ContentParams params;
        // The assignment inside the argument captures ContentParams.DEFAULT once, so every
        // following construction shares that same parameters instance.
        new ResultCallback("multipart", "*", params = ContentParams.DEFAULT);
        new ResultCallback("multipart", "mixed", params);
        new ResultCallback("multipart", "alternative", params);
        new ResultCallback("multipart", "related", params);
        MULTIPART_FORM_DATA = new ResultCallback("multipart", "form-data", params);
        new ResultCallback("multipart", "signed", params);
        new ResultCallback("multipart", "encrypted", params);
        new ResultCallback("multipart", "byteranges", params);
    }
}
