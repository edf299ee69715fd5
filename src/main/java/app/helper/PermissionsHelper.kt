/*
 * Requests runtime permissions through PermissionUtils and sends the outcome to three caller
 * callbacks. PermissionCallback chooses between them. The granted callback fires only when every
 * requested permission is granted. A plain denial calls denied and shows message as a toast. A
 * permanent denial calls deniedForever, then either shows the toast or opens a dialog that leads
 * to the app's system settings.
 */
package app.helper

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import com.blankj.utilcode.util.PermissionUtils
import com.tools.tiantianshouru.R
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils

object PermissionsHelper {

    @SuppressLint("WrongConstant")
    fun requestPermissionsCallback (
        context: Context,
        describe: String,
        message: String,
        permissions: Array<String>,
        granted: () -> Unit,
        denied: (List<String>) -> Unit,
        deniedForever: (List<String>, List<String>) -> Unit
    ) {
        // request() only starts the prompt; results reach PermissionCallback later, after this
        // call returns.
        PermissionUtils
            .permission(*permissions)
            .callback(PermissionCallback(permissions, granted, deniedForever, message, context, describe, denied))
            .request()
    }

    /**
     * Not cancelable, so the user must choose: the positive button calls PermissionUtils.launchAppDetailsSettings(),
     * the negative one passes message to ToastUtils.showShort unless it is empty.
     */
    fun showAppDetailsSettingsDialog(context: Context, describe: String, message: String) {
        // The message puts the app name and a fixed tip first, then describe after a line break.
        AlertDialog.Builder(context, R.style.PermissionDialogStyle)
            .setTitle(
                StringUtils.getString(R.string.apply_Permissions_text)
            )
            .setMessage(
                "\u201c" +
                        StringUtils.getString(R.string.app_name) +
                        "\u201d" +
                        StringUtils.getString(R.string.apply_Permissions_tips_text) +
                        "\n" +
                        describe
            )
            .setPositiveButton(StringUtils.getString(R.string.apply_go_text), GoToSettingsListener)
            .setNegativeButton(
                StringUtils.getString(R.string.cancel),
                CancelDialogListener(message)
            )
            .setCancelable(false)
            .create()
            .show()
    }

    private class PermissionCallback constructor(
        private val permissions: Array<String>,
        private val onGranted: () -> Unit,
        private val onDeniedForever: ((List<String>, List<String>) -> Unit),
        private val message: String,
        private val context: Context,
        private val describe: String,
        private val onDenied: (List<String>) -> Unit
    ) : PermissionUtils.FullCallback {
        override fun onGranted(granted: MutableList<String>) {
            // With three requested and two granted, the sizes differ and the caller's granted
            // callback does not run.
            if (permissions.size== granted.size) {
                onGranted();
            }
            LogHelper.log("granted = $granted")
        }

        override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {
            LogHelper.log("denied = $denied,deniedForever = $deniedForever")
            // Permanently denied permissions are also in denied; the caller receives the permanent
            // list first and the full list second.
            if (deniedForever.size > 0) {
                onDeniedForever(deniedForever, denied);
                // If one of two denials is permanent, the other can still be asked for, so only
                // the toast shows. If two of two are permanent, only system settings can change
                // them, so the dialog opens.
                if (deniedForever.size < denied.size) {
                    if (!TextUtils.isEmpty(message)) ToastUtils.showShort(message);
                } else {
                    showAppDetailsSettingsDialog(context, describe, message)
                }
            } else {
                onDenied(denied)
                if (!TextUtils.isEmpty(message)) ToastUtils.showShort(message)
            }
        }
    }

    private object GoToSettingsListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, whichButton: Int) {
            PermissionUtils.launchAppDetailsSettings();
        }
    }

    private class CancelDialogListener constructor(
        private val message: String
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (!TextUtils.isEmpty(message)) ToastUtils.showShort(message);
        }
    }
}
