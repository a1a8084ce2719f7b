/*
 * Robolectric tests for the provider list screen that the home tiles open. open clicks a tile on
 * the home activity and builds the list screen from the intent that was started for a result. row
 * creates and binds a fresh view holder straight from the adapter, so rows below the visible
 * screen can be checked without scrolling. The tests then compare bound rows with the string
 * arrays in resources and check which screen a row tap starts, with which extras.
 */
package codeline.onlinebills

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContainerActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so every test starts from its own
     * home activity.
     */
    private val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Opens a category from its home tile, as a user does. */
    private fun open(tile: Int): ContainerActivity {
        home.findViewById<View>(tile).performClick()
        // Tiles start the list for a result, so the intent is taken from the for-result queue.
        val intent = shadowOf(home).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()
    }

    /** Binds row [position] of the list and returns it. */
    private fun row(list: ContainerActivity, position: Int): ProviderAdapter.ProviderViewHolder {
        val recycler = list.findViewById<RecyclerView>(R.id.rvContainer)
        val adapter = recycler.adapter as ProviderAdapter
        // Creating and binding directly reaches rows that are off screen without scrolling; view
        // type 0 is passed for every row.
        return adapter.createViewHolder(recycler, 0).also { adapter.bindViewHolder(it, position) }
    }

    @Test
    fun eachCategoryListsItsProvidersWithTitleDescriptionAndIcon() {
        val categories = listOf(
            Triple(R.id.rlElectricity, R.string.electricity, R.array.electric_title),
            Triple(R.id.rlGas, R.string.gas, R.array.gas_title),
            Triple(R.id.rlInternet, R.string.internet, R.array.internet_title),
            Triple(R.id.rlWater, R.string.water, R.array.water_title),
            Triple(R.id.rlPtcl, R.string.ptcl, R.array.ptcl_title),
        )
        val counts = mutableListOf<Int>()
        // For each category: the toolbar shows its name, each row's title matches the same index
        // of its title array, no description is empty, and no two rows share an icon resource.
        for ((tile, name, titles) in categories) {
            val list = open(tile)
            assertEquals(list.getString(name), list.findViewById<Toolbar>(R.id.toolbarContainer).title)
            val count = list.findViewById<RecyclerView>(R.id.rvContainer).adapter!!.itemCount
            counts += count
            val icons = mutableSetOf<Int>()
            for (position in 0 until count) {
                val holder = row(list, position)
                assertEquals(list.resources.getStringArray(titles)[position], holder.titleView.text)
                assertTrue(holder.descriptionView.text.isNotEmpty())
                icons += shadowOf(holder.imageView.drawable).createdFromResId
            }
            // A set as large as the row count means every icon is distinct.
            assertEquals(count, icons.size)
        }
        // Row counts per category, in tile order.
        assertEquals(listOf(11, 2, 6, 7, 1), counts)
        // The first electricity row as it shows on screen.
        val firstRow = open(R.id.rlElectricity).findViewById<RecyclerView>(R.id.rvContainer).getChildAt(0)
        assertEquals("FESCO", firstRow.findViewById<TextView>(R.id.tvProviderTitle).text)
        // The laid-out first row must match what binding gives, both its title and its drawable
        // resource.
        assertEquals(R.drawable.ele_fesco, shadowOf(firstRow.findViewById<android.widget.ImageView>(R.id.ivProvider).drawable).createdFromResId)
    }

    @Test
    fun rowsOpenGasElectricityOrTheProviderPage() {
        // Taps a freshly bound row's layout and returns the activity it started.
        fun opened(list: ContainerActivity, position: Int): Intent {
            row(list, position).rowLayout.performClick()
            return shadowOf(list).nextStartedActivity
        }
        val electricity = open(R.id.rlElectricity)
        val titles = electricity.resources.getStringArray(R.array.electric_title)
        val urls = electricity.resources.getStringArray(R.array.electric_url)
        titles.forEachIndexed { position, title ->
            val intent = opened(electricity, position)
            // Two electricity titles open their web page, and every other row opens the bill form.
            // Either way, the title and the URL at the same index travel as extras.
            val expected = if (title == "K-Electric" || title == "LESCO") CompanyWeb::class else BillElectricity::class
            // Passing the title as the message names the failing row.
            assertEquals(title, expected.java.name, intent.component?.className)
            assertEquals(title, intent.getStringExtra(Constants.getTitleKey()))
            assertEquals(urls[position], intent.getStringExtra(Constants.getUrlKey()))
        }
        val gas = open(R.id.rlGas)
        // In gas, the first row opens the bill form and the second opens a web page.
        assertEquals(BillGas::class.java.name, opened(gas, 0).component?.className)
        assertEquals(CompanyWeb::class.java.name, opened(gas, 1).component?.className)

        // Water's first row opens a web page titled with its array entry.
        val water = opened(open(R.id.rlWater), 0)
        assertEquals(CompanyWeb::class.java.name, water.component?.className)
        assertEquals("KWSB", water.getStringExtra(Constants.getTitleKey()))
    }

    @Test
    fun providerOpensWhenTheInterstitialFailsToShow() {
        // Installs an ad whose show reports failure at once through the callback the screen set,
        // so the test checks that a failed ad still opens the row's screen.
        InterstitialAd.fill = object : InterstitialAd() {
            private var callback: FullScreenContentCallback? = null
            override fun getFullScreenContentCallback() = callback
            override fun setFullScreenContentCallback(callback: FullScreenContentCallback?) { this.callback = callback }
            override fun show(activity: Activity) = callback!!.onAdFailedToShowFullScreenContent(AdError(0, "Not shown", "test"))
        }
        try {
            val list = open(R.id.rlGas)
            // Runs twice, so that a tap after an earlier failure must still open the bill form.
            repeat(2) {
                row(list, 0).rowLayout.performClick()
                assertEquals(BillGas::class.java.name, shadowOf(list).nextStartedActivity?.component?.className)
            }
        } finally {
            // fill is shared static state, so it is cleared even when an assertion fails, which
            // keeps later tests unaffected.
            InterstitialAd.fill = null
        }
    }

    @Test
    fun providerPageShowsItsUrlUnderItsName() {
        val list = open(R.id.rlWater)
        // Row 4 of water; its title and loaded address must both come from that index.
        row(list, 4).rowLayout.performClick()
        val page = Robolectric.buildActivity(CompanyWeb::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertEquals("WASA Lahore", page.findViewById<Toolbar>(R.id.toolbarWeb).title)
        assertEquals(list.resources.getStringArray(R.array.water_url)[4], shadowOf(page.findViewById<WebView>(R.id.wvCompany)).lastLoadedUrl)
    }

    @Test
    fun toolbarArrowAndBackKeyReturnHome() {
        val byArrow = open(R.id.rlGas)
        val toolbar = byArrow.findViewById<Toolbar>(R.id.toolbarContainer)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        assertTrue(byArrow.isFinishing)

        val byKey = open(R.id.rlPtcl)
        // The back key finishes the list as well.
        byKey.onBackPressed()
        assertTrue(byKey.isFinishing)
    }
}
