/*
 * Makes a shrunk, recompressed copy of an image file in an app cache subdirectory. A lazily
 * created shared instance carries the output settings (512 by 512 bounds, JPEG, quality 60).
 * compressToFile derives an output name from the source, hands decoding, scaling and rotation to
 * ImageScaler.decodeScaled, and writes the result with Bitmap.compress. The settings are public
 * mutable fields, so changing them on the shared instance affects every later call.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    public float maxWidth = 512;
    public float maxHeight = 512;

    public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    public int quality = 60;

    public Context context;

    public String cachePath;

    public ImageCompressor(Context context) {
        this.context = context;
        // The output directory is the cache dir plus Compressor; it is created in compressToFile,
        // not here.
        cachePath = HttpUtils.appendAndBuild(new StringBuilder().append(this.context.getCacheDir().getPath()), File.separator, "Compressor");
    }

    public volatile static ImageCompressor instance;

    /**
     * Double-checked locking on the volatile field; only the first caller's context is kept, and
     * later ones are ignored.
     */
    public static ImageCompressor getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageCompressor.class) {
                if (instance == null) {
                    instance = new ImageCompressor(context);
                }
            }
        }
        return instance;
    }

    public File compressToFile(File imageFile) {
        Uri imageFileUri = Uri.fromFile(imageFile);

        Context context = this.context;
        float maxWidth = this.maxWidth;
        float maxHeight = this.maxHeight;
        Bitmap.CompressFormat compressFormat = this.format;
        int quality = this.quality;
        // The extension comes from the format name, so JPEG gives jpeg.
        String extension = compressFormat.name().toLowerCase();
        String picturesPath = cachePath;

        File pictureDir = new File(picturesPath);
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }

        StringBuilder stringBuilder = new StringBuilder(pictureDir.getAbsolutePath())
                .append(File.separator);

        String fileName = null;
        boolean isUri = imageFileUri.getScheme().equals("content");
        if (isUri) {
            Cursor returnCursor = context.getContentResolver().query(imageFileUri, null, null, null, null);
            try {
                if (returnCursor != null && returnCursor.moveToFirst()) {
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    fileName = returnCursor.getString(nameIndex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (returnCursor != null)
                    returnCursor.close();
            }
        }

        if (fileName==null) {
            // Falls back to the last path segment, so /sdcard/DCIM/photo.png gives photo.png.
            fileName = imageFileUri.getPath();
            int cut = fileName.lastIndexOf(File.separator);
            if (cut != -1) {
                fileName = fileName.substring(cut + 1);
            }
        }

        String fileNameWithoutExtension;
        String extensionWithDot;
        // Only the last dot splits, so a.b.png keeps base a.b. The source extension is dropped and
        // the format's is used, so photo.png is written as photo.jpeg.
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex != -1) {
            fileNameWithoutExtension = fileName.substring(0, dotIndex);
            extensionWithDot = fileName.substring(dotIndex);
        } else {
            fileNameWithoutExtension = fileName;
            extensionWithDot = "";
        }

        // Sources with the same base name map to the same output path, so a later call replaces an
        // earlier result.
        String filePath = stringBuilder.append(fileNameWithoutExtension).append(".").append(extension).toString();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            Bitmap bmp = ImageScaler.decodeScaled(context, imageFileUri, maxWidth, maxHeight);
            // Quality is on a 0 to 100 scale, and lossless PNG ignores it.
            bmp.compress(compressFormat, quality, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // no error
            }
        }

        // A File for the computed path is returned even when the stream could not be opened,
        // because that exception is only logged.
        return new File(filePath);
    }

}
