// Stand-in for YImagePicker (com.ypx.imagepicker, not served by Maven Central): the multi-picker
// entry point, which here picks through the system's picker Intent (see MultiPickerBuilder).
package com.ypx.imagepicker;

import com.ypx.imagepicker.builder.MultiPickerBuilder;
import com.ypx.imagepicker.presenter.IPickerPresenter;

public class ImagePicker {
    public static MultiPickerBuilder withMulti(IPickerPresenter presenter) {
        return new MultiPickerBuilder(presenter);
    }
}
