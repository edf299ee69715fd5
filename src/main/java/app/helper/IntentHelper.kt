/*
 * Hands work to other apps or to the clipboard: it launches an explicit launcher component, opens
 * a custom-scheme chat URL, opens any URL with ACTION_VIEW, or copies text. Exceptions are caught.
 * Three methods show a fixed toast on failure, while openUrl reports failure through its Boolean
 * result.
 */
package app.helper

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils

object IntentHelper {

    fun openWeChat (context: Context) {
        try {
            val localIntent = Intent(Intent.ACTION_MAIN);
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK lets a non-activity Context start the activity. If the package is absent,
            // startActivity throws and the catch shows the toast.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setComponent(cmp);
            context.startActivity(localIntent);
        } catch (e: Exception) {
            ToastUtils.showShort("\u590d\u5236\u6210\u529f\u8bf7\u524d\u5f80\u5fae\u4fe1\u6dfb\u52a0\u597d\u53cb");
        }
    }

    fun openQq (context: Context, qq: String) {
        try {
            // qq is appended unencoded, so it must already be a plain id.
            val url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort("\u590d\u5236\u6210\u529f\u8bf7\u524d\u5f80QQ\u6dfb\u52a0\u597d\u53cb");
        }
    }

    fun copyToClipboard (text: String) {
        try {
            ClipboardUtils.copyText(text)
        } catch (e: Exception) {
            // ToastUtils.showShort gets the fixed text only on failure; success reports nothing here.
            ToastUtils.showShort("\u590d\u5236\u6210\u529f\u8bf7\u524d\u5f80\u7535\u8bdd\u62e8\u53f7");
        }
    }

    fun openUrl(context: Context, url: String): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            // true means only that startActivity did not throw.
            true;
        }
        catch (e: Exception) {
            false;
        }
    }
}
