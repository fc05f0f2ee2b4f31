/*
 * Bridges bitmaps and GraphicsColorSpace values, reading a bitmap's color space and creating
 * bitmaps from an int config and a GraphicsColorSpace.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;

public abstract class BitmapUtils {
    public static final GraphicsColorSpace getBitmapColorSpace(Bitmap bitmap) {
        ColorSpace colorSpace = bitmap.getColorSpace();
        // A bitmap with no color space, or with one that ColorSpaceConverter cannot map, falls
        // back to ColorSpaceRegistry.SRGB.
        if (colorSpace != null) {
            GraphicsColorSpace converted = ColorSpaceConverter.toGraphicsColorSpace(colorSpace);
            if (converted != null) {
                return converted;
            }
        }
        return ColorSpaceRegistry.SRGB;
    }

    public static final Bitmap createBitmap(int width, int height, int config, boolean hasAlpha, GraphicsColorSpace colorSpace) {
        // Both the int config and the color space are converted to Android types before
        // BitmapCreator creates the bitmap.
        return BitmapCreator.createBitmap(width, height, BitmapConfigs.toBitmapConfig(config), hasAlpha, ColorSpaceConverter.toAndroidColorSpace(colorSpace));
    }
}
