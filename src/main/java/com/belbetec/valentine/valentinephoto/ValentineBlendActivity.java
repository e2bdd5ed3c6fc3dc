/*
 * Hosts a photo-blend screen where a frame bitmap fills a resizable canvas layout and the user
 * stacks cropped photos on it as layers, whose edges are re-blended and faded with two seek bars.
 * Frames come from bundled assets, from a cropped gallery image, or from a paged Firebase list;
 * ad-flagged entries in that list are unlocked by a rewarded ad and remembered per item id in
 * AppPreferences. Images reach the canvas through a picker, then PhotoCropActivity, then
 * onCropResult, which reads the cropped bitmap from the application and, by the replaceFrame flag,
 * either swaps the frame or adds a layer. Saving renders the canvas view into a bitmap, stores it
 * on a background task, then goes through an interstitial before PhotoEditorActivity. Static
 * fields hold the layer currently being edited and the data its opacity bar re-blends.
 */
package com.belbetec.valentine.valentinephoto;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.PickerError;
import com.ypx.imagepicker.data.OnImagePickCompleteListener2;
import com.belbetec.valentine.AppPreferences;
import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.GalleryPickerConfig;
import com.belbetec.valentine.InterstitialAdManager;
import com.belbetec.valentine.InterstitialAdManager2;
import com.belbetec.valentine.PhotoCropActivity;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.photoeditor.PhotoEditorActivity;
import com.skyphotoeditor.valentinedayphotoframes.R;

import md.BitmapUtils;
import md.BlendCallback;
import md.BlendTouchListener;
import md.PhotoItem;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * Serves as the listener for both seek bars and as the BlendCallback handed to each layer's
 * BlendTouchListener.
 */
public class ValentineBlendActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, BlendCallback {
    /**
     * Public static so the seek bars and the edited layer can be reached without an instance; they
     * point at this activity's views and are reassigned in initViews.
     */
    public static SeekBarCompat opacitySeekBar;
    public static SeekBarCompat borderSeekBar;
    /**
     * Source bitmap for opacity re-blending, with imageWidth and imageHeight as the size passed to
     * blendEdges; this class only reads these three and clears originalBitmap on exit, so the
     * opacity bar does nothing here until they are set.
     */
    public static Bitmap originalBitmap;
    /**
     * One PhotoItem per added layer; each layer's views are tagged with its index in this list,
     * which initViews recreates empty.
     */
    public static ArrayList<PhotoItem> photoItems;
    private ImageView backgroundImage;
    /**
     * The layer whose image the seek bars change; addBlendLayer points it at the newest layer.
     */
    public static ImageView activeImageView = null;
    public static int imageHeight = 0;
    public static int imageWidth = 0;
    private Activity activity = this;
    private RecyclerView onlineRecycler;
    private ProgressBar loadProgress, reloadProgress;
    ProgressBar saveProgress;
    private  RelativeLayout relativeLayout;
    private RelativeLayout rlbottom;
    private LinearLayout bottomSheetcutcut;

    private  BlendGalleryAdapter adapter;
    /**
     * Items shown by the online frame grid, newest first; loadFirstPage rebuilds it and loadMore
     * appends to it.
     */
    private ArrayList<GifModel> fModelArrayList;
    /**
     * The locked item last tapped, kept with selectedPosition so the reward callback unlocks and
     * rebinds that exact item.
     */
    private GifModel selectedItem;
    /**
     * Edge-blend value last applied; each layer also keeps its own value as its content
     * description.
     */
    private int currentOpacity;
    private LinearLayout topLayout;
    private int screenWidth;
    private int screenHeight;
    private GridLayoutManager gPhotomanager;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    private ActivityResultLauncher<Intent> imagePickerLauncher;
    /**
     * Decides what onCropResult does with a crop: true replaces the frame (set by the strip's
     * second entry), false adds a blend layer (set by the add-photo menu item).
     */
    private boolean replaceFrame = false;
    /**
     * Entries of the horizontal strip; index 0 opens the online list and index 1 picks a custom
     * frame, so only indexes from 2 are loaded as frame bitmaps.
     */
    private String[] assetPaths = {
            "bg/background.webp",
            "bg/addimage.webp",
            "bg/1.webp",
            "bg/2.webp",
            "bg/3.webp",
            "bg/4.webp",
            "bg/5.webp",
            "bg/6.webp",
            "bg/7.webp",
            "bg/8.webp"
    };
 private     boolean watchingVideo = false;
    /**
     * Set by the reward callback and consumed in onAdDismissed, so the unlock is stored only when
     * the ad closes after a reward was earned.
     */
    private boolean rewardEarned = false;
    private int selectedPosition = 0;
    /**
     * Smallest key loaded so far, used as the endAt cursor of the next page; "-1" means nothing is
     * loaded yet and makes loadMore start over with loadFirstPage.
     */
    private String lastfid = "-1";
    /**
     * Stops the scroll listener from starting another page request while one is still in flight.
     */
    private boolean isLoading = false;


