/*
 * Off the main thread, decodes an image file at reduced size toward a target square dimension,
 * turns it upright from its EXIF orientation tag, and writes it as a JPEG into a given directory;
 * the new File then goes to the listener on the main thread. compressImage packs path, directory
 * and dimension as strings for execute, and doInBackground reads them back in that order. Any
 * failure ends in null, and then the listener is not called. An AsyncTask instance runs only once,
 * so each image needs a new task.
 */
package com.zentevik.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCompressTask extends AsyncTask<String, Void, File> {

    private ImageCompressListener listener;

    /**
     * Picks the decode divisor from the rounded side ratios, then raises it until the pixel count
     * falls to at most twice the requested area. For 4000x3000 at 1000x1000, ratios 4 and 3 give
     * 3, and 12,000,000 / 9 is under 2,000,000, so 3 stands. For an 8000x1000 panorama, ratios 8
     * and 1 give 1, then 8,000,000 / 4 reaches 2,000,000, so 2.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory, so this ensures size fit
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    private File saveBitmap(Bitmap bitmap, String filePath) {

        try {

            File dir = new File(filePath);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }

            StringBuilder fileNameBuilder = new StringBuilder();
            // The nanosecond timestamp in the name keeps names distinct between calls.
            fileNameBuilder.append(dir.getPath()).append(File.separator).append("IMG_").append(System.nanoTime()).append(".jpg");
            File imageFile = new File(fileNameBuilder.toString()); // the File to save to
            // Closed whether or not compressing or writing throws.
            try (OutputStream fout = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.flush();
            }

            return imageFile;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a new rotated copy and recycles the source, so callers must use only the returned
     * bitmap.
     */
    private Bitmap rotateBitmap(Bitmap source, int angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap targetBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return targetBitmap;
    }

    private Bitmap fixOrientation(Bitmap bitmap, String filePath) throws IOException {
        ExifInterface ei = new ExifInterface(filePath);
        // Reads the tag from the original file because the decoded bitmap carries no EXIF data; a
        // missing tag counts as normal, and orientations other than the three rotations come back
        // unchanged.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                bitmap = rotateBitmap(bitmap, 90);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                bitmap = rotateBitmap(bitmap, 180);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                bitmap = rotateBitmap(bitmap, 270);
                break;
            }
        }
        return bitmap;
    }

    @Override
    protected File doInBackground(String... strings) {

        try {

            // Arguments arrive in the order compressImage passes them: source path, output
            // directory, target dimension; a non-numeric dimension throws and ends in null.
            String filePath = strings[0];
            String dirPath = strings[1];
            int dimension = Integer.parseInt(strings[2]);
            Bitmap scaledBitmap;

            if (filePath != null) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the width and height and allocates no pixels, so the
                // divisor can be chosen before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);

                options.inSampleSize = calculateInSampleSize(options, dimension, dimension);
                options.inJustDecodeBounds = false;
                scaledBitmap = BitmapFactory.decodeFile(filePath, options);

                scaledBitmap = fixOrientation(scaledBitmap, filePath);

                if (scaledBitmap != null) {
                    return saveBitmap(scaledBitmap, dirPath);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        // Runs on the main thread; a null result or a missing listener means nothing is reported.
        if (listener != null && file != null) {
            listener.onImageCompressed(file);
        }
    }

    public void compressImage(String filePath, String dirPath, int dimension) {
        execute(filePath, dirPath, String.valueOf(dimension));
    }

    public void setListener(ImageCompressListener listener) {
        this.listener = listener;
    }

    public interface ImageCompressListener {
        void onImageCompressed(File file);
    }
}
