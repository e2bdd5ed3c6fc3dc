package utils;

import android.graphics.Bitmap;

public class BitmapUtils {
    /**
     * Trims the cut-out to the box around its visible pixels, so the next screen scales the
     * subject and not the erased margin. A bitmap with no visible pixel is returned as it is.
     */
    public static Bitmap prepareForSave(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Every pixel is copied at once: width * height ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The unsigned shift yields the alpha as 0 to 255. Any nonzero alpha counts as
                // visible.
                if ((pixels[y * width + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // right stays -1 only when no pixel was visible.
        if (right < 0) {
            return bitmap;
        }
        // The bounds are inclusive, so visible columns 3 to 7 give a width of 5.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
