/*
 * Offers the user a bottom sheet to take a photo or pick one from the gallery, then reports the
 * chosen picture as a File to the listener. The camera path creates an empty JPEG in the external
 * cache directory, shares it with camera apps through a FileProvider URI, and keeps it in
 * photoFile; once the camera reports success, it hands the file over and revokes the URI grants.
 * The gallery path turns the returned content URI into a file path. Callers must set the listener
 * before an option is tapped, call show() to open the sheet, and forward the host's
 * onActivityResult here.
 */
package com.zentevik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zentevik.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ImagePickerHelper {

    /**
     * These request codes tell the two results apart in onActivityResult; they must not clash with
     * other request codes used by the same host.
     */
    private static final int REQUEST_CAMERA = 47;
    private static final int REQUEST_GALLERY = 48;
    private BottomSheetDialog bottomSheet;
    private Activity activity;
    private Fragment fragment;
    private com.zentevik.utils.ImagePickerHelper.ImagePickerListener listener;
    /**
     * Shared between launchCamera and onActivityResult: it must still name the camera's file when
     * the result arrives, and a gallery pick replaces it.
     */
    private File photoFile;

    public ImagePickerHelper(Activity activity, String title) {
        this.activity = activity;
        setupBottomSheet(title);
    }

    /**
     * Fails at tap time with an exception rather than later, when a result would arrive with no
     * one to receive it.
     */
    private void checkListener() {

        if (listener == null) {
            throw new RuntimeException("ImagePickerListener must be set before calling openCamera() or openGallery()");
        }
    }

    private File createImageFile(String dirPath) throws IOException {

        File imageFile = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            File dir = new File(dirPath);
            // mkdirs returns false for an existing directory, so existence is checked as well;
            // otherwise the result is null, as it is when external storage is not mounted.
            if (dir.mkdirs() || dir.exists()) {
                StringBuilder fileNameBuilder = new StringBuilder();
                fileNameBuilder.append("IMG_").append(System.currentTimeMillis()).append("_");
                // createTempFile adds a generated number after the prefix, giving names like
                // IMG_<millis>_<number>.jpg.
                imageFile = File.createTempFile(fileNameBuilder.toString(), ".jpg", dir);
            }
        }

        return imageFile;
    }

    private Intent createCameraIntent() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match the app's declared FileProvider, and photoFile must already be
        // set.
        Uri photoURI = FileProvider.getUriForFile(activity, "com.zentevik.provider", photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // Let every camera app read and write this URI
        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, photoURI,  Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return intent;
    }

    private String getPathFromUri(Context context, Uri contentUri) {

        String filePath = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            // An empty cursor or one without the path column (a picture from another app's
            // provider) gives no path.
            int column_index = cursor.getColumnIndex(proj[0]);
            if (cursor.moveToFirst() && column_index >= 0) {
                filePath = cursor.getString(column_index);
            }
            cursor.close();
        }
        return filePath;
    }

    private void onOptionClick(View clickedView) {

        // Cancel matches neither case, yet like the other buttons it dismisses the sheet.
        switch (clickedView.getId()) {
            case R.id.btnCamera:
                openCamera();
                break;
            case R.id.btnPhotoGallery:
                openGallery();
                break;
        }

        bottomSheet.dismiss();
    }

    private void openCamera() {

        checkListener();
        File directory = activity.getExternalCacheDir();
        // Without external cache storage the tap does nothing.
        if (directory != null) {
            launchCamera(directory.getAbsolutePath());
        }
    }

    private void openGallery() {

        checkListener();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        if (fragment == null) {
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        } else {
            fragment.startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    private void revokeCameraPermission() {
        activity.revokeUriPermission(FileProvider.getUriForFile(activity, "com.zentevik.provider", photoFile)
                , Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private void setupBottomSheet(String title) {

        View view = View.inflate(activity, R.layout.item_image_chooser, null);

        bottomSheet = new BottomSheetDialog(activity);
        bottomSheet.setContentView(view);

        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        // This local click listener, not the picker listener field, routes all three buttons by
        // view id.
        View.OnClickListener listener = clickedView -> onOptionClick(clickedView);
        view.findViewById(R.id.btnCamera).setOnClickListener(listener);
        view.findViewById(R.id.btnPhotoGallery).setOnClickListener(listener);
        view.findViewById(R.id.btnCancel).setOnClickListener(listener);
    }

    private void launchCamera(String dirPath) {

        try {
            photoFile = createImageFile(dirPath);
            // When a fragment is set, it starts the activity so that the result returns to the
            // fragment.
            if (fragment == null) {
                activity.startActivityForResult(createCameraIntent(), REQUEST_CAMERA);
            } else {
                fragment.startActivityForResult(createCameraIntent(), REQUEST_CAMERA);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results and other request codes are ignored, as is a gallery item whose path
        // cannot be found.
        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            if (data.getData() != null) {
                String picturePath = getPathFromUri(activity, data.getData());
                if (picturePath != null) {
                    photoFile = new File(picturePath);
                    listener.onImagePicked(photoFile);
                }
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && photoFile != null) {
            // The listener runs before the grants are revoked, while photoFile still names the
            // camera file.
            listener.onImagePicked(photoFile);

            //After using, revoke permissions
            revokeCameraPermission();
        }
    }

    public void setListener(com.zentevik.utils.ImagePickerHelper.ImagePickerListener listener) {
        this.listener = listener;
    }

    public void show() {
        Dialog dialog = bottomSheet;
        if (dialog != null) {
            dialog.show();
        }
    }

    public interface ImagePickerListener {
        void onImagePicked(File file);
    }

}
