/*
 * Opens a page inside the app. onCreate takes the toolbar title and the address from two intent
 * extras stored under Constants keys, turns on scripts and DOM storage, and installs a plain
 * WebViewClient. It then loads the address once. The toolbar's navigation arrow works as the back
 * key.
 */
package codeline.onlinebills

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import codeline.onlinebills.Constants.companion as Constants

/**
 * Shows a provider's own page, from the URL extra, titled with the title extra.
 */
class CompanyWeb : AppCompatActivity() {
    private lateinit var toolbarWeb: Toolbar
    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_web)
        toolbarWeb = findViewById(R.id.toolbarWeb)
        setSupportActionBar(toolbarWeb)
        title = intent.getStringExtra(Constants.titleKey)
        toolbarWeb.setNavigationOnClickListener { onBackPressed() }

        webView = findViewById(R.id.wvCompany)
        // Both settings are off by default in a WebView; turning them on lets pages that need
        // scripts or local storage work.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Links open inside this WebView rather than in a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(Constants.urlKey).toString())
    }
}
