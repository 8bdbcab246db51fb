/*
 * Gates the sign-up image picker behind camera and external-storage permissions. If both are
 * already held, the picker opens at once; otherwise the permissions are requested. The activity
 * must forward its permission result to onCameraStoragePermissionResult, which opens the picker on
 * grant or shows a denial notice.
 */
package com.zentevik.ui.loginsignup.signup

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private val CAMERA_STORAGE_PERMISSIONS = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)

private const val CAMERA_STORAGE_REQUEST_CODE = 1

fun SignUpActivity.requestCameraStoragePermission() {

    if (PermissionUtils.hasSelfPermissions(this, *CAMERA_STORAGE_PERMISSIONS)) {
        openImagePicker()
    } else {
        ActivityCompat.requestPermissions(
            this,
            CAMERA_STORAGE_PERMISSIONS,
            CAMERA_STORAGE_REQUEST_CODE
        )
    }
}

fun SignUpActivity.onCameraStoragePermissionResult(
    requestCode: Int,
    grantResults: IntArray
) {
    // Results with any other request code are ignored, so the activity can pass every result
    // through here.
    if (requestCode == CAMERA_STORAGE_REQUEST_CODE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            openImagePicker()
        } else {
            // After a denial, a false rationale means the system will no longer show the prompt,
            // so the denial dialog is shown instead of the plain message.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(
                    this,
                    *CAMERA_STORAGE_PERMISSIONS
                )
            ) {
                showPermissionDeniedDialog()
            } else {
                showCameraPermissionDeniedMessage()
            }
        }

    }
}