    /**
     * Largest area a frame may fill, set by computeCanvasSize; frames are scaled to fit it and the
     * grid tile size derives from its width.
     */
    int width_canvas;
    int height_canvas;
    /**
     * Binds views and listeners, builds the asset strip, adds the bitmap stored under "cutcrop" as
     * the first layer and shows the starting frame; computeCanvasSize must have run first because
     * setFrameImage scales to width_canvas and height_canvas.
     */
    private void initViews() {

        photoItems = new ArrayList<>();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        RecyclerView recyclerView = findViewById(R.id.rvControl);

        borderSeekBar = findViewById(R.id.borderSeekbar);

        onlineRecycler = findViewById(R.id.onlinemRecycleview);
        loadProgress = findViewById(R.id.progressbarloaddata);
        reloadProgress = findViewById(R.id.progressbarReload);
        saveProgress = findViewById(R.id.progressbar);
        opacitySeekBar = findViewById(R.id.opacitySeekbar);
        borderSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);

        backgroundImage = findViewById(R.id.frameImage);
        relativeLayout = findViewById(R.id.relSave);
        topLayout = findViewById(R.id.ll_top);
        bottomSheetcutcut = findViewById(R.id.llcutcutdialogAds);
        // The ad-choice sheet starts hidden; showAdDialog expands it.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetcutcut);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        ImageView closeFramewindow = findViewById(R.id.imgclodenewframe);

        rlbottom = findViewById(R.id.llnewframe);

        // Four columns, matching the quarter-width tile size set in BlendGalleryAdapter.
        gPhotomanager = new GridLayoutManager(getApplicationContext(), 4, RecyclerView.VERTICAL, false);
        onlineRecycler.setLayoutManager(gPhotomanager);

