/*
 * Responds to a click by starting LoginHelper's login flow with two event-name strings, passing a
 * lambda that refreshes the fragment's user data.
 */
package com.tools.tiantianshouru.ui.fragment

import android.view.View
import app.helper.LoginHelper

class LogoutClickListener(
    private val fragment: MyFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The status bar is set transparent before the login flow is launched.
        fragment.setStatusBarColor(android.R.color.transparent)
        LoginHelper.startLogin(
            fragment._mActivity,
            "my_jump_login_event",
            "my_jump_complete_login_event"
        ) {
            fragment.refreshUserData()
        }
    }
}
