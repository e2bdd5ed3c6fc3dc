package transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.belbetec.valentine.AppUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Scales the bitmap so its width becomes the given width, keeping the aspect ratio (see
 * AppUtils.scaleBitmapToWidth). The target size Glide asks for is not used.
 */
public class FitWidthTransformation extends BitmapTransformation {
    private static final String ID = "transform.FitWidthTransformation";
    private final int width;

    public FitWidthTransformation(int width) {
        this.width = width;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth, outHeight and the pool are ignored. Only the constructor's width decides the
        // result.
        return AppUtils.scaleBitmapToWidth(toTransform, width);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The width is part of the key, so each width is cached separately. This key, equals and
        // hashCode must all change together.
        messageDigest.update((ID + width).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with the same width count as the same transformation for Glide's caches.
        return o instanceof FitWidthTransformation && ((FitWidthTransformation) o).width == width;
    }

    @Override
    public int hashCode() {
        // ID.hashCode() * 31 + width matches equals, which compares width only.
        return ID.hashCode() * 31 + width;
    }
}
