/*
 * Shows a two-column grid of downloadable templates, either from a list cached in preferences or
 * from a single Firebase Realtime Database read, with an ad placeholder inserted after every
 * fourth template. Tapping a template downloads its zip into a per-id folder under the app root if
 * that folder is absent, extracts it with P7Zip or zip4j, and then opens it. Opening makes sure
 * storage permission is granted, lets the user pick one image through a gallery or an in-app
 * picker, and starts CutOutActivity after an interstitial ad step. The fields selectedModel,
 * filePath and isAds carry state between these asynchronous steps, because the extraction and
 * picker callbacks receive no template.
 */
package app.template;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.GalleryPickerConfig;
import com.belbetec.valentine.HomePageActivity;
import com.belbetec.valentine.InterstitialAdManager;
import com.belbetec.valentine.NativeAdManager;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.photoeditor.model.BackgroundModel;
import com.belbetec.valentine.valentinecutcut.cutout.CutOutActivity;
import com.hzy.libp7zip.P7ZipApi;
import com.skyphotoeditor.valentinedayphotoframes.R;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.PickerError;
import com.ypx.imagepicker.data.OnImagePickCompleteListener2;
import listener.PermissionListener;
import app.editor.fragments.AppPrefs;
import net.lingala.zip4j.ZipFile;
import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class TemplateFragment extends Fragment implements PermissionListener {
    /**
     * Set by openTemplate only after the template file is found on disk, and sent to
     * CutOutActivity as the "filePath" extra.
     */
    private String filePath;
    /**
     * The opened template's isads value, copied in openTemplate and sent unchanged as the "isads"
     * extra.
     */
    private Long isAds;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Screen width in pixels, read in onViewCreated before the adapter is built, because the
     * adapter derives each card height from it.
     */
    private int screenWidth;
    /**
     * Last native ad delivered by loadNativeAd. It stays null until the listener fires, and every
     * ad row binds this same instance.
     */
    private NativeAd nativeAd;
    /**
     * Template tapped most recently. The extraction callbacks read it, because they only receive
     * paths.
     */
    BackgroundModel selectedModel;

    public static TemplateFragment newInstance() {
        return new TemplateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.template_selection, container, false);
    }

    @Override
    public void onDestroy() {
        // Closes any progress dialog still open from a download, extraction or ad step before the
        // fragment goes away.
        AppUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        recyclerView = view.findViewById(R.id.rv_childview);
        progressBar = view.findViewById(R.id.progressBar);
        // Two vertical columns. Ad rows later span both columns through setFullSpan in
        // onBindViewHolder.
        StaggeredGridLayoutManager lManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lManager);
        // The load runs 300 ms later through a Handler bound to the calling thread's looper, which
        // is the main thread here, so the callbacks can touch views.
        new Handler().postDelayed(this::loadTemplates, 300);
    }

    /**
     * Fetches when a day has passed since the stored TEMPLATETDATE or when no list is cached;
     * otherwise the cached list is used without any network access.
     */
    private void loadTemplates() {
        if (AppUtils.hasOneDayPassed(getActivity(), AppPrefs.getString(getActivity(), "TEMPLATETDATE"))) {
            fetchTemplatesFromServer();
        } else if (AppPrefs.getObject(getActivity(), "TEMPLATE") == null) {
            fetchTemplatesFromServer();
        } else {
            loadCachedTemplates();
        }
    }

    private void loadCachedTemplates() {
        // The cached object is cast without a check. An empty or missing list shows nothing and
        // leaves the progress bar as it is.
        ArrayList<BackgroundModel> backgroundModelArrayList = (ArrayList<BackgroundModel>) AppPrefs.getObject(getActivity(), "TEMPLATE");
        if (backgroundModelArrayList != null && backgroundModelArrayList.size() >= 1) {
            showTemplates(backgroundModelArrayList);
        }
    }

    private void fetchTemplatesFromServer() {
        // With no network the bar is hidden and nothing is shown or reported. Otherwise one read
        // of templateDirName/"Valentine", ordered by key, is requested.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            ValentineFrameApplication.databaseReference.child(AppUtils.templateDirName).child("Valentine").orderByKey()
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            ArrayList<BackgroundModel> backgroundModelArrayList = new ArrayList<>();
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                // Each child is mapped to a BackgroundModel. The key order is lost
                                // later, because showTemplates shuffles the list.
                                BackgroundModel template = snapshot.getValue(BackgroundModel.class);
                                backgroundModelArrayList.add(template);
                            }
                            // An empty server result is neither stored nor shown, so the previous
                            // cache and its date stay in place; the progress bar is hidden.
                            if (backgroundModelArrayList.size() >= 1) {
                                // The list and today's date are stored together, so a
                                // loadTemplates call within the next day reads this cache instead
                                // of the server.
                                AppPrefs.putObject(getActivity(), "TEMPLATE", backgroundModelArrayList);
                                AppPrefs.putString(getActivity(), "TEMPLATETDATE", AppUtils.getCurrentDate());
                                showTemplates(backgroundModelArrayList);
                            } else {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // On a failed read the bar is hidden, and a toast is shown only while
                            // the fragment still has an activity.
                            progressBar.setVisibility(View.INVISIBLE);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.dataloadfailed, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void showTemplates(ArrayList<BackgroundModel> backgroundModelArrayList) {
        // The shuffle and the ad inserts change the given list in place, so callers must not reuse
        // it.
        Collections.shuffle(backgroundModelArrayList);
        // The ad is requested before binding. Ad rows bound before it arrives stay unfilled until
        // they are bound again.
        loadNativeAd();
        int adPosition = -1;
        // Trace: adPosition counts -1 to 3 over i = 0..3, so at i = 4 a "nads" marker is inserted
        // and the counter resets. The next marker lands at 9, then 14, so each marker follows four
        // templates. A list of exactly four gets no marker, because the loop ends first.
        for (int i = 0; i < backgroundModelArrayList.size(); i++) {
            if (adPosition == 3) {
                BackgroundModel templateModel = new BackgroundModel();
                templateModel.setTurl("nads");
                backgroundModelArrayList.add(i, templateModel);
                adPosition = -1;
            } else {
                adPosition++;
            }
        }
        // The result can arrive after a delay, so the adapter is only attached when the isAdded() check
        // passes.
        if (isAdded()) {
            TemplateAdapter adapter = new TemplateAdapter(backgroundModelArrayList);
            recyclerView.setAdapter(adapter);
            // GONE rather than INVISIBLE, so the bar stops taking space once the grid has items.
            progressBar.setVisibility(View.GONE);
        }
    }

    public void onTemplateSelected(final BackgroundModel templateModel, String templateDirName) {
        selectedModel = templateModel;
        // Dialog mode 1 stays open through download and extraction until a callback closes it.
        AppUtils.showProgressDialog(getActivity(), 1);
        String templateDir = ValentineFrameApplication.getInstance().getRootDirPath() + "/" + templateDirName + "/" + templateModel.getId();
        // Only the folder root/templateDirName/id is checked here. openTemplate checks the file
        // itself and downloads again if the file is missing.
        if (AppUtils.fileExists(templateDir)) {
            openTemplate(templateModel, templateDirName);
        } else {
            String templateDirPath = AppUtils.ensureDirExists(getActivity(), templateDir);
            // The archive is saved as id.zip inside the template's own folder. For example, id 12
            // gives root/templateDirName/12/12.zip.
            downloadTemplate(templateModel.getUrl(), templateDirPath, templateModel.getId() + ".zip");
        }
    }

    public void downloadTemplate(String downloadUrl, final String templateDirPath, String destFileName) {
        // A null folder path starts no download and only shows a toast.
        if (templateDirPath != null) {
            final String destinationFilePath = FileDownloadUtils.generateFilePath(templateDirPath, destFileName);
            FileDownloader.getImpl()
                    .create(downloadUrl)
                    .setPath(destinationFilePath, false)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setListener(new FileDownloadSampleListener() {
                        @Override
                        protected void completed(BaseDownloadTask task) {
                            super.completed(task);
                            // Extraction writes into the same folder as the zip, which is where
                            // openTemplate looks for the id-named file.
                            extractTemplate(destinationFilePath, templateDirPath);
                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                            // The 100L makes the multiply use long arithmetic. For example,
                            // 15,000,000 of 30,000,000 bytes gives 50, whereas 30,000,000 × 100 in
                            // int would exceed 2,147,483,647.
                            int progress = (int) ((soFarBytes * 100L) / totalBytes);
                            AppUtils.setProgressPercent(progress);
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            super.error(task, e);
                            if (getActivity() != null) {
                                // The exception's own message is shown as the toast text, and the
                                // dialog is closed without opening the template.
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.progress(task, soFarBytes, totalBytes);
                            int currentPercent = (int) ((soFarBytes * 100L) / totalBytes);
                            AppUtils.setProgressPercent(currentPercent);
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                            super.warn(task);
                            // A warn ends the dialog and the flow without opening or extracting
                            // anything.
                            AppUtils.dismissProgressDialog();
                        }

                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // Pending and paused only defer to the base listener, so the dialog
                            // stays at its last percent.
                            super.pending(task, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.paused(task, soFarBytes, totalBytes);
                        }
                    })
                    .start();
        } else {
            Toast.makeText(getActivity(), R.string.please_try_again, Toast.LENGTH_LONG).show();
        }
    }

    private void extractTemplate(String source, String destination) {
        // With P7Zip the command runs on the thread that delivered completed. The zip4j branch
        // runs on a new thread and posts its result back to the main thread.
        if (ValentineFrameApplication.useP7Zip)
            extractArchive(AppUtils.build7zExtractCommand(source, destination));
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ZipFile zipExtractor = new ZipFile(source);
                        // extractAll unpacks every entry of the archive into the destination
                        // folder, next to the zip itself.
                        zipExtractor.extractAll(destination);
                        // openTemplate shows dialogs, toasts and an activity, so it is run on the
                        // UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.dismissProgressDialog();
                                openTemplate(selectedModel, AppUtils.templateDirName);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any extraction exception is turned into result -1, which onExtractResult
                        // treats as a failure.
                        new Handler(Looper.getMainLooper()).post(() -> onExtractResult(-1));
                    }
                }
            }).start();
        }
    }

    private void extractArchive(String command) {
        // executeCommand returns the command's exit code, which is passed unchanged to
        // onExtractResult.
        int result = P7ZipApi.executeCommand(command);
        onExtractResult(result);
    }

    private void onExtractResult(int result) {
        // Only result 0 opens the template. Any other code closes the dialog and asks the user to
        // try again.
        AppUtils.dismissProgressDialog();
        if (result == 0) {
            openTemplate(selectedModel, AppUtils.templateDirName);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.please_try_again, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openTemplate(BackgroundModel templateModel, String templateDirName) {
        // The expected file has the id as its name, inside a folder with the same id. For example,
        // id 12 gives root/templateDirName/12/12.
        filePath = ValentineFrameApplication.getInstance().getRootDirPath() + "/"
                + templateDirName + "/" + templateModel.getId() + "/"
                + templateModel.getId();
        // If the file is present, the picker flow starts. If not, the archive is fetched again
        // into the same folder, and extraction calls back here.
        if (AppUtils.fileExists(filePath)) {
            isAds = templateModel.getIsads();
            AppUtils.dismissProgressDialog();
            if (getActivity() != null) {
                // Asks the interstitial manager to load an ad now, ahead of openCutOut, which
                // shows or loads one.
                InterstitialAdManager.getInstance().loadAdIfAllowed(getActivity());
                // Without permission the hosting activity, which must be a HomePageActivity, asks
                // for it and calls onPermissionGranted on this fragment, which resumes the flow.
                if (ValentineFrameApplication.storagePermissionGranted) {
                    requestImageAccess();
                } else ((HomePageActivity) getActivity()).requestStoragePermission(TemplateFragment.this);
            }
        } else {
            String templateDir = ValentineFrameApplication.getInstance().getRootDirPath() + "/" + templateDirName + "/" + templateModel.getId();
            String templatePath = AppUtils.ensureDirExists(getActivity(), templateDir);
            downloadTemplate(templateModel.getUrl(), templatePath, templateModel.getId() + ".zip");
        }
    }

    private void openImagePicker() {
        // Set up for one image, without camera or preview, with auto-complete on a single pick, so
        // the completion callback reads only the first item.
        ImagePicker.withMulti(new GalleryPickerConfig())
                .setMaxCount(1)
                .setColumnCount(4)
                .showCamera(false)
                .mimeTypes(AppUtils.getSupportedImageFormats())
                .setSelectMode(0)
                .setDefaultOriginal(false)
                .setPreview(false)
                .setVideoSinglePick(true)
                .setSinglePickWithAutoComplete(true)
                .setOriginal(false)
                .setSinglePickImageOrVideoType(true).pick(getActivity(), new OnImagePickCompleteListener2() {
                    @Override
                    public void onPickFailed(PickerError mediaError) {
                        // error code -26883 is not shown to the user
                        if (mediaError.getCode() != PickerError.CANCEL.getCode()) {
                            Toast.makeText(getActivity(), mediaError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onImagePickComplete(ArrayList<ImageItem> medias) {
                        // called when you get the selected medias
                        onImagePicked(medias.get(0));
                    }
                });
    }

    private void onImagePicked(ImageItem media) {
        // The content Uri is preferred. Items without one fall back to a file Uri built from their
        // path.
        if (media.getUri() != null) {
            openCutOut(media.getUri());
        } else {
            openCutOut(Uri.fromFile(new File(media.path)));
        }
    }

    private void openCutOut(Uri uri) {
        // CutOutActivity is started only from onAdClosed. The other callbacks only show the
        // progress dialog (mode 3 while the ad loads) or close it.
        InterstitialAdManager.getInstance().showOrLoadAd(getActivity(), new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onAdClosed() {
                AppUtils.dismissProgressDialog();
                Intent intent = new Intent(getActivity(), CutOutActivity.class);
                // The picked image, the template file path, its isads value and the template flag
                // are all passed to the cut-out screen as extras.
                intent.putExtra("imageUri", uri);
                intent.putExtra("filePath", filePath);
                intent.putExtra("isads", isAds);
                intent.putExtra("isFromTemplate", true);
                startActivity(intent);
            }

            @Override
            public void onAdUnavailable() {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdLoading() {
                AppUtils.showProgressDialog(getActivity(), 3);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AppUtils.dismissProgressDialog();
            }
        }, true, false);

    }

    @Override
    public void onPermissionGranted() {
        // Called back by HomePageActivity once storage permission is granted, and continues where
        // openTemplate stopped.
        requestImageAccess();
    }

    private boolean canOpenGallery() {
        // Asks the media picker whether any gallery app on the device can handle the pick request.
        return AppUtils.getMediaPicker(getActivity()).canDeviceHandleGallery();
    }

    private void requestImageAccess() {
        // Below Q, openGallery is tried only when the picker finds a gallery app. Otherwise the
        // in-app picker is used directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (canOpenGallery()) {
                // The flag is shared through the application class: false when the gallery route
                // is taken, true when the in-app picker is used.
                ValentineFrameApplication.isOpeningPicker = false;
                boolean result = AppUtils.getMediaPicker(getActivity()).canDeviceHandleGallery();
                if (result) AppUtils.getMediaPicker(getActivity()).openGallery(TemplateFragment.this);
                if (!result) {
                    ValentineFrameApplication.isOpeningPicker = true;
                    openImagePicker();
                }
            } else {
                openImagePicker();
            }
        } else {
            ValentineFrameApplication.isOpeningPicker = false;
            // On Q and above the gallery check runs directly, without the separate canOpenGallery
            // call.
            boolean result = AppUtils.getMediaPicker(getActivity()).canDeviceHandleGallery();
            if (result) AppUtils.getMediaPicker(getActivity()).openGallery(TemplateFragment.this);
            if (!result) {
                ValentineFrameApplication.isOpeningPicker = true;
                openImagePicker();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only gallery-route results arrive here, and the media picker decodes them. The first
        // file is used, an empty result shows a toast, a cancel does nothing and an error is only
        // logged.
        AppUtils.getMediaPicker(getActivity()).handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onMediaFilesPicked(MediaFile[] medias, MediaSource status) {
                if (medias.length > 0) {
                    MediaFile media = medias[0];

                    openCutOut(Uri.fromFile(media.getFile()));
                } else {
                    AppUtils.showMessageToast(getActivity(), getResources().getString(R.string.image_not_found));
                }
            }

            @Override
            public void onCanceled(MediaSource status) {

            }

            @Override
            public void onImagePickerError(Throwable ex, MediaSource status) {
                ex.printStackTrace();
            }
        });
    }

    private void loadNativeAd() {
        // Stores the delivered ad in nativeAd for the adapter. If no ad is available, nativeAd
        // keeps its previous value.
        NativeAdManager.getInstance().showNativeAd(new NativeAdManager.NativeAdListener() {
            @Override
            public void onAdUnavailable() {
            }

            @Override
            public void onAdLoaded(NativeAd ad) {
                nativeAd = ad;
            }
        }, true);
    }

    /**
     * Binds the shuffled list, where items whose turl is "nads" are ad placeholders rather than
     * templates. Each kind gets its own view type and holder.
     */
    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<BackgroundModel> items;
        private int imageHeight;
        private final int TYPE_TEMPLATE = 0;
        private final int TYPE_NATIVE = 1;

        private TemplateAdapter(ArrayList<BackgroundModel> items) {
            this.items = items;
            // Card height is half the screen width plus the fourzero dimension. For example, a
            // 1080 px screen and a 100 px dimension give 640 px.
            imageHeight = screenWidth / 2 + (int) getResources().getDimension(R.dimen.fourzero);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == TYPE_TEMPLATE) {
                View liView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_list_item, viewGroup, false);
                return new TemplateViewHolder(liView);
            } else {
                View liView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.native_list_item, viewGroup, false);
                return new NativeAdViewHolder(liView);
            }
        }

        private void onItemClick(int pos, View v) {
            // The position comes from the value captured at bind time, and the item at that index
            // is used with the shared template folder name.
            onTemplateSelected(items.get(pos), AppUtils.templateDirName);
        }

        @Override
        public int getItemViewType(int position) {
            // Marker rows become ad rows. While no ad is held, each such lookup requests another
            // load.
            if (items.get(position).getTurl().equals("nads")) {
                if (nativeAd == null) {
                    loadNativeAd();
                }
                return TYPE_NATIVE;
            } else {
                return TYPE_TEMPLATE;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof TemplateViewHolder) {
                TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
                // The click listener captures this bind's position, so every rebind replaces it.
                viewHolder.image.setOnClickListener((v) -> onItemClick(position, v));
                viewHolder.image.setImageURI(items.get(position).getTurl());
                // An isads value of 1 shows the buy icon. Any other value hides it but keeps its
                // space.
                if (items.get(position).getIsads() == 1) {
                    viewHolder.buyIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.buyIcon.setVisibility(View.INVISIBLE);
                }
            } else if (holder instanceof NativeAdViewHolder) {
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
                NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
                // Without a loaded ad, the row keeps the layout's default content.
                if (nativeAd != null) {
                    populateNativeAd(nativeAd, nativeAdViewHolder.adView);
                }
            }

        }

        /**
         * Headline and call to action are always set. The icon is hidden when missing, media is
         * shown only when present, and the body is removed when null.
         */
        private void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            NativeAd.Image icon = nativeAd.getIcon();
            if (icon == null) {
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getMediaContent() != null) {
                adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
                adView.getMediaView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                adView.getBodyView().setVisibility(View.VISIBLE);
            }
            // setNativeAd comes last, after every asset view holds its content.
            adView.setNativeAd(nativeAd);
        }

        private class TemplateViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView image;
            private final ImageView buyIcon;

            private TemplateViewHolder(View itemView) {
                super(itemView);
                CardView cardView = itemView.findViewById(R.id.card_view);
                ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                // Every template card gets the same height, imageHeight, so both columns stay even
                // although the grid is staggered.
                layoutParams.height = imageHeight;
                cardView.requestLayout();
                image = itemView.findViewById(R.id.ivImage);
                buyIcon = itemView.findViewById(R.id.iv_buy);

            }

        }

        private class NativeAdViewHolder extends RecyclerView.ViewHolder {
            private NativeAdView adView;

            /**
             * Registers each asset view with the NativeAdView, so populateNativeAd can reach it
             * through the matching getter.
             */
            NativeAdViewHolder(View itemView) {
                super(itemView);
                adView = itemView.findViewById(R.id.ad_view);
                adView.setMediaView(adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_icon));
            }
        }
    }

}
