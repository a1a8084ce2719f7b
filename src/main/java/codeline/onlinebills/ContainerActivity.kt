/*
 * Shows the bill providers for one utility category, picked by an integer intent extra, and opens
 * a screen for whichever provider is tapped, sometimes after a full-screen ad. onCreate sets the
 * layout and mContext, then initViews wires the list, starts the interstitial and banner ad loads,
 * and runs loadCategory, which fills the list through populateItems. A tap reaches
 * onProviderSelected: if an interstitial is ready, the item waits in pendingItem and the ad's
 * callbacks open it; otherwise startDetailActivity runs at once. The banner AdView follows the
 * activity's pause, resume and destroy calls.
 */
package codeline.onlinebills

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import codeline.onlinebills.Constants.companion as Constants

class ContainerActivity : AppCompatActivity(), ProviderAdapter.ProviderClickListener
{
    /**
     * MARK: Properties
      */
    private lateinit var mContext: Context
    // Only ever appended to, by populateItems, so each call to loadCategory adds rows on top of
    // any already present.
    private val items: ArrayList<ProviderItem> = ArrayList()
    private lateinit var toolbarContainer: Toolbar
    private lateinit var rvContainer: RecyclerView
    // Non-null only between a successful load and the moment the ad shows or fails to show, so a
    // non-null value means an ad is ready.
    private var interstitialAd: InterstitialAd? = null
    private lateinit var adView: AdView
    private lateinit var frameBanner: FrameLayout
    // Assigned in onProviderSelected just before show, and read only by the full-screen callbacks,
    // which can fire only after that show call, so it is always set when read.
    private lateinit var pendingItem: ProviderItem

    /**
     * MARK: Methods
      */

    private fun loadCategory() {
        // A missing extra falls back to 1, the electricity branch. Any value outside 1 to 5
        // matches no branch, leaving the toolbar title unset and no adapter attached.
        val category = intent.getIntExtra(Constants.openTarget, 1)
        when (category) {
            1 -> {
                val title = mContext.resources.getStringArray(R.array.electric_title)
                val description = mContext.resources.getStringArray(R.array.electric_description)
                val url = mContext.resources.getStringArray(R.array.electric_url)
                // Must stay in the same order as the title, description and url arrays, because
                // populateItems pairs all four by position.
                val images = intArrayOf(
                    R.drawable.ele_fesco, R.drawable.ele_gepco, R.drawable.ele_hesco,
                    R.drawable.ele_iesco, R.drawable.ele_kele,  R.drawable.ele_lesco,
                    R.drawable.ele_mepco, R.drawable.ele_pesco, R.drawable.ele_qesco,
                    R.drawable.ele_sepco, R.drawable.ele_tesco
                )
                toolbarContainer.title = mContext.resources.getString(R.string.electricity)
                populateItems(
                    title, description, url, images)
            }
            2 -> {
                val title = mContext.resources.getStringArray(R.array.gas_title)
                val description = mContext.resources.getStringArray(R.array.gas_description)
                val url = mContext.resources.getStringArray(R.array.gas_url)
                val images = intArrayOf(
                    R.drawable.gas_sngpl, R.drawable.gas_ssgc
                )
                toolbarContainer.title = mContext.resources.getString(R.string.gas)
                populateItems(
                    title, description, url, images)
            }
            3 -> {
                val title = mContext.resources.getStringArray(R.array.internet_title)
                val description = mContext.resources.getStringArray(R.array.internet_description)
                val url = mContext.resources.getStringArray(R.array.internet_url)
                val images = intArrayOf(
                    R.drawable.net_nayatel, R.drawable.net_evo, R.drawable.net_qubee,
                    R.drawable.net_wateen, R.drawable.net_tribe, R.drawable.net_worldcall
                )
                toolbarContainer.title = mContext.resources.getString(R.string.internet)
                populateItems(
                    title, description, url, images)
        }
            4 -> {
                val title = mContext.resources.getStringArray(R.array.water_title)
                val description = mContext.resources.getStringArray(R.array.water_description)
                val url = mContext.resources.getStringArray(R.array.water_url)
                val images = intArrayOf(
                    R.drawable.wtr_kwsb, R.drawable.wtr_wasaf, R.drawable.wtr_wasag,
                    R.drawable.wtr_wasah, R.drawable.wtr_wasal, R.drawable.wtr_wasam,
                    R.drawable.wtr_wasar
                )
                toolbarContainer.title = mContext.resources.getString(R.string.water)
                populateItems(
                    title, description, url, images)
            }
            5 -> {
                val title = mContext.resources.getStringArray(R.array.ptcl_title)
                val description = mContext.resources.getStringArray(R.array.ptcl_description)
                val url = mContext.resources.getStringArray(R.array.ptcl_url)
                // Holds one drawable, so the ptcl resource arrays need at least one entry each for
                // index 0 to line up.
                val images = intArrayOf(
                    R.drawable.phn_ptcl,
                )
                toolbarContainer.title = mContext.resources.getString(R.string.ptcl)
                populateItems(
                    title, description, url, images)
            }
        }
    }
    
