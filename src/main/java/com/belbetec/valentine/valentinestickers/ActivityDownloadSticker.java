/*
 * Shows one sticker pack described by a StickerModel from the launching intent, downloads its zip
 * into app storage on request, extracts it and offers the result to the target messaging app as a
 * sticker pack. A tap on the add button runs openStickerPack directly, or, while adMode is
 * non-zero, goes through the unlock sheet and a rewarded ad first. From there the chain is
 * downloadAndExtract, extractZip, onExtractResult, proceedWithStickerPack, loadStickersFromDisk,
 * buildStickerPack, loadTrayIcon, saveTrayImage and finally sendPackToWhatsApp. filesDir, packId
 * and zipPath are set in onCreate and shared by every step, and adMode drops to 0 once an
 * extracted pack folder is found.
 */
package com.belbetec.valentine.valentinestickers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.InterstitialAdManager;
import com.belbetec.valentine.InterstitialAdManager2;
import com.belbetec.valentine.ValentineFrameApplication;
import com.hzy.libp7zip.P7ZipApi;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.orhanobut.hawk.Hawk;
import com.skyphotoeditor.valentinedayphotoframes.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ActivityDownloadSticker extends AppCompatActivity {
    /**
     * Replaced by buildStickerPack with the single pack just built, which is also stored in Hawk
     * under "sticker_packs"; stickerAssetDir is set in loadTrayIcon and read by saveTrayImage.
     */
    public static ArrayList<StickerPack> stickerPacks = new ArrayList<>();
    public static String stickerAssetDir;
    /**
     * Absolute paths of the regular files in stickers_asset/<packId>, filled by
     * loadStickersFromDisk and null before that.
     */
    private String[] stickerFilePaths;
    /**
     * Set in onCreate to <filesDir>stickers_asset/<packId>.zip; whether this file exists decides
     * between reading local files and downloading.
     */
    private String zipPath;
    private String packId;
    /**
     * Extraction target; loadStickersFromDisk reads stickers_asset/<packId>, so the files are
     * found there only if the archive's entries begin with that folder.
     */
    private String stickerRootDir;
    // 0 = pack is free to add, otherwise a rewarded video unlocks it
    private int adMode;
    /**
     * List form of stickerFilePaths; buildStickerPack takes each entry's last path segment as a
     * sticker file name.
     */
    private ArrayList<String> stickerFiles = new ArrayList();
    /**
     * Rebuilt for each load and emptied by buildStickerPack after it is stored in Hawk.
     */
    private List<Sticker> stickers;
    /**
     * One-element list holding an empty string, handed to every Sticker created.
     */
    private List<String> emojis;
    private TextView nameText;
    private TextView sizeText;
    private ImageView lockIcon;
    private ScrollView previewScroll;
    private RecyclerView stickerRecycler;
    private ImageView previewImage;
    private LinearLayout addButtonLayout;
    private TextView addButtonText;
    private LinearLayout bottomSheetLayout;
    private BottomSheetBehavior<LinearLayout> bottomSheet;
    private ProgressBar progressBar;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * buildStickerPack and sendPackToWhatsApp read only index 0 of this list.
     */
    private ArrayList<StickerPack> stickerPackList = new ArrayList();
    private String zipUrl;
    private int screenWidth;
    /**
     * Set when the user taps watch video and cleared on ad failure or dismissal; the failure toast
     * appears only while it is set.
     */
    private boolean waitingForAd = false;
    /**
     * Set by the reward callback; onAdDismissed opens the pack only when it is true.
     */
    private boolean rewardEarned = false;
    /**
     * Internal files directory with a trailing slash, set in onCreate; every pack path is built by
     * appending to it.
     */
    private String filesDir = "";
    /**
     * "1" makes the adapter play thumbnails as animations through Fresco; the value is also passed
     * into the StickerPack.
     */
    private String animatedFlag = "0";
    private StickerModel stickerModel;
    private ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * adMode stays 0 until onCreate copies the model's isads value into it.
     */
    public ActivityDownloadSticker() {
        this.adMode = 0;
    }

    /**
     * A package lookup that throws NameNotFoundException counts as not installed; a toast is shown
     * before returning false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager packageManager = this.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, R.string.not_install_whatsapp, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * The lock icon is shown only when the model's isads value is 1; the label and the icon image
     * are set the same way in both branches.
     */
    private void updateAddButton() {
        if (stickerModel.getIsads() == 1L) {
            this.lockIcon.setVisibility(View.VISIBLE);
            this.addButtonText.setText(R.string.free_download);
            this.lockIcon.setImageResource(R.drawable.videoicon);
        } else {
            this.lockIcon.setVisibility(View.GONE);
            this.addButtonText.setText(R.string.free_download);
            this.lockIcon.setImageResource(R.drawable.videoicon);
        }
    }

    /**
     * Converts the screen width to dp for the adaptive banner; for example 1080 px at density 2.75
     * gives 392.7, which is truncated to 392 dp.
     */
    private AdSize createAdSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float widthDp = (float) metrics.widthPixels / metrics.density;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) widthDp);
    }

    /**
     * Registered in onCreate through activityResultLauncher; only a RESULT_OK result refreshes the
     * button.
     */
    private void onAddToWhatsAppResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            updateAddButton();

        }
    }

    /**
     * The sheet is hidden before the ad appears, and waitingForAd lets onAdFailed know that the
     * user is waiting for a result.
     */
    private void onWatchVideoClick(View view) {
        this.waitingForAd = true;
        this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        this.showRewardedAd();
    }

    /**
     * Runs after a successful extraction, so the zip is normally present and the local branch is
     * taken. The preview is refreshed first so the grid replaces the remote image. Below Android Q
     * the target app must be installed before anything continues; from Q onward no check is made.
     */
    private void proceedWithStickerPack() {
        this.showStickerPreview();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (this.isAppInstalled("com.whatsapp")) {
                File zipFile = new File(this.zipPath);
                if (zipFile.exists()) {
                    this.loadStickersFromDisk();
                } else {
                    this.downloadAndExtract(this.zipUrl, this.zipPath);
                }
            } else {
                // Closes the dialog opened by downloadAndExtract, because no later step will close
                // it on this path.
                AppUtils.dismissProgressDialog();
                Toast.makeText(this, R.string.not_install_whatsapp, Toast.LENGTH_SHORT).show();
            }
        } else {
            File zipFile = new File(this.zipPath);
            if (zipFile.exists()) {
                this.loadStickersFromDisk();
            } else {
                this.downloadAndExtract(this.zipUrl, this.zipPath);
            }
        }
    }

    /**
     * Each call creates a new AdView and replaces whatever the container held; the size is set
     * before loadAd, because the banner needs one to load.
     */
    private void loadBannerAd() {
        this.adView = new AdView(this);
        this.adView.setAdUnitId(this.getResources().getString(R.string.ad_unit_id));
        this.adContainer.removeAllViews();
        this.adContainer.addView(this.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = this.createAdSize();
        this.adView.setAdSize(adSize);
        this.adView.loadAd(adRequest);
    }

    /**
     * Does nothing when the pack folder is missing or cannot be listed. Otherwise it records the
     * file paths, builds and stores the pack, then loads the tray icon, whose save step sends the
     * pack on.
     */
    private void loadStickersFromDisk() {
        File packDir = new File(filesDir + "stickers_asset/" + packId);
        if (packDir.isDirectory()) {
            // Only regular files are stickers; the tray folder try/ is skipped.
            File[] files = packDir.listFiles(File::isFile);
            if (files != null) {
                this.stickerFilePaths = new String[files.length];

                for (int i = 0; i < files.length; ++i) {
                    this.stickerFilePaths[i] = files[i].getAbsolutePath();
                }

                this.stickerFiles = new ArrayList(Arrays.asList(this.stickerFilePaths));
                // A fresh list ensures buildStickerPack adds only the stickers of this listing.
                this.stickers = new ArrayList();
                this.buildStickerPack();
                this.loadTrayIcon();
            }
        }
    }

    /**
     * Resolves every entry against the destination and compares canonical paths. With destination
     * /x/stickers_asset, the entry "12/a.webp" gives /x/stickers_asset/12/a.webp and passes, while
     * "../b" gives /x/b and fails. The separator is appended so that a sibling folder such as
     * /x/stickers_asset2 does not match the prefix. An archive that cannot be read also yields
     * false.
     */
    private static boolean entriesStayInside(String zipFilePath, String destinationDir) {
        try (ZipFile zip = new ZipFile(zipFilePath)) {
            String base = new File(destinationDir).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String target = new File(destinationDir, entries.nextElement().getName()).getCanonicalPath();
                if (!target.startsWith(base)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void extractZip(final String zipFilePath, final String destinationDir) {
            // A rejected archive is reported as code 1, so onExtractResult deletes it and shows
            // the error toast.
            if (!entriesStayInside(zipFilePath, destinationDir)) {
                this.onExtractResult(1);
                return;
            }
            // The 7z path runs synchronously and reports its exit code. The Java path extracts on
            // a worker thread and moves back to the UI thread with its outcome.
            if (ValentineFrameApplication.useP7Zip) {
                // The command comes from AppUtils; its exit code goes to onExtractResult, where 0
                // means success.
                String command = AppUtils.build7zExtractCommand(zipFilePath, destinationDir);
                this.runExtractCommand(command);
            } else {
                Thread extractThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            net.lingala.zip4j.ZipFile zipArchive = new net.lingala.zip4j.ZipFile(zipFilePath);
                            zipArchive.extractAll(destinationDir);
                            // The next steps change views, so control returns to the UI thread
                            // before continuing.
                            ActivityDownloadSticker.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    ActivityDownloadSticker.this.proceedWithStickerPack();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any extraction exception is mapped to code 1, the same as a non-zero
                            // 7z exit code.
                            ActivityDownloadSticker.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    ActivityDownloadSticker.this.onExtractResult(1);
                                }
                            });
                        }

                    }
                });
                extractThread.start();
            }

    }

    private void runExtractCommand(String command) {
        // Blocks until the 7z command returns, then passes its exit code on.
        int resultCode = P7ZipApi.executeCommand(command);
        this.onExtractResult(resultCode);
    }

    /**
     * Broadcasts the legacy media-scanner action so the copied image is indexed.
     */
    private void scanMediaFile(Uri uri) {
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(uri);
        this.sendBroadcast(intent);
    }

    /**
     * With a listable pack folder it shows the extracted files in the grid, sets adMode to 0 so
     * later taps skip the unlock sheet, and relabels the button. Otherwise it shows the remote
     * preview image, hiding the progress bar whether the load succeeds or fails. Returning false
     * from the listeners lets Glide apply the result to the view itself.
     */
    private void showStickerPreview() {
        File packDir = new File(filesDir + "stickers_asset/" + this.packId);
        if (packDir.isDirectory()) {
            // Read before the adapter is created, because StickerAdapter derives thumbSize from
            // it.
            this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
            File[] files = packDir.listFiles();
            if (files != null) {
                ArrayList paths = new ArrayList();

                for (int i = 0; i < files.length; ++i) {
                    // Only regular files are listed, which keeps the try/ tray folder out of the
                    // grid, as in loadStickersFromDisk.
                    if (files[i].isFile()) {
                        paths.add(files[i].getAbsolutePath());
                    }
                }
                StickerAdapter adapter = new StickerAdapter(paths);
                this.stickerRecycler.setAdapter(adapter);
                this.stickerRecycler.setVisibility(View.VISIBLE);
                this.previewScroll.setVisibility(View.GONE);
                this.adMode = 0;
                this.addButtonText.setText(R.string.add_to_whatsapp);
            } else {
                this.stickerRecycler.setVisibility(View.GONE);
                this.previewScroll.setVisibility(View.VISIBLE);
                Glide.with(this).load(this.stickerModel.getUrl()).listener(new RequestListener<Drawable>() {
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        ActivityDownloadSticker.this.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                        ActivityDownloadSticker.this.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(this.previewImage);
            }
        } else {
            this.stickerRecycler.setVisibility(View.GONE);
            this.previewScroll.setVisibility(View.VISIBLE);
            Glide.with(this).load(this.stickerModel.getUrl()).listener(new RequestListener<Drawable>() {
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    ActivityDownloadSticker.this.progressBar.setVisibility(View.GONE);
                    return false;
                }

                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    ActivityDownloadSticker.this.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(this.previewImage);
        }

    }

    /**
     * Copies the file to the gallery through AppUtils, has it scanned, and offers it as image/webp
     * together with a store link built from the package name. Any exception, including no app to
     * handle the chooser, ends in the app_not_found toast.
     */
    private void shareStickerFile(String path) {
        try {
            File file = new File(path);
            Uri uri = AppUtils.saveImageToGallery(this, file);
            this.scanMediaFile(uri);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/webp");
            intent.putExtra("android.intent.extra.SUBJECT", "Webp");
            intent.putExtra("android.intent.extra.STREAM", uri);
            // The receiving app needs this grant to read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String shareText = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
            intent.putExtra("android.intent.extra.TEXT", shareText);
            this.startActivity(Intent.createChooser(intent, "Email:"));
        } catch (Exception e) {
            String message = this.getResources().getString(R.string.app_not_found);
            AppUtils.showMessageToast(this, message);
        }

    }

    /**
     * Listeners are attached each time the sheet opens; only watch video starts an ad, and the
     * other three targets just hide the sheet.
     */
    private void showUnlockOptions() {
        ImageView closeButton = this.bottomSheetLayout.findViewById(R.id.iv_closedialog);
        LinearLayout buyNowButton = this.bottomSheetLayout.findViewById(R.id.llbuynow);
        LinearLayout watchVideoButton = this.bottomSheetLayout.findViewById(R.id.llwatchvideo);
        watchVideoButton.setOnClickListener((view) -> {
            this.onWatchVideoClick(view);
        });
        buyNowButton.setOnClickListener((view) -> {
            this.onBuyNowClick(view);
        });
        this.bottomSheetLayout.setOnClickListener((view) -> {
            this.onDialogClick(view);
        });
        closeButton.setOnClickListener((view) -> {
            this.onCloseDialogClick(view);
        });
        this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Code 0 from either extraction path continues the flow; any other code counts as failure.
     */
    private void onExtractResult(int resultCode) {
        if (resultCode == 0) {
            this.proceedWithStickerPack();
        } else {
            // The zip is removed so that a later tap downloads the pack again.
            AppUtils.dismissProgressDialog();
            new File(this.zipPath).delete();
            String message = this.getResources().getString(R.string.no_connection);
            Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Sends the first built pack to the target app with request code 200; if no activity handles
     * the action, an error toast appears instead.
     */
    private void sendPackToWhatsApp() {
        if (this.stickerPackList.size() > 0) {
            StickerPack pack = this.stickerPackList.get(0);
            if (pack != null) {
                Intent intent = new Intent();
                intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                // The authority must match the app's sticker content provider.
                intent.putExtra("sticker_pack_id", pack.identifier);
                intent.putExtra("sticker_pack_authority", "com.skyphotoeditor.valentinedayphotoframes.provider.StickerContentProvider");
                intent.putExtra("sticker_pack_name", pack.name);

                try {
                    this.startActivityForResult(intent, 200);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this.getApplicationContext(), "error" + e.getMessage(), Toast.LENGTH_LONG).show();
                    Log.d("ERROR", String.valueOf(e));
                }
            } else {
                Log.d("TTT", "stickerPack is null...");
            }
        }

    }

    /**
     * An existing zip means the pack was downloaded before, so the extracted folder is read
     * instead of downloading again.
     */
    private void openStickerPack() {
        {
            File zipFile = new File(this.zipPath);
            if (zipFile.exists()) {
                this.loadStickersFromDisk();
            } else {
                this.downloadAndExtract(this.zipUrl, this.zipPath);
            }

        }

    }

    /**
     * Sets the static asset dir that saveTrayImage depends on, then loads the icon as a bitmap no
     * larger than 96x96. submit() is used because there is no view target. Loading is skipped for
     * a destroyed activity, because Glide rejects loads for one.
     */
    public void loadTrayIcon() {
        stickerAssetDir = filesDir + "stickers_asset";
        if (!this.isDestroyed()) {
            Glide.with(this).asBitmap().apply((new RequestOptions()).override(96, 96)).load(this.stickerModel.getIcon()).addListener(new RequestListener<Bitmap>() {
                public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    ActivityDownloadSticker.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // Center the icon on a transparent 96x96 tray image
                            Bitmap trayBitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
                            Matrix matrix = new Matrix();
                            Canvas canvas = new Canvas(trayBitmap);
                            canvas.drawColor(Color.TRANSPARENT);
                            // Integer halves center the icon; an 80x60 icon is shifted by (48-40,
                            // 48-30) = (8, 18).
                            matrix.postTranslate(canvas.getWidth() / 2 - resource.getWidth() / 2, canvas.getHeight() / 2 - resource.getHeight() / 2);
                            canvas.drawBitmap(resource, matrix, null);
                            // Saving the tray image is what triggers sending the pack to the
                            // target app.
                            ActivityDownloadSticker.this.saveTrayImage(trayBitmap, ActivityDownloadSticker.fileNameFromUrl(ActivityDownloadSticker.fileNameFromUrl(ActivityDownloadSticker.this.stickerModel.getIcon())));
                        }
                    });
                    // Returning false lets the submitted request complete normally.
                    return false;
                }

                public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }
            }).submit();
        }

    }

    /**
     * Closes the progress dialog, then builds a StickerPack from the model and one Sticker per
     * extracted file name. The sticker list is stored in Hawk under packId and read back into the
     * pack. The static stickerPacks is then replaced with this pack and persisted under
     * "sticker_packs". Exceptions are only printed.
     */
    public void buildStickerPack() {
        AppUtils.dismissProgressDialog();

        try {
            // The tray file name is the icon's last path segment with .webp turned into .png,
            // matching the file saveTrayImage writes.
            this.stickerPackList.add(new StickerPack(this.packId, this.stickerModel.getName(), "Sticker Studio", fileNameFromUrl(this.stickerModel.getIcon().replace(".webp", ".png")), "contact@studio.example", "", "", "", this.animatedFlag));

            for (int i = 0; i < this.stickerFiles.size(); ++i) {
                this.stickers.add(new Sticker(fileNameFromUrl(this.stickerFiles.get(i)), this.emojis));
            }

            Hawk.put(this.packId, this.stickers);
            this.stickerPackList.get(0).setAndroidPlayStoreLink("https://play.google.com/store?hl=en");
            // Reads the list back from Hawk, with an empty list as the default when nothing is
            // stored under the id.
            this.stickerPackList.get(0).setStickers(Hawk.get(String.valueOf(this.packId), new ArrayList()));
            this.stickers.clear();
            stickerPacks.clear();
            stickerPacks.add(this.stickerPackList.get(0));
            Hawk.put("sticker_packs", stickerPacks);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null path only shows a toast. Otherwise it opens the progress dialog and downloads to the
     * given file path. On completion the archive is extracted into stickerRootDir; an error or a
     * warning closes the dialog and stops the flow.
     */
    public void downloadAndExtract(final String url, final String path) {

        if (path != null) {
            AppUtils.showProgressDialog(this, 1);
            // The false argument tells FileDownloader that path is a file, not a directory;
            // progress is reported at most 300 times, with speed updates every 400 ms.
            FileDownloader.getImpl().create(url).setPath(path, false).setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400).setListener(new FileDownloadSampleListener() {
                protected void completed(BaseDownloadTask task) {
                    super.completed(task);
                    ActivityDownloadSticker.this.extractZip(path, stickerRootDir);
                }

                protected void error(BaseDownloadTask task, Throwable error) {
                    super.error(task, error);
                    // Shows the downloader's error message as given before closing the dialog.
                    Toast.makeText(ActivityDownloadSticker.this.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    AppUtils.dismissProgressDialog();
                }

                protected void warn(BaseDownloadTask task) {
                    super.warn(task);
                    // A warning ends this download without extraction, so the dialog is closed
                    // here too.
                    AppUtils.dismissProgressDialog();
                }

                protected void connected(BaseDownloadTask task, String etag, boolean resumed, int soFar, int total) {
                    super.connected(task, etag, resumed, soFar, total);
                }

                protected void paused(BaseDownloadTask task, int soFar, int total) {
                    super.paused(task, soFar, total);
                }

                protected void pending(BaseDownloadTask task, int soFar, int total) {
                    super.pending(task, soFar, total);
                }

                protected void progress(BaseDownloadTask task, int soFar, int total) {
                    super.progress(task, soFar, total);
                }
            }).start();
        } else {
            String message = this.getResources().getString(R.string.please_try_again);
            Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Writes the tray PNG to stickers_asset/<packId>/try/, removing any older copy first, then
     * sends the pack. If writing fails, the exception is printed and the pack is not sent.
     */
    public void saveTrayImage(Bitmap bitmap, String fileName) {
        String packDirPath = stickerAssetDir + "/" + this.packId;
        // A subfolder, so loadStickersFromDisk's regular-file filter keeps the tray image out of
        // the sticker list.
        File trayDir = new File(packDirPath + "/try");
        trayDir.mkdirs();
        String pngName = fileName.replace(".webp", ".png");
        File trayFile = new File(trayDir, pngName);
        if (trayFile.exists()) {
            trayFile.delete();
        }

        try {
            FileOutputStream stream = new FileOutputStream(trayFile);
            // PNG is lossless, so Android ignores the quality value 40 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 40, stream);
            stream.flush();
            stream.close();
            this.sendPackToWhatsApp();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requires the launching intent to carry a serializable StickerModel under "KEY". Views and
     * paths are set up first, then adMode is taken from the model before showStickerPreview, so a
     * pack already extracted overrides the lock.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_download_sticker);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        ActionBar actionBar = this.getSupportActionBar();
        // Throws if the theme and toolbar setup leave no action bar.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageView stickerImage = this.findViewById(R.id.sticker_Image);
        this.nameText = this.findViewById(R.id.txt_st_name);
        this.stickerRecycler = this.findViewById(R.id.rv_stickerDisplay);
        this.previewScroll = this.findViewById(R.id.scl_imageitem);
        this.adContainer = this.findViewById(R.id.ll_adview);
        this.previewImage = this.findViewById(R.id.img_sticker);
        this.sizeText = this.findViewById(R.id.txt_stsize);
        this.addButtonLayout = this.findViewById(R.id.FLadView);
        this.progressBar = this.findViewById(R.id.progressBar);
        this.addButtonText = this.findViewById(R.id.addtowhatsapp);
        this.lockIcon = this.findViewById(R.id.imglock);
        this.previewImage.setAdjustViewBounds(true);
        this.bottomSheetLayout = this.findViewById(R.id.llcutcutdialogAds);
        this.bottomSheet = BottomSheetBehavior.from(this.bottomSheetLayout);
        // The unlock sheet starts hidden and is expanded only by showUnlockOptions.
        this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        this.filesDir = this.getApplicationContext().getFilesDir() + "/";
        Bundle extras = this.getIntent().getExtras();
        this.stickerModel = (StickerModel) extras.getSerializable("KEY");
        this.getSupportActionBar().setTitle(this.stickerModel.getName());
        this.emojis = new ArrayList<>();
        this.emojis.add("");
        this.nameText.setText(this.stickerModel.getName());
        this.sizeText.setText(this.stickerModel.getSize());
        this.zipUrl = this.stickerModel.getZip();
        this.animatedFlag = this.stickerModel.getAnimated();
        this.packId = this.stickerModel.getId();
        // mkdir creates only this last level; the files directory itself already exists.
        File assetDir = new File(this.filesDir + "stickers_asset/");
        if (!assetDir.exists()) {
            assetDir.mkdir();
        }

        this.zipPath = this.filesDir + "stickers_asset/" + this.packId + ".zip";
        this.stickerRootDir = this.filesDir + "stickers_asset";
        // Loads the model's turl image into the header; the progress bar is hidden whether the
        // load succeeds or fails.
        Glide.with(this).load(this.stickerModel.getTurl()).listener(new RequestListener<Drawable>() {
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                ActivityDownloadSticker.this.progressBar.setVisibility(View.GONE);
                return false;
            }

            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                ActivityDownloadSticker.this.progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(stickerImage);
        this.addButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // adMode is read at click time, so a reset by showStickerPreview takes effect
                // without re-registering the listener.
                if (adMode == 0) {
                    ActivityDownloadSticker.this.openStickerPack();
                } else {
                    ActivityDownloadSticker.this.showUnlockOptions();
                }

            }
        });
        // Three columns, matching the adapter's thumbSize of a third of the screen width.
        GridLayoutManager layoutManager = new GridLayoutManager(this.getApplicationContext(), 3);
        this.stickerRecycler.setLayoutManager(layoutManager);
        this.stickerRecycler.setHasFixedSize(true);
        this.stickerRecycler.setItemAnimator(null);
        this.adMode = (int) this.stickerModel.getIsads();
        this.updateAddButton();
        // Must follow the adMode assignment, so that an extracted pack resets adMode to 0.
        this.showStickerPreview();
        this.loadBannerAd();
        if (this.adMode != 0) {
            // Preloads the rewarded ad only for locked packs, ready for showRewardedAd.
            InterstitialAdManager2.getInstance().loadAd(this);
        }
        // Registered in onCreate, because Android requires result launchers to be registered
        // before the activity starts.
        this.activityResultLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
            this.onAddToWhatsAppResult(result);
        });

       // Logs the current path array.
       Log.e("filepath",""+stickerFilePaths);
    }

    /**
     * Releases the banner and closes any open progress dialog before the activity is torn down.
     */
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }

        AppUtils.dismissProgressDialog();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed, so it gets the same interstitial
            // handling.
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards pause and resume to the banner so it stops and restarts with the activity.
     */
    public void onPause() {
        super.onPause();
        if (this.adView != null) {
            this.adView.pause();
        }

    }

    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Failure shows a toast only while the user is waiting, loading shows a notice, a ready ad is
     * shown with a reward listener, and dismissal opens the pack only if the reward was earned.
     */
    private void showRewardedAd() {
        InterstitialAdManager2.getInstance().showAd(this.getApplicationContext(), new InterstitialAdManager2.AdListener() {
            @Override
            public void onAdFailed() {
                if (ActivityDownloadSticker.this.waitingForAd) {
                    String message = ActivityDownloadSticker.this.getResources().getString(R.string.videoloadfailed);
                    AppUtils.showMessageToast(ActivityDownloadSticker.this, message);
                }

                ActivityDownloadSticker.this.waitingForAd = false;
            }

            @Override
            public void onAdDismissed() {
                ActivityDownloadSticker.this.waitingForAd = false;
                if (ActivityDownloadSticker.this.rewardEarned) {
                    ActivityDownloadSticker.this.openStickerPack();
                }

            }

            @Override
            public void onAdLoading() {
                String message = ActivityDownloadSticker.this.getResources().getString(R.string.loading_ads);
                AppUtils.showMessageToast(ActivityDownloadSticker.this, message);
            }

            @Override
            public void onAdReady(RewardedAd rewardedAd) {
                rewardedAd.show(ActivityDownloadSticker.this, new OnUserEarnedRewardListener() {
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        ActivityDownloadSticker.this.rewardEarned = true;
                    }
                });
            }
        });
    }

    // Takes the last path segment of a URL and replaces encoded slashes and spaces
    private static String fileNameFromUrl(String url) {
        String lastSegment = url.replaceFirst(".*/([^/?]+).*", "$1");
        String withoutSlashes = lastSegment.replace("%2F", "_");
        String fileName = withoutSlashes.replace("%20", "_");
        return fileName;
    }

    /**
     * Buy now only hides the sheet; no purchase step follows.
     */
    private void onBuyNowClick(View view) {
        this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onDialogClick(View view) {
        this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void onCloseDialogClick(View view) {
        this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * The activity finishes only when the manager reports the ad closed; the other callbacks just
     * show or close the progress dialog.
     */
    public void onBackPressed() {
        InterstitialAdManager.getInstance().showOrLoadAd(this, new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onAdClosed() {
                AppUtils.dismissProgressDialog();
                ActivityDownloadSticker.this.finish();
            }

            @Override
            public void onAdUnavailable() {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdLoading() {
                AppUtils.showProgressDialog(ActivityDownloadSticker.this, 3);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AppUtils.dismissProgressDialog();
            }
        }, true, false);
    }

    /**
     * Shows extracted sticker files in the grid; tapping one shares that file.
     */
    private class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> stickerPaths;
        private final int itemType = 0;
        private int thumbSize;

        public int getItemCount() {
            return this.stickerPaths.size();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof StickerAdapter.ThumbViewHolder) {
                final StickerAdapter.ThumbViewHolder thumbHolder = (StickerAdapter.ThumbViewHolder) holder;
                // Animated playback needs both the pack flag "1" and the application's
                // staticWebpLoaded flag; otherwise the file is shown as a plain image URI.
                if (ActivityDownloadSticker.this.animatedFlag.equals("1") && ValentineFrameApplication.staticWebpLoaded) {
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri("file://" + this.stickerPaths.get(position)).setAutoPlayAnimations(true).build();
                    thumbHolder.thumbView.setController(controller);
                } else {
                    thumbHolder.thumbView.setImageURI("file://" + this.stickerPaths.get(position));
                }
            }

        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.sticker_item, parent, false);
            return new ThumbViewHolder(itemView);
        }

        ActivityDownloadSticker getActivity() {
            return ActivityDownloadSticker.this;
        }

        private StickerAdapter(ArrayList<String> stickerPaths) {
            this.stickerPaths = stickerPaths;
            // For a 1080 px width and a dimension of 6 px, this gives 1080 / 3 - 6 = 354 px per
            // cell.
            this.thumbSize = Math.round(ActivityDownloadSticker.this.screenWidth / 3 - (int) ActivityDownloadSticker.this.getResources().getDimension(R.dimen.oneeight));
        }

        private class ThumbViewHolder extends RecyclerView.ViewHolder {
            private final SimpleDraweeView thumbView;
            private CardView cardView;

            /**
             * The card is forced to a square of thumbSize before it is laid out.
             */
            private ThumbViewHolder(View itemView) {
                super(itemView);
                this.thumbView = itemView.findViewById(R.id.thumb_view);
                this.cardView = itemView.findViewById(R.id.cardView);
                this.cardView.getLayoutParams().height = StickerAdapter.this.thumbSize;
                this.cardView.getLayoutParams().width = StickerAdapter.this.thumbSize;
                this.cardView.requestLayout();
                this.thumbView.setOnClickListener((view) -> {
                    this.onThumbClick(view);
                });
            }

            private void onThumbClick(View view) {
                // Uses the holder's current adapter position to pick the path to share.
                StickerAdapter.this.getActivity().shareStickerFile(StickerAdapter.this.stickerPaths.get(this.getBindingAdapterPosition()));
            }
        }
    }
}
