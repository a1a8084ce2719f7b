/*
 * Robolectric tests that drive the two bill screens the way a user does. Each test starts at the
 * home screen, opens a category, taps its first provider and builds the bill screen from the
 * intent that tap produces. Page loads are faked by calling the WebView client's start, error and
 * finish hooks directly, so each assertion checks how the screen reacts to one step of a load.
 * Saved numbers are read back from the default shared preferences, where each provider key holds a
 * comma-joined list.
 */
package codeline.onlinebills

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BillScreensTest {
    /**
     * Base addresses that the screens are expected to load with the typed number appended.
     */
    private val fescoUrl = "https://bill.pitc.com.pk/fescobill/general?refno="
    private val sngplUrl = "https://www.sngpl.com.pk/viewbill?consumer="
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /** Goes home, opens the tile's category and taps its first provider; returns what that opens. */
    private fun firstProvider(tile: Int): Intent {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(tile).performClick()
        val list = Robolectric.buildActivity(ContainerActivity::class.java, shadowOf(home).nextStartedActivityForResult.intent).setup().get()
        list.findViewById<RecyclerView>(R.id.rvContainer).getChildAt(0).performClick()
        return shadowOf(list).nextStartedActivity
    }

    private fun electricity() = Robolectric.buildActivity(BillElectricity::class.java, firstProvider(R.id.rlElectricity)).setup().get()

    private fun gas() = Robolectric.buildActivity(BillGas::class.java, firstProvider(R.id.rlGas)).setup().get()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /** Sends [number] with [send], then lets the page start, run [during] and finish at its final [url]. */
    private fun fetch(web: WebView, input: AutoCompleteTextView, number: String, url: String = "", during: () -> Unit = {}, send: () -> Unit) {
        input.setText(number)
        send()
        val loaded = shadowOf(web).lastLoadedUrl
        shadowOf(web).webViewClient.onPageStarted(web, loaded, null)
        during()
        shadowOf(web).webViewClient.onPageFinished(web, url.ifEmpty { loaded })
    }

    /** The user follows a link in the shown page to [url]. */
    private fun follow(web: WebView, url: String) {
        shadowOf(web).webViewClient.onPageStarted(web, url, null)
        shadowOf(web).webViewClient.onPageFinished(web, url)
    }

    /**
     * Stub request in which only the address and the main-frame flag vary, so a test can tell a
     * failed page from a failed sub-resource such as an image.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * A host-lookup error, one of WebViewClient's standard error codes, shared by every failure in
     * this class.
     */
    private val failure = object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = "host lookup"
    }

    /** With [send]: no connection, then a load error, then a load that never finishes. */
    private fun failures(bill: Activity, web: WebView, send: () -> Unit, iconText: Int, iconImage: Int, timeoutText: Int, again: Int) {
        val manager = bill.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        val loadedBefore = shadowOf(web).lastLoadedUrl
        // With no active network info, NetworkChecker.isConnected returns false.
        shadowOf(manager).setActiveNetworkInfo(null)
        send()
        assertEquals("No internet connection, try again", text(bill, iconText))
        assertEquals(true, shown(bill, iconImage))
        // The offline send must not load anything new.
        assertEquals(loadedBefore, shadowOf(web).lastLoadedUrl)
        // Restores the saved network so the next send goes online.
        shadowOf(manager).setActiveNetworkInfo(network)

        send()
        shadowOf(web).webViewClient.onPageStarted(web, shadowOf(web).lastLoadedUrl, null)
        // Unlike the image failure in the first test, this request is for the main frame, which
        // the test expects to show the server-error message and the retry control.
        shadowOf(web).webViewClient.onReceivedError(web, request(fescoUrl), failure)
        assertEquals("Unable to load data from server", text(bill, timeoutText))
        assertEquals(true, shown(bill, again))

        // The retry control starts a new load, which is then left unfinished.
        bill.findViewById<View>(again).performClick()
        shadowOf(web).webViewClient.onPageStarted(web, shadowOf(web).lastLoadedUrl, null)
        // Moves the fake main-thread clock forward 35 seconds with no finish, so the screen's
        // timeout fires and is expected to hide the WebView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35))
        assertEquals("Time out !", text(bill, timeoutText))
        assertEquals(View.GONE, web.visibility)
    }

    @Test
    fun electricityReferenceLoadsTheBillAndIsSavedOnce() {
        val bill = electricity()
        assertEquals("FESCO", bill.findViewById<Toolbar>(R.id.toolbarElec).title)
        val web = bill.findViewById<WebView>(R.id.wvElec)
        val input = bill.findViewById<AutoCompleteTextView>(R.id.etElecRef)

        // A picture on the bill page fails to load; the bill still shows.
        val picture = { shadowOf(web).webViewClient.onReceivedError(web, request("https://bill.pitc.com.pk/logo.png", false), failure) }
        fetch(web, input, "01234567890123", during = picture) { bill.findViewById<View>(R.id.btnElecGet).performClick() }
        assertEquals(fescoUrl + "01234567890123", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, web.visibility)
        // The first successful fetch stores the number alone under the provider's key.
        assertEquals("01234567890123", prefs.getString("FESCO", null))
        // A later finish at another page of the site, as after following a print link, must keep
        // the bill visible.
        follow(web, "https://bill.pitc.com.pk/fescobill/print")
        assertEquals(View.VISIBLE, web.visibility)

        // The keyboard's Go action sends the number just as the button does.
        fetch(web, input, "11111111111111") { input.onEditorAction(EditorInfo.IME_ACTION_GO) }
        assertEquals(fescoUrl + "11111111111111", shadowOf(web).lastLoadedUrl)
        // The again control sends an already saved number again: it loads, but the stored list
        // keeps two entries, in first-saved order, with no duplicate.
        fetch(web, input, "01234567890123") { bill.findViewById<View>(R.id.tvElecAgain).performClick() }
        assertEquals(fescoUrl + "01234567890123", shadowOf(web).lastLoadedUrl)
        assertEquals("01234567890123,11111111111111", prefs.getString("FESCO", null))
    }

    @Test
    fun electricityShowsEachFailure() {
        val bill = electricity()
        val web = bill.findViewById<WebView>(R.id.wvElec)
        val input = bill.findViewById<AutoCompleteTextView>(R.id.etElecRef)
        val send = bill.findViewById<View>(R.id.btnElecGet)

        // Too short for the 14-digit rule, so the screen only shows a toast, and lastLoadedUrl
        // stays null because nothing loaded.
        input.setText("0123")
        send.performClick()
        assertEquals("Enter 14 digits reference number", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(web).lastLoadedUrl)

        input.setText("01234567890123")
        // The valid reference stays in the field for every send inside failures.
        failures(bill, web, { send.performClick() }, R.id.tvElecIcon, R.id.ivElecIcon, R.id.tvElecTimeout, R.id.tvElecAgain)
    }

    @Test
    fun gasAccountLoadsTheBillAndRefreshFetchesAgain() {
        val bill = gas()
        assertEquals("SNGPL", bill.findViewById<Toolbar>(R.id.toolbarGas).title)
        // The gas form's hint asks for an account id, not a reference number.
        assertEquals("Enter account id here", bill.findViewById<TextInputLayout>(R.id.tiGasRef).hint)
        val web = bill.findViewById<WebView>(R.id.wvGas)
        val input = bill.findViewById<AutoCompleteTextView>(R.id.etGasConsumer)

        fetch(web, input, "12345678901") { bill.findViewById<View>(R.id.btnGasGet).performClick() }
        assertEquals(sngplUrl + "12345678901", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals("12345678901", prefs.getString("SNGPL", null))
        follow(web, "https://www.sngpl.com.pk/printbill")
        assertEquals(View.VISIBLE, web.visibility)

        // The refresh menu item sends whatever is typed, here a second account, which is appended
        // after the first.
        fetch(web, input, "99999999999") { shadowOf(bill).clickMenuItem(R.id.item_menu_refresh) }
        assertEquals(sngplUrl + "99999999999", shadowOf(web).lastLoadedUrl)
        assertEquals("12345678901,99999999999", prefs.getString("SNGPL", null))
    }

    @Test
    fun gasShowsEachFailure() {
        val bill = gas()
        val web = bill.findViewById<WebView>(R.id.wvGas)
        val input = bill.findViewById<AutoCompleteTextView>(R.id.etGasConsumer)
        // Returns Unit so the lambda fits the () -> Unit parameters of fetch and failures; the
        // Boolean from performClick is dropped.
        val send = { bill.findViewById<View>(R.id.btnGasGet).performClick(); Unit }

        input.setText("123")
        send()
        // Three digits fail the 11-digit check, which shows a toast as on the electricity screen.
        assertEquals("Enter 11 digits account id", ShadowToast.getTextOfLatestToast())

        // Finishing at a different address than the one requested stands for the site's not-found
        // page.
        fetch(web, input, "12345678901", "https://www.sngpl.com.pk/notfound", send = send)
        assertEquals("Oops! Record not found, try again", text(bill, R.id.tvGasIcon))
        assertEquals(true, shown(bill, R.id.ivGasIcon))
        // A not-found result saves nothing, so the key stays unset.
        assertNull(prefs.getString("SNGPL", null))

        failures(bill, web, send, R.id.tvGasIcon, R.id.ivGasIcon, R.id.tvGasTimeout, R.id.tvGasAgain)
    }

    /** Opens a bill screen with three saved numbers, removes the middle one, picks one, reopens. */
    private fun savedNumbers(key: String, numbers: List<String>, open: () -> Activity, inputId: Int) {
        // commit writes at once, so the preferences hold the list before the screen opens.
        prefs.edit().putString(key, numbers.joinToString(",")).commit()
        val bill = open()
        val input = bill.findViewById<AutoCompleteTextView>(inputId)
        // The field starts filled with the last saved entry.
        assertEquals(numbers[2], input.text.toString())
        val adapter = input.adapter as ConsumerAdapter
        // Unfiltered, the adapter lists every saved number in stored order.
        assertEquals(numbers, (0 until adapter.count).map { adapter.getItem(it) })

        // Binds row 1 into a throwaway parent and taps its remove control, which reports index 1
        // of the full list; the adapter and the stored string must both drop that number.
        adapter.getView(1, null, FrameLayout(bill)).findViewById<View>(R.id.tvRemove).performClick()
        val kept = listOf(numbers[0], numbers[2])
        assertEquals(kept, (0 until adapter.count).map { adapter.getItem(it) })
        assertEquals(kept.joinToString(","), prefs.getString(key, null))

        input.showDropDown()
        // Lets queued main-thread work run before a row is selected.
        shadowOf(Looper.getMainLooper()).idle()
        input.listSelection = 0
        // Completion puts the selected row's text into the field.
        input.performCompletion()
        assertEquals(numbers[0], input.text.toString())

        // A fresh screen reads the stored list again: the last entry is prefilled and the removed
        // number is still gone.
        val again = open().findViewById<AutoCompleteTextView>(inputId)
        assertEquals(numbers[2], again.text.toString())
        val reopened = again.adapter as ConsumerAdapter
        assertEquals(kept, (0 until reopened.count).map { reopened.getItem(it) })
    }

    @Test
    fun savedNumbersAreOfferedPickedAndRemoved() {
        // The same scenario runs on both screens, each with numbers of its required length, 14 and
        // 11 digits.
        savedNumbers("FESCO", listOf("11111111111111", "22222222222222", "33333333333333"), ::electricity, R.id.etElecRef)
        savedNumbers("SNGPL", listOf("11111111111", "22222222222", "33333333333"), ::gas, R.id.etGasConsumer)
    }
}
