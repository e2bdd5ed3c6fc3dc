package com.belbetec.valentine.photoeditor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.belbetec.valentine.AppPreferences;
import com.belbetec.valentine.InterstitialAdManager;
import com.belbetec.valentine.InterstitialAdManager2;
import com.belbetec.valentine.SaveActivity;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.photoeditor.adjust.AdjustFragment;
import com.belbetec.valentine.photoeditor.model.BackgroundModel;
import com.belbetec.valentine.photoeditor.model.CategoryBackground;
import com.belbetec.valentine.photoeditor.model.CategoryModel;

import app.overlay.OverlayImageView;
import app.overlay.OverlayListener;
import app.overlay.ToolType;
import transform.FitWidthTransformation;

import com.belbetec.valentine.photoeditor.filter.FilterFragment;

import app.editor.fragments.AppPrefs;
import app.editor.fragments.FontListFragment;
import app.editor.fragments.OverlayFragment;
import app.editor.fragments.OverlayFragment2;
import app.editor.fragments.StickerCategoryFragment;
import app.editor.fragments.TextEditorFragment;

import sticker.StickerView;

import text.TextSticker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class PhotoEditorActivity extends AppCompatActivity implements View.OnClickListener, FilterFragment.FilterListener, ToolAdapter.ToolListener, OverlayListener, AdjustFragment.AdjustListener {
    /**
     * Static, so one selected text label is shared by every instance of this activity. addTextView
     * sets it, and removeTextView and a final back press set it to null.
     */
    public static TextSticker selectedTextView;
    /**
     * The sticker added or tapped most recently. hideEditOutline turns off its edit outline before
     * another item is selected and before saving.
     */
    public StickerView currentSticker;
    /**
     * These two values become the download tag in downloadBackground, and completed() compares the
     * tag with them to choose the effect layer or the overlay layer.
     */
    final int filterTypeId = 1;
    final int overlayTypeId = 2;
    EffectPagerAdapter effectAdapter;
    OverlayPagerAdapter overlayAdapter;
    /**
     * Text state filled by storeTextState and read back through the getters at the end of the
     * class.
     */
    Typeface textTypeface;
    String textContent;
    int textColor;
    int textBackColor;
    /**
     * Both sizes are set by computeLayoutSizes. They are the bounds that scaleBitmapToFit receives
     * and the width handed to sticker pages and frame loading.
     */
    int screenWidth;
    int canvasHeight;
    private PhotoEditorActivity.StickerPagerAdapter stickerPagerAdapter;
    /**
     * Two kinds of value are stored here. setFilterMode writes the model's mode, and the tab
     * listener in onCreate writes a tab position. selectEffectTab compares code-map values against
     * it.
     */
    private int filterIndex;
    private int overlayIndex;
    private ImageView purchaseIcon;
    private LinearLayout noInternetSticker;
    /**
     * When this holds 1, the overlay tab listener ignores tabs whose code-map entry is 2.
     * setOverlayMode sets it from the model's png value.
     */
    private int overlayPng = 0;
    private int filterPng = 0;
    private LinearLayout noInternetOverlay;
    private LinearLayout noInternetEffect;
    /**
     * Set inside the reward callback and read when the ad is dismissed. Nothing here sets it back
     * to false, so once true it stays true for later dismissals.
     */
    private boolean rewardEarned = false;
    private ProgressBar progressBar;
    /**
     * These three flags are the only per-image inputs that updatePurchaseIcon checks.
     */
    private boolean filterApplied = false;
    private boolean overlayApplied = false;
    private boolean effectApplied = false;
    /**
     * Changed by onToolSelected and set back to NONE by onBackPressed. It stays at the last tool
     * until a back press resets it.
     */
    private ToolType currentTool = ToolType.NONE;
    private ArrayList<CategoryModel> stickerCategories;
    private LinearLayout adContainer;
    /**
     * Tabs
     */
    private TabLayout effectTabs;
    private TabLayout effectTabView;

    private TabLayout overlayTabs;
    private TabLayout overlayTabView;

    /**
     * All Views
     */
    private RelativeLayout topToolbar;
    private RelativeLayout defaultTopBar;
    private RelativeLayout overlayPanel;
    private RelativeLayout effectPanel;
    private ProgressBar stickerProgress;
    /**
     * SeekBars
     */
    private SeekBarCompat effectSeek;
    private SeekBarCompat overlaySeek;
    private RecyclerView categoryRecycler;
    /**
     * Views
     */
    private ViewPager2 stickerPager;
    private ViewPager2 effectPager;
    private ViewPager2 overlayPager;
    private CategoryTabAdapter categoryAdapter;
    /**
     * Ads
     */
    private AdView bannerAd;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    private LinearLayout adDialog;
    /**
     * Ints
     */
    private final int toolNone = 0;
    private final int toolFilter = 1;
    private final int toolOverlay = 2;
    private ProgressBar overlayProgress;
    private ProgressBar effectProgress;
    private ArrayList<CategoryBackground> overlayCategories;
    private ArrayList<CategoryBackground> effectCategories;
    /**
     * Layouts
     */
    private RelativeLayout bottomSheet;
    private RelativeLayout canvasLayout;
    private FrameLayout saveContainer;

    /**
     * Image View
     */
    OverlayImageView editorView;

    /**
     * Blend Mode
     */
    private PorterDuffXfermode filterMode;
    private PorterDuffXfermode overlayMode;
    /**
     * The image given to FilterFragment and AdjustFragment. Their results replace it through
     * onEffectApplied and onResult.
     */
    private Bitmap currentBitmap;
    /**
     * After each overlay file is applied, the seek bar is moved to this value.
     * applyOverlayBackground sets it from the category's opacity.
     */
    private int overlayDefaultOpacity = 100;

    private int filterDefaultOpacity = 100;

    /**
     * Banner height in dp, as AdSize.getHeight reports it. It stays 0 until loadBannerAd runs, and
     * computeLayoutSizes changes it to pixels before taking it off the canvas height.
     */
    private int adHeight = 0;

    public PhotoEditorActivity() {
    }

    /**
     * Cache rule: within a day of the last fetch, the stored list is reused. If nothing is stored,
     * or once a day has passed, the list is fetched, but only when the network is up.
     */
    private void loadStickerCategories() {
        // The spinner is shown first. Each branch below either hides it, or leaves it showing
        // until the database callback hides it.
        stickerProgress.setVisibility(View.VISIBLE);
        if (!com.belbetec.valentine.AppUtils.hasOneDayPassed(getApplicationContext(), AppPrefs.getString(getApplicationContext(), "STICKERCATEGORYDATAPORTDATE"))) {
            if (AppPrefs.getObject(getApplicationContext(), "CATEGORYDATASTICKER") == null) {
                //fetch
                if (showOrNoInternet(noInternetSticker, stickerProgress)) {
                    fetchStickerCategories();
                }
            } else {
                // Once a pager adapter exists, the cached list is already on screen, so the only
                // step left is hiding the spinner.
                if (stickerPagerAdapter == null) {
                    stickerCategories = new ArrayList<>();
                    // Casting through ArrayList<?> lets the stored object be used as a typed list.
                    // The element type is not checked here, so a stored list of another type would
                    // fail only when an element is read.
                    stickerCategories = (ArrayList<CategoryModel>) (ArrayList<?>) AppPrefs.getObject(getApplicationContext(), "CATEGORYDATASTICKER");
                    setupStickerGrid();
                } else {
                    stickerProgress.setVisibility(View.INVISIBLE);
                }
            }
        } else if (showOrNoInternet(noInternetSticker, stickerProgress)) {
            fetchStickerCategories();
        }

    }

    /**
     * The values are read back through getTextColor, getTextBackColor, getTypeface and getText
     * once the editor opens.
     */
    private void storeTextState(int textColor, int textBackColor, Typeface typeface, String text) {
        this.textColor = textColor;
        textContent = text;
        textTypeface = typeface;
        this.textBackColor = textBackColor;
    }

    private void showTextEditor(boolean isEditing) {
        // The fragment is tagged with its class name so that onBackPressed can find it with
        // findFragmentByTag after a FontListFragment is stacked above it.
        getSupportFragmentManager().beginTransaction().add(com.skyphotoeditor.valentinedayphotoframes.R.id.fl_texteditorfragment, TextEditorFragment.newInstance(isEditing), TextEditorFragment.class.getName()).addToBackStack(TextEditorFragment.class.getName()).commit();
    }

    /**
     * deselect takes the sticker itself as its argument, and only the static selection is
     * affected.
     */
    private void clearTextSelection() {
        TextSticker textSticker = selectedTextView;
        if (textSticker != null) {
            textSticker.deselect(textSticker);
        }
    }

    /**
     * The code map is scanned for the first position whose value equals overlayIndex, and that tab
     * is selected. If no entry matches, no tab is selected. Selecting the tab fires onTabSelected;
     * when the position differs from overlayIndex, that listener stores the position and looks up
     * the blend through the code map at that position, which gives back the same mode. If entry 3
     * holds the value in overlayIndex, for example, tab 3 is selected, overlayIndex becomes 3, and
     * the blend stays as before.
     */
    private void selectOverlayTab() {
        for (int i = 0; i < com.belbetec.valentine.AppUtils.getCodeMap().size(); i++) {
            if (com.belbetec.valentine.AppUtils.getCodeMap().get(i) == overlayIndex) {
                overlayTabs.selectTab(overlayTabs.getTabAt(i));
                return;
            }
        }
    }

    /**
     * This works the same way as selectOverlayTab, but for filterIndex and the effect tabs.
     */
    private void selectEffectTab() {
        for (int i = 0; i < com.belbetec.valentine.AppUtils.getCodeMap().size(); i++) {
            if (com.belbetec.valentine.AppUtils.getCodeMap().get(i) == filterIndex) {
                effectTabs.selectTab(effectTabs.getTabAt(i));
                return;
            }
        }
    }

    /**
     * The frame is scaled to fit the canvas area, but the photo goes to OverlayImageView unscaled,
     * and currentBitmap holds that unscaled photo. A null frame leaves the screen as it is.
     */
    private void setFrameImage(Bitmap frame, Bitmap photo) {
        if (frame != null) {
            Bitmap scaleBitmapToFit = com.belbetec.valentine.AppUtils.scaleBitmapToFit(frame, screenWidth, canvasHeight);
            editorView = new OverlayImageView(this, scaleBitmapToFit, photo, this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) canvasLayout.getLayoutParams();
            // The canvas is centred and sized exactly to the scaled bitmap.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            layoutParams.width = scaleBitmapToFit.getWidth();
            layoutParams.height = scaleBitmapToFit.getHeight();
            canvasLayout.setLayoutParams(layoutParams);
            canvasLayout.requestLayout();
            // The container is emptied first, so that only the newest OverlayImageView is ever
            // inside it.
            saveContainer.removeAllViews();
            saveContainer.addView(editorView);
            currentBitmap = photo;
        }
    }

    /**
     * Unlike setFrameImage, no second image is passed in, and currentBitmap is the scaled bitmap.
     * That scaled bitmap is also what FilterFragment and AdjustFragment will receive.
     */
    private void setBaseImage(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap scaleBitmapToFit = com.belbetec.valentine.AppUtils.scaleBitmapToFit(bitmap, screenWidth, canvasHeight);
            editorView = new OverlayImageView(this, scaleBitmapToFit, null, this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) canvasLayout.getLayoutParams();
            // The canvas is centred and takes the scaled size, and saveImage later uses that size
            // for the output bitmap.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            layoutParams.width = scaleBitmapToFit.getWidth();
            layoutParams.height = scaleBitmapToFit.getHeight();
            canvasLayout.setLayoutParams(layoutParams);
            canvasLayout.requestLayout();
            saveContainer.removeAllViews();
            saveContainer.addView(editorView);
            currentBitmap = scaleBitmapToFit;
        }
    }

    /**
     * The adapter and the TabLayoutMediator are created once. bindEffectTab names each tab from
     * effectCategories, and the two true flags make the tabs refresh when the adapter changes and
     * make tab clicks scroll smoothly. Later calls only hide the spinner.
     */
    private void setupEffectPager() {

        effectProgress.setVisibility(View.INVISIBLE);
        if (effectAdapter == null) {
            effectAdapter = new EffectPagerAdapter(this, effectCategories);
            effectPager.setAdapter(effectAdapter);
            new TabLayoutMediator(effectTabView, effectPager, true, true, this::bindEffectTab).attach();
        }
    }

    /**
     * The mode is used directly as an index into the blend list, whereas tab selection sends the
     * tab position through the code map first.
     */
    private void setFilterMode(int mode, int png) {
        filterPng = png;
        filterIndex = mode;
        filterMode = com.belbetec.valentine.AppUtils.getBlendModes().get(filterIndex);
    }

    private void setOverlayMode(int mode, int png) {
        overlayPng = png;
        overlayIndex = mode;
        overlayMode = com.belbetec.valentine.AppUtils.getBlendModes().get(overlayIndex);
    }

    /**
     * This mirrors setupEffectPager for the overlay pager, its tabs and overlayCategories.
     */
    private void setupOverlayPager() {

        overlayProgress.setVisibility(View.INVISIBLE);
        if (overlayAdapter == null) {
            overlayAdapter = new OverlayPagerAdapter(this, overlayCategories);
            overlayPager.setAdapter(overlayAdapter);
            new TabLayoutMediator(overlayTabView, overlayPager, true, true, this::bindOverlayTab).attach();
        }
    }

    /**
     * This can be reached from the database callback after the screen has closed. In that case the
     * recycler is left without an adapter.
     */
    private void setupStickerList() {
        if (isDestroyed()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        categoryAdapter = new PhotoEditorActivity.CategoryTabAdapter(stickerCategories);
        categoryRecycler.setAdapter(categoryAdapter);
    }

    /**
     * With a null or empty list nothing is built and only the spinner is hidden. On the first call
     * the category strip and the pager are created together, so categoryAdapter exists by the time
     * the else branch notifies it.
     */
    private void setupStickerGrid() {
        stickerProgress.setVisibility(View.INVISIBLE);
        if (stickerCategories != null && stickerCategories.size() > 0) {
            if (stickerPagerAdapter == null) {
                setupStickerList();

                stickerPagerAdapter = new PhotoEditorActivity.StickerPagerAdapter(this, stickerCategories);
                stickerPager.setAdapter(stickerPagerAdapter);
            } else {
                stickerPagerAdapter.notifyDataSetChanged();
                categoryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each sticker is a separate StickerView that fills canvasLayout. When a sticker is deleted,
     * its bitmap is freed and the view is removed. When one is selected, the previous current
     * sticker loses its outline before the new one takes it.
     */
    private void addStickerView(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(getApplicationContext());
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickerView.recycle();
                canvasLayout.removeView(stickerView);

            }

            @Override
            public void onSelected(StickerView sticker) {

                hideEditOutline();
                currentSticker = sticker;
                sticker.setInEdit(true);
            }

            @Override
            public void onTap(StickerView sticker) {
            }

            @Override
            public void onRelease(StickerView sticker) {

            }
        });

        // MATCH_PARENT makes the sticker view cover the whole canvas layout, not just the area of
        // the bitmap.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        canvasLayout.addView(stickerView, param);
        currentSticker = stickerView;
        // A text label and a sticker are never selected together; adding a sticker deselects the
        // text.
        clearTextSelection();
    }

    /**
     * When the network is up, the spinner is left showing for the caller's fetch and the retry
     * view is hidden. When it is down, the spinner is hidden and the retry view is shown; clicks
     * on that view come back through onClick and start the load again.
     */
    private boolean showOrNoInternet(View noInternetView, View progressView) {
        if (com.belbetec.valentine.AppUtils.isNetworkAvailable(this)) {
            noInternetView.setVisibility(View.GONE);
            return true;
        }
        progressView.setVisibility(View.INVISIBLE);
        noInternetView.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Once the is_video_show preference is true, the icon is not changed at all, so it keeps
     * whatever visibility it had; the reward handler hides it and sets that preference together.
     * Before then, the icon shows while AppUtils.isEnabled is true or while any of the three
     * applied flags is set.
     */
    private void updatePurchaseIcon() {
        if (!AppPreferences.getBoolean(getApplicationContext(), "is_video_show")) {
            if (com.belbetec.valentine.AppUtils.isEnabled) {
                purchaseIcon.setVisibility(View.VISIBLE);
            } else if (overlayApplied || filterApplied || effectApplied) {
                purchaseIcon.setVisibility(View.VISIBLE);
            } else {
                purchaseIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The banner height in dp is turned into pixels and the five dimension is added; then that sum
     * and two fivezero dimensions are taken off the screen height. With made-up values of a 2000
     * px screen, fivezero at 150 px, five at 15 px, and a 50 dp banner at density 3, the result is
     * 2000 − (150 + 150 + 150 + 15) = 1535 px for canvasHeight.
     */
    private void computeLayoutSizes() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adHeight, getResources().getDisplayMetrics()) + Math.round(getResources().getDimension(com.skyphotoeditor.valentinedayphotoframes.R.dimen.five));
        canvasHeight = displayMetrics.heightPixels - (Math.round(getResources().getDimension(com.skyphotoeditor.valentinedayphotoframes.R.dimen.fivezero)) + Math.round(getResources().getDimension(com.skyphotoeditor.valentinedayphotoframes.R.dimen.fivezero)) + dimension);
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * The layer is first set using the seek bar's current progress. setProgress then moves the bar
     * to filterDefaultOpacity, which fires onProgressChanged and calls setFirstOpacity, so the
     * default opacity is the one that ends up on screen. BitmapFactory.decodeFile returns null for
     * a file it cannot read, and that null is passed on as the layer bitmap.
     */
    private void applyFilterFromFile(String path) {
        Bitmap decodeFile = BitmapFactory.decodeFile(path);
        com.belbetec.valentine.AppUtils.dismissProgressDialog();
        editorView.setFirstOverlay(decodeFile, effectSeek.getProgress(), filterMode);
        effectSeek.setProgress(filterDefaultOpacity);
        // The effect tab is brought in line with the blend that setFilterMode chose.
        selectEffectTab();
        com.belbetec.valentine.AppUtils.dismissProgressDialog();
    }

    /**
     * This is the same sequence as applyFilterFromFile, but for the second layer, overlaySeek and
     * overlayDefaultOpacity.
     */
    private void applyOverlayFromFile(String path) {
        Bitmap decodeFile = BitmapFactory.decodeFile(path);
        com.belbetec.valentine.AppUtils.dismissProgressDialog();
        editorView.setSecondOverlay(decodeFile, overlaySeek.getProgress(), overlayMode);
        overlaySeek.setProgress(overlayDefaultOpacity);
        selectOverlayTab();
        com.belbetec.valentine.AppUtils.dismissProgressDialog();
    }

    /**
     * Adaptive banners take their width in dp. For example, 1080 px at density 2.75 becomes (int)
     * 392.7, which is 392 dp.
     */
    private AdSize computeAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    /**
     * The sticker outline and the text selection are cleared first so that they are not drawn into
     * the saved image. The bitmap takes the width and height from the layout params that
     * setBaseImage or setFrameImage wrote. Bitmap.createBitmap throws for a size that is not
     * positive, such as the -1 of MATCH_PARENT, and the catch turns that into the retry toast.
     */
    private void saveImage() {
        hideEditOutline();
        clearTextSelection();
        try {
            Bitmap createBitmap = Bitmap.createBitmap(canvasLayout.getLayoutParams().width, canvasLayout.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            canvasLayout.layout(canvasLayout.getLeft(), canvasLayout.getTop(), canvasLayout.getRight(), canvasLayout.getBottom());
            canvasLayout.draw(canvas);
            canvasLayout.setDrawingCacheEnabled(false);
            if (createBitmap != null) {
                // Writing the file is done by an AsyncTask, and only a successful write leads on
                // to the ad and SaveActivity.
                new PhotoEditorActivity.SaveBitmapTask().execute(new Bitmap[]{createBitmap});
            } else {
                com.belbetec.valentine.AppUtils.showMessageToast(this, getResources().getString(com.skyphotoeditor.valentinedayphotoframes.R.string.please_try_again));
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.belbetec.valentine.AppUtils.showMessageToast(this, getResources().getString(com.skyphotoeditor.valentinedayphotoframes.R.string.please_try_again));
        }
    }

    /**
     * The sheet is hidden before the ad so that the ad is not shown with the sheet still open.
     */
    private void onWatchVideoClick(View view) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        showRewardedAd();
    }

    /**
     * adHeight is set here, synchronously from the computed AdSize, before the ad loads; onCreate
     * relies on this because computeLayoutSizes runs right after and subtracts that height.
     */
    private void loadBannerAd() {
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getResources().getString(com.skyphotoeditor.valentinedayphotoframes.R.string.ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);
        AdRequest build = new AdRequest.Builder().build();
        AdSize computeAdSize = computeAdSize();
        adHeight = computeAdSize.getHeight();
        bannerAd.setAdSize(computeAdSize);
        bannerAd.loadAd(build);
    }

    /**
     * A single read of the category node, sorted by each child's order field. Every child becomes
     * a CategoryModel. Only a non-empty result is cached, and the date is saved with it. An empty
     * result keeps the old cache and the old date.
     */
    private void fetchStickerCategories() {
        ValentineFrameApplication.databaseReference.child("ValentinePhotoEditor/Sticker/Category").orderByChild("order").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The spinner is hidden too when the list is empty or an adapter already shows one.
                stickerProgress.setVisibility(View.INVISIBLE);
                stickerCategories = new ArrayList<>();
                Iterator<DataSnapshot> it = dataSnapshot.getChildren().iterator();
                while (it.hasNext()) {
                    stickerCategories.add(it.next().getValue(CategoryModel.class));
                }
                if (stickerCategories.size() >= 1) {
                    // If a pager already exists, the new list is stored for later, but this screen
                    // keeps showing the adapter it has.
                    if (stickerPagerAdapter == null) {
                        setupStickerGrid();
                    }
                    AppPrefs.putObject(getApplicationContext(), "CATEGORYDATASTICKER", stickerCategories);
                    AppPrefs.putString(getApplicationContext(), "STICKERCATEGORYDATAPORTDATE", com.belbetec.valentine.AppUtils.getCurrentDate());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                stickerProgress.setVisibility(View.INVISIBLE);
                noInternetSticker.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * This follows the rule of loadStickerCategories, but with the effect keys, effectAdapter and
     * the effect retry view.
     */
    private void loadEffectCategories() {
        effectProgress.setVisibility(View.VISIBLE);
        if (!com.belbetec.valentine.AppUtils.hasOneDayPassed(getApplicationContext(), AppPrefs.getString(getApplicationContext(), "EFFECTCATEGORYDATAPORTDATE"))) {
            if (AppPrefs.getObject(getApplicationContext(), "CATEGORYDATAEFFECT") == null) {
                if (showOrNoInternet(noInternetEffect, effectProgress)) {
                    fetchEffectCategories();
                }
            } else if (effectAdapter == null) {
                effectCategories = new ArrayList<>();
                effectCategories = (ArrayList<CategoryBackground>) (ArrayList<?>) AppPrefs.getObject(getApplicationContext(), "CATEGORYDATAEFFECT");
                setupEffectPager();
            } else {
                effectProgress.setVisibility(View.INVISIBLE);
            }
        } else if (showOrNoInternet(noInternetEffect, effectProgress)) {
            fetchEffectCategories();
        }

    }

    /**
     * This is the sticker fetch again, for the LightFx category node, with each child read as a
     * CategoryBackground and cached under the effect keys.
     */
    private void fetchEffectCategories() {
        ValentineFrameApplication.databaseReference.child("ValentinePhotoEditor/LightFx/Category").orderByChild("order").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The spinner is hidden too when the list is empty or an adapter already shows one.
                effectProgress.setVisibility(View.INVISIBLE);
                effectCategories = new ArrayList<>();
                Iterator<DataSnapshot> it = dataSnapshot.getChildren().iterator();
                while (it.hasNext()) {
                    CategoryBackground categoryBackground = it.next().getValue(CategoryBackground.class);
                    effectCategories.add(categoryBackground);
                }
                if (effectCategories.size() >= 1) {
                    if (effectAdapter == null) {
                        setupEffectPager();
                    }
                    AppPrefs.putObject(getApplicationContext(), "CATEGORYDATAEFFECT", effectCategories);
                    AppPrefs.putString(getApplicationContext(), "EFFECTCATEGORYDATAPORTDATE", com.belbetec.valentine.AppUtils.getCurrentDate());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                effectProgress.setVisibility(View.INVISIBLE);
                noInternetEffect.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * This follows the rule of loadStickerCategories, but with the overlay keys, overlayAdapter
     * and the overlay retry view.
     */
    private void loadOverlayCategories() {
        overlayProgress.setVisibility(View.VISIBLE);
        if (!com.belbetec.valentine.AppUtils.hasOneDayPassed(getApplicationContext(), AppPrefs.getString(getApplicationContext(), "OVERLAYCATEGORYDATAPORTDATE"))) {
            if (AppPrefs.getObject(getApplicationContext(), "CATEGORYDATAOVERLAY") == null) {
                if (showOrNoInternet(noInternetOverlay, overlayProgress)) {
                    fetchOverlayCategories();
                }
            } else if (overlayAdapter == null) {
                overlayCategories = new ArrayList<>();
                overlayCategories = (ArrayList<CategoryBackground>) (ArrayList<?>) AppPrefs.getObject(getApplicationContext(), "CATEGORYDATAOVERLAY");
                setupOverlayPager();
            } else {
                overlayProgress.setVisibility(View.INVISIBLE);
            }
        } else if (showOrNoInternet(noInternetOverlay, overlayProgress)) {
            fetchOverlayCategories();
        }
    }

    /**
     * This is the sticker fetch again, for the Overlay category node, cached under the overlay
     * keys.
     */
    private void fetchOverlayCategories() {
        ValentineFrameApplication.databaseReference.child("ValentinePhotoEditor/Overlay/Category").orderByChild("order").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The spinner is hidden too when the list is empty or an adapter already shows one.
                overlayProgress.setVisibility(View.INVISIBLE);
                overlayCategories = new ArrayList<>();
                Iterator<DataSnapshot> it = dataSnapshot.getChildren().iterator();
                while (it.hasNext()) {
                    CategoryBackground categoryBackground = it.next().getValue(CategoryBackground.class);
                    overlayCategories.add(categoryBackground);
                }
                if (overlayCategories.size() >= 1) {
                    if (overlayAdapter == null) {
                        setupOverlayPager();
                    }
                    AppPrefs.putObject(getApplicationContext(), "CATEGORYDATAOVERLAY", overlayCategories);
                    AppPrefs.putString(getApplicationContext(), "OVERLAYCATEGORYDATAPORTDATE", com.belbetec.valentine.AppUtils.getCurrentDate());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                overlayProgress.setVisibility(View.INVISIBLE);
                noInternetOverlay.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The font list goes into the same container with no tag. When back is pressed over it,
     * onBackPressed asks the tagged TextEditorFragment to reload its fonts before popping.
     */
    public void showTextFragment() {
        getSupportFragmentManager().beginTransaction().add(com.skyphotoeditor.valentinedayphotoframes.R.id.fl_texteditorfragment, new FontListFragment()).addToBackStack(FontListFragment.class.getName()).commit();
    }

    /**
     * The four animations are, in order, enter, exit, pop-enter and pop-exit, so the fragment
     * slides in on entry and slides out on a back press.
     */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(com.skyphotoeditor.valentinedayphotoframes.R.anim.slide_left, com.skyphotoeditor.valentinedayphotoframes.R.anim.slide_left, com.skyphotoeditor.valentinedayphotoframes.R.anim.slide_right, com.skyphotoeditor.valentinedayphotoframes.R.anim.slide_right).
                add(com.skyphotoeditor.valentinedayphotoframes.R.id.fl_texteditorfragment, fragment).addToBackStack("Transaction").commit();
    }

    /**
     * The label is removed from the canvas, and the static selection is set to null so that later
     * edits don't act on a view that has been removed.
     */
    public void removeTextView() {
        TextSticker textSticker = selectedTextView;
        if (textSticker != null) {
            canvasLayout.removeView(textSticker);
            selectedTextView = null;
        }
    }

    /**
     * A null bitmap, zero opacity and a null mode clear the first layer. The icon is worked out
     * again because filterApplied has just turned false.
     */
    public void resetFilter() {
        filterApplied = false;
        updatePurchaseIcon();
        editorView.setFirstOverlay(null, 0, null);
    }

    /**
     * This clears the second layer, as resetFilter does for the first.
     */
    public void resetOverlay() {
        overlayApplied = false;
        updatePurchaseIcon();
        editorView.setSecondOverlay(null, 0, null);
    }

    /**
     * A back press over TextEditorFragment comes here; the fullscreen flag is added and the top
     * fragment is popped at once.
     */
    public void enterFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportFragmentManager().popBackStackImmediate();
    }

    public void hideEditOutline() {
        StickerView stickerView = currentSticker;
        if (stickerView != null) {
            stickerView.setInEdit(false);
        }
    }

    /**
     * The look of the selected label is copied into the text state before the editor opens in
     * editing mode, so the editor can read it back through the getters.
     */
    public void editExistingText() {
        TextSticker textSticker = selectedTextView;
        if (textSticker != null) {
            storeTextState(textSticker.getTextColor(), selectedTextView.getBackTextColor(), selectedTextView.getTypeFace(), selectedTextView.getText());
            showTextEditor(true);
        }
    }

    /**
     * str is a directory, and the file in it is named by the model's id, so a directory D and an
     * id 12 give D/12. If that file exists it is applied now; if not, it is downloaded to the same
     * place and applied when completed() fires.
     */
    public void applyFilterModel(BackgroundModel backgroundModel, boolean z, String str) {
        filterApplied = z;
        // getMode selects the blend, and getPng is kept as filterPng. That value feeds the
        // tab-selection guard in onCreate.
        setFilterMode((int) backgroundModel.getMode(), (int) backgroundModel.getPng());
        updatePurchaseIcon();
        String str2 = str + "/" + backgroundModel.getId();
        if (com.belbetec.valentine.AppUtils.fileExists(str2)) {
            applyFilterFromFile(str2);
        } else {
            downloadBackground(backgroundModel.getUrl(), str, backgroundModel.getId(), filterTypeId);
        }
    }

    /**
     * This follows the same steps as applyFilterModel, but for the second layer and the overlay
     * tag.
     */
    public void applyOverlayModel(BackgroundModel backgroundModel, boolean z, String str) {
        overlayApplied = z;
        setOverlayMode((int) backgroundModel.getMode(), (int) backgroundModel.getPng());
        updatePurchaseIcon();
        String str2 = str + "/" + backgroundModel.getId();
        if (com.belbetec.valentine.AppUtils.fileExists(str2)) {
            applyOverlayFromFile(str2);
        } else {
            downloadBackground(backgroundModel.getUrl(), str, backgroundModel.getId(), overlayTypeId);
        }
    }

    /**
     * The listeners are attached again on every call. Only the watch-video row goes on to an ad;
     * the other three clicks only hide the sheet.
     */
    public void showSaveDialog() {
        ImageView imageView = (ImageView) adDialog.findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.iv_closedialog);
        LinearLayout linearLayout = (LinearLayout) adDialog.findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.llbuynow);
        ((LinearLayout) adDialog.findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.llwatchvideo)).setOnClickListener(this::onWatchVideoClick);
        linearLayout.setOnClickListener(this::onBuyNowClick);
        adDialog.setOnClickListener(this::onDialogClick);
        imageView.setOnClickListener(this::onCloseDialogClick);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onTouchDown() {
        // Called by OverlayImageView when a touch starts. The open effect or overlay panel slides
        // down, and onTouchUp slides it back. Every other tool leaves the panels alone.
        switch (ToolStateMap.stateOrdinals[currentTool.ordinal()]) {
            case 8:
                slideDown(overlayPanel);
                break;
            case 5:
                slideDown(effectPanel);
                break;
        }
    }

    /**
     * The target path is built from dir and fileName, and false tells FileDownloader that the path
     * is a file, not a directory. The type tag travels with the task so that completed() can pick
     * the layer. With a null dir there is no download, only the retry toast.
     */
    public void downloadBackground(String url, String dir, String fileName, final int type) {
        if (dir != null) {
            String path = FileDownloadUtils.generateFilePath(dir, fileName);
            FileDownloader.getImpl().create(url).setPath(path, false).setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400).setTag(type).setListener(new FileDownloadSampleListener() {
                @Override
                protected void error(BaseDownloadTask downloadTask, Throwable th) {
                    super.error(downloadTask, th);
                    Toast.makeText(getApplicationContext(), th.getMessage(), Toast.LENGTH_LONG).show();
                    com.belbetec.valentine.AppUtils.dismissProgressDialog();
                }

                @Override
                protected void connected(BaseDownloadTask downloadTask, String str, boolean z, int i, int i2) {
                    super.connected(downloadTask, str, z, i, i2);
                }

                @Override
                protected void paused(BaseDownloadTask downloadTask, int i, int i2) {
                    super.paused(downloadTask, i, i2);
                }

                @Override
                protected void pending(BaseDownloadTask downloadTask, int i, int i2) {
                    super.pending(downloadTask, i, i2);
                }

                @Override
                protected void progress(BaseDownloadTask downloadTask, int i, int i2) {
                    super.progress(downloadTask, i, i2);
                }

                @Override
                protected void completed(BaseDownloadTask downloadTask) {
                    super.completed(downloadTask);
                    // the tag tells whether the download was an effect (1) or an overlay (2)
                    if (filterTypeId == Integer.parseInt(downloadTask.getTag().toString())) {
                        applyFilterFromFile(downloadTask.getTargetFilePath());
                    } else if (overlayTypeId == Integer.parseInt(downloadTask.getTag().toString())) {
                        applyOverlayFromFile(downloadTask.getTargetFilePath());
                    }
                }

                @Override
                protected void warn(BaseDownloadTask downloadTask) {
                    super.warn(downloadTask);
                    com.belbetec.valentine.AppUtils.dismissProgressDialog();
                }
            }).start();
            return;
        }
        Toast.makeText(getApplicationContext(), com.skyphotoeditor.valentinedayphotoframes.R.string.please_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTouchUp() {
        // This mirrors onTouchDown, and only the effect and overlay panels react.
        switch (ToolStateMap.stateOrdinals[currentTool.ordinal()]) {
            case 8:
                slideUp(overlayPanel);
                break;
            case 5:
                slideUp(effectPanel);
                break;
        }
    }

    /**
     * Colour value 0 means "not chosen". With no text colour, the text is drawn in white.
     */
    public void addTextView(int textColor, int backTextColor, Typeface typeface, String text) {
        TextSticker textSticker = new TextSticker(this);
        textSticker.setText(text);
        if (typeface != null) {
            textSticker.setTypefaceN(typeface);
        }
        if (backTextColor != 0) {
            textSticker.setBackTextColor(backTextColor);
        }
        if (textColor != 0) {
            textSticker.setTextColor(textColor);
        } else {
            textSticker.setTextColor(Color.WHITE);
        }
        clearTextSelection();
        // The label handles its own touches, so it is passed in as its own listener.
        textSticker.setOnTouchListener(textSticker);
        canvasLayout.addView(textSticker);
        // The newest label becomes the selected one, and editExistingText and removeTextView act
        // on it.
        selectedTextView = textSticker;
    }

    /**
     * Nothing happens when no label is selected. The text colour and background colour are always
     * set, but the text itself is replaced only when textColor is not 0.
     */
    public void updateTextView(int textColor, int backTextColor, Typeface typeface, String text) {
        TextSticker textSticker = selectedTextView;
        if (textSticker != null) {
            textSticker.setTextColor(textColor);
            if (typeface != null) {
                selectedTextView.setTypefaceN(typeface);
            }
            selectedTextView.setBackTextColor(backTextColor);
            if (textColor != 0) {
                selectedTextView.setText(text);
            }
        }
    }

    @Override
    public void onToolSelected(ToolType editorTool) {
        currentTool = editorTool;
        switch (ToolStateMap.stateOrdinals[editorTool.ordinal()]) {
            case 1:
                addFragment(FilterFragment.newInstance(this, currentBitmap, false));
                return;
            case 2:
                showTextEditor(false);
                return;
            case 3:
                hideEditOutline();
                loadStickerCategories();
                slideUp(bottomSheet);
                return;
            case 4:
                if (editorView != null) {
                    editorView.flipHorizontal();
                    return;
                }
                return;
            case 5:
                hideEditOutline();
                slideUp(effectPanel);
                slideToolbarVisible(topToolbar);
                if (editorView != null) {
                    editorView.setIsForUserImageSelected(toolFilter);
                }
                loadEffectCategories();
                return;
            case 8:
                hideEditOutline();
                slideUp(overlayPanel);
                slideToolbarVisible(topToolbar);
                if (editorView != null) {
                    editorView.setIsForUserImageSelected(toolOverlay);
                }
                loadOverlayCategories();
                return;
            case 9:
                addFragment(AdjustFragment.newInstance(this, currentBitmap));
        }
    }

    /**
     * The back handling runs first, which pops a fragment from fl_texteditorfragment if one is
     * there. The image is then preloaded, and the listener adds it as a sticker. A drawable that
     * is not a BitmapDrawable makes the cast throw, and the catch shows the not-found toast.
     * Returning false lets Glide finish its normal handling.
     */
    public void loadImageFromUrl(String str) {
        onBackPressed();
        Glide.with(getApplicationContext()).load(str).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException glideException, Object obj, Target<Drawable> target, boolean z) {
                return false;
            }

            @Override
            public boolean onResourceReady(final Drawable drawable, Object obj, Target<Drawable> target, DataSource dataSource, boolean z) {
                runOnUiThread(() -> {
                    try {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        if (bitmap != null) {
                            addStickerView(bitmap);
                        }
                    } catch (Exception e) {
                        com.belbetec.valentine.AppUtils.showMessageToast(PhotoEditorActivity.this, getResources().getString(com.skyphotoeditor.valentinedayphotoframes.R.string.image_not_found));
                    }
                });
                return false;
            }
        }).preload();
    }

    /**
     * A progress dialog is opened, and it is closed by applyFilterFromFile or by the error or warn
     * callback. The seek bar's default comes from the category at position i. str2 is the category
     * folder under the effect directory. If that folder already exists, applyFilterModel checks
     * for the file. If it does not, the folder is created and the download starts at once, since a
     * new folder cannot hold the file yet.
     */
    public void applyFilterBackground(BackgroundModel backgroundModel, boolean z, String str, int i) {
        com.belbetec.valentine.AppUtils.showProgressDialog(this, 1);
        filterDefaultOpacity = effectAdapter.getOpacityAt(i);
        String str2 = ValentineFrameApplication.getInstance().getEffectDir() + "/" + str;
        if (com.belbetec.valentine.AppUtils.fileExists(str2)) {
            applyFilterModel(backgroundModel, z, str2);
            return;
        }
        filterApplied = z;
        setFilterMode((int) backgroundModel.getMode(), (int) backgroundModel.getPng());
        updatePurchaseIcon();
        String ensureDirExists = com.belbetec.valentine.AppUtils.ensureDirExists(getApplicationContext(), str2);
        downloadBackground(backgroundModel.getUrl(), ensureDirExists, backgroundModel.getId(), filterTypeId);
    }

    /**
     * This is applyFilterBackground for the overlay directory, overlayAdapter and the second
     * layer.
     */
    public void applyOverlayBackground(BackgroundModel backgroundModel, boolean z, String str, int i) {
        com.belbetec.valentine.AppUtils.showProgressDialog(this, 1);
        overlayDefaultOpacity = overlayAdapter.getOpacityAt(i);
        String str2 = ValentineFrameApplication.getInstance().getOverlayDir() + "/" + str;
        if (com.belbetec.valentine.AppUtils.fileExists(str2)) {
            applyOverlayModel(backgroundModel, z, str2);
            return;
        }
        overlayApplied = z;
        setOverlayMode((int) backgroundModel.getMode(), (int) backgroundModel.getPng());
        updatePurchaseIcon();
        String ensureDirExists = com.belbetec.valentine.AppUtils.ensureDirExists(getApplicationContext(), str2);
        downloadBackground(backgroundModel.getUrl(), ensureDirExists, backgroundModel.getId(), overlayTypeId);
    }

    /**
     * A null result leaves everything as it was. effectApplied is true only when i is 1, and the
     * icon is worked out again.
     */
    @Override
    public void onEffectApplied(Bitmap bitmap, int i) {
        if (bitmap != null) {
            currentBitmap = bitmap;
            effectApplied = 1 == i;
            editorView.setUserBitmap(bitmap);
            updatePurchaseIcon();
        }
    }

    /**
     * The adjusted bitmap replaces the current one, and none of the purchase flags change.
     */
    @Override
    public void onResult(Bitmap bitmap) {
        currentBitmap = bitmap;
        editorView.setUserBitmap(bitmap);
    }

    @Override
    public void onBackPressed() {
        final Fragment findFragmentById = getSupportFragmentManager().findFragmentById(com.skyphotoeditor.valentinedayphotoframes.R.id.fl_texteditorfragment);
        if (findFragmentById != null) {
            if (findFragmentById instanceof TextEditorFragment) {
                enterFullScreen();
            } else if (findFragmentById instanceof AdjustFragment) {
                popFragment();
                currentTool = ToolType.NONE;
            } else if (findFragmentById instanceof FilterFragment) {
                popFragment();
                currentTool = ToolType.NONE;
            } else if (findFragmentById instanceof FontListFragment) {
                TextEditorFragment textEditorFragment = (TextEditorFragment) getSupportFragmentManager().findFragmentByTag(TextEditorFragment.class.getName());
                if (textEditorFragment != null) {
                    textEditorFragment.loadFonts();
                }
                popFragment();
                currentTool = ToolType.NONE;
            }
        } else if (currentTool == ToolType.NONE) {
            // The static selection is cleared before leaving, so the next editor does not start
            // with a label from this screen.
            selectedTextView = null;
            InterstitialAdManager.getInstance().showOrLoadAd(this, new InterstitialAdManager.InterstitialAdListener() {
                @Override
                public void onAdClosed() {
                    com.belbetec.valentine.AppUtils.dismissProgressDialog();
                    finish();
                }

                @Override
                public void onAdUnavailable() {
                    com.belbetec.valentine.AppUtils.dismissProgressDialog();
                }

                @Override
                public void onAdLoading() {
                    com.belbetec.valentine.AppUtils.showProgressDialog(PhotoEditorActivity.this, 3);
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    com.belbetec.valentine.AppUtils.dismissProgressDialog();
                }
            }, true, false);

        } else {
            // FILTER, TEXT, FLIP and ADJUST fall to the default branch, which only resets
            // currentTool, because their fragments, if any, were handled above.
            switch (ToolStateMap.stateOrdinals[currentTool.ordinal()]) {
                case 0:
                    return;
                case 3:
                    slideDown(bottomSheet);
                    currentTool = ToolType.NONE;
                    return;
                case 5:
                    if (editorView != null) {
                        editorView.setIsForUserImageSelected(toolNone);
                    }
                    slideDown(effectPanel);
                    slideToolbarInvisible(topToolbar);
                    currentTool = ToolType.NONE;
                    return;
                case 6:
                    slideToolbarInvisible(topToolbar);
                    currentTool = ToolType.NONE;
                    return;
                case 8:
                    if (editorView != null) {
                        editorView.setIsForUserImageSelected(toolNone);
                    }
                    slideDown(overlayPanel);
                    slideToolbarInvisible(topToolbar);
                    currentTool = ToolType.NONE;
                    return;
                default:
                    currentTool = ToolType.NONE;
                    return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (com.skyphotoeditor.valentinedayphotoframes.R.id.no_internet_sticker == view.getId()) {
            loadStickerCategories();
        } else if (com.skyphotoeditor.valentinedayphotoframes.R.id.no_internet_effect == view.getId()) {
            loadEffectCategories();
        } else if (com.skyphotoeditor.valentinedayphotoframes.R.id.no_internet_overlay == view.getId()) {
            loadOverlayCategories();
        } else if (com.skyphotoeditor.valentinedayphotoframes.R.id.ivCloseN == view.getId()) {
            onBackPressed();
        } else if (com.skyphotoeditor.valentinedayphotoframes.R.id.close_e_icon == view.getId()) {
            onBackPressed();
        } else if (com.skyphotoeditor.valentinedayphotoframes.R.id.ll_e_save == view.getId()) {
            onBackPressed();
        } else if (com.skyphotoeditor.valentinedayphotoframes.R.id.ll_save == view.getId()) {
            if (!com.belbetec.valentine.AppUtils.isEnabled && purchaseIcon.getVisibility() != View.VISIBLE) {
                saveImage();
            } else {
                showSaveDialog();
            }
        } else if (com.skyphotoeditor.valentinedayphotoframes.R.id.close_icon == view.getId()) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.skyphotoeditor.valentinedayphotoframes.R.layout.activity_editor);
        System.gc();
        progressBar = (ProgressBar) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.progressbar);
        topToolbar = (RelativeLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.ll_e_topbar);
        defaultTopBar = (RelativeLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.lltopbar);
        stickerProgress = (ProgressBar) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.pb_stickerview);
        effectSeek = (SeekBarCompat) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.effect_Seek);
        overlaySeek = (SeekBarCompat) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.overlay_Seek);
        overlayProgress = (ProgressBar) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.progressbar_overlay);
        effectProgress = (ProgressBar) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.progressbar_effect);
        canvasLayout = (RelativeLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.rlMainTop);
        purchaseIcon = (ImageView) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.ic_purchase);
        ImageView imageView = (ImageView) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.close_e_icon);
        ImageView imageView2 = (ImageView) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.ll_e_save);
        categoryRecycler = (RecyclerView) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.tabview_category);
        stickerPager = (ViewPager2) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.stickerpager);
        effectPager = (ViewPager2) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.effectPager);
        overlayPager = (ViewPager2) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.overlayPager);
        overlayPanel = (RelativeLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.rl_overlay);
        effectPanel = (RelativeLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.rl_effect);
        adContainer = (LinearLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.ll_adView);
        LinearLayout linearLayout = (LinearLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.ll_save);
        noInternetSticker = (LinearLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.no_internet_sticker);
        noInternetOverlay = (LinearLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.no_internet_overlay);
        noInternetEffect = (LinearLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.no_internet_effect);
        saveContainer = (FrameLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.relSave);
        effectTabs = (TabLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.tab_effect);
        overlayTabs = (TabLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.tab_overlay);
        RecyclerView recyclerView = (RecyclerView) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.rvPieceControl);
        ToolAdapter toolAdapter = new ToolAdapter(this, this);
        recyclerView.setAdapter(toolAdapter);
        ((ImageView) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.close_icon)).setOnClickListener(this);
        noInternetSticker.setOnClickListener(this);
        noInternetEffect.setOnClickListener(this);
        noInternetOverlay.setOnClickListener(this);
        linearLayout.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView.setOnClickListener(this);
        effectTabView = (TabLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.tab_effect_view);
        overlayTabView = (TabLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.tab_overlay_view);
        adDialog = (LinearLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.llcutcutdialogAds);
        // The ad sheet starts hidden and opens only through showSaveDialog.
        bottomSheetBehavior = BottomSheetBehavior.from(adDialog);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        loadBannerAd();
        ImageView imageView3 = (ImageView) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.ivCloseN);
        computeLayoutSizes();

        // The manager used later by showRewardedAd is loaded here, when the screen opens.
        InterstitialAdManager2.getInstance().loadAd(this);
        if (getIntent().getBooleanExtra("isFromBlend", false)) {
            setBaseImage(ValentineFrameApplication.getInstance().getBitmap("cutcrop"));
        } else if (getIntent().getBooleanExtra("isFromFrame", false)) {
            progressBar.setVisibility(View.VISIBLE);
            Glide.with(PhotoEditorActivity.this).asBitmap().load(getIntent().getStringExtra("frameUri")).transform(new FitWidthTransformation(screenWidth)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(Drawable drawable) {
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    com.belbetec.valentine.AppUtils.showMessageToast(PhotoEditorActivity.this, getResources().getString(com.skyphotoeditor.valentinedayphotoframes.R.string.image_not_found));
                    super.onLoadFailed(drawable);
                }

                @Override
                public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                    runOnUiThread(() -> {
                        try {
                            progressBar.setVisibility(View.INVISIBLE);
                            setFrameImage(bitmap, ValentineFrameApplication.getInstance().getBitmap("cutcrop"));
                        } catch (Exception e) {
                            com.belbetec.valentine.AppUtils.showMessageToast(PhotoEditorActivity.this, getResources().getString(com.skyphotoeditor.valentinedayphotoframes.R.string.image_not_found));
                        }
                    });
                }
            });
        } else {
            setBaseImage(ValentineFrameApplication.getInstance().getBitmap(com.belbetec.valentine.AppUtils.createdPicFolder));
        }
        bottomSheet = (RelativeLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.bottomsheet);
        imageView3.setOnClickListener(this);
        // Swiping the sticker pager moves the category highlight. A thumbnail click in
        // CategoryTabAdapter does the reverse.
        this.stickerPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                categoryAdapter.selectPosition(position);
            }
        });
        // The same label array fills both tab rows, so the effect and overlay tabs show the same
        // names in the same order.
        List<String> asList = Arrays.asList(getResources().getStringArray(com.skyphotoeditor.valentinedayphotoframes.R.array.effect));
        for (int i = 0; i < asList.size(); i++) {
            TabLayout tabLayout = effectTabs;
            tabLayout.addTab(tabLayout.newTab().setText(asList.get(i)));
        }
        effectTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab changes the filter blend only when it differs from the current index. A
                // tab is also skipped when filterPng is 1 and the code map gives 2 for that
                // tab position. A skipped tab stays visually selected but leaves filterMode and
                // the view unchanged.
                if (filterIndex != tab.getPosition() && (filterPng != 1 || com.belbetec.valentine.AppUtils.getCodeMap().get(tab.getPosition()) != 2)) {
                    filterIndex = tab.getPosition();
                    filterMode = com.belbetec.valentine.AppUtils.getBlendModes().get(com.belbetec.valentine.AppUtils.getCodeMap().get(tab.getPosition()));
                    OverlayImageView editorImageView = editorView;
                    if (editorImageView != null) {
                        editorImageView.setFirstBlendMode(filterMode);
                    }
                }
            }
        });
        for (int i2 = 0; i2 < asList.size(); i2++) {
            TabLayout tabLayout2 = overlayTabs;
            tabLayout2.addTab(tabLayout2.newTab().setText(asList.get(i2)));
        }
        overlayTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Same rule as the effect tabs. A tab is ignored if it matches overlayIndex, or if
                // overlayPng is 1 and its code map entry is 2.
                if (overlayIndex != tab.getPosition() && (overlayPng != 1 || com.belbetec.valentine.AppUtils.getCodeMap().get(tab.getPosition()) != 2)) {
                    overlayIndex = tab.getPosition();
                    overlayMode = com.belbetec.valentine.AppUtils.getBlendModes().get(com.belbetec.valentine.AppUtils.getCodeMap().get(tab.getPosition()));
                    OverlayImageView editorImageView = editorView;
                    if (editorImageView != null) {
                        editorImageView.setSecondBlendMode(overlayMode);
                    }
                }
            }
        });
        // Every progress change, including the setProgress calls in applyFilterFromFile, sets the
        // first layer's opacity.
        effectSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                OverlayImageView editorImageView = editorView;
                if (editorImageView != null) {
                    editorImageView.setFirstOpacity(i);
                }
            }
        });
        // This mirrors effectSeek, but for the second layer's opacity.
        overlaySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                OverlayImageView editorImageView = editorView;
                if (editorImageView != null) {
                    editorImageView.setSecondOpacity(i);
                }
            }
        });
        // The icon is first set from isEnabled and the stored preference, since all three applied
        // flags begin as false.
        updatePurchaseIcon();
        ((CoordinatorLayout) findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.cordinateview)).post(new Runnable() {

            @Override
            public final void run() {
                slideToolbarInvisible(topToolbar);
                slideDown(overlayPanel);
                slideDown(effectPanel);
                slideDown(bottomSheet);
            }
        });
    }

    /**
     * The banner is destroyed, and any progress dialog still open is dismissed before the activity
     * goes away.
     */
    @Override
    public void onDestroy() {
        AdView adView = bannerAd;
        if (adView != null) {
            adView.destroy();
        }
        com.belbetec.valentine.AppUtils.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * The banner is paused and resumed along with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        AdView adView = bannerAd;
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AdView adView = bannerAd;
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * The toolbar moves down by its own height while fading out, then becomes GONE and the default
     * bar returns. slideToolbarVisible does the opposite. The bars are swapped only when the
     * animation ends.
     */
    public void slideToolbarInvisible(final View view) {
        view.animate().translationY(view.getHeight()).alpha(0.0f).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                view.setVisibility(View.GONE);
                defaultTopBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void slideToolbarVisible(final View view) {
        view.animate().translationY(0.0f).alpha(1.0f).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                view.setVisibility(View.VISIBLE);
                defaultTopBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The reward flag is set during the ad, but the unlock happens only on dismiss. It turns
     * AppUtils.isEnabled off, clears the overlay and filter flags, hides the icon, and sets
     * is_video_show so that updatePurchaseIcon leaves the icon alone from then on. effectApplied
     * is not cleared here.
     */
    private void showRewardedAd() {
        InterstitialAdManager2.getInstance().showAd(getApplicationContext(), new InterstitialAdManager2.AdListener() {
            @Override
            public void onAdLoading() {
                com.belbetec.valentine.AppUtils.showMessageToast(PhotoEditorActivity.this, getResources().getString(com.skyphotoeditor.valentinedayphotoframes.R.string.loading_ads));
            }

            @Override
            public void onAdFailed() {
                com.belbetec.valentine.AppUtils.showMessageToast(PhotoEditorActivity.this, getResources().getString(com.skyphotoeditor.valentinedayphotoframes.R.string.videoloadfailed));
            }

            @Override
            public void onAdReady(RewardedAd rewardedAd) {
                rewardedAd.show(PhotoEditorActivity.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        rewardEarned = true;
                    }
                });
            }

            @Override
            public void onAdDismissed() {
                if (rewardEarned) {
                    com.belbetec.valentine.AppUtils.isEnabled = false;
                    overlayApplied = false;
                    filterApplied = false;
                    purchaseIcon.setVisibility(View.GONE);
                    AppPreferences.putBoolean(getApplicationContext(), "is_video_show", true);
                }
            }
        });
    }

    /**
     * SaveActivity opens only in onAdClosed. When no ad is available the dialog is dismissed and
     * the editor stays open.
     */
    private void showAdThenSave() {
        InterstitialAdManager.getInstance().showOrLoadAd(this, new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onAdClosed() {
                com.belbetec.valentine.AppUtils.dismissProgressDialog();
                Intent intent = new Intent(PhotoEditorActivity.this, SaveActivity.class);
                startActivity(intent);
            }

            @Override
            public void onAdUnavailable() {
                com.belbetec.valentine.AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdLoading() {
                com.belbetec.valentine.AppUtils.showProgressDialog(PhotoEditorActivity.this, 3);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                com.belbetec.valentine.AppUtils.dismissProgressDialog();
            }
        }, true, false);
    }

    /**
     * The tab title comes from the category that matches the language stored under the local
     * preference. position is the tab index, the same as the pager page.
     */
    private void bindEffectTab(TabLayout.Tab tab, int position) {
        tab.setText(com.belbetec.valentine.AppUtils.getBackgroundForLanguage(AppPreferences.getString(getApplicationContext(), "local"), effectCategories.get(position)));
    }

    private void bindOverlayTab(TabLayout.Tab tab, int position) {
        tab.setText(com.belbetec.valentine.AppUtils.getBackgroundForLanguage(AppPreferences.getString(getApplicationContext(), "local"), overlayCategories.get(position)));
    }

    private void onBuyNowClick(View view) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onDialogClick(View view) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onCloseDialogClick(View view) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Pops at once rather than later, so the next fragment lookup already sees the container after
     * the pop.
     */
    public void popFragment() {
        getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * These getters return the values last written by storeTextState.
     */
    public int getTextBackColor() {
        return textBackColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getText() {
        return textContent;
    }

    public Typeface getTypeface() {
        return textTypeface;
    }

    /**
     * Translates an ToolType ordinal into the case numbers used by the switches in
     * onToolSelected, onTouchUp, onTouchDown and onBackPressed. For example, OVERLAY maps to 8 and
     * EFFECT to 5. No tool maps to 7. Any ToolType constant not listed here keeps the array
     * default 0, so it behaves like NONE in every switch.
     */
    static class ToolStateMap {
        /**
         * The array is sized to every ToolType constant, so any ordinal indexes within its range.
         */
        static final int[] stateOrdinals = new int[ToolType.values().length];

        static {
            stateOrdinals[ToolType.NONE.ordinal()] = 0;
            stateOrdinals[ToolType.FILTER.ordinal()] = 1;
            stateOrdinals[ToolType.TEXT.ordinal()] = 2;
            stateOrdinals[ToolType.STICKER.ordinal()] = 3;
            stateOrdinals[ToolType.FLIP.ordinal()] = 4;
            stateOrdinals[ToolType.EFFECT.ordinal()] = 5;
            stateOrdinals[ToolType.WATERMARK.ordinal()] = 6;
            stateOrdinals[ToolType.OVERLAY.ordinal()] = 8;
            stateOrdinals[ToolType.ADJUST.ordinal()] = 9;
        }
    }

    /**
     * Each page shows an OverlayFragment2 for one overlay category. fragments records the fragment
     * made for each position, and making a fragment again for the same position replaces the
     * entry.
     */
    public static class OverlayPagerAdapter extends FragmentStateAdapter {
        private final ArrayList<CategoryBackground> categories;
        SparseArray<Fragment> fragments = new SparseArray<>();

        public OverlayPagerAdapter(FragmentActivity fa, ArrayList<CategoryBackground> categories) {
            super(fa);
            this.categories = categories;
        }

        @Override
        public Fragment createFragment(int position) {
            OverlayFragment2 fragment = OverlayFragment2.newInstance(categories.get(position).getCat_name(), position);
            fragments.append(position, fragment);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        /**
         * This gives the category's default opacity, with any fraction dropped by the int cast, so
         * 75.9 becomes 75.
         */
        private int getOpacityAt(int position) {

            return (int) categories.get(position).getOpacity();
        }
    }

    /**
     * Each page shows an OverlayFragment for one effect category. Unlike the overlay adapter, it
     * does not keep the fragments it makes.
     */
    public static class EffectPagerAdapter extends FragmentStateAdapter {
        private final ArrayList<CategoryBackground> categories;

        public EffectPagerAdapter(FragmentActivity fa, ArrayList<CategoryBackground> categories) {
            super(fa);
            this.categories = categories;
        }

        @Override
        public Fragment createFragment(int position) {
            return OverlayFragment.newInstance(categories.get(position).getCat_name(), position);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        private int getOpacityAt(int position) {

            return (int) categories.get(position).getOpacity();
        }
    }

    /**
     * An inner, non-static class, so that each page can be given the activity's screenWidth.
     */
    public class StickerPagerAdapter extends FragmentStateAdapter {
        private final ArrayList<CategoryModel> categories;

        public StickerPagerAdapter(FragmentActivity fa, ArrayList<CategoryModel> categories) {
            super(fa);
            this.categories = categories;
        }

        @Override
        public Fragment createFragment(int position) {
            return StickerCategoryFragment.newInstance(categories.get(position).getCat_id(), screenWidth);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    /**
     * The horizontal row of category thumbnails above the sticker pager. The item at
     * selectedPosition shows its underline. A category titled Recent uses a bundled drawable;
     * every other category loads its image with Glide.
     */
    public class CategoryTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<CategoryModel> categories;
        int selectedPosition = 0;

        private CategoryTabAdapter(ArrayList<CategoryModel> categories) {
            this.categories = categories;
        }

        /**
         * Called from the pager callback. The row scrolls to the page and all items are rebound,
         * so the underline moves.
         */
        public void selectPosition(int position) {
            this.selectedPosition = position;
            categoryRecycler.smoothScrollToPosition(position);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rvHolder, int i) {
            TabViewHolder holder = (TabViewHolder) rvHolder;
            if (selectedPosition == i) {
                holder.selectedLine.setVisibility(View.VISIBLE);
            } else {
                holder.selectedLine.setVisibility(View.INVISIBLE);
            }
            if (categories.get(i).getTitle().equals("Recent")) {
                Glide.with(PhotoEditorActivity.this).load(com.skyphotoeditor.valentinedayphotoframes.R.drawable.recent).into(holder.thumbnail);
            } else {
                Glide.with(PhotoEditorActivity.this).load(categories.get(i).getImage()).into(holder.thumbnail);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(com.skyphotoeditor.valentinedayphotoframes.R.layout.tabview_sticker, viewGroup, false);
            return new TabViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        private class TabViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            View selectedLine;

            private TabViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.img_tabview);
                selectedLine = view.findViewById(com.skyphotoeditor.valentinedayphotoframes.R.id.selected_line);

                thumbnail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The item's position is taken at click time, so it stays correct after
                        // the list changes. Setting the pager fires its callback, which calls
                        // selectPosition again.
                        selectedPosition = getLayoutPosition();
                        stickerPager.setCurrentItem(selectedPosition);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * onPreExecute opens the dialog, doInBackground writes the bitmap under the name SavedFinal,
     * and onPostExecute closes the dialog and moves on.
     */
    private class SaveBitmapTask extends AsyncTask<Bitmap, Void, Boolean> {
        private SaveBitmapTask() {
        }

        @Override
        protected Boolean  doInBackground(Bitmap... bitmapArr) {
            try {
                // Any exception while saving is turned into a false result.
                ValentineFrameApplication .getInstance().saveBitmap("SavedFinal", bitmapArr[0]);
                return true;
            } catch (Exception unused) {
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            com.belbetec.valentine.AppUtils.showProgressDialog(PhotoEditorActivity.this, 1);
        }

        /**
         * This continues to the ad and SaveActivity only when saving succeeded.
         */
        @Override
        protected void onPostExecute(Boolean bool) {
            com.belbetec.valentine.AppUtils.dismissProgressDialog();
            if (bool) {
                showAdThenSave();
            } else {
                com.belbetec.valentine.AppUtils.showMessageToast(PhotoEditorActivity.this, getResources().getString(com.skyphotoeditor.valentinedayphotoframes.R.string.please_try_again));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * The view moves from where it sits down by its own height. Because the start is always 0, a
     * view already lowered jumps back up before it slides down again.
     */
    public void slideDown(View view) {
        ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight()).start();
    }

    //Slide the view from below itself to the current position
    public void slideUp(View view) {
        // The height is read when the call is made, so a view that has not been laid out yet has
        // height 0 and does not move.
        ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0).start();
    }
}
