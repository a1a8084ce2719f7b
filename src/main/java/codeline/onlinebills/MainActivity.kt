/*
 * Builds the app's home screen: a navigation drawer with rate, share, about, feedback and
 * more-apps entries, five bill tiles that open ContainerActivity, a policy link, an adaptive
 * banner ad and an interstitial ad. onCreate initializes the Mobile Ads SDK, then bindViews finds
 * the views, sets up the drawer and starts both ad loads, and setClickListeners routes tile and
 * policy clicks to onClick. Tiles launch through activityLauncher, so returning from
 * ContainerActivity shows the interstitial if one is loaded. The interstitial field is cleared
 * once the ad is shown and reloaded after it is dismissed. The banner's adView is created in
 * bindViews and must exist before the pause, resume and destroy callbacks run.
 */
package codeline.onlinebills

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.navigation.NavigationView

import java.util.Locale

import codeline.onlinebills.Constants.companion as Constants

/**
 * Implements View.OnClickListener so that a single onClick can dispatch every tile and policy
 * click by view id.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var actionBarDrawerToggle: ActionBarDrawerToggle
    private lateinit var navigationView: NavigationView
    private lateinit var toolbarMain: Toolbar
    private lateinit var tvPolicy: LinearLayout
    private lateinit var tvVersion: AppCompatTextView

    private lateinit var rlElectricity: RelativeLayout
    private lateinit var rlGas: RelativeLayout
    private lateinit var rlInternet: RelativeLayout
    private lateinit var rlWater: RelativeLayout
    private lateinit var rlPtcl: RelativeLayout
    /**
     * Assigned to this in onCreate before bindViews, because setupDrawer and the click handlers
     * read it.
     */
    private lateinit var mContext: Context

    /**
     * Time in milliseconds of the last back press that did not just close the drawer. Because it
     * starts at 0, the first press always falls outside the window and only shows the toast.
     */
    private var lastBackPressTime: Long = 0
    private val backPressInterval = 2000
    /**
     * Filled in setupDrawer. It stays empty if the package lookup fails, and the feedback subject
     * then reads "v)".
     */
    private var versionName = ""

    private lateinit var frameBanner: FrameLayout
    /**
     * Null until a load succeeds, and set back to null on load failure or once the ad is shown.
     * This means each loaded ad is shown at most once.
     */
    private var interstitialAd: InterstitialAd? = null
    private lateinit var adView: AdView

    // AdMob initialization listener
    private object AdInitializationListener : OnInitializationCompleteListener {
        override fun onInitializationComplete(initializationStatus: InitializationStatus) { /* no-op */ }
    }

    /**
     * Registered while the activity is being constructed, since registration must happen before
     * the activity starts. The result itself is ignored: every return from a launched activity
     * shows the interstitial if one is ready, and the safe call skips it when none is.
     */
    private val activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            interstitialAd?.show(this@MainActivity)
        }

    /**
     * Calculate the adaptive banner size for this device.
     */
    private fun getAdSize(): AdSize {
        val display: Display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        // Before the first layout pass the frame's width is 0. Because this runs from onCreate, it
        // usually falls back to the full screen width.
        var adWidthPixels = frameBanner.width.toFloat()
        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
        // Converts pixels to dp. For example, 1080 px at density 2.75 gives 392 dp.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun setClickListeners() {
        rlElectricity.setOnClickListener(this)
        rlGas.setOnClickListener(this)
        rlInternet.setOnClickListener(this)
        rlWater.setOnClickListener(this)
        rlPtcl.setOnClickListener(this)
        tvPolicy.setOnClickListener(this)
    }

    private fun setupDrawer() {
        setSupportActionBar(toolbarMain)
        actionBarDrawerToggle =
            ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbarMain,
                R.string.DrawerOpen,
                R.string.DrawerClose
            )
        drawerLayout.addDrawerListener(actionBarDrawerToggle)
        // syncState runs after the listener is attached so the toolbar's drawer icon matches the
        // drawer's current state.
        actionBarDrawerToggle.syncState()

        navigationView.setNavigationItemSelectedListener { menuItem ->
            handleMenuItem(menuItem)
            // Returning false leaves the tapped menu item unmarked as selected.
            false
        }

        // If getPackageInfo throws NameNotFoundException, the stack trace is printed, tvVersion
        // keeps its layout text and versionName stays empty.
        try {
            val packageInfo = mContext.packageManager.getPackageInfo(mContext.packageName, 0)
            versionName = packageInfo.versionName.toString()
            tvVersion.text = getString(R.string.version_txt) + " " + versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun bindViews() {
        drawerLayout = findViewById(R.id.drawerLayout)
        toolbarMain = findViewById(R.id.toolbarMain)
        navigationView = findViewById(R.id.navigationView)
        tvPolicy = findViewById(R.id.tvPolicy)
        tvVersion = findViewById(R.id.tvVersion)
        // Runs only after drawerLayout, toolbarMain, navigationView and tvVersion are assigned,
        // since setupDrawer uses all four.
        setupDrawer()

        rlElectricity = findViewById(R.id.rlElectricity)
        rlGas = findViewById(R.id.rlGas)
        rlInternet = findViewById(R.id.rlInternet)
        rlWater = findViewById(R.id.rlWater)
        rlPtcl = findViewById(R.id.rlPtcl)

        // Must be assigned before setupBannerAd, which adds the ad view to this frame and measures
        // its width in getAdSize.
        frameBanner = findViewById(R.id.frameBanner)
        loadInterstitialAd()
        setupBannerAd()
    }

    /**
     * Prepare and load banner ad.
     */
    private fun setupBannerAd() {
        // Every lifecycle override below calls adView, so it relies on this assignment having run
        // in onCreate.
        adView = AdView(this)
        frameBanner.addView(adView)
        adView.adUnitId = resources.getString(R.string.bnr_home)
        // The size is set before loadAd, which needs both the ad unit id and the size.
        adView.adSize = getAdSize()
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Load interstitial ad; once loaded, register full-screen callbacks that reload it after dismissal.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, resources.getString(R.string.intr_home), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                interstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                // The callback parameter shadows the field, so the qualifier is needed to store
                // the ad on the activity.
                this@MainActivity.interstitialAd = interstitialAd
                interstitialAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Starts the next load as soon as the ad closes, so a fresh ad can be
                        // ready for the next return from a tile.
                        this@MainActivity.loadInterstitialAd()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) { /* no-op */
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Cleared as soon as the ad appears, so the launcher callback cannot show
                        // the same ad twice.
                        this@MainActivity.interstitialAd = null
                    }
                })
            }
        })
    }

    private fun handleMenuItem(item: MenuItem?) {
        // A null item matches no branch, so nothing happens.
        when (item?.itemId) {
            R.id.item_menu_rate -> {
                try {
                    // Opens the store listing for this package. If no app can handle the URI,
                    // startActivity throws ActivityNotFoundException and a toast is shown.
                    val uri = Uri.parse(Constants.playStoreUrlPrefix + mContext.packageName)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(mContext, getString(R.string.no_app), Toast.LENGTH_SHORT).show()
                }
            }

            R.id.item_menu_share -> {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_share))
                val link = Constants.playStoreUrlPrefix + mContext.packageName
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    """
                    Hello Everyone,
                    Now you can check your all utility bills on single tap through Online Bills app
                    
                    ${Uri.parse(link)}""".trimIndent()
                )
                // The chooser lets the user pick which app receives the share text.
                val intent = Intent.createChooser(shareIntent, getString(R.string.share_link))
                startActivity(intent)
            }

            R.id.item_menu_about -> {
                val aboutIntent = Intent(mContext, AboutActivity::class.java)
                startActivity(aboutIntent)
            }

            R.id.item_menu_feedback -> {
                // For example, a versionName of 1.2 gives "Feedback (Online Bills v1.2)".
                val subject = "Feedback (Online Bills v${versionName})"
                val extra = getString(R.string.hello_codeline)
                sendFeedbackEmail(subject, extra)
            }

            R.id.item_menu_more -> {
                try {
                    val uri = Uri.parse(Constants.playStoreSearchUrl)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(mContext, getString(R.string.no_app), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun sendFeedbackEmail(subject: String, extraStr: String) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "plain/text"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(Constants.supportEmail))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, extraStr)

            val pm = mContext.packageManager
            // Lists the activities that can handle a SEND intent with this MIME type. The list can
            // be empty.
            val matches = pm.queryIntentActivities(intent, 0)

            var best: ResolveInfo? = null
            if (matches.size > 0) {

                // the last Gmail activity found is used
                for (info in matches) {
                    val pkg = info.activityInfo.packageName
                    val cls = info.activityInfo.name
                    // An activity matches if its package ends in ".gm" or its class name contains
                    // "gmail" in any case. There is no break, so the last match in the list wins.
                    if (pkg.endsWith(".gm") || cls.lowercase(Locale.getDefault()).contains("gmail")) {
                        best = info
                    }
                }

                if (best != null) {
                    val ai = best.activityInfo
                    // Pins the intent to the chosen activity, so no chooser is shown.
                    intent.setClassName(ai.packageName, ai.name)
                    startActivity(intent)
                } else {
                    Toast.makeText(mContext, "Please install Gmail app first to report", Toast.LENGTH_SHORT).show()
                }

            } else {
                Toast.makeText(mContext, "Please try again later, unable to get to server", Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            Toast.makeText(mContext, "Please try again later, unable to get to report now", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openContainer(target: Int) {
        // Launching through activityLauncher is what shows the interstitial when the user returns.
        activityLauncher.launch(
            Intent(mContext, ContainerActivity::class.java)
                .putExtra(Constants.openTarget, target)
        )
    }

    override fun onBackPressed() {
        // While the drawer is open, back only closes it and leaves the timestamp untouched.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            // Example: a press at 10,000 ms followed by one at 11,500 ms exits, because 12,000 >
            // 11,500. A second press at 12,500 ms only shows the toast.
            if (lastBackPressTime + backPressInterval > System.currentTimeMillis()) {
                super.onBackPressed()
            } else {
                Toast.makeText(mContext, getString(R.string.app_close), Toast.LENGTH_SHORT).show()
            }
            // Updated on both branches, so every press outside the window opens a new 2000 ms
            // window.
            lastBackPressTime = System.currentTimeMillis()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Tiles map to targets 1 through 5 in the order electricity, gas, internet, water,
            // PTCL, passed under Constants.openTarget.
            R.id.rlElectricity -> openContainer(target = 1)
            R.id.rlGas -> openContainer(target = 2)
            R.id.rlInternet -> openContainer(target = 3)
            R.id.rlWater -> openContainer(target = 4)
            R.id.rlPtcl -> openContainer(target = 5)
            // The policy screen opens with a plain startActivity rather than the launcher, so
            // returning from it never shows the interstitial.
            R.id.tvPolicy -> startActivity(Intent(mContext, PolicyActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mContext = this

        /* Initialize the Mobile Ads SDK. */
        MobileAds.initialize(this, AdInitializationListener)

        bindViews()
        // Must follow bindViews, because the views are assigned there.
        setClickListeners()
    }

    /** Banner Ads life cycle calls */
    override fun onDestroy() {
        super.onDestroy()
        // Releases the banner's resources when the activity is destroyed.
        adView.destroy()
    }

    override fun onPause() {
        super.onPause()
        adView.pause()
    }

    override fun onResume() {
        super.onResume()
        adView.resume()
    }
}
