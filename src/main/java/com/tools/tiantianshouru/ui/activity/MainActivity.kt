/*
 * Hosts three tab fragments behind a bottom bar, offers a version-update dialog, and downloads and
 * installs the new installer. initData builds or restores the fragment array before initView wires
 * the tab listener that reads it, and then starts a background thread that may clear stored
 * CutTask rows. sendRequest posts the version query and hands back its data, and setData turns a
 * VersionModel into the dialog. Clicking the dialog's confirm button either installs a finished
 * file, whose path is kept in the button's tag, or starts downloadApk, which reports progress back
 * through lambdas.
 */
package com.tools.tiantianshouru.ui.activity

import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.tools.tiantianshouru.App
import com.tools.tiantianshouru.R
import com.tools.tiantianshouru.database.DatabaseHelper
import com.tools.tiantianshouru.db.model.CutTask
import com.tools.tiantianshouru.ui.fragment2.HomeFragment
import com.tools.tiantianshouru.http.HttpHelper
import com.tools.tiantianshouru.model.LzyResponse
import com.tools.tiantianshouru.model.VersionModel
import com.tools.tiantianshouru.http.callback.BaseCallback
import com.tools.tiantianshouru.tab.TabModel
import com.tools.tiantianshouru.ui.fragment.MediaListFragment
import com.tools.tiantianshouru.ui.fragment.MyFragment
import app.helper.AppConfig
import app.helper.DeviceIdHelper
import com.tools.tiantianshouru.utils.VersionHelper
import com.tools.tiantianshouru.widget.BottomBar
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SizeUtils
import kotlin.concurrent.thread
import me.yokeyword.fragmentation.SupportFragment
import java.io.File

class MainActivity : BaseActivity<VersionModel>() {

    /**
     * Indexed by HOME_INDEX, SQUARE_INDEX and MY_INDEX; entries stay null until initData fills
     * them, and restored entries can be null if findFragment finds nothing.
     */
    private val fragments = arrayOfNulls<SupportFragment>(3)

    private fun initView() {
        findViewById<BottomBar?>(R.id.bottomBar)?.apply {
            addItem(TabModel(this.context, R.drawable.ic_home, getString(R.string.home_tab)))
            addItem(TabModel(this.context, R.drawable.ic_square, getString(R.string.square_tab)))
            addItem(TabModel(this.context, R.drawable.ic_my, getString(R.string.my_tab)))

            setOnTabSelectedListener(object : BottomBar.OnTabSelectedListener {
                override fun onTabSelected(position: Int, prePosition: Int) {
                    // Both positions are used directly as array indexes, so the bar must hold
                    // exactly the three items added above, in that order.
                    showHideFragment(fragments[position], fragments[prePosition])
                }

                override fun onTabUnselected(position: Int) {
                }

                override fun onTabReselected(position: Int) {
                }
            })
        }
    }

    override fun childLayoutResID(): Int? = R.layout.activity_main

    override fun toolBarLayoutResID(): Int? = null

    override fun useLoadingLayout(): Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun initData() {
        // An existing HomeFragment means the fragments are already attached, for example after the
        // activity is recreated, so they are looked up instead of being loaded a second time.
        val homeFragment = findFragment(HomeFragment::class.java)
        if (homeFragment == null) {
            fragments[HOME_INDEX] = HomeFragment.newInstance()
            fragments[SQUARE_INDEX] = MediaListFragment.newInstance()
            fragments[MY_INDEX] = MyFragment.newInstance()

            loadMultipleRootFragment(R.id.fl_container, HOME_INDEX,
                fragments[HOME_INDEX],
                fragments[SQUARE_INDEX],
                fragments[MY_INDEX])
        } else {
            fragments[HOME_INDEX] = homeFragment
            fragments[SQUARE_INDEX] = findFragment(MediaListFragment::class.java)
            fragments[MY_INDEX] = findFragment(MyFragment::class.java)
        }
        // Must run after the array is filled, because the tab listener reads it.
        initView()

        // Clearing runs off the main thread; it happens only when the channel id differs from the
        // version code and AppConfig reports that the version name changed, and the new name is
        // saved afterwards.
        thread {
            val channelId = DeviceIdHelper.getChannelId()
            if (channelId != VersionHelper.getVersionCode(App.getContext())) {
                if (AppConfig.isVersionChanged(AppUtils.getAppVersionName())) {
                    //清楚数据
                    DatabaseHelper.clear(CutTask::class.java)
                    AppConfig.saveVersion(AppUtils.getAppVersionName(), false)
                }
            }
        }
    }

    override fun sendRequest(tag: String, success: (data: VersionModel?) -> Unit, error: () -> Unit) {
        // The request carries the page parameters plus os, channel_id and version; only onSuccess
        // is overridden here.
        HttpHelper.post("appVersionUpdate",
            object : BaseCallback<LzyResponse<VersionModel>>() {
                override fun onSuccess(response: Response<LzyResponse<VersionModel>>?) {
                    // A null response or body yields null data.
                    success(response?.body()?.data)
                }
            },
            tag,
            HttpHelper.getPageParams().apply {
                put("os", "android")
                put("channel_id", DeviceIdHelper.getChannelId())
                put("version", AppUtils.getAppVersionName())
            }
        )
    }

