// Small stand-in for the android-image-cropper library (com.theartofdev.edmodo:android-image-cropper 2.x),
// which can't be had here. Holds only the options the app sets; CropImageActivity reads them.
package com.theartofdev.edmodo.cropper;

import android.os.Parcel;
import android.os.Parcelable;

public class CropImageOptions implements Parcelable {

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };

    /** The shape of the cropping window (null: the library's default, a rectangle). */
    public CropImageView.CropShape cropShape;

    /** When to show the guidelines (null: the library's default, on touch). */
    public CropImageView.Guidelines guidelines;

    /** Whether the crop keeps the ratio aspectRatioX : aspectRatioY. */
    public boolean fixAspectRatio;

    public int aspectRatioX = 1;

    public int aspectRatioY = 1;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        String shape = in.readString();
        cropShape = shape == null ? null : CropImageView.CropShape.valueOf(shape);
        String lines = in.readString();
        guidelines = lines == null ? null : CropImageView.Guidelines.valueOf(lines);
        fixAspectRatio = in.readByte() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cropShape == null ? null : cropShape.name());
        dest.writeString(guidelines == null ? null : guidelines.name());
        dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Throws IllegalArgumentException if an option has an invalid value. */
    public void validate() {
        if (aspectRatioX <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        if (aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
    }
}
