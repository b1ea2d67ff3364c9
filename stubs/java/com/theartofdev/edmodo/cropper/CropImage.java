// Small stand-in for the android-image-cropper library (com.theartofdev.edmodo:android-image-cropper 2.x),
// which can't be had here. The Intent keys and codes of CropImageActivity, and the result it returns.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropImage {

    /** Key of the Bundle extra that holds the source Uri and the options. */
    public static final String CROP_IMAGE_EXTRA_BUNDLE = "CROP_IMAGE_EXTRA_BUNDLE";

    /** Key of the source image Uri in that Bundle (null: let the user pick an image first). */
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";

    /** Key of the CropImageOptions in that Bundle. */
    public static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";

    /** Key of the ActivityResult in the result Intent. */
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    /** Request code CropImageActivity uses to pick the source image. */
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;

    /** Result code of CropImageActivity when the image could not be loaded, cropped or saved. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    private CropImage() {
    }

    /** The result of CropImageActivity: the Uri of the cropped image. */
    public static final class ActivityResult implements Parcelable {

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };

        private final Uri mUri;

        public ActivityResult(Uri uri) {
            mUri = uri;
        }

        protected ActivityResult(Parcel in) {
            mUri = in.readParcelable(Uri.class.getClassLoader());
        }

        /** The Uri of the cropped image file (a file: Uri in the cache dir), or null on error. */
        public Uri getUri() {
            return mUri;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mUri, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
