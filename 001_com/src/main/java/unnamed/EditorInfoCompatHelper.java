/*
 * Stores the accepted content MIME types on an EditorInfo. The array reference itself is kept, so
 * later changes by the caller show through.
 */
package unnamed;

import android.view.inputmethod.EditorInfo;

public abstract class EditorInfoCompatHelper {
    public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }
}
