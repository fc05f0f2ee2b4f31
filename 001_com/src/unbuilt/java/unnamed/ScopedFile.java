/*
 * A final FileRecordBase that hands both files and the string straight to its parent.
 */
package unnamed;

import java.io.File;

public final class ScopedFile extends FileRecordBase {

    public ScopedFile(File file, File file2, String str) {
        super(file, file2, str);
    }
}
