/*
 * Shows an electricity bill for a 14-character reference number by appending that number to a URL
 * from the intent and loading the result in a WebView. Reference numbers are kept per provider as
 * one comma-joined preference string, which feeds an autocomplete list. A successful load adds the
 * number to that string, and the adapter's position callback removes one. Each search clears three
 * flags and installs a WebViewClient. Its onPageStarted arms a 35-second Handler timer, and
 * onPageFinished cancels the timer on success. Errors and the timer both end in showErrorMessage,
 * whose retry text, like the fetch button and the Go key, leads back to search.
 */
package codeline.onlinebills

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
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

/**
 * Acts as the click listener for the retry text and the fetch button, and as the PositionCallback
 * through which the suggestion adapter reports a row to delete.
 */
class BillElectricity : AppCompatActivity(), View.OnClickListener, PositionCallback {

    private lateinit var appToolbar: Toolbar
    private lateinit var iconText: TextView
    private lateinit var tickerView: TextView
    private lateinit var timeoutText: TextView
    private lateinit var retryText: TextView
    private lateinit var fetchButton: Button
    private lateinit var refInputLayout: TextInputLayout
    private lateinit var iconImage: AppCompatImageView

    private lateinit var progressBar: ProgressBar
    private lateinit var refInput: AppCompatAutoCompleteTextView
    private lateinit var webView: WebView

    private var providerName = ""
    /**
     * Holds the number of the search in progress. It is set in search and cleared to null by the
     * onPageFinished that saves it.
     */
    private var referenceNo: String? = null
    /**
     * Mirrors the provider's comma-joined preference value in memory. This same list instance is
     * handed to the adapter and updated alongside every preference write.
     */
    private lateinit var consumerNos: MutableList<String>
    private lateinit var suggestionAdapter: ConsumerAdapter

    /**
     * Stays 0 until search sets it. onPageStarted multiplies it by 1000 for the delay.
     */
    private var timeoutSeconds: Int = 0
    private lateinit var timeoutHandler: Handler
    private lateinit var timeoutRunnable: Runnable
    private lateinit var baseUrl: String

    private lateinit var context: Context

    /**
     * Stays false from onPageStarted until a successful finish; the timer reports a timeout only
     * while it is false.
     */
    private var pageLoaded = false
    /**
     * Set by reportLoadError and cleared by each search. While it is set, every later start or
     * finish shows the error screen again.
     */
    private var loadFailed = false
    /**
     * Set by reportTimeout and cleared by each search. onPageFinished checks it after loadFailed.
     */
    private var timedOut = false

