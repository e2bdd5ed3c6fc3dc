package com.belbetec.valentine;

import com.ypx.imagepicker.presenter.IPickerPresenter;

/**
 * The presenter handed to the in-app image picker. The picker opens the system's own picker, so
 * it asks the presenter for nothing.
 */
public class GalleryPickerConfig implements IPickerPresenter {
}
