// Small stand-in for the PhotoPicker library (me.iwf.photopicker:PhotoPicker 0.9.x), which can't be had here.
// Only the permission set the app asks for before it opens PhotoPickerActivity.
package me.iwf.photopicker.utils;

import android.Manifest;

public class PermissionsConstant {

    public static final String[] PERMISSIONS_EXTERNAL_READ = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