    override fun setData(data: VersionModel) {
        // Without a download URL no dialog is shown.
        if (TextUtils.isEmpty(data.download_url)) {
            return
        }
        // Both file names built from the version must be bare names with no directory part:
        // version "2.1" gives "qsr_2.1.apk" and passes, while "../x" gives "qsr_../x.apk", whose
        // File name is "x.apk", so the method returns.
        if (!isPlainFileName("qsr_success_" + data.version + ".apk") ||
            !isPlainFileName("qsr_" + data.version + ".apk")) {
            return
        }

        val dialogHorizontalPadding = SizeUtils.dp2px(30f)

        val dialog = Dialog(this, R.style.TransparentDialogTheme)
        val dialogView: View = View.inflate(dialog.context, R.layout.dialog_version_layout, null)
        dialog.setContentView(dialogView)
        // force_update equal to 1 makes the dialog non-cancelable and hides the cancel button,
        // leaving the user only the install path.
        dialog.setCancelable(data.force_update != 1)
        dialog.show()
        dialog.window?.apply {
            // With MATCH_PARENT width, the 30dp decor padding on each side leaves the dialog full
            // width minus those margins.
            decorView.setPadding(dialogHorizontalPadding, 0, dialogHorizontalPadding, 0)
            val layoutParams: WindowManager.LayoutParams = attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = layoutParams
        }
        dialogView.findViewById<TextView?>(R.id.tv_version)?.text = "V" + data.version
        dialogView.findViewById<TextView?>(R.id.tv_describe)?.text =
            data.prompt?.replace("\\n", "\n")

        dialogView.findViewById<TextView?>(R.id.tv_cancel)?.apply {
            if (data.force_update == 1) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
            setOnClickListener {
                dialog.dismiss()
            }
        }
        dialogView.findViewById<TextView?>(R.id.tv_ok)?.apply {
            val filePath = PathUtils.getExternalAppDownloadPath() + File.separator + "qsr_success_" + data.version + ".apk"
            if (FileUtils.isFileExists(filePath)) {
                // A non-null tag means an installer is ready; a null tag sends the click into a
                // download.
                tag = filePath
                text = "马上安装"
            }
            setOnClickListener {
                if (tag == null) {
                    // The start callback disables the button and the finish callback re-enables
                    // it, so repeated clicks cannot start parallel downloads; on success the path
                    // is stored in the tag, so later clicks install directly.
                    downloadApk(data, { isEnabled = false }, {
                        text = "下载中$it%"
                    }, {
                        tag = it
                        text = "马上安装"
                        AppUtils.installApp(it)
                    }, {
                        text = getString(R.string.new_version)
                    }) {
                        isEnabled = true
                    }
                } else {
                    AppUtils.installApp(tag as String)
                }
            }
        }

    }

    /**
     * True only for a non-empty name that File would not split into a directory and a name.
     */
    private fun isPlainFileName(name: String): Boolean =
        name.isNotEmpty() && File(name).name == name

    private fun downloadApk(
        model: VersionModel,
        startCallback: () -> Unit,
        progressCallback: (Int) -> Unit,
        successCallback: (String) -> Unit,
        errorCallback: () -> Unit,
        finishCallback: () -> Unit
    ) {
        // Downloads under the temporary name; only a successful rename yields the "qsr_success_"
        // name that setData checks for on the next dialog.
        HttpHelper.get(model.download_url, object : FileCallback(PathUtils.getExternalAppDownloadPath(), "qsr_" + model.version + ".apk") {
            override fun onStart(request: Request<File, out Request<Any, Request<*, *>>>?) {
                startCallback()
            }

            override fun downloadProgress(progress: Progress?) {
                progress?.apply {
                    // fraction runs from 0 to 1 and is truncated, so 0.456 is shown as 45.
                    progressCallback((fraction * 100).toInt())
                }
            }

            // The success callback always receives a path: the renamed one, or the temporary one
            // if renaming fails.
            override fun onSuccess(response: Response<File>?) {
                // Rename the download; fall back to the original name if renaming fails
                if (FileUtils.rename(response?.body(), "qsr_success_" + model.version + ".apk")) {
                    successCallback(PathUtils.getExternalAppDownloadPath() + File.separator + "qsr_success_" + model.version + ".apk")
                } else {
                    successCallback(PathUtils.getExternalAppDownloadPath() + File.separator + "qsr_" + model.version + ".apk")
                }
            }

            override fun onError(response: Response<File>?) {
                errorCallback()
            }

            override fun onFinish() {
                finishCallback()
            }
        })
    }

    override fun onBackPressedSupport() {
        val currentItemPosition = findViewById<BottomBar?>(R.id.bottomBar)?.currentItemPosition
        // Back from any tab other than home switches to home; from home it sends the user to the
        // launcher instead of finishing the activity.
        if (currentItemPosition != HOME_INDEX) {
            findViewById<BottomBar?>(R.id.bottomBar)?.setCurrentItem(HOME_INDEX)
        } else {
            ActivityUtils.startHomeActivity()
        }
    }

    companion object {
        const val HOME_INDEX = 0
        const val SQUARE_INDEX = 1
        const val MY_INDEX = 2
    }
}
