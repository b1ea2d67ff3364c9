// Small stand-in for the android-image-cropper library (com.theartofdev.edmodo:android-image-cropper 2.x),
// which can't be had here. Only the two option enums the app uses, with the constants it uses.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    private CropImageView() {
    }

    /** The shape of the cropping window. The output image is always rectangular, as in the library. */
    public enum CropShape {
        OVAL
    }

    /** When the crop guidelines are shown. */
    public enum Guidelines {
        ON
    }
}
