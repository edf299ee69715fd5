/*
 * Handles a click by asking PermissionsHelper for external storage read and write plus camera
 * permissions. It passes the host fragment's activity, its refreshUserData method reference and
 * the two no-op callback objects.
 */
package com.tools.tiantianshouru.ui.fragment

import android.Manifest
import android.view.View
import app.helper.PermissionsHelper
import com.tools.tiantianshouru.R

class LoginClickListener(
    private val fragment: MyFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The rationale text joins the storage and camera explanation strings with a newline, so
        // both show as one message.
        PermissionsHelper.requestPermissionsCallback(
            fragment._mActivity,
            fragment.getString(R.string.storage_permissions_text) + "\n" + fragment.getString(R.string.camera_permissions_text),
            fragment.getString(R.string.ban_Permissions_text),
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ),
            fragment::refreshUserData,
            PermissionGrantedCallback,
            PermissionDeniedCallback
        )
    }
}
