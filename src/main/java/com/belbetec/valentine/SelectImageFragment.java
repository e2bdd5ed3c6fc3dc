/*
 * Home-screen fragment whose tiles each store a numeric pendingAction code and then run it once
 * storage permission is known. Codes 1, 2, 3 and 5 pick one image, through the system gallery or
 * an in-app picker. Codes 4 and 6 open screens directly, and -1 opens the store listing. A picked
 * image goes to cut-out for code 3, or otherwise to the crop screen. When crop returns RESULT_OK,
 * an interstitial is shown or loaded, and its close opens blend, frame selection or the photo
 * editor for codes 1, 2 and 5. pendingAction is read inside these asynchronous callbacks, so a
 * later tile click before a result arrives changes which screen opens.
 */
package com.belbetec.valentine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belbetec.valentine.photoeditor.PhotoEditorActivity;
import com.belbetec.valentine.valentinecutcut.cutout.CutOutActivity;
import com.belbetec.valentine.valentinephoto.ValentineBlendActivity;
import com.belbetec.valentine.valentinestickers.StickerMainCategory;
import com.skyphotoeditor.valentinedayphotoframes.R;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.ArrayList;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.PickerError;
import com.ypx.imagepicker.data.OnImagePickCompleteListener2;

import listener.PermissionListener;
import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

public class SelectImageFragment extends Fragment implements View.OnClickListener, PermissionListener {
    public SelectImageFragment() {
        // Required empty public constructor
    }

    /**
     * Launches the crop screen; its result, not onActivityResult, drives the ad and the final
     * screen.
     */
    private ActivityResultLauncher<Intent> imagePickerLauncher;
    /**
     * Set by whichever picker returns; openCutOut and openPhotoEditor pass it on. The crop
     * result's data is not read, so it keeps the URI as picked.
     */
    private Uri selectedUri;
    /**
     * Codes: 1 blend, 2 frame, 3 cut-out, 4 gallery, 5 photo editor, 6 stickers, -1 rate us; 0
     * until the first click.
     */
    private int pendingAction = 0;

    public void openFrameSelect() {
        Intent intent = new Intent(getActivity(), SelectFrameActivity.class);
        startActivity(intent);
    }

    private void openStickers() {
        Intent intent = new Intent(getActivity(), StickerMainCategory.class);
        startActivity(intent);
    }

    private void openGallery() {
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        startActivity(intent);
    }

    private void openPhotoEditor() {
        Intent intent = new Intent(getActivity(), PhotoEditorActivity.class);
        intent.putExtra("imageUri", selectedUri);
        intent.putExtra("isFromBlend", true);
        startActivity(intent);
    }