    /**
     * Copies the chosen suggestion into the field and puts the cursor after it; a 14-character
     * number gives selection 14.
     */
    private val itemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, row: View?, i: Int, id: Long) {
            parent?.let {
                refInput.setText(it.getItemAtPosition(i).toString())
                refInput.setSelection(it.getItemAtPosition(i).toString().length)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_elec)

        // Kept for toasts and resources used inside listener objects, where this would not be the
        // activity.
        context = this@BillElectricity
        initViews()

    }

    private fun initViews() {

        setupToolbar()

        // extract url
        baseUrl = intent.getStringExtra(Constants.urlKey).toString()


        tickerView = findViewById(R.id.tvTicker)
        tickerView.isSelected = true
        timeoutText = findViewById(R.id.tvElecTimeout)
        retryText = findViewById(R.id.tvElecAgain)
        retryText.setCompoundDrawablesWithIntrinsicBounds(
            null, AppCompatResources.getDrawable(
                context, R.drawable.ic_retry
            ), null, null
        )

        iconText = findViewById(R.id.tvElecIcon)
        iconImage = findViewById(R.id.ivElecIcon)

        progressBar = findViewById(R.id.pbElec)
        fetchButton = findViewById(R.id.btnElecGet)

        // A missing extra becomes the text "null" through toString. This value is both the screen
        // title and the preference key for saved numbers.
        providerName = intent.getStringExtra(Constants.titleKey).toString()

        title = providerName

        refInputLayout = findViewById(R.id.tiElecRef)
        refInput = findViewById(R.id.etElecRef)
        // Splits the stored string on commas, so "111,222" becomes ["111", "222"]. A missing key
        // gives an empty list.
        consumerNos =
            (PreferenceHelper.getString(
                this,
                providerName,
                null
            )?.split(",")?.toMutableList() ?: arrayListOf())

        // Prefills the field with the last entry, which is the most recently appended number.
        if (consumerNos.isNotEmpty()) refInput.setText(consumerNos[consumerNos.size - 1])

        suggestionAdapter = ConsumerAdapter(this, R.layout.row_suggestion, consumerNos, this)
        refInput.setAdapter(suggestionAdapter)

        try {
            refInput.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    // Ignores focus changes while the window is not showing, so the drop-down is
                    // only opened or closed on a visible screen.
                    if (v.windowVisibility != View.VISIBLE) return
                    if (hasFocus) refInput.showDropDown()
                    else refInput.dismissDropDown()
                }
            }
        } catch (e: Exception) {
            Toast.makeText(this, "Unable to load suggestions right now", Toast.LENGTH_SHORT).show()
        }
        refInput.setOnItemClickListener(itemClickListener)

        // Starts a search on the Go action. Returning false for other actions leaves them to the
        // default handling.
        refInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    search(providerName, v)
                    return true
                }
                return false
            }

        })

        retryText.setOnClickListener(this)
        fetchButton.setOnClickListener(this)

        // Walks the whole layout so that a touch anywhere outside an EditText hides the keyboard.
        setupTouchListeners(findViewById<ConstraintLayout>(R.id.parentElec))

        setupWebView()
        setupInputFilter()
    }


    private fun setupInputFilter() {
        refInputLayout.hint = "Enter reference number here"
        // Caps input at 14 characters, the exact length that search requires.
        refInput.filters = arrayOf(InputFilter.LengthFilter(14))
    }

    private fun setupToolbar() {
        appToolbar = findViewById(R.id.toolbarElec)
        setSupportActionBar(appToolbar)
        appToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {

        // Uses the no-argument constructor, which binds to the looper of the calling thread, here
        // the main thread, so the runnable can touch views.
        timeoutHandler = Handler()
        // A recorded failure takes precedence over a timeout. If the page has already finished,
        // pageLoaded is true and the runnable does nothing.
        timeoutRunnable = object : Runnable {
            override fun run() {
                when {
                    loadFailed -> reportLoadError()
                    !pageLoaded -> reportTimeout()
                }
            }
        }
        webView = findViewById(R.id.wvElec)
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        webView.settings.javaScriptEnabled = true
        webView.settings.userAgentString = context.resources.getString(R.string.agent2)
        webView.settings.loadsImagesAutomatically = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.domStorageEnabled = true
        // Together with overview mode and the wide viewport, the smallest initial scale lets the
        // WebView fit the page to the screen width.
        webView.setInitialScale(1)
    }


    /**
     * Recurses through every child. EditTexts are skipped so that tapping them keeps the keyboard,
     * and returning false lets each touch still reach its view.
     */
    private fun setupTouchListeners(view: View?) {
        view?.let {
            if (view !is EditText) {
                view.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        hideKeyboard(v)
                        return false
                    }
                })
            }

            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val innerView = view.getChildAt(i)
                    setupTouchListeners(innerView)
                }
            }
        }
    }

    private fun search(s: String, view: View?) {
        when {
            // The first branch tests the screen title passed in as s, while the length branch
            // reads the input field; the Go key, the button and retry all pass providerName.
            s.isEmpty() -> {
                Toast.makeText(context, "Please enter bill id", Toast.LENGTH_SHORT).show()
                return
            }
            // Requires exactly 14 characters; for example, 13 typed characters only show this
            // toast and nothing loads.
            refInput.text.length != 14 -> {
                Toast.makeText(
                    context,
                    "Enter 14 digits reference number",
                    Toast.LENGTH_SHORT
                ).show()
            }
            else -> {

                // Captured before loading, because it is both the URL suffix and the value saved
                // when the page finishes.
                referenceNo = refInput.text.toString()

                hideKeyboard(view)

                if (NetworkChecker.isConnected(context)) {

                    hideKeyboard(view)

                    // Gives 35 × 1000 = 35000 ms per page start.
                    timeoutSeconds = 35
                    // pageLoaded stays true until onPageStarted clears it, so no timeout can be
                    // reported before a page has begun.
                    pageLoaded = true
                    loadFailed = false
                    timedOut = false


                    timeoutText.visibility = View.GONE
                    retryText.visibility = View.GONE
                    webView.visibility = View.GONE

                    iconImage.visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                    iconText.text = "Loading ... Please wait !"
                    iconText.visibility = View.VISIBLE

                    // A new client is set on every search. Its callbacks read and write the
                    // activity's shared flags.
                    webView.webViewClient = object : WebViewClient() {

                        override fun onPageStarted(
                            view: WebView?,
                            url: String?,
                            favicon: Bitmap?
                        ) {
                            super.onPageStarted(view, url, favicon)

                            // Shows the error screen again when the load is already marked failed.
                            // The timer below is still armed.
                            if (loadFailed) reportLoadError()

                            pageLoaded = false
                            // Every page start, including each link or redirect loaded by this
                            // client, posts another copy. removeCallbacks later drops all pending
                            // posts of this runnable at once.
                            timeoutHandler.postDelayed(
                                timeoutRunnable,
                                (timeoutSeconds * 1000).toLong()
                            )
                        }

                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)

                            // Checks failure first, then timeout, and only then treats the load as
                            // a success.
                            when {

                                loadFailed -> reportLoadError()

                                timedOut -> reportTimeout()

                                else -> {


                                    timeoutHandler.removeCallbacks(timeoutRunnable)
                                    progressBar.visibility = View.GONE
                                    iconText.visibility = View.GONE
                                    pageLoaded = true

                                    // Only the finish that follows a search sees a 14-character
                                    // number, because null?.length compares as false.
                                    if (referenceNo?.length == 14) {

                                        if (PreferenceHelper.getString(
                                                this@BillElectricity,
                                                providerName,
                                                null
                                            ) != null
                                        ) {
                                            val consumers = PreferenceHelper.getString(
                                                this@BillElectricity,
                                                providerName,
                                                null
                                            )
                                            // Tests for the number as a substring of the whole
                                            // comma-joined string, so a number already stored is
                                            // not appended twice.
                                            if (consumers != null && !consumers.contains(
                                                    referenceNo.toString(),
                                                    false
                                                )
                                            ) {
                                                // Appends after a comma, so "A" followed by "B" is
                                                // stored as "A,B". The in-memory list gets the same
                                                // entry to stay in step.
                                                PreferenceHelper.putString(
                                                    this@BillElectricity,
                                                    providerName,
                                                    "$consumers,$referenceNo"
                                                )
                                                consumerNos.add(referenceNo.toString())
                                            }
                                        } else {
                                            // The first number for a provider is stored alone,
                                            // with no comma.
                                            PreferenceHelper.putString(
                                                this@BillElectricity,
                                                providerName,
                                                referenceNo.toString()
                                            )
                                            consumerNos.add(referenceNo.toString())
                                        }
                                        // Once cleared, a later onPageFinished before the next
                                        // search, such as a followed link, leaves the shown bill be.
                                        referenceNo = null

                                        iconText.visibility = View.GONE
                                        progressBar.visibility = View.GONE
                                        webView.visibility = View.VISIBLE
                                        tickerView.visibility = View.VISIBLE
                                    } else if (webView.visibility != View.VISIBLE) {
                                        Toast.makeText(
                                            this@BillElectricity,
                                            "Something went wrong, try again",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        reportLoadError()
                                    }
                                }
                            }
                        }


                        // Loading the URL here and returning true keeps every navigation inside
                        // this WebView, and each one triggers onPageStarted and its timer.
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        override fun shouldOverrideUrlLoading(
                            view: WebView?, request: WebResourceRequest?
                        ): Boolean {
                            view?.loadUrl(request?.url.toString())
                            return true
                        }

                        // Provides the older string-based form of the same callback, with the same
                        // behaviour.
                        @Suppress("DEPRECATION")
                        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                            if (url != null) view?.loadUrl(url)
                            return true
                        }

                        override fun onReceivedError(
                            view: WebView?,
                            request: WebResourceRequest?,
                            error: WebResourceError?
                        ) {
                            super.onReceivedError(view, request, error)
                            // An error of the page itself marks the whole load as failed;
                            // onPageFinished and the pending runnable then show the error screen.
                            if (request?.isForMainFrame == true) reportLoadError()
                        }
                    }

                    // Concatenates the number directly onto baseUrl, so baseUrl has to end exactly
                    // where the number belongs.
                    webView.loadUrl("$baseUrl$referenceNo")

                } else {
                    showNoInternet()
                }
            }
        }
    }

    /**
     * Setting pageLoaded to true keeps a pending timer from reporting a timeout over this screen.
     */
    private fun showNoInternet() {

        pageLoaded = true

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

    /**
     * Clearing focus lets the focus listener close the drop-down. A null view leaves the keyboard
     * open, because no window token is available.
     */
    private fun hideKeyboard(view: View?) {
        refInput.clearFocus()
        view?.let {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                it.windowToken, 0
            )
        }
    }

    /**
     * The flag is set before the message appears so that later onPageFinished calls show the
     * timeout again instead of the page.
     */
    private fun reportTimeout() {
        timedOut = true
        showErrorMessage("Time out !")
    }

    /**
     * The flag makes later start and finish callbacks repeat this error until the next search
     * clears it.
     */
    private fun reportLoadError() {
        loadFailed = true
        showErrorMessage("Unable to load data from server")
    }

    /**
     * Cancels the pending timer and stops the WebView before swapping the progress views for the
     * message and retry text.
     */
    private fun showErrorMessage(s: String) {

        timeoutHandler.removeCallbacks(timeoutRunnable)
        webView.stopLoading()

        progressBar.visibility = View.GONE

        iconText.visibility = View.GONE
        webView.visibility = View.GONE

        timeoutText.visibility = View.VISIBLE
        retryText.visibility = View.VISIBLE
        timeoutText.text = s
    }

    /**
     * Only the retry text and the fetch button are handled; both search with the current provider.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvElecAgain, R.id.btnElecGet -> {
                search(providerName, v)
            }
        }
    }

    /**
     * Drops any pending timer so that it cannot run against the views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        timeoutHandler.removeCallbacks(timeoutRunnable)
    }

    /**
     * Ignores out-of-range positions. The removal example ["A", "B", "C"] at position 1 stores
     * "A,C", and an emptied list writes null for the key.
     */
    override fun onPositionSelected(pos: Int) {
        if (pos >= 0 && pos < consumerNos.size) {

            consumerNos.removeAt(pos)
            if (consumerNos.size > 0) {
                PreferenceHelper.putString(
                    this,
                    providerName,
                    consumerNos.joinToString(",")
                )
            } else PreferenceHelper.putString(this, providerName, null)

            suggestionAdapter.updateItems(consumerNos)
        }
    }

}
