package app.helper

import android.content.Context
import com.tools.tiantianshouru.ui.activity.LoginActivity
import e.b.a.d.a_2

object LoginHelper {

    const val LOGIN_TAG = "oneKeyLogin";

    fun startLogin (
        context: Context? = null,
        loginEvent: String = "",
        loginCompleteEvent: String = "",
        block: () -> Unit
    ) {
        // block runs right after a_2.f returns, whatever the login outcome.
        a_2.f(LoginActivity::class.java);
        block();
    }
}
