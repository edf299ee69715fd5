/*
 * Starts LoginActivity through ActivityUtils and then calls block at once on the same thread,
 * before the new screen appears and before any login result exists.
 */
package app.helper

import android.content.Context
import com.tools.tiantianshouru.ui.activity.LoginActivity
import com.blankj.utilcode.util.ActivityUtils

object LoginHelper {

    const val LOGIN_TAG = "oneKeyLogin";

    fun startLogin (
        context: Context? = null,
        loginEvent: String = "",
        loginCompleteEvent: String = "",
        block: () -> Unit
    ) {
        // block runs right after ActivityUtils.startActivity returns, whatever the login outcome.
        ActivityUtils.startActivity(LoginActivity::class.java);
        block();
    }
}
