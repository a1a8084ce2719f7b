/*
 * Looks up a gas bill by an 11-digit account id and shows the result page in a WebView. fetchBill
 * checks the input and the connection, then loads the url prefix with the id appended. The
 * WebViewClient callbacks, a Handler timeout and the loading, hasError and timedOut flags then
 * choose between the bill, a not-found icon, a server error and a time-out message. Ids of bills
 * that load are kept as one comma-joined preference string under Constants.sngplCode and offered
 * as suggestions, and onPositionSelected removes one from both. initViews must run from onCreate
 * before any fetch, since it sets every lateinit view, the Handler and the url.
 */
package codeline.onlinebills

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.textfield.TextInputLayout

import codeline.onlinebills.Constants.companion as Constants
import codeline.onlinebills.PreferenceHelper.companion as PreferenceHelper

class BillGas : AppCompatActivity(), View.OnClickListener, PositionCallback {
    private lateinit var toolbar: Toolbar
    private lateinit var progressBar: ProgressBar
    private lateinit var timeoutText: TextView
    private lateinit var retryText: TextView
    private lateinit var iconText: TextView
    private lateinit var tickerText: TextView
    private lateinit var fetchButton: Button
    private lateinit var consumerInput: AppCompatAutoCompleteTextView
    private lateinit var refInputLayout: TextInputLayout
    /**
     * Saved account ids in stored order, newest last. initViews replaces this list with the split
     * preference string and builds the adapter on it.
     */
    private var consumerNoList = mutableListOf<String>()
    private lateinit var context: Context
    private lateinit var consumerAdapter: ConsumerAdapter
    /**
     * Id of the fetch in progress. onPageFinished saves it once and then sets it back to null.
     */
    private var consumerNo: String? = null
    /**
     * False only between onPageStarted and onPageFinished. fetchBill, showNoInternet and
     * onPageFinished set it true and onPageStarted sets it false, so the timeout runnable reports
     * a time-out only for a page that started and has not finished.
     */
    private var loading = false
    /**
     * Set by showServerError and reset only by fetchBill. While it is true, later page callbacks
     * and the timeout keep the server error shown instead of the bill.
     */
    private var hasError = false
    /**
     * Set by showTimeout so that a later onPageFinished keeps the time-out message instead of
     * showing the page.
     */
    private var timedOut = false
    private lateinit var webView: WebView
    private lateinit var iconImage: AppCompatImageView
    /**
     * Delay before the timeout runnable fires, in seconds. fetchBill sets 35, so onPageStarted
     * posts the runnable 35000 ms ahead.
     */
    private var timeoutSeconds = 0
    private lateinit var timeoutRunnable: Runnable
    private lateinit var timeoutHandler: Handler
    private lateinit var url: String
    /**
     * Copies the chosen suggestion's text into the input. Nothing happens when the parent is null.
     */
    private val itemClickListener: AdapterView.OnItemClickListener =
            AdapterView.OnItemClickListener { parent, _, position, _ -> parent?.let { consumerInput.setText(parent.getItemAtPosition(position).toString()) } }

    /**
     * Replaces every other state view with the no-internet icon and text. The retry text is hidden
     * too, so a new fetch comes from the button, the Go key or the menu.
     */
    private fun showNoInternet() {
        loading = true
        progressBar.visibility = View.GONE
        timeoutText.visibility = View.GONE
        retryText.visibility = View.GONE
        webView.visibility = View.GONE
        iconImage.setImageResource(R.drawable.app_nointernet_dark)
        iconText.text = "No internet connection, try again"
        iconImage.visibility = View.VISIBLE
        iconText.visibility = View.VISIBLE
        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show()
    }

    private fun showServerError() {
        hasError = true
        showError("Unable to load data from server")
    }

    private fun showTimeout() {
        timedOut = true
        showError("Time out !")
    }

    /**
     * Shared by the server-error and time-out states. Cancelling the pending timeout and stopping
     * the WebView first keeps the runnable and the page from replacing this message. The retry
     * text shown here calls fetchBill through onClick.
     */
    private fun showError(message: String) {
        timeoutHandler.removeCallbacks(timeoutRunnable)
        webView.stopLoading()
        progressBar.visibility = View.GONE
        iconText.visibility = View.GONE
        webView.visibility = View.GONE
        timeoutText.visibility = View.VISIBLE
        retryText.visibility = View.VISIBLE
        timeoutText.text = message
    }

