/*
 * Robolectric tests of the core helpers: how HTTP requests are signed, how URLs are joined,
 * caching of the device id, memory of version changes, delivery from LocationService to its
 * listener, text shortening and MediaModel parceling. The network test answers from a local
 * TestServer and waits for the asynchronous request before it checks the headers and parameters.
 * The location test feeds the shadow geocoder and location manager, then polls a lock-guarded list
 * that the service's background thread fills.
 */
package com.tools.tiantianshouru

import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Parcel
import android.provider.Settings
import app.helper.AppConfig
import app.helper.DeviceIdHelper
import app.helper.TextFormatter
import com.tools.tiantianshouru.http.HttpHelper
import com.tools.tiantianshouru.model.MediaModel
import com.tools.tiantianshouru.ui.activity.AuthRequestCallback
import com.tools.tiantianshouru.utils.location.LocationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CoreTest {

    @Test
    fun authRequestCarriesDeviceParamsTokenAndSign() {
        val server = TestServer()
        // The answer for the logout path is prepared before the request is sent.
        server.ok("logout", "null")
        HttpHelper.post("logout", AuthRequestCallback("tok-1"), params = HttpHelper.getDeviceParams())
        // The post completes asynchronously, so the test waits until the server has seen exactly
        // one logout request.
        waitFor { server.count("logout") == 1 }
        // The token given to AuthRequestCallback must arrive as the Authorization header.
        assertEquals("tok-1", server.requests.last().getHeader("Authorization"))
        val params = server.params("logout")
        assertEquals("1", params["page"])
        assertEquals("android", params["os"])
        assertTrue(params["timestamp"]!!.isNotEmpty())
        // This rebuilds the expected signature from every parameter except sign, sorted by key and
        // joined as key=value with &, with the fixed key appended. For example, {os=android,
        // page=1} becomes "os=android&page=1&key=…", and its MD5 hex must equal the sent sign.
        val text = params.filterKeys { it != "sign" }.toSortedMap().map { "${it.key}=${it.value}" }
            .joinToString("&") + "&key=tiantianshouru-sign"
        // BigInteger drops leading zero bits, so the hex is padded back to 32 digits; a digest
        // whose first byte is 0x0f would otherwise print as 31 digits.
        val md5 = BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toByteArray())).toString(16).padStart(32, '0')
        assertEquals(md5, params["sign"])
        server.shutdown()
    }

    @Test
    fun pathsJoinTheBaseUrlAndFullUrlsStay() {
        // Port 9 is only used to build strings here, since no request is made.
        HttpHelper.baseUrl = "http://127.0.0.1:9/api/"
        // A relative path is appended to the base URL, while an already absolute URL comes back
        // unchanged.
        assertEquals("http://127.0.0.1:9/api/categorys", HttpHelper.url("categorys"))
        assertEquals("https://host.test/a.apk", HttpHelper.url("https://host.test/a.apk"))
    }

    @Test
    fun deviceIdentifierIsSavedOnceThenReused() {
        val context = RuntimeEnvironment.getApplication()
        // The Android ID is written into Robolectric's secure settings so the helper can read it.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val seen = ArrayList<String?>()
        // The callback records the raw id, saves a derived value and returns it, so the first call
        // should report exactly one id, a1b2c3.
        val first = DeviceIdHelper.getDeviceIdentifier(context) { id -> seen += id; AppConfig.saveDeviceId("saved-$id"); "saved-$id" }
        // No IMEI from Android Q on and no OAID here: the device's Android ID, never the shared channel.
        assertEquals(listOf<String?>("a1b2c3"), seen)
        assertEquals("saved-a1b2c3", first)
        // The second call must answer from the saved id, because error() would throw if the
        // callback ran again.
        assertEquals("saved-a1b2c3", DeviceIdHelper.getDeviceIdentifier(context) { error("not called") })
    }

    @Test
    fun versionChangeIsRememberedPerVersionName() {
        // Nothing is saved yet, so any version name counts as changed.
        assertTrue(AppConfig.isVersionChanged("1.0.0"))
        AppConfig.saveVersion("1.0.0", false)
        assertFalse(AppConfig.isVersionChanged("1.0.0"))
        // Saving 1.0.0 marks only that name as seen, so 1.1.0 still reads as changed.
        assertTrue(AppConfig.isVersionChanged("1.1.0"))
        AppConfig.setChannelId(7)
        assertEquals(7, DeviceIdHelper.getChannelId())
    }

    @Test
    fun locationFixReachesListenerWithCity() {
        val app = RuntimeEnvironment.getApplication()
        // Permission is granted before setLocationListener, which requests updates at once.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val address = Address(Locale.CHINA).apply { countryName = "中国"; locality = "杭州市"; thoroughfare = "文一路" }
        val controller = Robolectric.buildService(LocationService::class.java).create()
        // The shadow geocoder returns this address for any coordinates, so the listener gets its
        // country, city and street.
        shadowOf(controller.get().geocoder).setFromLocation(listOf(address))
        // onBind is called directly instead of through a system bind, and the cast reaches
        // getService.
        val binder = controller.get().onBind(Intent()) as LocationService.LocalBinder
        val result = ArrayList<String>()
        binder.getService().setLocationListener(object : LocationService.LocationListener {
            override fun onLocationComplete(lastLatitude: String, lastLongitude: String, latitude: String, longitude: String, country: String, locality: String, street: String) {
                // The listener runs on the service's geocoding thread, so the list is guarded by
                // its own lock.
                synchronized(result) { result += listOf(latitude, country, locality, street) }
            }
        })
        val manager = app.getSystemService(LocationManager::class.java)
        // The simulated fix goes to the update request made by setLocationListener; latitude 30.25
        // reaches the listener as "30.25" through Double.toString.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.1 })
        waitFor { synchronized(result) { result.isNotEmpty() } }
        assertEquals(listOf("30.25", "中国", "杭州市", "文一路"), result)
    }

    @Test
    fun countsAndCityNamesAreShortened() {
        // Counts up to 99999 stay as digits. 123999 must give 12.3 rather than 12.4, which pins
        // truncation, and 150000 must drop its ".0".
        assertEquals("99999", TextFormatter.formatCount(99999))
        assertEquals("12.3W", TextFormatter.formatCount(123999))
        assertEquals("15W", TextFormatter.formatCount(150000))
        // A trailing suffix character is cut from the three-character names but not from the
        // two-character 东区, and null gives "".
        assertEquals("杭州", TextFormatter.trimCitySuffix("杭州市"))
        assertEquals("朝阳", TextFormatter.trimCitySuffix("朝阳区"))
        assertEquals("东区", TextFormatter.trimCitySuffix("东区"))
        assertEquals("", TextFormatter.trimCitySuffix(null))
    }

    @Test
    fun mediaModelSurvivesParcel() {
        val parcel = Parcel.obtain()
        val source = Parcel.obtain().apply {
            // Fields are written in the order the MediaModel reader expects, with ints and strings
            // interleaved; the model is then written and read back once more, and every field is
            // compared.
            writeInt(9); writeString("t"); writeString("p"); writeInt(120); writeString("n"); writeString("a")
            writeInt(1); writeInt(3); writeString("d"); writeInt(300); writeInt(200); writeInt(1); writeString("ad")
            // The parcel is rewound so createFromParcel reads from the start.
            setDataPosition(0)
        }
        MediaModel.CREATOR.createFromParcel(source).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = MediaModel.CREATOR.createFromParcel(parcel)
        assertEquals(listOf<Any?>(9, "t", "p", 120, "n", "a", 1, 3, "d", 300, 200, 1, "ad"),
            listOf(copy.id, copy.title, copy.picture, copy.join_number, copy.nickname, copy.avatar, copy.is_auth,
                copy.merchant_id, copy.details_url, copy.width, copy.height, copy.is_ad, copy.ad_link))
    }
}
