/*
 * Bitmap target that ignores every loaded bitmap; its byte is only passed to the superclass.
 */
package unnamed;

import android.graphics.Bitmap;

public final class NoOpBitmapTarget extends BitmapTarget {
    @Override
    public final void onBitmapLoaded(Bitmap bmp) { }

    public NoOpBitmapTarget(byte b) {
        super(b);
    }
}
