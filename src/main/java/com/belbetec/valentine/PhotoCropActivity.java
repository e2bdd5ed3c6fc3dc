package com.belbetec.valentine;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.skyphotoeditor.valentinedayphotoframes.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import databinding.PhotoCropBinding;
import transform.FitWidthTransformation;

/**
 * Crop screen for one image, loaded from a uri or reused from the stored "cutcrop" bitmap. The
 * crop is saved back under the same key before returning RESULT_OK.
 */
public class PhotoCropActivity extends AppCompatActivity implements RatioAdapter.OnRatioSelectedListener, View.OnClickListener {


    private PhotoCropBinding binding;



    /**
     * Second pass for oversized images. It reloads the bitmap through a resize to the screen width
     * so the crop view gets a smaller bitmap.
     */
    private void loadScaledBitmap(Bitmap bitmap) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        Glide.with(this.getApplicationContext()).load(bitmap)
                .transform(new FitWidthTransformation(screenWidth))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        PhotoCropActivity.this.runOnUiThread(() -> {
                            PhotoCropActivity.this.showProgress(false);
                            AppUtils.showMessageToast(PhotoCropActivity.this, PhotoCropActivity.this.getString(R.string.image_not_found));
                        });
                        // Returning false lets Glide continue its normal failure and success
                        // handling after these callbacks.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The crop view is updated on the UI thread, whichever thread delivers the
                        // callback.
                        PhotoCropActivity.this.runOnUiThread(() -> setBitmapFromDrawable(drawable));
                        return false;
                    }

                    private void setBitmapFromDrawable(Drawable drawable) {
                        // This cast assumes Glide delivered a BitmapDrawable. Any other drawable
                        // type throws here.
                        Bitmap scaledBitmap = ((BitmapDrawable) drawable).getBitmap();
                        PhotoCropActivity.this.showProgress(false);
                        PhotoCropActivity.this.setCropBitmap(scaledBitmap);
                    }
                }).submit();
    }



    /**
     * Loads the image at the given uri into the crop view; bitmaps larger than 100 MB
     * are reloaded scaled to the screen width.
     */
    private void loadImage(Uri uri) {
        this.showProgress(true);
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        options.skipMemoryCache(true);
        Glide.with(this.getApplicationContext()).load(uri).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                PhotoCropActivity.this.runOnUiThread(() -> {
                    PhotoCropActivity.this.showProgress(false);
                    AppUtils.showMessageToast(PhotoCropActivity.this, PhotoCropActivity.this.getString(R.string.image_not_found));
                });
                return false;
            }

            @Override
            public boolean onResourceReady(final Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                PhotoCropActivity.this.runOnUiThread(() -> setBitmapFromDrawable(drawable));
                return false;
            }

            private void setBitmapFromDrawable(Drawable drawable) {
                try {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    // The limit is 100 MB (100 × 1024 × 1024 bytes). Example: 5000 × 5300
                    // ARGB_8888 is 106,000,000 bytes, which exceeds it and triggers the scaled
                    // reload. A null bitmap counts as 0 bytes and passes straight to the crop
                    // view.
                    if ((bitmap != null ? bitmap.getByteCount() : 0) > 104857600) {
                        PhotoCropActivity.this.loadScaledBitmap(bitmap);
                        return;
                    }
                    PhotoCropActivity.this.showProgress(false);
                    PhotoCropActivity.this.setCropBitmap(bitmap);
                } catch (Exception e) {
                    AppUtils.showMessageToast(PhotoCropActivity.this, PhotoCropActivity.this.getString(R.string.image_not_found));
                }
            }
        }).submit();
    }

    public void showProgress(boolean show) {
        if (show) {
            binding.progressLayout.setVisibility(View.VISIBLE);
        } else {
            binding.progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each new image resets the crop to free aspect ratio, whatever ratio was chosen before.
     */
    public void setCropBitmap(Bitmap bitmap) {
        binding.cropImageView.setImageBitmap(bitmap);
        binding.cropImageView.setFixedAspectRatio(false);
    }

    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.relativeLayoutRotate) {
            binding.cropImageView.rotateImage(-90);
        } else if (view.getId() == R.id.relativeLayouRotate90) {
            binding.cropImageView.rotateImage(90);
        } else if (view.getId() == R.id.relativeLayoutVFlip) {
            binding.cropImageView.flipImageVertically();
        } else if (view.getId() == R.id.relativeLayoutHFlip) {
            binding.cropImageView.flipImageHorizontally();
        } else if (view.getId() == R.id.ll_e_save) {
            // The listener is set again on each save click. Cropping runs asynchronously, and only
            // the resulting bitmap is passed to the save task.
            binding.cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
                @Override
                public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                    new SaveCroppedImageTask().execute(result.getBitmap());
                }
            });
            binding.cropImageView.getCroppedImageAsync();
        } else if (view.getId() == R.id.close_e_icon) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private class SaveCroppedImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            try {
                ValentineFrameApplication.getInstance().saveBitmap("cutcrop", params[0]);
                return true;
            } catch (Exception e) {
                // A save failure returns RESULT_CANCELED from onPostExecute.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AppUtils.dismissProgressDialog();
            if (result) {
                finishWithResult();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PhotoCropBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        RatioAdapter adapter = new RatioAdapter();
        adapter.setListener(this);
        binding.ratioRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.ratioRecyclerView.setAdapter(adapter);
        binding.cropImageView.setFixedAspectRatio(false);
        binding.rotateLeftLayout.setOnClickListener(this);
        binding.rotateRightLayout.setOnClickListener(this);
        binding.flipVerticalLayout.setOnClickListener(this);
        binding.flipHorizontalLayout.setOnClickListener(this);
        binding.toolbar.saveLayout.setOnClickListener(this);
        binding.progressLayout.setVisibility(View.GONE);
        binding.toolbar.closeIcon.setOnClickListener(this);



        // Extras must be present. "isFromEdit" chooses the stored bitmap over loading from the
        // "imageUri" extra.
        Bundle bundle = getIntent().getExtras();
        boolean isFromEdit = bundle.getBoolean("isFromEdit", false);
        if (isFromEdit) {
            setCropBitmap(ValentineFrameApplication.getInstance().getBitmap("cutcrop"));
        } else {
            loadImage((Uri) bundle.getParcelable("imageUri"));
        }
        // Back cancels without saving, the same as the close icon.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(RESULT_CANCELED);
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    @Override
    public void onRatioSelected(RatioModel ratio) {
        // A 10 by 10 ratio entry means free cropping, not a square. Every other entry locks the
        // crop to its width and height.
        if (ratio.getWidth() == 10 && ratio.getHeight() == 10) {
            binding.cropImageView.setFixedAspectRatio(false);
        } else {
            binding.cropImageView.setAspectRatio(ratio.getWidth(), ratio.getHeight());
            binding.cropImageView.setFixedAspectRatio(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
