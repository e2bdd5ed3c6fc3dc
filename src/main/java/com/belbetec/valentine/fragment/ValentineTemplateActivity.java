/*
 * Shows a Valentine photo frame built around the user's cut-out bitmap, lets the user switch
 * templates from a horizontal list, and saves the composed frame before opening the photo editor.
 * A template is chosen in the adapter and passed to onTemplateSelected, which uses the local copy
 * or downloads and extracts a zip. The path then runs openTemplate, loadConfig, parseTemplateJson
 * and displayTemplate, which builds a StickerView inside frameContainer. selectedModel and
 * selectedCategory carry the choice across the asynchronous download and extraction. Premium
 * templates and overlays stay gated behind the purchase icon until a rewarded ad sets the
 * "is_video_show_template" preference.
 */
package com.belbetec.valentine.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.database.DataSnapshot;
import com.google.gson.reflect.TypeToken;
import com.belbetec.valentine.AppPreferences;
import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.InterstitialAdManager;
import com.belbetec.valentine.InterstitialAdManager2;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.model.Background;
import com.belbetec.valentine.model.Data;
import com.belbetec.valentine.model.Foreground;
import com.belbetec.valentine.photoeditor.PhotoEditorActivity;
import com.belbetec.valentine.photoeditor.adjust.AdjustFragment;
import com.belbetec.valentine.photoeditor.model.BackgroundModel;
import com.hzy.libp7zip.P7ZipApi;
import com.skyphotoeditor.valentinedayphotoframes.R;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import com.belbetec.valentine.photoeditor.filter.FilterFragment;

import app.editor.fragments.AppPrefs;

import com.google.gson.Gson;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import net.lingala.zip4j.ZipFile;

import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Acts as its own click handler and as the listener for StickerView actions and for the results of
 * the filter and adjust fragments. All of them feed back into the single stickerView and the
 * premium gate.
 */
public class ValentineTemplateActivity extends AppCompatActivity implements View.OnClickListener, StickerView.StickerActionListener, FilterFragment.FilterListener, AdjustFragment.AdjustListener {
    /**
     * Mode value passed to AppUtils.showProgressDialog. It is the same as the literal 1 used in
     * the other calls.
     */
    private static final int M_TEMPLATE = 1;

    private StickerView stickerView;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;

    /**
     * Directory that holds config.json and the template images. It is first set from the
     * "filePath" intent extra, then replaced by openTemplate with the root/category/id/id folder.
     */
    private String templatePath;
    /**
     * Bounds that fitToScreen scales images into. They stay zero until computeScreenSize runs from
     * initViews.
     */
    int frameWidth;
    int frameHeight;

    private TemplateAdapter templateAdapter;
    private RelativeLayout adsShowView;
    /**
     * Becomes true after the first successful displayTemplate. onResume refreshes the premium gate
     * only once this is set.
     */
    private boolean templateLoaded = false;
    private BackgroundModel selectedModel;
    private String selectedCategory;
    private RecyclerView templateList;
    private ImageView purchaseIcon;
    /**
     * True from the watch-video tap until the ad fails or is dismissed. It decides whether a
     * failure shows the video-failed toast.
     */
    private boolean videoRequested = false;
    /**
     * Set when the filter fragment reports an effect with isVideo equal to 1. Together with
     * premiumSelected it drives the unlock gate.
     */
    private boolean premiumOverlay = false;
    private FrameLayout frameContainer;
    /**
     * Set by the reward callback and read when the ad is dismissed. Only a dismissal that follows
     * an earned reward unlocks the template.
     */
    private boolean rewardEarned = false;