        onlineRecycler.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new MainImageAdapter(activity, assetPaths,  new MainImageAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                if (position == 0) {
                    if (AppUtils.isNetworkAvailable(ValentineBlendActivity.this)) {
                        // Resets the paging flags so a reopened list can page again after an
                        // earlier end of data or failed load.
                        hasMore = true;
                        isLoading = false;


                        slideUp(rlbottom);
                        loadFirstPage();

                    } else {
                        Toast.makeText(getApplicationContext(),getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                    }
                } else if (position == 1) {
                    replaceFrame = true;
                    openImagePicker();
                } else {
                    // Every other position loads that asset as the frame; existing layers are left
                    // in place.
                    setFrameImage((AppUtils.loadAssetBitmap(getApplicationContext(),assetPaths[position])));
                }
            }
        }));
        // Any exception while adding the initial layer becomes a toast instead of stopping the
        // setup.
        try {
            addBlendLayer(ValentineFrameApplication.getInstance().getBitmap("cutcrop"));

        } catch (Exception e) {
           AppUtils.showMessageToast(ValentineBlendActivity.this,getString(R.string.image_not_found));


        }
        // The starting frame is assetPaths[2], the first entry that is an actual frame.
        setFrameImage((AppUtils.loadAssetBitmap(getApplicationContext(),assetPaths[2])));



        closeFramewindow.setOnClickListener(view -> {

            slideDown(rlbottom);
        });
        // Posting defers the hide until setup has returned, so the panel's height is normally
        // measured by then; read earlier, getHeight() could be 0 and slideDown would move the
        // panel nowhere.
        findViewById(R.id.cordinateview).post(() -> {
            slideDown(rlbottom);
        });


    }


    /**
     * Canvas bounds are the full screen width and the screen height minus four dimension
     * resources, each rounded to whole pixels; for example a 2000 px tall screen with dimensions
     * summing to 240 px gives height_canvas 1760.
     */
    private void computeCanvasSize() {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        height_canvas = metrics.heightPixels -
                (Math.round(getResources().getDimension(R.dimen.fivezero)) +
                        Math.round(getResources().getDimension(R.dimen.fivezero)) +
                        Math.round(getResources().getDimension(R.dimen.sixzero)) +
                        Math.round(getResources().getDimension(R.dimen.onezero)));
        width_canvas = screenWidth;
    }

    /**
     * Sizes the save layout to exactly the scaled frame, so the saved render has the frame's pixel
     * size.
     */
    private void setCanvasSize(int width, int height) {
        relativeLayout.getLayoutParams().height = height;
        relativeLayout.getLayoutParams().width = width;
        relativeLayout.requestLayout();
        topLayout.requestLayout();
    }

    /**
     * Renders the save layout into a bitmap sized from its layout params, which setCanvasSize set
     * to the frame size, and hands that bitmap to SaveBlendTask.
     */
    private void saveCanvasAsImage() {
        try {
            relativeLayout.setDrawingCacheEnabled(true);
            if (relativeLayout != null) {
                Bitmap bitmap = Bitmap.createBitmap(
                        relativeLayout.getLayoutParams().width,
                        relativeLayout.getLayoutParams().height,
                        Bitmap.Config.ARGB_8888
                );
                Canvas canvas = new Canvas(bitmap);
                // Re-applies the current bounds before drawing so the view is drawn at its present
                // size and position.
                relativeLayout.layout(
                        relativeLayout.getLeft(),
                        relativeLayout.getTop(),
                        relativeLayout.getRight(),
                        relativeLayout.getBottom()
                );
                relativeLayout.draw(canvas);
                new SaveBlendTask().execute(bitmap);
            } else {
                Toast.makeText(getApplicationContext(),getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
            relativeLayout.setDrawingCacheEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the crop activity's result; any result other than RESULT_OK, such as a cancel,
     * changes nothing. Both branches read the bitmap the application holds under "cutcrop".
     */
    private void onCropResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK)  {
            if (replaceFrame) {
                replaceFrameImage(ValentineFrameApplication.getInstance().getBitmap("cutcrop"));
            } else {
                addBlendLayer(ValentineFrameApplication.getInstance().getBitmap("cutcrop"));
            }
        }
    }




    /**
     * Hides the sheet before starting the rewarded ad; watchingVideo lets the failure toast show
     * only for this user-started request.
     */
    private void onWatchVideoClicked(View view) {
        watchingVideo = true;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        showRewardedVideo();

    }


    /**
     * Loads the 20 highest keys under "ValentineBlend". Firebase returns them in ascending key
     * order, so the first child holds the smallest key and becomes the cursor lastfid, and the
     * list is then reversed to show the newest first. Example: keys k1 to k30 give k11 to k30,
     * lastfid k11, shown k30 down to k11.
     */
    private void loadFirstPage() {
        if (adapter != null)
            adapter.clearItems();
        loadProgress.setVisibility(View.VISIBLE);
        ValentineFrameApplication.databaseReference.child("ValentineBlend").limitToLast(20).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                fModelArrayList = new ArrayList<>();
                ArrayList<GifModel> gifModels = new ArrayList<>();
                boolean ignoreFirst = true;
                for (DataSnapshot dataSnapshot1 : snapshot.getChildren()) {
                    GifModel model = dataSnapshot1.getValue(GifModel.class);
                    if (ignoreFirst) {
                        ignoreFirst = false;
                        lastfid = model.getFid();
                    }
                    gifModels.add(model);

                }
                // With no children, isLoading is left as it was and an empty adapter is still
                // bound.
                if (gifModels.size() >= 1) {
                    isLoading = false;
                    reverseList(gifModels);
                    fModelArrayList.addAll(gifModels);
                }
                bindGifAdapter();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                showLoadError();

            }
        });
    }

    /**
     * Scales the frame to fit the canvas bounds, resizes the save layout to the scaled size, then
     * displays it; layers are not touched.
     */
    final void setFrameImage(Bitmap mask) {
        Bitmap scaledMask = AppUtils.scaleBitmapToFit(mask, width_canvas, height_canvas);
        setCanvasSize(scaledMask.getWidth(), scaledMask.getHeight());

        backgroundImage.setImageBitmap(scaledMask);
    }

    /**
     * Same steps as setFrameImage, used when a cropped image becomes the frame.
     */
    private void replaceFrameImage(Bitmap mask) {

        Bitmap scaledMask = AppUtils.scaleBitmapToFit(mask, width_canvas, height_canvas);
        setCanvasSize(scaledMask.getWidth(), scaledMask.getHeight());

        backgroundImage.setImageBitmap(scaledMask);
    }
    /**
     * Moves the view down by its own height from its resting place; only its translation changes,
     * not its layout.
     */
    public void slideDown(View view) {


        ObjectAnimator animatorSet = ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight());
        animatorSet.start();

    }

    /**
     * Animates the view from one height below back to its resting place.
     */
    public void slideUp(View view) {

        ObjectAnimator animatorSet = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        animatorSet.start();


    }
    /**
     * Opens the in-app picker for a single image of the supported formats, without camera or
     * preview; the picked item's Uri, or a file Uri built from its path when the Uri is null, goes
     * to startCrop.
     */
    private void pickFromGallery() {
        ImagePicker.withMulti(new GalleryPickerConfig())
                .setMaxCount(1)
                .setColumnCount(4)
                .showCamera(false)
                .mimeTypes(AppUtils.getSupportedImageFormats())
                .setSelectMode(0)
                .setDefaultOriginal(false)
                .setPreview(false)
                .setVideoSinglePick(false)
                .setSinglePickWithAutoComplete(true)
                .setOriginal(false)
                .setSinglePickImageOrVideoType(true)
                .pick(this, new OnImagePickCompleteListener2() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> pickedMediaList) {

                        if (pickedMediaList.get(0).getUri() != null) {
                            startCrop(pickedMediaList.get(0).getUri());
                        } else {
                            startCrop(Uri.fromFile(new File(pickedMediaList.get(0).path)));
                        }
                    }

                    @Override
                    public void onPickFailed(PickerError pickerError) {
                        // A user cancel is silent; any other picker error shows its message.
                        if (pickerError.getCode() != PickerError.CANCEL.getCode())
                            Toast.makeText(ValentineBlendActivity.this, pickerError.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                });
    }



    /**
     * isOpeningPicker is true only when the gallery picker is the one opened. Below Q with a
     * gallery app, and on Q and later, another picker is tried first, and the gallery opens only
     * when that call returns false. Below Q without one, the gallery opens directly.
     */
    private void openImagePicker() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (canOpenGallery()) {
                ValentineFrameApplication.isOpeningPicker = false;
                boolean canHandleGallery = AppUtils.getMediaPicker(ValentineBlendActivity.this).canDeviceHandleGallery();
                if (canHandleGallery) AppUtils.getMediaPicker(ValentineBlendActivity.this).openGallery(ValentineBlendActivity.this);
                if (!canHandleGallery) {
                    ValentineFrameApplication.isOpeningPicker = true;
                    pickFromGallery();
                }
            } else {
                // This branch leaves ValentineFrameApplication.isOpeningPicker unchanged.
                pickFromGallery();
            }
        } else {
            ValentineFrameApplication.isOpeningPicker = false;
            boolean canHandleGallery = AppUtils.getMediaPicker(ValentineBlendActivity.this).canDeviceHandleGallery();
            if (canHandleGallery) AppUtils.getMediaPicker(ValentineBlendActivity.this).openGallery(ValentineBlendActivity.this);
            if (!canHandleGallery) {
                ValentineFrameApplication.isOpeningPicker = true;
                pickFromGallery();
            }
        }
    }



    /**
     * A new adapter is created on every first-page load, so notifyBlendAdapter refreshes whichever
     * adapter was bound last.
     */
    private void bindGifAdapter() {
        loadProgress.setVisibility(View.GONE);
        adapter = new BlendGalleryAdapter(fModelArrayList);
        onlineRecycler.setAdapter(adapter);
    }


    /**
     * Wires the sheet's controls on each call and expands it; watch-video starts the rewarded ad,
     * while buy-now, the background and the close icon only hide the sheet.
     */
    private void showAdDialog() {


        ImageView imgclosedilaog = bottomSheetcutcut.findViewById(R.id.iv_closedialog);
        LinearLayout llbuynow = bottomSheetcutcut.findViewById(R.id.llbuynow);
        bottomSheetcutcut.findViewById(R.id.llwatchvideo).setOnClickListener(view -> onWatchVideoClicked(view));
        llbuynow.setOnClickListener(view -> onBuyNowClicked(view));

        bottomSheetcutcut.setOnClickListener(view -> onDialogBackgroundClicked(view));
        imgclosedilaog.setOnClickListener(view -> onCloseDialogClicked(view));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);


    }

    /**
     * Sends the chosen image's Uri to PhotoCropActivity under the extra "imageUri"; the result
     * returns to onCropResult through imagePickerLauncher, which onCreate registers.
     */
    private void startCrop(Uri imageUri) {
        Intent intent = new Intent(getApplicationContext(), PhotoCropActivity.class);
        intent.putExtra("imageUri", imageUri);
        imagePickerLauncher.launch(intent);
    }

    /**
     * Adds a layer: a RelativeLayout holding an invisible ImageView with the scaled bitmap and a
     * visible one with its blended version, both tagged with the new PhotoItem's index, placed
     * inside the save layout and given a BlendTouchListener. A null bitmap only shows a toast.
     */
    public void addBlendLayer(Bitmap bitmap) {
        if (bitmap != null) {
            // Scaled to fit the screen, not the canvas, so a layer can be larger than the frame.
            bitmap = AppUtils.scaleBitmapToFit(bitmap, screenWidth, screenHeight);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            PhotoItem item = new PhotoItem();
            item.setHeight(height);
            item.setWidth(width);
            photoItems.add(item);

            RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
            ImageView canvasImageView = new ImageView(getApplicationContext());
            canvasImageView.setImageBitmap(bitmap);
            canvasImageView.setTag(photoItems.size() - 1);
            canvasImageView.setVisibility(View.INVISIBLE);
            relativeLayout.addView(canvasImageView);

            ImageView imageView = new ImageView(getApplicationContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
            // The start value is half of a third of the shorter side; for 900 by 1200 it is 900 /
            // 3 / 2 = 150. Square images take the width branch with the same result, and integer
            // division makes sides under 6 px give 0.
            final int gap = 3;
            if (height < width) {
                currentOpacity = (height / gap) / 2;
            } else if (width < height) {
                currentOpacity = (width / gap) / 2;
            } else {
                currentOpacity = (width / gap) / 2;
            }
            imageView.setImageBitmap(BitmapUtils.blendEdges(bitmap, currentOpacity, width, height));
            imageView.setTag(photoItems.size() - 1);
            // The applied value is kept as text on the view itself, so it stays with this
            // particular layer.
            imageView.setContentDescription("" + currentOpacity);
            // Alpha is out of 255, so the layer starts slightly see-through.
            imageView.setImageAlpha(230);
            relativeLayout.addView(imageView);
            relativeLayout.setOnTouchListener(new BlendTouchListener(this));
            this.relativeLayout.addView(relativeLayout);

            // The new layer becomes the one the seek bars change.
            activeImageView = imageView;
            // Delivers a synthetic ACTION_UP at (0, 0) to the new layer's touch listener right
            // after the layer is added.
            relativeLayout.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0, 0, 0));
        } else {
            AppUtils.showMessageToast(ValentineBlendActivity.this,getString(R.string.image_not_found));
        }
    }

    /**
     * Fetches up to 15 keys ending at the cursor; endAt includes lastfid itself, which is already
     * shown, so after reversal that first item is removed. Continuing the example, endAt k11
     * returns k1 to k11, lastfid becomes k1, and k10 down to k1 are appended; the next call
     * returns only k1, so paging ends with hasMore false.
     */
    public void loadMore() {
        reloadProgress.setVisibility(View.VISIBLE);
        if (!lastfid.equals("-1")) {
            ValentineFrameApplication.databaseReference.child("ValentineBlend").orderByKey().endAt(lastfid).limitToLast(15)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            ArrayList<GifModel> moreData = new ArrayList<>();
                            boolean ignoreFIrst = true;
                            for (DataSnapshot dataSnapshot1 : snapshot.getChildren()) {
                                GifModel model = dataSnapshot1.getValue(GifModel.class);

                                // Children that do not map to a GifModel are skipped and never
                                // become the cursor.
                                if (model != null) {
                                    if (ignoreFIrst) {
                                        lastfid = model.getFid();
                                        ignoreFIrst = false;
                                    }

                                    moreData.add(model);

                                }

                            }
                            // More than one child means at least one new item besides the repeated
                            // cursor item.
                            if (moreData.size() > 1) {
                                isLoading = false;
                                reloadProgress.setVisibility(View.GONE);
                                reverseList(moreData);
                                moreData.remove(0);
                                fModelArrayList.addAll(moreData);
                                notifyBlendAdapter();
                            } else {
                                hasMore = false;
                                reloadProgress.setVisibility(View.GONE);
                                notifyBlendAdapter();
                                Toast.makeText(getApplicationContext(),R.string.nomoreitemsavailable, Toast.LENGTH_LONG).show();

                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            isLoading = false;
                            reloadProgress.setVisibility(View.GONE);
                            showLoadError();

                        }

                    });
        } else {
            loadFirstPage();
        }
    }

    private boolean hasMore = true;

    /**
     * Starts loadMore when the last item is in view, no page is loading, more data may exist and
     * over 12 items are listed; with 20 items, first visible 8 and 12 visible children, 8 + 12 >=
     * 20 triggers it. isLoading is set before the call so later scroll events start no second
     * request.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = gPhotomanager.getChildCount();
            int totalItemCount = gPhotomanager.getItemCount();
            int firstVisibleItem = gPhotomanager.findFirstVisibleItemPosition();

            if (!isLoading) {
                if (hasMore) {
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        if (firstVisibleItem >= 0 && totalItemCount > 12) {
                            isLoading = true;
                            loadMore();
                        }
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }


    };

    /**
     * Reports the failure, hides the online panel and its spinner.
     */
    public void showLoadError() {
        Toast.makeText(getApplicationContext(),getString(R.string.dataloadfailed), Toast.LENGTH_LONG).show();
        slideDown(rlbottom);
        loadProgress.setVisibility(View.GONE);
    }

    /**
     * Handles the result of the media picker's openGallery call; the first picked file goes to
     * startCrop, a cancel is ignored and errors are only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.getMediaPicker(ValentineBlendActivity.this)
                .handleActivityResult(requestCode, resultCode, data, ValentineBlendActivity.this, new DefaultCallback() {
                    @Override
                    public void onMediaFilesPicked(MediaFile[] mediaFiles, MediaSource mediaSource) {
                        if (mediaFiles.length > 0) {
                            startCrop(Uri.fromFile(mediaFiles[0].getFile()));
                        }
                    }

                    @Override
                    public void onCanceled(MediaSource mediaSource) {

                    }

                    @Override
                    public void onImagePickerError(Throwable throwable, MediaSource mediaSource) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Asks before leaving; yes clears the static originalBitmap and finishes, no only closes the
     * dialog. The dialog can't be dismissed with back or an outside tap, so one of the two buttons
     * must be chosen.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.alert_changes_dialog);
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                originalBitmap = null;
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();

    }

    /**
     * computeCanvasSize must run before initViews, whose setFrameImage and addBlendLayer use the
     * canvas and screen sizes. The crop launcher is registered inside onCreate, before the
     * activity starts, as the activity result API requires. InterstitialAdManager2 is the same
     * manager showRewardedVideo later shows from.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blend);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.back_blend);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
        computeCanvasSize();
        initViews();
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onCropResult
        );
        InterstitialAdManager2.getInstance().loadAd(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_blend, menu);
        return true;
    }

    /**
     * Home goes through the same confirm dialog as back; add-photo clears replaceFrame so the crop
     * becomes a layer; next saves the canvas.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else if (item.getItemId() == R.id.txtaddphto) {
            replaceFrame = false;

            openImagePicker();
        } else if (item.getItemId() == R.id.txtNext) {
            saveCanvasAsImage();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reports whether the media picker can hand off to a gallery app on this device.
     */
    private boolean canOpenGallery() {
        return AppUtils.getMediaPicker(ValentineBlendActivity.this)
                .canDeviceHandleGallery();
    }

    /**
     * Like the background and close handlers below, this only hides the sheet.
     */
    private void onBuyNowClicked(View view) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

    }

    private void onDialogBackgroundClicked(View view) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

    }

    private void onCloseDialogClicked(View view) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }


    /**
     * Clears every stored bitmap before storing the render under AppUtils.createdPicFolder. The editor
     * opens only after the interstitial is closed.
     */
    private class SaveBlendTask extends AsyncTask<Bitmap, Void, Boolean> {
        /**
         * Any exception during the clear or the save becomes false, which onPostExecute reports
         * with a toast.
         */
        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            try {
                ValentineFrameApplication.getInstance().clearBitmaps();
                ValentineFrameApplication.getInstance().saveBitmap(AppUtils.createdPicFolder, bitmaps[0]);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            saveProgress.setVisibility(View.GONE);
            if (success) {
                showSaveAd();
            } else {
                Toast.makeText(getApplicationContext(), R.string.please_try_again, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            saveProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The border bar sets activeImageView's alpha to the bar's maximum minus progress, so dragging
     * right fades the layer; with a maximum of 255, progress 55 gives alpha 200. Exceptions, such
     * as having no active layer, are caught and printed.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        int id = seekBar.getId();
        if (id == R.id.borderSeekbar) {
            try {

                int value = borderSeekBar.getMax() - progress;
                activeImageView.setImageAlpha(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The opacity bar re-blends originalBitmap with the bar value; progress 0 is applied as 1
        // and returns early. Without originalBitmap it shows a hint and disables the bar.
        if (id == R.id.opacitySeekbar) {
            if (progress == 0 && originalBitmap != null) {
                activeImageView.setImageBitmap(BitmapUtils.blendEdges(originalBitmap, 1, imageWidth, imageHeight));
                activeImageView.setContentDescription("" + 1);
                currentOpacity = 1;
                return;
            }
            if (originalBitmap != null) {
                opacitySeekBar.setEnabled(true);
                activeImageView.setImageBitmap(BitmapUtils.blendEdges(originalBitmap, progress, imageWidth, imageHeight));
                activeImageView.setContentDescription("" + progress);
                currentOpacity = progress;
            } else {
                Toast.makeText(getApplicationContext(),getString(R.string.touch_image), Toast.LENGTH_LONG).show();
                opacitySeekBar.setEnabled(false);
            }
        }
    }

    /**
     * Shows the online frames as square tiles; ad-flagged items not yet unlocked use the
     * TYPE_ONLINE view, whose tap opens the ad sheet, while the others download the full image and
     * set it as the frame.
     */
    public class BlendGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int TYPE_ONLINE = 1;
        private int TYPE_IMAGE = 2;
        ArrayList<GifModel> items;
        private int itemsSize;

        @SuppressLint("NotifyDataSetChanged")
        private void clearItems() {
            items.clear();
            notifyDataSetChanged();

        }


        /**
         * isshowads equal to 1 with no stored true flag under the item's fid gives TYPE_ONLINE;
         * once onAdDismissed stores that flag, the same item rebinds as TYPE_IMAGE.
         */
        @Override
        public int getItemViewType(int position) {
            if (items.get(position).getIsshowads() == 1) {
                if (AppPreferences.getBoolean(getApplicationContext(), items.get(position).getFid())) {
                    return TYPE_IMAGE;
                } else {
                    return TYPE_ONLINE;
                }
            }
            return TYPE_IMAGE;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            GifModel gif = items.get(position);

            if (viewHolder instanceof OnlineItemViewHolder) {
                OnlineItemViewHolder onlineItemViewHolder = (OnlineItemViewHolder) viewHolder;
                Glide.with(ValentineBlendActivity.this)
                        .load(gif.getFthumburl())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                                onlineItemViewHolder.progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target,
                                             DataSource dataSource, boolean b) {
                                onlineItemViewHolder.progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(onlineItemViewHolder.imageView);

                onlineItemViewHolder.imageView.setOnClickListener(v -> {

                    // Uses the holder's current adapter position rather than the bound one, so the
                    // right item is kept if the list changed after binding.
                    selectedPosition = viewHolder.getBindingAdapterPosition();
                    selectedItem = items.get(selectedPosition);
                    showAdDialog();
                });
            } else {
                ImageItemViewHolder imageItemViewHolder = (ImageItemViewHolder) viewHolder;
                Glide.with(ValentineBlendActivity.this).load(gif.getFthumburl())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                                imageItemViewHolder.progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target,
                                             DataSource dataSource, boolean b) {
                                imageItemViewHolder.progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(imageItemViewHolder.imageView);

                imageItemViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = viewHolder.getBindingAdapterPosition();
                        // Guards against a holder no longer bound or a list that has shrunk, for
                        // example when loadFirstPage clears it.
                        if (pos != RecyclerView.NO_POSITION && items.size() > pos) {

                            imageItemViewHolder.progressBar.setVisibility(View.VISIBLE);
                            Glide.with(ValentineBlendActivity.this)
                                    .asBitmap()
                                    .load(items.get(pos).getFimgurl())
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource,
                                                      @Nullable Transition<? super Bitmap> transition) {
                                                     // Runs the frame change on the UI thread, where
                                                     // setFrameImage resizes views.
                                                     runOnUiThread(()->{
                                                         imageItemViewHolder.progressBar.setVisibility(View.GONE);

                                                         setFrameImage(resource);
                                                     });
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            imageItemViewHolder.progressBar.setVisibility(View.GONE);

                                            super.onLoadFailed(errorDrawable);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        } else {
                            Toast.makeText(getApplicationContext(),R.string.dataloadfailed, Toast.LENGTH_LONG).show();

                        }
                    }
                });
            }
        }

        /**
         * getItemViewType only returns the two values handled here.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (TYPE_ONLINE == viewType) {
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.onlineitemlist, viewGroup, false);
                return new OnlineItemViewHolder(v);
            } else if (TYPE_IMAGE == viewType) {
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.image_item, viewGroup, false);
                return new ImageItemViewHolder(v);

            }
            return null;
        }

        /**
         * Tile side is a quarter of the canvas width minus the "four" dimension resource; with a
         * 1080 px canvas and an 8 px dimension, 270 - 8 = 262.
         */
        private BlendGalleryAdapter(ArrayList<GifModel> items) {
            this.items = items;

            itemsSize = (width_canvas / 4) -
                    (int) getResources().getDimension(R.dimen.four);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class OnlineItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private CardView cardView;
            private ProgressBar progressBar;

            private OnlineItemViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.ivImage);
                cardView =  itemView.findViewById(R.id.card_view);
                cardView.getLayoutParams().height = itemsSize;
                cardView.getLayoutParams().width = itemsSize;
                cardView.requestLayout();
                progressBar = itemView.findViewById(R.id.progressbar);
            }
        }


        class ImageItemViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            ImageView imageView;
            private CardView cardView;

            private ImageItemViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.ivImage);
                cardView =  itemView.findViewById(R.id.card_view);
                cardView.getLayoutParams().height = itemsSize;
                cardView.getLayoutParams().width = itemsSize;
                cardView.requestLayout();
                progressBar = itemView.findViewById(R.id.progressbar);
            }
        }


    }

    /**
     * BlendCallback hooks; no action is taken on blend start or end.
     */
    @Override
    public void onBlendStart() {

    }

    @Override
    public void onBlendEnd() {

    }

    /**
     * Reverses in place, turning Firebase's ascending key order into newest first.
     */
    private void reverseList(ArrayList<GifModel> gifModels) {
        Collections.reverse(gifModels);

    }

    /**
     * Null-guarded because the adapter exists only once a first page has been bound.
     */
    private void notifyBlendAdapter()
    {
        if(adapter !=null)
        {
            adapter.notifyDataSetChanged();
        }

    }
    /**
     * Only progress changes matter here, so the tracking hooks are empty.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Shows or loads an interstitial after a save; a progress dialog covers the loading step, and
     * onAdUnavailable only dismisses it, leaving the user on this screen.
     */
    private  void showSaveAd() {
        InterstitialAdManager.getInstance().showOrLoadAd(ValentineBlendActivity.this, new InterstitialAdManager.InterstitialAdListener() {


                    @Override
                    public void onAdClosed() {
                        AppUtils.dismissProgressDialog();

                        startActivity(new Intent(getApplicationContext(), PhotoEditorActivity.class));

                    }

                    @Override
                    public void onAdUnavailable() {
                        AppUtils.dismissProgressDialog();

                    }

                    @Override
                    public void onAdLoading() {
                        AppUtils.showProgressDialog(ValentineBlendActivity.this,3);

                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        AppUtils.dismissProgressDialog();

                    }
                }
                , true, false);
    }

    /**
     * Rewarded flow for locked frames: onAdReady shows the ad, the reward callback sets
     * rewardEarned, and onAdDismissed then stores the unlock under selectedItem's fid and rebinds
     * that tile. Closing the ad without a reward unlocks nothing.
     */
    private void showRewardedVideo() {
        InterstitialAdManager2.getInstance().showAd(getApplicationContext(), new InterstitialAdManager2.AdListener() {
            @Override
            public void onAdFailed() {

                // The failure toast shows only when the user asked for the video; the flag is
                // reset either way.
                if (watchingVideo)
                    Toast.makeText(ValentineBlendActivity.this,getString(R.string.videoloadfailed), Toast.LENGTH_SHORT).show();
                watchingVideo = false;
            }

            @Override
            public void onAdDismissed() {
                watchingVideo = false;
                if (rewardEarned) {
                    AppPreferences.putBoolean(getApplicationContext(),selectedItem.getFid(), true);
                    adapter.notifyItemChanged(selectedPosition);
                    rewardEarned = false;

                }
            }

            @Override
            public void onAdLoading() {
                Toast.makeText(ValentineBlendActivity.this,getString(R.string.loading_ads), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onAdReady(RewardedAd rewardedAd) {
                rewardedAd.show(ValentineBlendActivity.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        rewardEarned = true;

                    }
                });
            }
        });
    }

}
