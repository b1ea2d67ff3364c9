/*
 * Decodes an image from a URI at reduced size, fits it inside a maximum width and height while
 * keeping its aspect ratio, and applies the EXIF rotation. It resolves a file path and reads only
 * the dimensions. It then computes the target size and an integer sample size and decodes
 * subsampled pixels. Finally it stretches them onto a bitmap of exactly the target size through a
 * scale matrix and rotates a copy.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageScaler {

    public static Bitmap decodeScaled(Context context, Uri imageFileUri, float maxWidth, float maxHeight) {
        String filePath;
        // The path comes from the MediaStore DATA column when the resolver returns a cursor, and
        // from the URI path itself otherwise.
        Cursor cursor = context.getContentResolver().query(imageFileUri, null, null, null, null);
        if (cursor == null) {
            filePath = imageFileUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            filePath = cursor.getString(idx);
            cursor.close();
        }

        InputStream in = null;
        Bitmap scaledBitmap = null;
        Bitmap bmp = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Bounds-only pass: decodeFile returns no bitmap in this mode, so the stream fallback also
        // runs and fills the same options.
        options.inJustDecodeBounds = true;
        bmp = BitmapFactory.decodeFile(filePath, options);
        if (bmp == null) {
            try {
                in = new FileInputStream(filePath);
                BitmapFactory.decodeStream(in, null, options);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        float imgRatio = (float)actualWidth/(float)actualHeight;
        float maxRatio = maxWidth/maxHeight;
        int newWidth;
        int newHeight;

        // With 512 by 512 bounds, a 2000 by 1000 image has ratio 2, above 1, so width is pinned to
        // 512 and height becomes 0.256 times 1000 = 256. An image within bounds keeps its size.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                newWidth = (int) (imgRatio * actualWidth);
                newHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                newHeight = (int) (imgRatio * actualHeight);
                newWidth = (int) maxWidth;
            } else {
                newHeight = (int) maxHeight;
                newWidth = (int) maxWidth;
            }
        } else {
            newWidth = actualWidth;
            newHeight = actualHeight;
        }

        int scale = 1;
        // Sample size is the rounded smaller shrink ratio: 2000/512 and 1000/256 both round to 4.
        if (actualHeight > newHeight || actualWidth > newWidth) {
            int ratioHeight = Math.round((float) actualHeight / (float) newHeight);
            int ratioWidth = Math.round((float) actualWidth / (float) newWidth);
            scale = ratioHeight < ratioWidth ? ratioHeight : ratioWidth;
        }
        float totalPixels = actualWidth * actualHeight;
        float maxTotalPixels = newWidth * newHeight * 2;
        // Scale grows while the subsampled pixel count exceeds twice the target: 2,000,000/16 =
        // 125,000 is below 262,144, so 4 stands.
        while (totalPixels / (scale*scale) > maxTotalPixels) {
            scale++;
        }
        options.inSampleSize = scale;

        // Second pass decodes real pixels with the chosen sample size, again falling back to a
        // stream if decodeFile yields null.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        try {
            bmp = BitmapFactory.decodeFile(filePath, options);
            if (bmp == null) {
                try {
                    in = new FileInputStream(filePath);
                    bmp = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try {
            scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // outWidth and outHeight now hold the subsampled size, 500 by 250 in the example, so both
        // ratios are 1.024 and the bitmap fills the target exactly.
        float ratioX = newWidth / (float) options.outWidth;
        float ratioY = newHeight / (float) options.outHeight;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            // Orientation values other than 90, 180 and 270, flipped ones included, leave an
            // identity matrix, and the copy is unrotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // For 90 and 270 the copy's width and height swap, so 512 by 256 becomes 256 by 512.
            // If EXIF cannot be read, the unrotated bitmap is returned.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (IOException e) {
            e.printStackTrace();
        }

        return scaledBitmap;
    }

}