    /**
     * Hides the sheet before the ad starts. It marks the request so that loadRewardAd's failure
     * callback knows to tell the user.
     */
    private void onWatchVideoClicked(View v) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        videoRequested = true;
        loadRewardAd();
    }

    /**
     * Puts the filtered bitmap into the sticker view and recomputes the gate right away. For
     * example, isVideo 1 makes premiumOverlay true, and with no unlock the purchase icon appears
     * even on a free template.
     */
    @Override
    public void onEffectApplied(Bitmap overlay, int isVideo) {
        if (stickerView != null) {
            stickerView.setUserBitmap(overlay);
            premiumOverlay = (1 == isVideo);
            updateAdVisibility();
        }
    }

    /**
     * Replaces the user bitmap without touching premiumOverlay, so the gate keeps whatever the
     * last filter or template set.
     */
    @Override
    public void onResult(Bitmap updatedImage) {
        if (stickerView != null) {
            stickerView.setUserBitmap(updatedImage);
        }
    }

    /**
     * Opens the adjust fragment over the frame in fl_helpfragment. It is added to the back stack,
     * so onBackPressed can pop it.
     */
    @Override
    public void onAdjustRequested(Bitmap currentImage) {
        Fragment fragment = AdjustFragment.newInstance(this, currentImage);
        showFragment(fragment);
    }

    @Override
    public void onFilterRequested(Bitmap currentImage) {
        Fragment fragment =FilterFragment.newInstance(this, currentImage, false);
        showFragment(fragment);
    }

    /**
     * Shows the template thumbnails. Each row's layout is picked from the model's isads value, and
     * a tap calls onTemplateSelected with the matching premium flag.
     */
    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<BackgroundModel> mFeedList;
        /**
         * View type for premium rows. Every other row uses type 2.
         */
        private int AD = 1;

        private TemplateAdapter(ArrayList<BackgroundModel> feedList) {
            mFeedList = feedList;
        }

        @Override
        public int getItemViewType(int position) {
            // Only isads equal to 1 gives the premium layout with the buy icon. Any other value,
            // such as 0 or 2, is shown as free.
            if (mFeedList.get(position).getIsads() == 1) {
                return AD;
            } else {
                return 2;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (AD == viewType) {
                View premiumItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_list_item, parent, false);
                return new PremiumViewHolder(premiumItemView);
            } else {
                View freeItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_free_item, parent, false);
                return new FreeViewHolder(freeItemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BackgroundModel itemFeed = mFeedList.get(position);

            if (holder instanceof PremiumViewHolder) {
                PremiumViewHolder premiumHolder = (PremiumViewHolder) holder;
                premiumHolder.thumbnail.setImageURI(itemFeed.getTurl());

                // The click reads the holder's current binding position when it fires rather than
                // capturing position here. This keeps a recycled or moved row from opening the
                // wrong template.
                premiumHolder.thumbnail.setOnClickListener(v -> onPremiumItemClick(holder, v));
                premiumHolder.buyIcon.setVisibility(View.VISIBLE);
            } else {
                FreeViewHolder freeHolder = (FreeViewHolder) holder;
                freeHolder.thumbnail.setImageURI(itemFeed.getTurl());
                freeHolder.thumbnail.setOnClickListener(v -> onFreeItemClick(holder, v));
            }
        }

        /**
         * Passes ads=true so the chosen template is gated. A NO_POSITION click or an empty list
         * shows the load-failed toast. A model whose url is "" is ignored silently.
         */
        private void onPremiumItemClick(RecyclerView.ViewHolder holder, View view) {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && mFeedList.size() > 0) {
                if (!mFeedList.get(position).getUrl().equals("")) {
                    onTemplateSelected(mFeedList.get(position), AppUtils.templateDirName, true);
                }
            } else {
                AppUtils.showMessageToast(ValentineTemplateActivity.this, getResources().getString(R.string.dataloadfailed));
            }
        }

        /**
         * Same as the premium click but passes ads=false, which clears premiumSelected when the
         * template opens.
         */
        private void onFreeItemClick(RecyclerView.ViewHolder holder, View view) {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && mFeedList.size() > 0) {
                if (!mFeedList.get(position).getUrl().equals("")) {
                    onTemplateSelected(mFeedList.get(position), AppUtils.templateDirName, false);
                }
            } else {
                AppUtils.showMessageToast(ValentineTemplateActivity.this, getResources().getString(R.string.dataloadfailed));
            }
        }

        @Override
        public int getItemCount() {
            return mFeedList.size();
        }

        private class PremiumViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView thumbnail;
            private ImageView buyIcon;

            private PremiumViewHolder(View itemView) {
                super(itemView);
                buyIcon = itemView.findViewById(R.id.iv_buy);
                thumbnail = itemView.findViewById(R.id.ivImage);
                RelativeLayout relativeLayout = itemView.findViewById(R.id.rl_top);
                // Forces each thumbnail box to the seveneight by sevenzero dimensions, whatever
                // the inflated layout declares.
                relativeLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.seveneight);
                relativeLayout.getLayoutParams().width = (int) getResources().getDimension(R.dimen.sevenzero);
                relativeLayout.requestLayout();

            }
        }

        private class FreeViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView thumbnail;

            private FreeViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.ivImage);
                final RelativeLayout relativeLayout = itemView.findViewById(R.id.rl_top);
                relativeLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.seveneight);
                relativeLayout.getLayoutParams().width = (int) getResources().getDimension(R.dimen.sevenzero);
                relativeLayout.requestLayout();
            }
        }
    }

    /**
     * Only the adjust or filter fragment in fl_helpfragment is popped. Any other fragment type
     * there makes back do nothing. With no fragment, a yes/no dialog is shown, and only yes
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fl_helpfragment);
        if (f != null) {
            if (f instanceof AdjustFragment) {
                popFragment();
            } else if (f instanceof FilterFragment) {
                popFragment();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.alert_changes_dialog);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Routes the toolbar and banner clicks. Sticker controls are hidden before either save branch,
     * so the view is in that state when saveCollage draws it.
     */
    @Override
    public void onClick(View v) {
        if (R.id.ll_save == v.getId()) {
            if (stickerView != null)
                stickerView.hideControls();
            // The purchase icon's visibility is the gate that updateAdVisibility maintains. While
            // it is visible, save opens the unlock sheet instead of writing the image.
            if (purchaseIcon.getVisibility()==View.VISIBLE)
            {
                showUnlockDialog();
            }
            else {
                saveCollage();
            }
        } else if (R.id.iv_close_ads == v.getId()) {
            // Closing the banner only hides it. The purchase icon stays visible, so save is still
            // gated.
            adsShowView.setVisibility(View.INVISIBLE);
        }  else if (R.id.ll_show_video_ads == v.getId()) {
            showUnlockDialog();
        }else if (R.id.close_icon == v.getId()) {
            onBackPressed();
        }
    }

    /**
     * Writes the captured bitmap to AppUtils.createdPicFolder off the main thread. Any exception
     * becomes false, which shows the retry toast instead of going on to the editor.
     */
    private class SaveCollageTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            AppUtils.showProgressDialog(ValentineTemplateActivity.this, 1);
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {

            try {
                ValentineFrameApplication.getInstance().saveBitmap(AppUtils.createdPicFolder, params[0]);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AppUtils.dismissProgressDialog();
            if (result) {
                openEditorAfterAd();
            } else {
                AppUtils.showMessageToast(ValentineTemplateActivity.this, getResources().getString(R.string.please_try_again));
            }
        }
    }

    private void openEditorAfterAd() {
        // The editor starts only from onAdClosed, which the manager also calls when no ad is
        // shown or loading fails.
        InterstitialAdManager.getInstance().showOrLoadAd(this, new InterstitialAdManager.InterstitialAdListener() {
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
                // Mode 3 progress dialog while the interstitial loads. The closed, unavailable and
                // loaded callbacks each dismiss it.
                AppUtils.showProgressDialog(ValentineTemplateActivity.this, 3);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AppUtils.dismissProgressDialog();
            }
        }, true, false);
    }

    /**
     * Adds the fragment on top of the frame rather than replacing it, and records a back stack
     * entry. popFragment can then undo it synchronously with popBackStackImmediate.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().setCustomAnimations(R.anim.slide_left, R.anim.slide_left, R.anim.slide_right, R.anim.slide_right).add(R.id.fl_helpfragment, fragment).addToBackStack("Transaction").commit();
    }

    public void popFragment() {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    /**
     * Stores the fitted background size in the application object. displayTemplate then reads it
     * back to size the user bitmap and the frame container.
     */
    private void setAppSize(int width, int height) {
        ValentineFrameApplication.getInstance().setFrameSize(width, height);
    }


    /**
     * Depends on computeScreenSize having run. With zero bounds the scale target would be 0 by 0,
     * which is why initViews runs before loadConfig in onCreate.
     */
    public Bitmap fitToScreen(Bitmap image) {
        return AppUtils.scaleBitmapToFit(image, frameWidth, frameHeight);
    }

    private LinearLayout unlockSheet;
    /**
     * Rebinds the four sheet listeners on every call. setOnClickListener replaces any earlier
     * listener, so repeated calls do not stack handlers. Of the four, only the watch-video path
     * goes beyond hiding the sheet.
     */
    public void showUnlockDialog() {

        ImageView closeIcon = unlockSheet.findViewById(R.id.iv_closedialog);
        LinearLayout watchVideo = unlockSheet.findViewById(R.id.llwatchvideo);
        LinearLayout buyNow = unlockSheet.findViewById(R.id.llbuynow);
        watchVideo.setOnClickListener(v -> onWatchVideoClicked(v));
        buyNow.setOnClickListener(v -> onBuyNowClicked(v));
        unlockSheet.setOnClickListener(v -> onSheetBackgroundClicked(v));
        closeIcon.setOnClickListener(v -> onCloseDialogClicked(v));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void onBuyNowClicked(View view) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

    }

    private void onCloseDialogClicked(View view) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onSheetBackgroundClicked(View view) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Any stored unlock hides the gate whatever is selected. Without it, either flag shows it. For
     * example, premiumSelected false and premiumOverlay true still show the banner and purchase
     * icon. onCreate resets the preference to false, so an unlock lasts only until the next launch
     * of this screen.
     */
    private void updateAdVisibility() {
        if (!AppPreferences.getBoolean(getApplicationContext(), "is_video_show_template")) {
            // Premium content that has not been unlocked yet shows the unlock prompt.
            if (premiumSelected || premiumOverlay)
            {
                adsShowView.setVisibility(View.VISIBLE);
                purchaseIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                adsShowView.setVisibility(View.INVISIBLE);
                purchaseIcon.setVisibility(View.GONE);

            }

        } else {
            adsShowView.setVisibility(View.INVISIBLE);
            purchaseIcon.setVisibility(View.GONE);
        }
    }
    private int screenWidth;
    /**
     * The frame gets the full screen width and the height left after the fivezero and onezerozero
     * dimensions. For example, on a 1080 by 2220 px screen where they resolve to 150 and 300 px,
     * the frame is 1080 by 1770.
     */
    private void computeScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        int toolbarHeight = Math.round(getResources().getDimension(R.dimen.fivezero));
        int listHeight = Math.round(getResources().getDimension(R.dimen.onezerozero));
        frameHeight = metrics.heightPixels-(toolbarHeight+listHeight);
        frameWidth= screenWidth;
    }

    /**
     * A color matrix with saturation 0 draws the source into a new ARGB_8888 bitmap of the same
     * size. The original bitmap is left unchanged.
     */
    public final Bitmap toGrayscale(Bitmap bmpOriginal) {
        int TARGET_WIDTH = bmpOriginal.getWidth();
        int TARGET_HEIGHT = bmpOriginal.getHeight();
        Bitmap dstBitmap = Bitmap.createBitmap(TARGET_WIDTH, TARGET_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        float saturation = 0;
        cm.setSaturation(saturation);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bmpOriginal, 0, 0, paint);
        return dstBitmap;
    }

    /**
     * Sets the gate before any loading and keeps the model and category for the callbacks that
     * finish after a download. For example, root "/r", name "T" and id 5 check "/r/T/5". If it is
     * missing, "5.zip" is downloaded into that folder.
     */
    public void onTemplateSelected(BackgroundModel templateModel, String name, boolean ads) {
        premiumSelected = ads;
        updateAdVisibility();
        AppUtils.showProgressDialog(ValentineTemplateActivity.this, 1);
        selectedModel = templateModel;
        selectedCategory = name;
        String filePath = ValentineFrameApplication.getInstance().getRootDirPath() + "/" + name + "/" + templateModel.getId();
        boolean isExists = AppUtils.fileExists(filePath);
        if (isExists) {
            openTemplate(templateModel, name);
        } else {
            // A null result from ensureDirExists makes downloadTemplate show the retry toast and
            // return without downloading.
            String targetDir = AppUtils.ensureDirExists(getApplicationContext(), filePath);
            downloadTemplate(templateModel.getUrl(), targetDir, templateModel.getId() + ".zip");
        }
    }


    /**
     * Called when template folder exists or downloaded and extracted.
     */
    private void openTemplate(BackgroundModel templateModel, String name) {
        // Extraction targets root/name/id, so the template content is looked for one level deeper,
        // in a folder named by the id, such as "/r/T/5/5". If only the outer folder exists, the
        // zip is downloaded and extracted again.
        templatePath = (ValentineFrameApplication.getInstance().getRootDirPath() + "/" + name + "/" + templateModel.getId() + "/" + templateModel.getId());
        boolean isExists = AppUtils.fileExists(templatePath);
        if (isExists) {
            loadConfig();
        } else {
            String filePath = ValentineFrameApplication.getInstance().getRootDirPath() + "/" + name + "/" + templateModel.getId();
            String targetDir = AppUtils.ensureDirExists(getApplicationContext(), filePath);
            downloadTemplate(templateModel.getUrl(), targetDir, templateModel.getId() + ".zip");
        }
    }

    /**
     * Load config file in template and parse the Data.
     */
    private void loadConfig() {
        // Reads config.json through a read-only memory map and decodes it with the platform
        // default charset. Parsing and display run inside the same try, so a missing file, bad
        // JSON or a failed image decode all end in showLoadError. On first use it reads the folder
        // from the intent extra.
        FileInputStream fileIn = null;
        try {
            AppUtils.showProgressDialog(this, M_TEMPLATE);
            File file = new File(templatePath, "/config.json");
            fileIn = new FileInputStream(file);
            FileChannel fc = fileIn.getChannel();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            String s = Charset.defaultCharset().decode(bb).toString();
            parseTemplateJson(s);


        } catch (Exception e) {
            e.printStackTrace();
            showLoadError();
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showLoadError() {
        AppUtils.dismissProgressDialog();
        AppUtils.showMessageToast(this, getResources().getString(R.string.dataloadfailed));
    }

    /**
     * Builds a map from the file names in the config to bitmaps. The background comes first, then
     * one entry per foreground. Lock 0 slots take the user's cut-out, as is for color 0 and
     * grayscale for color 1. Lock 1 slots load their own image from the template folder. Any other
     * lock or color value adds nothing, and a repeated name overwrites the earlier bitmap.
     */
    private void displayTemplate(Data data) {
        HashMap<String, Bitmap> map = new HashMap<>();
        Background background = data.getBackground();

        Bitmap images = BitmapFactory.decodeFile(new File(templatePath, background.getName()).getPath());
        images = fitToScreen(images);

        map.put(background.getName(), images);
        // Must come before the foreground loop, because the user slots read the frame size back
        // from the application.
        setAppSize(map.get(background.getName()).getWidth(), map.get(background.getName()).getHeight());


        for (int i = 0; i < data.getForeground().size(); i++) {
            Foreground foreground = data.getForeground().get(i);
            if (foreground.getLock() == 0) {
                if (foreground.getColor() == 0) {
                    // The cut-out is scaled to the fitted background size rather than to the
                    // screen bounds, so it matches the frame it sits in.
                    Bitmap userBitmap =  AppUtils.scaleBitmapToFit(cutoutBitmap, ValentineFrameApplication.getInstance().getFrameWidth(), ValentineFrameApplication.getInstance().getFrameHeight());
                    map.put(foreground.getName(), userBitmap);
                } else if (foreground.getColor() == 1) {

                    Bitmap bitmap = AppUtils.scaleBitmapToFit(cutoutBitmap, ValentineFrameApplication.getInstance().getFrameWidth(), ValentineFrameApplication.getInstance().getFrameHeight());
                    Bitmap userBitmap =toGrayscale(bitmap);
                    map.put(foreground.getName(), userBitmap);

                }

            } else if (foreground.getLock() == 1) {

                Bitmap frontimage = BitmapFactory.decodeFile(new File(templatePath, foreground.getName()).getPath());
                frontimage = fitToScreen(frontimage);
                map.put(foreground.getName(), frontimage);
            }
        }
        stickerView = new StickerView(getApplicationContext(), ValentineTemplateActivity.this, map, data);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (map.get(background.getName()).getWidth(), map.get(background.getName()).getHeight());
        // These overwrite the constructor values with the size setAppSize recorded from the same
        // background bitmap. The container is centered in its parent.
        params.width = ValentineFrameApplication.getInstance().getFrameWidth();
        params.height = ValentineFrameApplication.getInstance().getFrameHeight();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameContainer.setLayoutParams(params);
        // Clearing the container lets a newly chosen template replace the old StickerView instead
        // of stacking on top of it. The field now points at the new view.
        frameContainer.removeAllViews();
        frameContainer.addView(stickerView);
        AppUtils.dismissProgressDialog();
        templateLoaded = true;
        updateAdVisibility();
    }

    /**
     * Gson maps the whole config JSON onto Data, including the background and foreground list that
     * displayTemplate walks.
     */
    private void parseTemplateJson(String s) {
        Gson gson = new Gson();
        Data data = gson.fromJson(s, new TypeToken<Data>() {
        }.getType());
        displayTemplate(data);
    }

    /**
     * The cached list is used while less than a day has passed since the stored date. Otherwise
     * the list is fetched again. A cached list that is present but empty shows nothing and
     * triggers no fetch.
     */
    private void loadTemplateList() {
        String dateStr = AppPrefs.getString(getApplicationContext(), "TEMPLATETDATE");
        boolean isOneDayPassed = AppUtils.hasOneDayPassed(getApplicationContext(), dateStr);
        if (isOneDayPassed) {
            getTemplateCategoryList();
        } else {
            ArrayList<BackgroundModel> listitem = (ArrayList<BackgroundModel>) AppPrefs.getObject(getApplicationContext(), "TEMPLATE");
            if (listitem == null) {
                getTemplateCategoryList();
            } else {
                if (listitem.size() >= 1) {
                    showTemplateList(listitem);
                }
            }

        }
    }

    /**
     * A static flag picks the extractor. The 7z path builds a command line and handles its exit
     * code, and the zip path uses zip4j on a worker thread. Both extract into the folder the zip
     * was saved in, then open the stored selection.
     */
    private void unzipAndLoad(final String zipPath, final String extractPath) {
        if (ValentineFrameApplication.useP7Zip) {
            String commandStr = AppUtils.build7zExtractCommand(zipPath, extractPath);
            executeArchiveCommand(commandStr);
        } else {
            // The plain zip path extracts off the main thread and hops back with runOnUiThread
            // before touching views. A failed extraction closes the progress dialog with the
            // load-error toast.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ZipFile zipFile = new ZipFile(zipPath);
                        zipFile.extractAll(extractPath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openTemplate(selectedModel, selectedCategory);
                                AppUtils.dismissProgressDialog();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> showLoadError());
                    }
                }
            });
            t.start();
        }
    }

    /**
     * Runs the 7z command synchronously on the calling thread and passes the exit code straight to
     * handleArchiveResult.
     */
    private void executeArchiveCommand(String commandStr) {
        int result = P7ZipApi.executeCommand(commandStr);
        handleArchiveResult(result);
    }

    /**
     * Sizes the output from the container's layout params, which displayTemplate sets to the frame
     * size. If they hold a non-positive value such as MATCH_PARENT, which is -1, createBitmap
     * throws and the catch shows the retry toast. The container is drawn onto the canvas on the
     * main thread, and only the file write is moved to SaveCollageTask.
     */
    private void saveCollage() {
        try {
            Bitmap canvasbitmap = Bitmap.createBitmap(frameContainer.getLayoutParams().width, frameContainer.getLayoutParams().height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(canvasbitmap);

            frameContainer.layout(frameContainer.getLeft(), frameContainer.getTop(), frameContainer.getRight(),
                    frameContainer.getBottom());
            frameContainer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            frameContainer.draw(canvas);
            frameContainer.setDrawingCacheEnabled(false);
            new SaveCollageTask().execute(canvasbitmap);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessageToast(this, getResources().getString(R.string.please_try_again));
        }
    }

    /**
     * Binds the views, hides the unlock sheet at start and sets up the horizontal template list.
     * It ends by computing the frame bounds that later image fitting relies on.
     */
    private void initViews() {
        adsShowView = findViewById(R.id.ads_show_view);
        frameContainer = findViewById(R.id.relSave);
        purchaseIcon = (ImageView) findViewById(R.id.ic_purchase);
        templateList = findViewById(R.id.rvoverlayimage);
        unlockSheet = findViewById(R.id.llcutcutdialogAds);
        bottomSheetBehavior = BottomSheetBehavior.from(unlockSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        templateList.setHasFixedSize(true);
        templateList.setNestedScrollingEnabled(false);
        templateList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        findViewById(R.id.iv_close_ads).setOnClickListener(this);
        findViewById(R.id.ll_show_video_ads).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);
        findViewById(R.id.close_icon).setOnClickListener(this);
        computeScreenSize();
    }

    @Override
    protected void onDestroy() {
        AppUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Returning from an ad or another screen refreshes the gate, but only after a template has
        // been displayed.
        if (this.templateLoaded) {
            updateAdVisibility();
        }
        super.onResume();


    }

    /**
     * The user's cut-out, read once from the application store under "CutCut". It fills the lock 0
     * slots of every template shown.
     */
    private Bitmap cutoutBitmap;
    private boolean premiumSelected = false;

    /**
     * The order matters. The unlock flag is reset first, and initViews sets the frame bounds and
     * container before loadConfig draws the intent's template. loadConfig runs synchronously, so
     * its gate update still sees premiumSelected false. The intent's isads value of 1 takes effect
     * when onResume calls updateAdVisibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_activity);
        AppPreferences.putBoolean(getApplicationContext(), "is_video_show_template", false);
        cutoutBitmap = ValentineFrameApplication.getInstance().getBitmap("CutCut");
        templatePath = getIntent().getStringExtra("filePath");
        initViews();
        loadConfig();
        loadTemplateList();
        long irate=getIntent().getLongExtra("isads",0);
        if (irate==1)
            premiumSelected=true;

        // Preloads the ad that loadRewardAd later shows when the user taps watch video.
        InterstitialAdManager2.getInstance().loadAd(this);

    }

    /**
     * Fetches the children under templateDirName/"Valentine" once, ordered by key, and maps each
     * one to a BackgroundModel. A non-empty result is cached along with today's date and shown. An
     * empty result or a cancelled read leaves the list unchanged.
     */
    private void getTemplateCategoryList() {
        ValentineFrameApplication.databaseReference.child(AppUtils.templateDirName).child("Valentine").orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot d) {
                ArrayList<BackgroundModel> list = new ArrayList<>();
                for (DataSnapshot item : d.getChildren()) {
                    list.add(item.getValue(BackgroundModel.class));
                }
                if (list.size() >= 1) {

                    AppPrefs.putObject(getApplicationContext(), "TEMPLATE", list);
                    final String strDate = AppUtils.getCurrentDate();
                    AppPrefs.putString(getApplicationContext(), "TEMPLATETDATE", strDate);
                    showTemplateList(list);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void showTemplateList(ArrayList<BackgroundModel> data) {
        templateAdapter = new TemplateAdapter(data);
        templateList.setAdapter(templateAdapter);
    }

    /**
     * Only exit code 0 opens the template. Every other code closes the progress dialog, and the
     * known ones show a toast.
     */
    private void handleArchiveResult(int result) {
        if (result != 0)
            AppUtils.dismissProgressDialog();
        switch (result) {
            case 0:
                openTemplate(selectedModel, selectedCategory);
                AppUtils.dismissProgressDialog();
                break;
            case 1:
                Toast.makeText(getApplicationContext(), "EXIT WARNING", Toast.LENGTH_SHORT).show();
                break;
            case 2:

                Toast.makeText(getApplicationContext(), "EXIT FATAL", Toast.LENGTH_SHORT).show();
                break;
            case 7:

                Toast.makeText(getApplicationContext(), "EXIT CMD ERROR", Toast.LENGTH_SHORT).show();
                break;
            case 8:

                Toast.makeText(getApplicationContext(), "EXIT MEMORY ERROR", Toast.LENGTH_SHORT).show();
                break;
            case 255:

                Toast.makeText(getApplicationContext(), "EXIT NOT SUPPORT", Toast.LENGTH_SHORT).show();
                break;

            default:
        }
    }

    /**
     * FileDownloadUtils joins the folder and file name. setPath(..., false) treats the path as a
     * file rather than a folder. Progress callbacks are capped at 300 and the speed is measured
     * every 400 ms at least.
     */
    public void downloadTemplate(String url, final String targetDir, String fileName) {
        if (targetDir == null) {
            Toast.makeText(getApplicationContext(), R.string.please_try_again, Toast.LENGTH_LONG).show();
            return;
        }

        String filePath = FileDownloadUtils.generateFilePath(targetDir, fileName);
        BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(filePath, false).setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400).setListener(new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                // Extracts into targetDir, the same folder the zip was written to. The progress
                // dialog stays open until the template opens or extraction fails.
                unzipAndLoad(filePath, targetDir);
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                // A totalBytes of 0 throws ArithmeticException. For example, 512 of 2048 bytes
                // gives 25.
                int progressPer = (int) ((soFarBytes * 100L) / totalBytes);
                AppUtils.setProgressPercent(progressPer);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                // Shows the throwable's message and closes the progress dialog. No extraction or
                // template load follows.
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                AppUtils.dismissProgressDialog();
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // The same integer percent from bytes: 3 of 12 gives 25. A totalBytes of 0
                // throws.
                int progressPer = (int) ((soFarBytes * 100L) / totalBytes);
                AppUtils.setProgressPercent(progressPer);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                // A warned task also closes the dialog without extracting or loading.
                super.warn(task);
                AppUtils.dismissProgressDialog();
            }

            @Override
            protected void paused(BaseDownloadTask task, int offset, int length) {
                super.paused(task, offset, length);
            }

            @Override
            protected void pending(BaseDownloadTask task, int completedBlocks, int totalBlocks) {
                super.pending(task, completedBlocks, totalBlocks);
            }
        });
        task.start();
    }

    /**
     * The callbacks deliver a RewardedAd, which is shown from this activity. Failure toasts only
     * when the user asked for the video and clears the request. Dismissal after an earned reward
     * stores the unlock and hides the gate at once. A dismissal without a reward leaves the gate
     * in place.
     */
    private void loadRewardAd() {
        InterstitialAdManager2.getInstance().showAd(getApplicationContext(), new InterstitialAdManager2.AdListener() {
            @Override
            public void onAdFailed() {
                if (videoRequested) {
                    AppUtils.showMessageToast(ValentineTemplateActivity.this, getResources().getString(R.string.videoloadfailed));
                }
                videoRequested = false;
            }

            @Override
            public void onAdDismissed() {
                videoRequested = false;
                if (rewardEarned) {
                    AppPreferences.putBoolean(getApplicationContext(), "is_video_show_template", true);
                    updateAdVisibility();
                }
            }

            @Override
            public void onAdLoading() {
                AppUtils.showMessageToast(ValentineTemplateActivity.this, getResources().getString(R.string.loading_ads));
            }

            @Override
            public void onAdReady(RewardedAd rewardedAd) {
                rewardedAd.show(ValentineTemplateActivity.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        rewardEarned = true;

                    }
                });
            }
        });
    }


}
