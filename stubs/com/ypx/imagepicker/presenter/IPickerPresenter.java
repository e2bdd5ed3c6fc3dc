// Stand-in for YImagePicker's IPickerPresenter (com.ypx.imagepicker, not served by Maven Central).
// The real presenter draws the library's own picker screens; the stand-in uses the system's
// picker, so it asks the presenter for nothing.
package com.ypx.imagepicker.presenter;

import java.io.Serializable;

public interface IPickerPresenter extends Serializable {
}
