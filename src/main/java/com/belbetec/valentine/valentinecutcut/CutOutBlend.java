/*
 * Lets the user blend a cut-out bitmap over a chosen background and pass the result to the photo
 * editor. The cut-out comes from the application under the key "CutCut" and goes into a BlendView
 * inside saveContainer. Blend-mode tabs and the opacity seek bar talk to that view directly. A new
 * background can come from a bundled asset, a gallery pick, or a paged list read from the Firebase
 * node "ValentineBlend". Every background goes through scaleBitmapToFit and setCanvasSize, so
 * mainTopLayout always matches the current background's size, and saveCollage later renders it at
 * that size. Paging state lives in gifList, lastFid, loadingMore and hasMore.
 */
package com.belbetec.valentine.valentinecutcut;

import android.animation.ObjectAnimator;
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.belbetec.valentine.AppPreferences;
import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.GalleryPickerConfig;
import com.belbetec.valentine.InterstitialAdManager;
import com.belbetec.valentine.InterstitialAdManager2;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.photoeditor.PhotoEditorActivity;
import com.belbetec.valentine.valentinephoto.GifModel;
import com.skyphotoeditor.valentinedayphotoframes.R;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.PickerError;
import com.ypx.imagepicker.data.OnImagePickCompleteListener2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.BlendView;

import md.BlendCallback;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

/**
 * Implements BlendCallback so the BlendView built in setupBlendView can report when a touch starts
 * and ends. That lets the mode panel get out of the way while the user works.
 */
