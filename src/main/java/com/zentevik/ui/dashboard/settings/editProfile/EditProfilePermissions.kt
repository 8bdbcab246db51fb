/*
 * Checks and requests camera and storage permissions together for EditProfileActivity and reports
 * the outcome through the activity's three callbacks.
 */
package com.zentevik.ui.dashboard.settings.editProfile

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private val cameraStoragePermissions = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)

/**
 * handlePermissionsResult acts only on results that carry this code.
 */
private const val CAMERA_STORAGE_REQUEST_CODE = 0

fun requestCameraStoragePermission(activity: EditProfileActivity) {
    // If both permissions are already held, the picker opens at once and no prompt is shown.
    if (PermissionUtils.hasSelfPermissions(activity, *cameraStoragePermissions)) {
        activity.onPermissionGranted()
    } else {
        ActivityCompat.requestPermissions(activity, cameraStoragePermissions, CAMERA_STORAGE_REQUEST_CODE)
    }
}

fun handlePermissionsResult(activity: EditProfileActivity, requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        CAMERA_STORAGE_REQUEST_CODE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                activity.onPermissionGranted()
            } else {
                // A refusal where no rationale should be shown is treated as "never ask again".
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *cameraStoragePermissions)) {
                    activity.onPermissionNeverAskAgain()
                } else {
                    activity.onPermissionDenied()
                }
            }
        }
    }
}
