/*
 * Home screen fragment: the base class fetches the tab list through sendRequest and hands it to
 * setData, which builds the pager and tab strip and then starts resolving the city. When location
 * permission is granted and GPS is on, it binds LocationService; the first usable city is stored
 * in AppConfig, shown in the location label, and announced through a location event on
 * EventBusHelper. A 5-second Handler timeout unbinds and posts the event anyway if no city
 * arrives. The bound flag lives in the companion object, so it is shared by every instance, and
 * onDestroyView undoes the binding, the timer and the posted message.
 */
package com.tools.tiantianshouru.ui.fragment2

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.PermissionUtils
import com.flyco.tablayout.SlidingTabLayout
import com.tools.tiantianshouru.R
import com.tools.tiantianshouru.http.HttpHelper
import com.tools.tiantianshouru.model.LzyResponse
import com.tools.tiantianshouru.model.ObjMessage
import com.tools.tiantianshouru.model.TabModel
import com.tools.tiantianshouru.ui.activity.SearchActivity
import com.tools.tiantianshouru.utils.location.LocationService
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.tools.tiantianshouru.http.callback.BaseCallback
import com.tools.tiantianshouru.ui.fragment.BaseFragment
import com.tools.tiantianshouru.ui.adapter.TabPagerAdapter
import app.helper.AppConfig
import app.helper.EventBusHelper
import app.helper.TextFormatter
import com.tools.tiantianshouru.helper.gps.GpsChecker

/**
 * Home 页面逻辑解释：
 * 1，sendRequest 请求栏目列表，获取 TabModel 列表
 * 2，TabPagerAdapter 处理子页码
 */
class HomeFragment : BaseFragment<List<TabModel>>() {

    private lateinit var locationService: LocationService
    private var handler: Handler? = null

    override fun childLayoutResID(): Int? = R.layout.fragment_home

    override fun initData() {

        view?.findViewById<TextView>(R.id.tv_search)?.let {
            //home_click_search
            it.setOnClickListener(SearchClickListener)
        }

        view?.findViewById<TextView>(R.id.tv_location)?.let{
            // Shows the city saved in AppConfig if there is one, otherwise the generic country
            // string. updateLocation replaces this text later when the first city arrives.
            it.text = if (AppConfig.location.city.isNotEmpty()) AppConfig.location.city else getString(R.string.country)
        }
    }

