// Stand-in for YImagePicker's MultiPickerBuilder (com.ypx.imagepicker, not served by Maven
// Central). pick() adds a headless fragment that opens the system's ACTION_GET_CONTENT picker for
// the chosen MIME types and hands the picked images to the listener, or CANCEL when nothing was
// picked. The system picker has no camera item, grid, preview or original-size toggle, and a
// single pick completes on tap, so those setters change nothing here.
package com.ypx.imagepicker.builder;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.bean.PickerError;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.data.OnImagePickCompleteListener2;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.util.ArrayList;
import java.util.Set;

public class MultiPickerBuilder {
    private int maxCount = 9;
    private final ArrayList<String> mimeTypes = new ArrayList<>();

    // The presenter draws the library's own screens, which the system picker replaces.
    public MultiPickerBuilder(IPickerPresenter presenter) {
    }

    public MultiPickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public MultiPickerBuilder mimeTypes(Set<MimeType> types) {
        mimeTypes.clear();
        for (MimeType type : types) mimeTypes.add(type.toString());
        return this;
    }

    public MultiPickerBuilder setColumnCount(int columnCount) {
        return this;
    }

    public MultiPickerBuilder showCamera(boolean showCamera) {
        return this;
    }

    public MultiPickerBuilder setSelectMode(int selectMode) {
        return this;
    }

    public MultiPickerBuilder setDefaultOriginal(boolean isOriginal) {
        return this;
    }

    public MultiPickerBuilder setPreview(boolean isPreview) {
        return this;
    }

    public MultiPickerBuilder setVideoSinglePick(boolean isVideoSinglePick) {
        return this;
    }

    public MultiPickerBuilder setSinglePickWithAutoComplete(boolean isAutoComplete) {
        return this;
    }

    public MultiPickerBuilder setOriginal(boolean isOriginal) {
        return this;
    }

    public MultiPickerBuilder setSinglePickImageOrVideoType(boolean isSinglePickImageOrVideoType) {
        return this;
    }

    public void pick(Activity activity, OnImagePickCompleteListener listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypes.size() == 1 ? mimeTypes.get(0) : "image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        PickFragment fragment = new PickFragment();
        fragment.intent = intent;
        fragment.maxCount = maxCount;
        fragment.listener = listener;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "ypx_pick").commit();
    }

    public static class PickFragment extends Fragment {
        private static final int REQUEST_PICK = 0x2C1;
        private Intent intent;
        private int maxCount;
        private OnImagePickCompleteListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) startActivityForResult(intent, REQUEST_PICK);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (requestCode != REQUEST_PICK || listener == null) return;
            ArrayList<ImageItem> items = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount() && i < maxCount; i++) items.add(item(clip.getItemAt(i).getUri()));
                } else if (data.getData() != null) {
                    items.add(item(data.getData()));
                }
            }
            if (!items.isEmpty()) {
                listener.onImagePickComplete(items);
            } else if (listener instanceof OnImagePickCompleteListener2) {
                ((OnImagePickCompleteListener2) listener).onPickFailed(PickerError.CANCEL);
            }
        }

        private static ImageItem item(Uri uri) {
            ImageItem item = new ImageItem();
            item.path = uri.toString();
            item.setUriPath(uri.toString());
            return item;
        }
    }
}
