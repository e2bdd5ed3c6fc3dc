// Stand-in for YImagePicker's OnImagePickCompleteListener2 (com.ypx.imagepicker, not served by
// Maven Central): also told when the pick fails or is canceled.
package com.ypx.imagepicker.data;

import com.ypx.imagepicker.bean.PickerError;

public interface OnImagePickCompleteListener2 extends OnImagePickCompleteListener {
    void onPickFailed(PickerError error);
}
