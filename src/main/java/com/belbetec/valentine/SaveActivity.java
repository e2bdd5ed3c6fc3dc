package com.belbetec.valentine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.skyphotoeditor.valentinedayphotoframes.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a finished picture and shares it. From the editor, the picture is the "SavedFinal" bitmap,
 * which is first saved to the gallery folder (Pictures/ValentinePhotoFrame); from the gallery
 * ("fromCreation"), it is the saved picture whose Uri comes under "CreatedPic".
 */
public class SaveActivity extends AppCompatActivity {

    private Uri savedUri;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_save);
        ImageView preview = findViewById(R.id.iv_saved);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.ll_share).setOnClickListener(v -> share());
        if (getIntent().getBooleanExtra("fromCreation", false)) {
            // Nothing is written on this path, so opening a saved picture never adds another copy
            // to the gallery.
            savedUri = getIntent().getParcelableExtra(AppUtils.createdPicFolder);
            Glide.with(this).load(savedUri).into(preview);
        } else {
            // This is null when nothing was stored under the key. saveToGallery then returns null,
            // and share shows image_not_found.
            Bitmap bitmap = ValentineFrameApplication.getInstance().getBitmap("SavedFinal");
            preview.setImageBitmap(bitmap);
            savedUri = saveToGallery(bitmap);
        }
    }

    /** Writes the bitmap as a PNG into the cache, then copies it into the gallery folder. */
    private Uri saveToGallery(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The fixed name means each save overwrites the last temporary file. It is deleted after
        // the copy, whether or not the copy worked.
        File file = new File(getCacheDir(), "saved.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            AppUtils.showMessageToast(this, getString(R.string.please_try_again));
            return null;
        }
        Uri uri = AppUtils.saveImageToGallery(this, file);
        file.delete();
        // One toast is shown either way, based only on whether the gallery copy produced a Uri.
        AppUtils.showMessageToast(this, getString(uri != null ? R.string.image_saved : R.string.please_try_again));
        return uri;
    }

    private void share() {
        if (savedUri == null) {
            AppUtils.showMessageToast(this, getString(R.string.image_not_found));
            return;
        }
        // The read grant lets the chosen app open the content Uri without holding storage
        // permission itself.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, savedUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }
}