    override fun setData(data: List<TabModel>) {
        view?.findViewById<SlidingTabLayout>(R.id.tabs)?.let { tabs ->
            val viewpager = view?.findViewById<ViewPager>(R.id.viewPager)?.apply {
                // The child fragment manager ties the page fragments to this fragment's lifecycle
                // rather than the activity's.
                val pagerAdapter = TabPagerAdapter(childFragmentManager , data)
                this.adapter = pagerAdapter
                this.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        // Restyles every title on each selection, so the previously selected tab
                        // goes back to the normal style.
                        setTabsTitleStyle(position, data[position])
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }

                })
                // Keeps every page alive after it is created. For example, 5 tabs give a limit of
                // 4, so swiping back never recreates a page.
                this.offscreenPageLimit = data.size - 1
            }
            tabs.setViewPager(viewpager)
            // onPageSelected does not fire for the initial page, so the first tab is styled here.
            // This also sends the category action for it.
            setTabsTitleStyle(0, data[0])
        }

        // Every branch ends by posting the location event, either right away or after the city or
        // the timeout. Listeners therefore always get one, even without permission or GPS.
        if (PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (GpsChecker.isOpened()) {
                bindLocationService()
                // A city stored earlier is announced at once, while the service still runs and may
                // overwrite it silently in updateLocation.
                if (AppConfig.location.city.isNotEmpty()){
                    sendLocationMessage()
                }else{
                    // 5秒内未获取到城市则停止定位
                    handler = Handler()
                    // Timeout path: if no city has arrived after 5000 ms, the service is unbound
                    // and listeners are notified with whatever city is stored. updateLocation
                    // calls clearHandler when a city arrives first.
                    handler?.postDelayed({
                        unbindLocationService()
                        sendLocationMessage()
                        clearHandler()
                    }, 5000L)
                }
            } else {
                // The toast appears only when there is no stored city to fall back on.
                if (AppConfig.location.city.isNullOrEmpty()) {
                    ToastUtils.showShort("无法定位，请打开定位服务")
                }
                sendLocationMessage()
            }
        } else {
            sendLocationMessage()
        }
    }
    override fun sendRequest(tag: String, success: (List<TabModel>?) -> Unit, error: () -> Unit) {
        HttpHelper.get("categorys",CategoryCallback(success, error),tag)
    }
    class CategoryCallback(private var success: (List<TabModel>?) -> Unit, private var error: () -> Unit) : BaseCallback<LzyResponse<List<TabModel>?>>() {
        override fun onSuccess(response: Response<LzyResponse<List<TabModel>?>>?) {
            // A response whose body or data is null passes null to success rather than going to
            // error.
            success(response?.body()?.data)
        }

        override fun onError(response: Response<LzyResponse<List<TabModel>?>>?) {
            error()
        }
    }

    private fun setTabsTitleStyle(position: Int, model: TabModel) {
        // Reports the category id on every call, including the initial styling of tab 0.
        HttpHelper.sendAction("home_click_category_event",category = model.id)
        view?.findViewById<SlidingTabLayout>(R.id.tabs)?.let { tabs ->
            val tabCount = tabs.tabCount
            for (i in 0 until tabCount) {
                val tabTitle = tabs.getTitleView(i)
                if (tabTitle != null) {
                    var typeface: Typeface? = null
                    var sp: Float
                    // Selected title is 20sp bold and every other title is 15sp normal.
                    if (i == position) {
                        sp = 20f
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    } else {
                        sp = 15f
                        typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                    tabTitle.typeface = typeface
                    tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
                }
            }
        }

    }

    companion object{
        /**
         * Static, so the value outlives and is shared across fragment instances. Both
         * bindLocationService and unbindLocationService read and write it.
         */
        private var bound = false

        fun isBound(): Boolean {
            return bound
        }

        fun setBound(value: Boolean) {
            bound = value
        }

        fun newInstance(): HomeFragment {
            val args = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun sendLocationMessage(){
        val message = ObjMessage()
        message.tag = EventBusHelper.KIND_LOCATION
        EventBusHelper.post(message)
    }
    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast only works because LocationService runs in the same process and returns its
            // LocalBinder.
            locationService = (service as LocationService.LocalBinder).getService()
            locationService.setLocationListener(object : LocationService.LocationListener{
                override fun onLocationComplete(lastLatitude: String, lastLongitude: String, latitude: String, longitude: String, country: String, locality: String, street: String) {
                    // Only the locality is used; the coordinates, country and street are ignored.
                    updateLocation(locality)
                }
            })
        }

        override fun onServiceDisconnected(name: ComponentName) {

        }
    }
    private fun bindLocationService(){
        val intent = Intent(requireActivity(), LocationService::class.java)
        // bindService returns false if the service cannot be bound. In that case
        // unbindLocationService skips unbinding.
        bound = requireActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }
    private fun unbindLocationService(){
        if (bound){
            requireActivity().unbindService(connection)
            bound = false
        }
    }
    private fun updateLocation(city: String){
        // The listener may fire off the main thread, so the view and AppConfig updates run on the
        // UI thread.
        requireActivity().runOnUiThread{
            val value = TextFormatter.trimCitySuffix(city)
            // Empty results and the "unknown" marker are ignored, and the service stays bound
            // until the timeout or onDestroyView.
            if (value.isNotEmpty() && value != "未知" ){
                // A city was already shown and announced, so it is only refreshed in AppConfig,
                // with no new event or label change.
                if (AppConfig.location.city.isNotEmpty()){
                    AppConfig.location.city = value
                }else{
                    clearHandler()
                    AppConfig.location.city = value
                    view?.findViewById<TextView>(R.id.tv_location)?.let{ tvlocation ->
                        tvlocation.text = value
                    }
                    sendLocationMessage()
                }
                // Stops the service once one accepted city has been handled.
                unbindLocationService()
            }
        }

    }
    private fun clearHandler() {
        if (handler != null) {
            handler!!.removeMessages(0)
        }
        // Dropping the reference also lets the timeout branch in setData and updateLocation treat
        // the handler as absent.
        handler = null
    }
    override fun onDestroyView() {
        unbindLocationService()
        clearHandler()
        // The message was this view's: the pages of a later view wait for their own.
        EventBusHelper.removeSticky(ObjMessage::class.java)
        super.onDestroyView()
    }

    /**
     * A stateless singleton, so one listener instance is shared by every HomeFragment.
     */
    object SearchClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Opens the search screen first, then reports the click action.
            ActivityUtils.startActivity(SearchActivity::class.java)
            HttpHelper.sendAction("home_click_search_event")
        }

    }
}