    /**
     * Rejects any input whose length is not 11, so ten digits only shows a toast. It shows the
     * no-internet state when NetworkChecker reports no connection. Otherwise it resets the three
     * flags, shows the progress state and installs a new WebViewClient before loading url followed
     * by the id.
     */
    private fun fetchBill(view: View?) {
        if (consumerInput.text.length != 11) {
            Toast.makeText(context, "Enter 11 digits account id", Toast.LENGTH_SHORT).show()
            return
        }
        consumerNo = consumerInput.text.toString()
        if (NetworkChecker.isConnected(context)) {
            hideKeyboard(view)
            timeoutSeconds = 35
            hasError = false
            loading = true
            timedOut = false
            timeoutText.visibility = View.GONE
            retryText.visibility = View.GONE
            webView.visibility = View.GONE
            iconImage.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            iconText.text = "Loading ... Please wait !"
            iconText.visibility = View.VISIBLE
            // A new client is made for each fetch. Its callbacks read the activity's flags, which
            // is why they are reset above before loadUrl.
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // Error and time-out take precedence, so a page that finishes after either one
                    // does not replace the message.
                    when {
                        hasError -> showServerError()
                        timedOut -> showTimeout()
                        else -> {
                            timeoutHandler.removeCallbacks(timeoutRunnable)
                            progressBar.visibility = View.GONE
                            iconText.visibility = View.GONE
                            loading = true
                            // The not-found result is recognised only by the finished URL
                            // containing notfound. In that case the id is neither saved nor is the
                            // page shown.
                            if (url.contains("notfound")) {
                                iconImage.setImageResource(R.drawable.app_nobill_dark)
                                iconText.text = "Oops! Record not found, try again"
                                iconImage.visibility = View.VISIBLE
                                iconText.visibility = View.VISIBLE
                                return
                            }
                            val acId = consumerNo
                            if (acId != null && acId.length == 11) {
                                // Remember the account id for later suggestions
                                val acList = PreferenceHelper.getString(context, Constants.sngplCode, null)
                                // contains is a text search over the whole comma-joined string, so
                                // an id already present is not appended a second time.
                                if (acList != null) {
                                    if (!acList.contains(acId))
                                        PreferenceHelper.putString(context, Constants.sngplCode, "$acList,$acId")
                                } else PreferenceHelper.putString(context, Constants.sngplCode, acId)
                                // The suggestions follow, so a later removal saves this id too.
                                if (!consumerNoList.contains(acId)) consumerNoList.add(acId)
                                // Clearing the id means the list is updated once per fetch; a
                                // later onPageFinished, such as a followed link, leaves the bill shown.
                                consumerNo = null
                                // Shows the bill page and the ticker. The ticker stays shown
                                // afterwards, while the WebView stays until a later fetch or error
                                // hides it.
                                iconText.visibility = View.GONE
                                progressBar.visibility = View.GONE
                                webView.visibility = View.VISIBLE
                                tickerText.visibility = View.VISIBLE
                            } else if (webView.visibility != View.VISIBLE) {
                                Toast.makeText(context, "Something went wrong, try again", Toast.LENGTH_SHORT).show()
                                showServerError()
                            }
                        }
                    }
                }

                // Runs for each page start, redirects included, and every start posts another
                // timeout. removeCallbacks in onPageFinished or showError cancels all pending
                // copies at once.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    if (hasError) showServerError()
                    loading = false
                    timeoutHandler.postDelayed(timeoutRunnable, timeoutSeconds * 1000L)
                }