public class CutOutBlend extends AppCompatActivity implements BlendCallback {
    private RecyclerView.OnScrollListener scrollListener;
    private LinearLayout modeLayout;
    /**
     * Bounds that every background and cut-out is scaled to fit. measureScreen fills them, so it
     * must run before initViews uses them.
     */
    int screenWidth;
    int availableHeight;
    private BottomSheetBehavior<LinearLayout> sheetBehavior;
    private LinearLayout adsSheet;
    /**
     * Adapter position of the locked item whose ad sheet was opened last. onAdDismissed rebinds
     * this cell once the reward has been earned.
     */
    private int clickedPosition = 0;
    private RelativeLayout newFrameLayout;
    private GridLayoutManager gridManager;
    /**
     * Set only when the user picks "watch video", so onAdFailed shows its failure toast only for a
     * request the user made.
     */
    private boolean adRequested = false;
    /**
     * Set by the reward callback and consumed in onAdDismissed. Without a reward, closing the ad
     * unlocks nothing.
     */
    private boolean rewardEarned = false;
    private ArrayList<GifModel> gifList;
    private ProgressBar loadDataProgress;
    private RecyclerView onlineRecycler;
    private GifAdapter gifAdapter;
    private GifModel selectedGif;
    /**
     * Key of the oldest entry loaded so far, used as the endAt cursor for the next page. The value
     * "-1" means no page has been read yet, and loadMoreGifs then loads the first page instead.
     */
    private String lastFid = "-1";
    /**
     * loadingMore blocks duplicate page requests while one is running. hasMore turns false once a
     * page comes back with nothing new.
     */
    private boolean loadingMore;
    private boolean hasMore;
    private ProgressBar reloadProgress;
    ProgressBar saveProgress;
    private RelativeLayout mainTopLayout;
    private FrameLayout saveContainer;
    BlendView blendView;
    int layoutWidth, layoutHeight;
    /**
     * Static bitmap that is cleared when the user confirms leaving in onBackPressed.
     */
    public static Bitmap sharedBitmap;
    /**
     * Positions 0 and 1 are handled by OptionClickListener as the online list and the gallery.
     * Every later position is loaded as an asset from the same index, and index 2 is the default
     * background in setupBlendView.
     */
    private String[] backgroundPaths = {"bg/background.webp", "bg/addimage.webp", "bg/1.webp", "bg/2.webp", "bg/3.webp", "bg/4.webp", "bg/5.webp", "bg/6.webp", "bg/7.webp", "bg/8.webp"};
    /**
     * Hides the mode panel when a touch on the blend view starts; onBlendEnd() shows it again.
     */
    @Override
    public void onBlendStart() {
        modeLayout.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onBlendEnd() {
        modeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the scroll listener for the online grid before any view exists. It reads gridManager,
     * which initViews assigns before attaching the listener, so the listener never runs with a
     * null manager.
     */
    public CutOutBlend() {
        loadingMore = false;
        hasMore = true;
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItems = gridManager.getChildCount();
                int total = gridManager.getItemCount();
                int firstVisibleItem = gridManager.findFirstVisibleItemPosition();
                // Fires when the last visible position reaches the end of the list. Example: first
                // visible 8 plus 12 visible children against 20 items gives 20 >= 20, so a page is
                // requested. The total > 12 check keeps a short first page from starting paging.
                if (!loadingMore && hasMore && ((visibleItems + firstVisibleItem) >= total)) {
                    if (firstVisibleItem >= 0 && total > 12) {
                        // Set before the request, because onScrolled keeps firing while the query
                        // is in flight. The Firebase callbacks reset it.
                        loadingMore = true;
                        loadMoreGifs();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_cutcut, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cutcutblend);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails fast if the layout has no action bar, because the next calls use
        // getSupportActionBar() without any check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.cutcublend);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
        // Must come before initViews, because setupBlendView and the adapter's cell size read
        // screenWidth and availableHeight.
        measureScreen();
        initViews();

        // Starts a load on InterstitialAdManager2, the same manager that showRewardedVideo later
        // asks for the rewarded ad.
        InterstitialAdManager2.getInstance().loadAd(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so the discard-confirmation dialog
        // covers it too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.txtSave) {
            saveCollage();
        }
        return super.onOptionsItemSelected(item);
    }

    private void measureScreen() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // Reserves twice R.dimen.fivezero for the bars below the canvas. Example: if the dimension
        // resolves to 150 px on a 2340 px screen, availableHeight is 2340 - 300 = 2040.
        int bottomTabHeight = Math.round(getResources().getDimension(R.dimen.fivezero)) + Math.round(getResources().getDimension(R.dimen.fivezero));
        availableHeight = heightPixels - (bottomTabHeight);
        screenWidth = widthPixels;
    }

    private void initViews() {
        RecyclerView controlRecycler = findViewById(R.id.rvControl);
        TabLayout tabLayout = findViewById(R.id.tab_effect);
        SeekBar effectSeek = findViewById(R.id.effect_Seek);
        onlineRecycler = findViewById(R.id.onlinemRecycleview);
        loadDataProgress = findViewById(R.id.progressbarloaddata);
        reloadProgress = findViewById(R.id.progressbarReload);
        saveProgress = findViewById(R.id.progressbar);
        saveContainer = findViewById(R.id.relSave);
        ImageView closeButton = findViewById(R.id.imgclodenewframe);
        modeLayout = findViewById(R.id.rl_modeview);
        newFrameLayout = findViewById(R.id.llnewframe);
        mainTopLayout = findViewById(R.id.rlMainTop);
        String[] effectBlend = getResources()
                .getStringArray(R.array.effect_blend);
        adsSheet = findViewById(R.id.llcutcutdialogAds);
        // The ads sheet starts hidden; showAdsSheet expands it for locked items.
        sheetBehavior = BottomSheetBehavior.from(adsSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Four columns, which matches GifAdapter's cell size of a quarter of the screen width.
        GridLayoutManager gridlayoutManager = new GridLayoutManager(getApplicationContext(), 4, RecyclerView.VERTICAL, false);
        gridManager = gridlayoutManager;

        onlineRecycler.setLayoutManager(gridlayoutManager);

        onlineRecycler.addOnScrollListener(scrollListener);

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        controlRecycler.setLayoutManager(manager);
        // The option strip is driven by backgroundPaths, and OptionClickListener turns a tap into
        // online list, gallery or asset background.
        com.belbetec.valentine.valentinephoto.MainImageAdapter adapter = new com.belbetec.valentine.valentinephoto.MainImageAdapter(this, backgroundPaths, new OptionClickListener());
        controlRecycler.setAdapter(adapter);

        // If the application holds no "CutCut" bitmap, setupBlendView does nothing and blendView
        // stays null. That is why the tab, seek bar and background paths all check blendView
        // first.
        Bitmap cutOut = ValentineFrameApplication.getInstance().getBitmap("CutCut");
        setupBlendView(cutOut);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideDown(newFrameLayout);
            }
        });

        List<String> efects = Arrays.asList(effectBlend);
        for (int i = 0; i < efects.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(efects.get(i)));
        }
        // The first tab is selected before the listener is attached, so this initial choice does
        // not call setBlendMode.
        tabLayout.selectTab(tabLayout.getTabAt(0));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (blendView != null) {
                    // The tab index is passed as the blend mode, so tab order must follow the
                    // R.array.effect_blend entries that BlendView expects.
                    blendView.setBlendMode(tab.getPosition());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        effectSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                if (blendView != null) {
                    // The raw seek progress is passed as opacity, so its range is whatever max the
                    // layout gives the SeekBar.
                    blendView.setOpacity(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
            }
        });
        final View coordinatorLayout = findViewById(R.id.cordinateview);
        // Posted so the slide runs after layout. Before layout newFrameLayout.getHeight() is 0,
        // and the animation would leave the panel in place.
        coordinatorLayout.post(new Runnable() {
            @Override
            public void run() {
                slideDown(newFrameLayout);
            }
        });
    }

    /**
     * Renders mainTopLayout into an ARGB_8888 bitmap whose size comes from its layout params,
     * which setCanvasSize keeps equal to the scaled background. The bitmap then goes to
     * SaveBitmapTask. Any exception, such as createBitmap rejecting a size that is not positive,
     * is caught and printed, and no save starts.
     */
    private void saveCollage() {
        try {
            mainTopLayout.setDrawingCacheEnabled(true);
            if (mainTopLayout != null) {
                Bitmap bitmap = Bitmap.createBitmap(mainTopLayout.getLayoutParams().width, mainTopLayout.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                mainTopLayout.layout(mainTopLayout.getLeft(), mainTopLayout.getTop(), mainTopLayout.getRight(), mainTopLayout.getBottom());
                mainTopLayout.setDrawingCacheQuality(RelativeLayout.DRAWING_CACHE_QUALITY_HIGH);
                mainTopLayout.draw(canvas);
                new SaveBitmapTask().execute(bitmap);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }

            mainTopLayout.setDrawingCacheEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only hides the sheet; no unlock is stored on this path.
     */
    private void onBuyNowClick(View v) {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Marks the ad as user-requested before asking for it, so a failure shows a toast. The sheet
     * is hidden first so the ad does not appear on top of it.
     */
    private void onWatchVideoClick(View v) {
        adRequested = true;
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        showRewardedVideo();
    }

    /**
     * Reads the 20 highest keys under "ValentineBlend" once. Firebase returns children in
     * ascending key order, so the first child is the oldest and becomes lastFid, the cursor for
     * loadMoreGifs. The list is then reversed so the newest entries show first.
     */
    private void loadFirstPage() {
        if (gifAdapter != null) {
            gifAdapter.clearItems();
        }
        loadDataProgress.setVisibility(View.VISIBLE);
        ValentineFrameApplication.databaseReference.child("ValentineBlend").limitToLast(20).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // gifList is replaced on each first load, and showGifAdapter wraps the new list in
                // a new adapter, so items from an earlier session are not kept.
                gifList = new ArrayList<>();
                ArrayList<GifModel> lst = new ArrayList<>();
                boolean todo = true;
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    GifModel gifModel = item.getValue(GifModel.class);
                    if (todo) {
                        // Example: keys k1..k20 arrive in that order, so lastFid becomes k1 and
                        // the grid shows k20 down to k1.
                        lastFid = gifModel.getFid();
                        todo = false;
                    }
                    lst.add(gifModel);
                }
                // An empty snapshot still reaches showGifAdapter, which hides the spinner and
                // shows an empty grid.
                if (lst.size() >= 1) {
                    loadingMore = false;
                    reverseList(lst);
                    gifList.addAll(lst);

                }
                showGifAdapter();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                showLoadError();
            }

        });
    }

    /**
     * The new adapter holds the same list object as gifList. loadMoreGifs appends to gifList and
     * only has to call notifyDataSetChanged on this adapter.
     */
    private void showGifAdapter() {
        loadDataProgress.setVisibility(View.GONE);
        gifAdapter = new GifAdapter(gifList);
        onlineRecycler.setAdapter(gifAdapter);
    }

    private void reverseList(ArrayList<GifModel> lst){
        Collections.reverse(lst);

    }

    /**
     * Loads a picked image as the new background, without disk or memory caching, so every pick is
     * decoded fresh. saveProgress stays visible until the bitmap is shown or the load fails.
     */
    private void loadImageUrl(String url) {
        saveProgress.setVisibility(View.VISIBLE);
        Glide.with(this).asBitmap()
                .load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                )
                .into(new CustomTarget<Bitmap>() {
                    private void showImage(Bitmap bitmap) {
                        if (blendView != null) {
                            // The bitmap is scaled into screenWidth × availableHeight first. The
                            // canvas is then sized to the scaled result, so the saved image
                            // matches what the blend view draws.
                            bitmap = AppUtils.scaleBitmapToFit(bitmap, screenWidth, availableHeight);
                            setCanvasSize(bitmap.getWidth(), bitmap.getHeight());
                            if (blendView != null) {
                                blendView.setBackgroundBitmap(bitmap);
                            }
                            saveProgress.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        saveProgress.setVisibility(View.GONE);
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Posts the display to the UI thread, because it changes layout params and
                        // the blend view.
                        runOnUiThread(() -> {
                            showImage(resource);
                        });
                    }
                });
    }

    private void checkStoragePermission() {
        // Before Android Q, the picker is only tried when a gallery app can take it; otherwise
        // the gallery picker opens directly. isOpeningPicker records which path was used for
        // the result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (canOpenGallery()) {
                ValentineFrameApplication.isOpeningPicker = false;
                //Android version below Q
                boolean result = AppUtils.getMediaPicker(this).canDeviceHandleGallery();
                if (result) AppUtils.getMediaPicker(this).openGallery(this);
                if (!result) {
                    ValentineFrameApplication.isOpeningPicker = true;
                    openGalleryPicker();
                }
            } else {
                openGalleryPicker();
            }
        } else {
            ValentineFrameApplication.isOpeningPicker = false;
            boolean result = AppUtils.getMediaPicker(this).canDeviceHandleGallery();
            if (result) AppUtils.getMediaPicker(this).openGallery(this);
            if (!result) {
                ValentineFrameApplication.isOpeningPicker = true;
                openGalleryPicker();
            }
        }

    }

    /**
     * Opens a single-pick image picker with no camera and only the formats AppUtils lists.
     * Auto-complete makes one tap return straight to onImagePickComplete.
     */
    private void openGalleryPicker() {
        ImagePicker.withMulti(new GalleryPickerConfig())
                .setMaxCount(1).setColumnCount(4).showCamera(false)
                .mimeTypes(AppUtils.getSupportedImageFormats()).setSelectMode(0).setDefaultOriginal(false).setPreview(false)
                .setVideoSinglePick(false).setSinglePickWithAutoComplete(true).setOriginal(false).setSinglePickImageOrVideoType(true).pick(this, new OnImagePickCompleteListener2() {
                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> result) {
                        // A content URI is preferred; otherwise the file path is turned into a
                        // file URI string, and Glide can load either one.
                        if (result.get(0).getUri() != null) {
                            loadImageUrl(result.get(0).getUri().toString());
                        } else {
                            loadImageUrl(Uri.fromFile(new File(result.get(0).path)).toString());
                        }

                    }

                    @Override
                    public void onPickFailed(PickerError e) {
                        // A user cancel is ignored, and any other picker error is shown as a
                        // toast.
                        if (e.getCode() != PickerError.CANCEL.getCode()) {
                            Toast.makeText(CutOutBlend.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private boolean canOpenGallery() {
        return AppUtils.getMediaPicker(this).canDeviceHandleGallery();
    }

    /**
     * Builds the BlendView from the default asset background (index 2) and the cut-out, both
     * scaled to the same bounds. This activity is passed as the callback. saveContainer is emptied
     * first so it only ever holds this one blend view.
     */
    private void setupBlendView(Bitmap cutOut) {
        if (cutOut != null) {
            Bitmap background = AppUtils.scaleBitmapToFit(AppUtils.loadAssetBitmap(getApplicationContext(), backgroundPaths[2]), screenWidth, availableHeight);

            cutOut = AppUtils.scaleBitmapToFit(cutOut, screenWidth, availableHeight);

            blendView = new BlendView(getApplicationContext(), background, cutOut, this);
            setCanvasSize(background.getWidth(), background.getHeight());
            saveContainer.removeAllViews();
            saveContainer.addView(blendView);
        }
    }

    /**
     * Records the background size, then centers mainTopLayout and resizes it to exactly that size.
     * saveCollage later reads these layout params as the size of the output bitmap.
     */
    private void setCanvasSize(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainTopLayout.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lp.width = width;
        lp.height = height;
        mainTopLayout.setLayoutParams(lp);
        mainTopLayout.requestLayout();
    }


    /**
     * Shows the online entries in two cell types. An entry with isshowads == 1 and no stored
     * unlock flag for its fid is locked: tapping it opens the ads sheet. Every other entry loads
     * its full image as the background when tapped.
     */
    public class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int VIEW_TYPE_ONLINE = 1;
        private int VIEW_TYPE_IMAGE = 2;
        ArrayList<GifModel> gifs;

        private int itemSize;

        /**
         * Clears the list the adapter was built with, which is the activity's gifList at that
         * time, and redraws the grid as empty.
         */
        private void clearItems() {
            gifs.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Example: isshowads 1 with the flag for fid false gives VIEW_TYPE_ONLINE, which is
            // locked. After a reward stores true under that fid, notifyItemChanged rebinds the
            // cell as VIEW_TYPE_IMAGE.
            if (gifs.get(position).getIsshowads() == 1) {
                if (AppPreferences.getBoolean(getApplicationContext(), gifs.get(position).getFid())) {
                    return VIEW_TYPE_IMAGE;
                } else {
                    return VIEW_TYPE_ONLINE;
                }
            } else {
                return VIEW_TYPE_IMAGE;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final GifModel gif = gifs.get(position);
            if (holder instanceof OnlineViewHolder) {
                final OnlineViewHolder singleHolder = (OnlineViewHolder) holder;
                Glide.with(CutOutBlend.this)
                        .load(gif.getFthumburl())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                singleHolder.loadingBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                singleHolder.loadingBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(singleHolder.image);
                singleHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than at bind time, so the
                        // sheet and the later unlock refer to the item as it is placed now.
                        clickedPosition = holder.getBindingAdapterPosition();
                        selectedGif = gifs.get(holder.getBindingAdapterPosition());
                        showAdsSheet();
                    }
                });
            } else {
                final CutOutBlend.GifAdapter.ImageViewHolder singleHolder = (CutOutBlend.GifAdapter.ImageViewHolder) holder;
                Glide.with(CutOutBlend.this)
                        .load(gif.getFthumburl())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                singleHolder.loadingBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                singleHolder.loadingBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(singleHolder.image);
                // Unlocked cells get an ItemClickListener holding this adapter and both holder
                // references. It looks the position up again when clicked.
                singleHolder.image.setOnClickListener(new ItemClickListener(this, holder, singleHolder));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType only returns the two known types, so neither branch is skipped in
            // practice.
            RecyclerView.ViewHolder holder = null;
            if (VIEW_TYPE_ONLINE == viewType) {
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.onlineitemlist, parent, false);
                holder = new OnlineViewHolder(v2);
            } else if (VIEW_TYPE_IMAGE == viewType) {
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
                holder = new ImageViewHolder(v2);
            }
            return holder;
        }

        private GifAdapter(ArrayList<GifModel> gifs) {
            this.gifs = gifs;
            // Each cell is a quarter of the screen width less a margin.
            itemSize = screenWidth / 4 - (int) getResources().getDimension(R.dimen.four);
        }

        @Override
        public int getItemCount() {
            return gifs.size();
        }

        private class OnlineViewHolder extends RecyclerView.ViewHolder {
            private ProgressBar loadingBar;
            private ImageView image;
            private CardView card;


            private OnlineViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.ivImage);
                card = itemView.findViewById(R.id.card_view);
                // Cards are forced square at itemSize so four fit in each grid row.
                card.getLayoutParams().height = itemSize;
                card.getLayoutParams().width = itemSize;
                card.requestLayout();

                loadingBar = itemView.findViewById(R.id.progressbar);

            }

        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            private CardView card;
            ProgressBar loadingBar;
            ImageView image;


            private ImageViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.ivImage);
                card = itemView.findViewById(R.id.card_view);
                card.getLayoutParams().height = itemSize;
                card.getLayoutParams().width = itemSize;
                card.requestLayout();
                loadingBar = itemView.findViewById(R.id.progressbar);
            }

        }

        /**
         * Gives the nested listener and target classes a way to reach the activity's methods and
         * context.
         */
        final CutOutBlend getCutOutBlend() {
            return CutOutBlend.this;
        }

        /**
         * On a tap, re-reads the holder's position and ignores it if it is NO_POSITION or past the
         * end of the list, showing a load-failed toast instead. Otherwise it shows the cell's
         * spinner and loads the full image (fimgurl) as a bitmap into an ImageTarget.
         */
        class ItemClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v2) {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && adapter.gifs.size() > pos) {
                    imageHolder.loadingBar.setVisibility(View.VISIBLE);
                    Glide.with(adapter.getCutOutBlend()).asBitmap().load(adapter.gifs.get(pos).getFimgurl()).into(new ImageTarget(this));
                } else {
                    Toast.makeText(adapter.getCutOutBlend().getApplicationContext(), R.string.dataloadfailed, Toast.LENGTH_LONG).show();
                }
            }

            final CutOutBlend.GifAdapter adapter;

            ItemClickListener(CutOutBlend.GifAdapter adapter, RecyclerView.ViewHolder holder, CutOutBlend.GifAdapter.ImageViewHolder imageHolder) {
                this.adapter = adapter;
                this.holder = holder;
                this.imageHolder = imageHolder;
            }

            final RecyclerView.ViewHolder holder;
            final CutOutBlend.GifAdapter.ImageViewHolder imageHolder;

            /**
             * Receives the full-size bitmap, hides the cell spinner and passes the bitmap to
             * setBlendBitmap. A failed load only hides the spinner.
             */
            class ImageTarget extends CustomTarget<Bitmap> {
                final ItemClickListener clickListener;

                private void showImage(CutOutBlend.GifAdapter.ImageViewHolder imageHolder, Bitmap bitmap) {
                    imageHolder.loadingBar.setVisibility(View.GONE);
                    clickListener.adapter.getCutOutBlend().setBlendBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    clickListener.imageHolder.loadingBar.setVisibility(View.GONE);
                    super.onLoadFailed(errorDrawable);
                }

                ImageTarget(ItemClickListener clickListener) {
                    super();
                    this.clickListener = clickListener;
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    Activity cutOutBlend = clickListener.adapter.getCutOutBlend();
                    CutOutBlend.GifAdapter.ImageViewHolder imageHolder = clickListener.imageHolder;
                    // Posts the update to the UI thread, because setBlendBitmap changes layout and
                    // the blend view.
                    cutOutBlend.runOnUiThread(() -> showImage(imageHolder, resource));
                }
            }
        }
    }

    /**
     * Listeners are set again on each call; each one is a method reference on this activity.
     * Tapping the sheet background, the close icon or buy-now only hides the sheet. Watch-video
     * hides it and starts the rewarded ad.
     */
    private void showAdsSheet() {
        ImageView closeDialog = adsSheet.findViewById(R.id.iv_closedialog);
        LinearLayout buynow = adsSheet.findViewById(R.id.llbuynow);
        LinearLayout watchvideo = adsSheet.findViewById(R.id.llwatchvideo);
        watchvideo.setOnClickListener(this::onWatchVideoClick);
        buynow.setOnClickListener(this::onBuyNowClick);
        adsSheet.setOnClickListener(this::onSheetClick);
        closeDialog.setOnClickListener(this::onCloseDialogClick);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    private void onSheetClick(View view) {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onCloseDialogClick(View view) {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Asks InterstitialAdManager2 for a rewarded ad and shows it when ready. The reward callback
     * only sets rewardEarned. The unlock itself happens when the ad is dismissed.
     */
    private void showRewardedVideo() {
        InterstitialAdManager2.getInstance().showAd(getApplicationContext(), new InterstitialAdManager2.AdListener() {
            @Override
            public void onAdReady(RewardedAd rewardedAd) {
                rewardedAd.show(CutOutBlend.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        rewardEarned = true;
                    }
                });
            }

            @Override
            public void onAdFailed() {
                // The toast only appears for an ad the user asked for. The flag is cleared either
                // way so a later failure stays silent.
                if (adRequested) {
                    Toast.makeText(CutOutBlend.this, CutOutBlend.this.getString(R.string.videoloadfailed), Toast.LENGTH_SHORT).show();
                }
                adRequested = false;
            }

            @Override
            public void onAdLoading() {
                Toast.makeText(CutOutBlend.this, CutOutBlend.this.getString(R.string.loading_ads), Toast.LENGTH_SHORT).show();
            }

            // The unlock is only saved and the cell refreshed when the reward of this ad was earned.
            // selectedGif and clickedPosition come from the tap that opened the sheet.
            @Override
            public void onAdDismissed() {
                adRequested = false;
                if (rewardEarned) {
                    rewardEarned = false;
                    AppPreferences.putBoolean(getApplicationContext(), selectedGif.getFid(), true);
                    gifAdapter.notifyItemChanged(clickedPosition);
                }
            }
        });
    }

    /**
     * slideUp moves the view from one height below into place. slideDown moves it down by its own
     * height, so it leaves its slot. Both read getHeight, which is 0 before layout.
     */
    public void slideUp(View v) {
        ObjectAnimator.ofFloat(v, "translationY", v.getHeight(), 0).start();
    }

    public void slideDown(View v) {
        ObjectAnimator.ofFloat(v, "translationY", 0, v.getHeight()).start();
    }

    /**
     * Used when a Firebase query is cancelled: shows the error, slides the online panel away and
     * hides the first-page spinner.
     */
    public void showLoadError() {
        Toast.makeText(getApplicationContext(), getString(R.string.dataloadfailed), Toast.LENGTH_LONG).show();
        slideDown(newFrameLayout);
        loadDataProgress.setVisibility(View.GONE);
    }

    /**
     * Fetches the 15 keys up to and including lastFid. The cursor entry is already on screen, so
     * it is dropped after reversal. Example: lastFid k21 returns k7..k21. The new lastFid is k7,
     * and k20..k7 are appended (14 entries).
     */
    public void loadMoreGifs() {
        reloadProgress.setVisibility(View.VISIBLE);
        // With no cursor yet, the first page is loaded instead.
        if (!lastFid.equals("-1")) {
            ValentineFrameApplication.databaseReference.child("ValentineBlend").orderByKey().endAt(lastFid).limitToLast(15).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    ArrayList<GifModel> lst = new ArrayList<>();
                    boolean todo = true;
                    for (DataSnapshot item : dataSnapshot.getChildren()) {
                        GifModel gifModel = item.getValue(GifModel.class);
                        if (gifModel != null) {
                            if (todo) {
                                lastFid = gifModel.getFid();
                                todo = false;
                            }
                            lst.add(gifModel);
                        }
                    }
                    // One result can hold at most the cursor entry already shown, so more than one
                    // is needed for anything new. Otherwise hasMore stops further scroll-triggered
                    // requests.
                    if (lst.size() > 1) {
                        loadingMore = false;
                        reloadProgress.setVisibility(View.GONE);
                        reverseList(lst);
                        // the first entry after reversing is the one already shown at the end of the list
                        lst.remove(0);

                        gifList.addAll(lst);
                        refreshAdapter();
                    } else {
                        hasMore = false;
                        reloadProgress.setVisibility(View.GONE);
                        refreshAdapter();
                        Toast.makeText(getApplicationContext(), R.string.nomoreitemsavailable, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    loadingMore = false;
                    reloadProgress.setVisibility(View.GONE);
                    showLoadError();
                }
            });
        } else {
            loadFirstPage();
        }
    }

    private void refreshAdapter() {
        if (gifAdapter != null) {
            gifAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Position 0 needs a network connection; it resets paging, slides the online panel up and
     * loads the first page. Position 1 opens the gallery flow. Higher positions load the asset at
     * the same index of backgroundPaths.
     */
    class OptionClickListener implements com.belbetec.valentine.valentinephoto.MainImageAdapter.OnItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            if (position == 0) {
                if (AppUtils.isNetworkAvailable(CutOutBlend.this)) {
                    hasMore = true;
                    loadingMore = false;
                    slideUp(newFrameLayout);
                    loadFirstPage();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                }

            } else if (position == 1) {
                checkStoragePermission();
            } else {
                setBlendBitmap(AppUtils.loadAssetBitmap(getApplicationContext(), backgroundPaths[position]));
            }

        }
    }

    /**
     * Shared by asset, online and picker backgrounds. It scales to the screen bounds, resizes the
     * canvas to match, then swaps the blend view's background. saveProgress is hidden because the
     * online and picker paths show it while loading.
     */
    final void setBlendBitmap(Bitmap background) {
        background = AppUtils.scaleBitmapToFit(background, screenWidth, availableHeight);
        setCanvasSize(background.getWidth(), background.getHeight());
        if (blendView != null) {
            blendView.setBackgroundBitmap(background);
        }
        saveProgress.setVisibility(View.GONE);
    }

    /**
     * Stores the rendered bitmap under createdPicFolder in the application cache, after clearing
     * the earlier bitmaps, for the editor to read. The editor opens only when the store succeeds.
     */
    private class SaveBitmapTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            saveProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // Any exception from clearing or saving ends as FALSE, and onPostExecute turns that
            // into a retry toast.
            try {
                ValentineFrameApplication.getInstance().clearBitmaps();
                ValentineFrameApplication.getInstance().saveBitmap(AppUtils.createdPicFolder, params[0]);
                return Boolean.TRUE;
            } catch (Exception ign) {

            }
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            saveProgress.setVisibility(View.GONE);
            if (result) {
                openEditorAfterAd();
            } else {
                Toast.makeText(getApplicationContext(), R.string.please_try_again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the result of the gallery that checkStoragePermission opens through the media
     * picker. The first picked file's path becomes the new background. Errors are only printed,
     * and a cancel does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AppUtils.getMediaPicker(this).handleActivityResult(requestCode, resultCode, intent, this, new DefaultCallback() {
            @Override
            public void onMediaFilesPicked(MediaFile[] imageInfos, MediaSource mediaSource) {
                if (imageInfos.length > 0) {
                    loadImageUrl(imageInfos[0].getFile().toString());
                }
            }

            @Override
            public void onImagePickerError(Throwable throwable, MediaSource mediaSource) {
                throwable.printStackTrace();
            }

            @Override
            public void onCanceled(MediaSource mediaSource) {

            }
        });
    }


    /**
     * Asks before leaving, and the dialog cannot be dismissed by tapping outside. Only "yes"
     * clears sharedBitmap and finishes; "no" keeps the current work.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_changes_dialog);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sharedBitmap = null;
                finish();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * Runs after a successful save. It shows a progress dialog while the interstitial loads and
     * dismisses it on each other callback. PhotoEditorActivity is started only from onAdClosed,
     * and it finds the saved bitmap in the application cache.
     */
    private void openEditorAfterAd() {
        // Check and show interstitial ad, navigate on close
        InterstitialAdManager.getInstance().showOrLoadAd(CutOutBlend.this, new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onAdClosed() {
                AppUtils.dismissProgressDialog();
                Intent intent = new Intent(getApplicationContext(), PhotoEditorActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAdUnavailable() {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdLoading() {
                AppUtils.showProgressDialog(CutOutBlend.this, 3);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AppUtils.dismissProgressDialog();
            }
        }, true, false);
    }
}