    // Returns the banner width in dp, found by dividing a pixel width by the screen density. For
    // example, a frame width of 0 falls back to a 1080 px screen; at density 2.75 that gives
    // 392.7, truncated to 392 dp.
    private fun getAdaptiveBannerSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = frameBanner.width.toFloat()
        // The frame is usually not laid out yet when this runs from onCreate, so its width reads 0
        // and the full screen width is used instead.
        if(adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    // Picks the target screen by exact equality between the item's title and the provider code
    // constants.
    private fun startDetailActivity(item: ProviderItem) {
        val intent = Intent()
        val providerName = item.title
        when (providerName) {
            Constants.sngplCode -> {
                intent.setClass(mContext, BillGas::class.java)
            }
            Constants.pescoCode, Constants.iescoCode, Constants.mepcoCode,
            Constants.gepcoCode, Constants.tescoCode, Constants.fescoCode,
            Constants.hescoCode, Constants.qescoCode, Constants.sepcoCode -> {
                // Only the nine codes listed above reach this screen; any other title, from any
                // category, falls through to CompanyWeb.
                intent.setClass(mContext, BillElectricity::class.java)
            }
            else -> {
                intent.setClass(mContext, CompanyWeb::class.java)
            }
        }
        // Both extras are sent whichever screen was chosen.
        intent.putExtra(Constants.titleKey, item.title)
        intent.putExtra(Constants.urlKey, item.url)
        startActivity(intent)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbarContainer)
        toolbarContainer.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun initViews() {
        toolbarContainer = findViewById(R.id.toolbarContainer)
        rvContainer = findViewById(R.id.rvContainer)
        rvContainer.layoutManager = LinearLayoutManager(mContext)
        rvContainer.itemAnimator = DefaultItemAnimator()
        // Safe to declare fixed size because the list is filled once and items are never resized
        // afterward.
        rvContainer.setHasFixedSize(true)
        frameBanner = findViewById(R.id.frameBanner)
        // These calls run before loadCategory. The interstitial load finishes asynchronously, so
        // taps made before it completes go straight to the detail screen.
        loadInterstitialAd()
        loadBannerAd()
        loadCategory()
    }

    private fun loadBannerAd() {
        // Created in code and added to the frame before its size is set, since the ad size must be
        // set before loadAd.
        adView = AdView(this)
        frameBanner.addView(adView)
        adView.adUnitId = resources.getString(R.string.bnr_container)
        adView.adSize = getAdaptiveBannerSize()
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        // The ad unit id comes from a string resource. The callback below stores the ad and hooks
        // its full-screen events.
        InterstitialAd.load(this, resources.getString(R.string.intr_container),
            adRequest, object : InterstitialAdLoadCallback(){
                override fun onAdLoaded(interstitial: InterstitialAd) {
                    interstitialAd = interstitial
                    // The callbacks close over pendingItem, so they always open the most recently
                    // tapped provider.
                    interstitial.fullScreenContentCallback = object: FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            // Preload the next ad, then open the provider that was tapped
                            loadInterstitialAd()
                            startDetailActivity(pendingItem)
                        }
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // Drop the ad that could not show and open the provider that was tapped
                            interstitialAd = null
                            startDetailActivity(pendingItem)
                        }
                        override fun onAdShowedFullScreenContent() {
                            // Cleared as soon as the ad shows so a second tap cannot show it
                            // again. A new ad is requested only after dismissal.
                            interstitialAd = null
                        }
                    }
                }
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // No retry is made here. After a failed load, later taps open providers
                    // directly, and because no ad can show, no dismissal occurs to request
                    // another.
                    interstitialAd = null
                }
        }
        )
    }

    private fun populateItems(
        title: Array<String>,
        description: Array<String>, url: Array<String>, icon: IntArray
    ) {
        // Manual counter that follows the title array. The description, url and icon arrays must
        // each have at least as many entries as title, or indexing throws.
        var index = 0
        title.forEach { _ ->
            items.add(ProviderItem(title[index], description[index], url[index], icon[index]))
            index += 1
        }
        // The activity itself is passed as the click listener, which routes taps to
        // onProviderSelected.
        val adapter = ProviderAdapter(items, this)
        rvContainer.adapter = adapter
    }

    /**
     * MARK: Overrides
      */
    override fun onProviderSelected(mData: ProviderItem) {
        if (interstitialAd != null) {
            pendingItem = mData
            // The non-null check just above makes the assertion hold on the main thread.
            interstitialAd!!.show(this)
        } else {
            startDetailActivity(mData)
        }
    }

    override fun onBackPressed() {
        // Set before finishing so the launching screen receives RESULT_OK.
        setResult(RESULT_OK)
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        // Must be assigned before initViews, which uses mContext for the layout manager and the
        // resource lookups in loadCategory.
        mContext = this
        initViews()
        // Comes after initViews because toolbarContainer is assigned there.
        setupToolbar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // adView is created in initViews through loadBannerAd, so it exists by the time any of
        // these lifecycle calls run.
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