                // Older WebViewClient error callback. Any reported load error switches to the
                // server-error state and sets hasError for the callbacks that follow.
                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    showServerError()
                }
            }

            webView.loadUrl("$url$consumerNo")
        } else {
            showNoInternet()
        }
    }

    /**
     * Order matters here. setupToolbar runs before title is set and before configureForProvider
     * reads the toolbar title. setupWebView creates the Handler and WebView that fetchBill and
     * onDestroy use.
     */
    private fun initViews() {
        setupToolbar()
        tickerText = findViewById(R.id.tvTicker)
        tickerText.isSelected = true
        timeoutText = findViewById(R.id.tvGasTimeout)
        retryText = findViewById(R.id.tvGasAgain)
        retryText.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(context, R.drawable.ic_retry), null, null)
        iconText = findViewById(R.id.tvGasIcon)
        iconImage = findViewById(R.id.ivGasIcon)
        progressBar = findViewById(R.id.pbGas)
        url = "${intent.getStringExtra(Constants.urlKey)}"
        fetchButton = findViewById(R.id.btnGasGet)
        title = intent.getStringExtra(Constants.titleKey)
        val acList = PreferenceHelper.getString(context, Constants.sngplCode, null)
        // For example, a stored value of 11111111111,22222222222 gives two suggestions. The input
        // is then prefilled with 22222222222, the id added last.
        consumerNoList = acList?.split(",")?.toMutableList()
                ?: mutableListOf()
        refInputLayout = findViewById(R.id.tiGasRef)
        consumerInput = findViewById(R.id.etGasConsumer)
        if (consumerNoList.isNotEmpty()) consumerInput.setText(consumerNoList[consumerNoList.size - 1])
        consumerAdapter = ConsumerAdapter(this, R.layout.row_suggestion, consumerNoList, this)
        consumerInput.setAdapter(consumerAdapter)
        try {
            // Opens the suggestion list when the input gains focus and closes it when focus is
            // lost. Both are skipped while the window isn't visible.
            consumerInput.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (v.windowVisibility != View.VISIBLE) return@OnFocusChangeListener
                if (hasFocus) consumerInput.showDropDown() else consumerInput.dismissDropDown()
            }
        } catch (e: Exception) {
            Toast.makeText(context, "Unable to load suggestions right now", Toast.LENGTH_SHORT).show()
        }
        consumerInput.onItemClickListener = itemClickListener
        // The Go key fetches the bill. Returning false lets the editor's default handling run as
        // well.
        consumerInput.setOnEditorActionListener { v, actionId, _ -> if (actionId == EditorInfo.IME_ACTION_GO) fetchBill(v); false }
        fetchButton.setOnClickListener(this)
        retryText.setOnClickListener(this)
        setupTouchToHideKeyboard(findViewById<ConstraintLayout>(R.id.parentGas))
        setupWebView()
        configureForProvider()
    }

    /**
     * Clearing focus also closes the dropdown through the focus listener. With a null view, as
     * when the refresh item has no action view, the keyboard is not hidden.
     */
    private fun hideKeyboard(view: View?) {
        consumerInput.clearFocus()
        if (view != null) (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The length cap and hint apply only when the title equals Constants.sngplCode. Other titles
     * still need exactly 11 characters in fetchBill but have no limit while typing.
     */
    private fun configureForProvider() {
        val title: String = toolbar.title.toString()
        if (title.contentEquals(Constants.sngplCode)) {
            refInputLayout.hint = "Enter account id here"
            consumerInput.filters = arrayOf(InputFilter.LengthFilter(11))
        }
    }

    private fun setupToolbar() {
        toolbar = findViewById(R.id.toolbarGas)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Handler() binds to the looper of the calling thread, which is the main thread here since
        // this runs from onCreate.
        timeoutHandler = Handler()
        // Fires after the timeout unless the page has finished loading meanwhile
        timeoutRunnable = Runnable {
            // An error already shown keeps precedence over the time-out.
            if (hasError) showServerError()
            else if (!loading) showTimeout()
        }
        webView = findViewById(R.id.wvGas)
        webView.settings.apply {
            // JavaScript runs in loaded pages. Pinch zoom is allowed while the on-screen zoom
            // buttons stay hidden, and pages are fitted to the screen width.
            javaScriptEnabled = true
            builtInZoomControls = true
            setSupportZoom(true)
            displayZoomControls = false
            loadWithOverviewMode = true
            useWideViewPort = true
        }
    }

    /**
     * Walks the whole view tree recursively. Every view except an EditText gets a touch listener
     * that hides the keyboard, and returning false leaves the touch to the view's own handling.
     */
    private fun setupTouchToHideKeyboard(view: View?) {
        if (view != null) {
            if (view !is EditText) {
                view.setOnTouchListener { touchView, _ ->
                    hideKeyboard(touchView)
                    false
                }
            }
            if (view is ViewGroup) (0 until view.childCount).forEach {
                setupTouchToHideKeyboard(view.getChildAt(it))
            }
        }
    }

    override fun onClick(v: View) {
        // Retry and the fetch button share one path, so retry uses whatever id is in the input at
        // that moment.
        if (v.id == R.id.tvGasAgain || v.id == R.id.btnGasGet) fetchBill(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_gas)
        context = this
        initViews()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_refresh, menu)
        return true
    }

    /**
     * Cancels a pending timeout so the runnable does not touch views after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timeoutHandler.removeCallbacks(timeoutRunnable)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean  {
        return when (item.itemId) {
            R.id.item_menu_refresh -> {
                // Refresh reruns fetchBill with the current input, the same as the fetch button.
                fetchBill(item.actionView)
                true
            }
            else -> false
        }
    }

    /**
     * Called through PositionCallback with a list index, and out-of-range values are ignored. For
     * example, removing position 1 from A,B,C stores A,C and refreshes the adapter. Removing the
     * last remaining id stores null.
     */
    override fun onPositionSelected(position: Int) {
        if (position >= 0 && position < consumerNoList.size) {
            consumerNoList.removeAt(position)
            if (consumerNoList.size > 0)
                PreferenceHelper.putString(context, Constants.sngplCode, consumerNoList.joinToString(","))
            else PreferenceHelper.putString(context, Constants.sngplCode, null)
            consumerAdapter.updateItems(consumerNoList)
        }
    }
}