    /**
     * Any other result code, such as a cancelled crop, shows no ad and opens nothing.
     */
    private void onImagePickResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            showAdThenAction();
        }
    }

    public void openBlend() {
        Intent intent = new Intent(getActivity(), ValentineBlendActivity.class);
        startActivity(intent);
    }

    public void openCutOut() {
        Intent intent = new Intent(getActivity(), CutOutActivity.class);
        intent.putExtra("imageUri", selectedUri);
        intent.putExtra("isFromTemplate", false);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_image, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout rlMyCreation = view.findViewById(R.id.rl_mycreation);
        RelativeLayout llBlend = view.findViewById(R.id.ll_blend);
        RelativeLayout llCutCut = view.findViewById(R.id.ll_cutcutblend);
        RelativeLayout llSelectPhotoFrame = view.findViewById(R.id.ll_photoframe);
        RelativeLayout rlPhotoEdit = view.findViewById(R.id.rl_photoedit);
        RelativeLayout rlStickers = view.findViewById(R.id.rl_sticker);
        RelativeLayout rlRateUs = view.findViewById(R.id.rl_rateus);
        rlRateUs.setOnClickListener(this);
        rlMyCreation.setOnClickListener(this);
        rlPhotoEdit.setOnClickListener(this);
        llCutCut.setOnClickListener(this);
        llBlend.setOnClickListener(this);
        llSelectPhotoFrame.setOnClickListener(this);
        rlStickers.setOnClickListener(this);
        // Registered again each time the view is created, replacing the previous launcher.
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onImagePickResult(result)
        );


    }

    @Override
    public void onClick(View v) {
        // A click from a view with another id keeps the previous code, so the last action would
        // run again.
        if (v.getId() == R.id.ll_blend) {
            pendingAction = 1;
        } else if (v.getId() == R.id.ll_photoframe) {
            pendingAction = 2;
        } else if (v.getId() == R.id.ll_cutcutblend) {
            pendingAction = 3;
        } else if (v.getId() == R.id.rl_mycreation) {
            pendingAction = 4;
        } else if (v.getId() == R.id.rl_photoedit) {
            pendingAction = 5;
        }else if (v.getId() == R.id.rl_sticker) {
            pendingAction = 6;
        } else if (v.getId() == R.id.rl_rateus) {
            pendingAction = -1;
        }
        // Rate-us skips both the ad preload and the permission check.
        if (pendingAction == -1){
            final String appPackageName = getActivity().getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(getActivity(), "Activity not found", Toast.LENGTH_SHORT).show();
            }
        }else {
            if (getActivity() != null) {
                // Preloads the interstitial so it may be ready by the time crop returns.
                InterstitialAdManager.getInstance().loadAd(getActivity());
                // Without permission, the host must be HomePageActivity; it requests permission
                // and calls onPermissionGranted, which resumes the same code.
                if (ValentineFrameApplication.storagePermissionGranted)
                    runPendingAction();
                else ((HomePageActivity) getActivity()).requestStoragePermission(this);
            }
        }
    }

    /**
     * Codes 1, 2, 3 and 5 all pick an image and differ only after the pick; 4 and 6 need no image,
     * and any other value does nothing.
     */
    private void runPendingAction() {
        if (pendingAction == 1) {
            checkPermissionAndPick();
        } else if (pendingAction == 2) {
            checkPermissionAndPick();
        } else if (pendingAction == 3) {
            checkPermissionAndPick();
        } else if (pendingAction == 4) {
            openGallery();
        } else if (pendingAction == 5) {
            checkPermissionAndPick();
        } else if (pendingAction == 6) {
            openStickers();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Receives the result of the system gallery opened through openGallery(this); only the
        // first file is used, and an empty array is ignored.
        AppUtils.getMediaPicker(getActivity()).handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onMediaFilesPicked(MediaFile[] files, MediaSource source) {
                if (files.length > 0) {
                    selectedUri = Uri.fromFile(files[0].getFile());
                    // Cut-out skips the crop screen and therefore also the interstitial.
                    if (pendingAction == 3) {
                        openCutOut();
                    } else openCrop(Uri.fromFile(files[0].getFile()));
                }
            }

            @Override
            public void onCanceled(MediaSource source) {

            }

            @Override
            public void onImagePickerError(Throwable throwable, MediaSource source) {
                throwable.printStackTrace();
            }
        });
    }

    private void checkPermissionAndPick() {
        // Below Android Q, without a gallery app the picker opens directly. With one, it opens
        // only if the second check finds no gallery app can take the request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (canOpenGallery()) {
                // Records which picker is about to open: false for the system gallery, true for
                // the in-app picker.
                ValentineFrameApplication.isOpeningPicker = false;
                boolean result = AppUtils.getMediaPicker(getActivity()).canDeviceHandleGallery();
                if (result) AppUtils.getMediaPicker(getActivity()).openGallery(this);
                if (!result) {
                    ValentineFrameApplication.isOpeningPicker = true;
                    openImagePicker();
                }
            } else {
                // Below Android Q with no gallery app, isOpeningPicker keeps its previous value.
                openImagePicker();
            }
        } else {
            // From Android Q on, one check decides between the system gallery and the in-app
            // picker.
            ValentineFrameApplication.isOpeningPicker = false;
            boolean result = AppUtils.getMediaPicker(getActivity()).canDeviceHandleGallery();
            if (result) AppUtils.getMediaPicker(getActivity()).openGallery(this);
            if (!result) {
                ValentineFrameApplication.isOpeningPicker = true;
                openImagePicker();
            }
        }
    }

    private boolean canOpenGallery() {
         return AppUtils.getMediaPicker(getActivity()).canDeviceHandleGallery();
    }

    /**
     * Configured for a single image from the supported formats in a four-column grid without a
     * camera tile; a single pick completes immediately.
     */
    private void openImagePicker() {
         ImagePicker
                .withMulti(new GalleryPickerConfig())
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
                .pick(getActivity(), new OnImagePickCompleteListener2() {
                    @Override
                    public void onImagePickComplete(@NonNull ArrayList<ImageItem> files) {



                        // Prefers the item's content URI and falls back to a file URI built from
                        // its path.
                        if (files.get(0).getUri()!=null) {
                            selectedUri = files.get(0).getUri();
                        } else{
                            File file = new File(files.get(0).path);
                            selectedUri = Uri.fromFile(file);
                        }
                        if (pendingAction == 3) {
                            openCutOut();
                        } else {
                            openCrop(selectedUri);
                        }


                    }

                    @Override
                    public void onPickFailed(@NonNull PickerError error) {
                        // A user cancel is silent; any other error is shown as a toast.
                        if(error.getCode()!=PickerError.CANCEL.getCode()){
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Started through the launcher so its result reaches onImagePickResult; "type" is always 0
     * here.
     */
    private void openCrop(Uri imageUri) {
        Intent intent = new Intent(getActivity(), PhotoCropActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("imageUri", imageUri);
        imagePickerLauncher.launch(intent);
    }

    public static SelectImageFragment newInstance() {
        return new SelectImageFragment();
    }

    /**
     * A progress dialog covers the load, and every callback dismisses it. Only onAdClosed moves
     * on, so when no ad is available, no screen opens.
     */
    private void showAdThenAction() {
        InterstitialAdManager.getInstance().showOrLoadAd(getActivity(), new InterstitialAdManager.InterstitialAdListener() {

            @Override
            public void onAdClosed() {
                AppUtils.dismissProgressDialog();
                if (pendingAction == 1) {
                    openBlend();
                } else if (pendingAction == 2) {
                    openFrameSelect();
                } else if (pendingAction == 5) {
                    openPhotoEditor();
                }
            }

            @Override
            public void onAdUnavailable() {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onAdLoading() {
                AppUtils.showProgressDialog(getActivity(), 3);
            }
        }, true, false);


    }

    @Override
    public void onPermissionGranted() {
        runPendingAction();
    }
}
