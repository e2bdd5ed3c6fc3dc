// Stand-in for YImagePicker's PickerError (com.ypx.imagepicker, not served by Maven Central).
package com.ypx.imagepicker.bean;

public enum PickerError {
    CANCEL(-26883, "Picking was canceled");

    private final int code;
    private final String message;

    PickerError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
