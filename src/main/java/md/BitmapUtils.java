package md;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Returns a width x height copy whose alpha fades to 0 towards every side over edge pixels;
     * the fades of two sides multiply in the corners. An edge of 0 or less leaves the alpha as it is.
     */
    public static Bitmap blendEdges(Bitmap bitmap, int edge, int width, int height) {
        // Made a mutable ARGB_8888 copy so setPixels can write it and the alpha sits in the top
        // byte.
        Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            int dy = Math.min(y, height - 1 - y);
            for (int x = 0; x < width; x++) {
                int dx = Math.min(x, width - 1 - x);
                if (dx < edge || dy < edge) {
                    int i = y * width + x;
                    // E.g. edge 10, alpha 255, dx 5, dy past the edge: 255*5/10*10/10 = 127. The
                    // outermost pixels, at distance 0, end fully transparent.
                    int alpha = (pixels[i] >>> 24) * Math.min(dx, edge) / edge * Math.min(dy, edge) / edge;
                    pixels[i] = (alpha << 24) | (pixels[i] & 0xFFFFFF);
                }
            }
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
