/*
 * User page with no network request, since sendRequest and setData are empty. requestData and
 * onResume both call refreshUserData, so the page redraws each time it resumes. When
 * UserSession.isLogin is true it shows nickName, or mobile when nickName is null; otherwise it
 * shows the click_to_login text.
 */
package com.tools.tiantianshouru.ui.fragment

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tools.tiantianshouru.R
import com.tools.tiantianshouru.utils.UserSession
import app.helper.ImageLoader

/**
 * The user's page: who is signed in, or the way to sign in.
 */
class MyFragment : BaseFragment<Unit>() {

    override fun childLayoutResID(): Int? = R.layout.fragment_my

    override fun useLoadingLayout(): Boolean = false

    override fun initData() {
        // The nickname gets LogoutClickListener and the avatar LoginClickListener, each given this
        // fragment.
        view?.findViewById<TextView>(R.id.tv_nickname)?.setOnClickListener(LogoutClickListener(this))
        view?.findViewById<ImageView>(R.id.iv_avatar)?.setOnClickListener(LoginClickListener(this))
    }

    override fun requestData() {
        refreshUserData()
    }

    override fun sendRequest(tag: String, success: (data: Unit?) -> Unit, error: () -> Unit) {
    }

    override fun setData(data: Unit) {
    }

    override fun onResume() {
        super.onResume()
        refreshUserData()
    }

    fun refreshUserData() {
        // Returns early before the view exists or when tv_nickname is missing.
        val nickname = view?.findViewById<TextView>(R.id.tv_nickname) ?: return
        if (UserSession.isLogin) {
            nickname.text = UserSession.nickName ?: UserSession.mobile
        } else {
            nickname.setText(R.string.click_to_login)
        }
        // R.drawable.ic_my is passed along with the possibly null avatar.
        ImageLoader.loadFragment(this, UserSession.avatar, R.drawable.ic_my, 0, view?.findViewById(R.id.iv_avatar))
    }

    fun setStatusBarColor(colorRes: Int) {
        // Does nothing while _mActivity is null.
        _mActivity?.window?.statusBarColor = ContextCompat.getColor(_mActivity, colorRes)
    }

    companion object {
        fun newInstance(): MyFragment = MyFragment()
    }
}
