// Small stand-in for the PhotoPicker library (me.iwf.photopicker:PhotoPicker 0.9.x), which can't be had here.
// The request code the app starts PhotoPickerActivity with, and the key of the chosen paths in its result.
package me.iwf.photopicker;

public class PhotoPicker {

    public static final int REQUEST_CODE = 233;

    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
}
