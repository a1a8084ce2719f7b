/*
 * Robolectric tests for the home screen and its drawer menu. Each test gets a fresh home activity,
 * and menu fires drawer items by id as a tap would. The shadow records started activities and
 * toasts, so each test asserts on what a tap launched or showed. The store and mail tests first
 * run with a handler that resolves, then with none, and check the fallback toast.
 */
package codeline.onlinebills

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The shadow records started activities and lets a test deliver results.
     */
    private val shadow = shadowOf(activity)

    /**
     * performIdentifierAction runs the item's selection handling as a tap would, with no flags.
     */
    private fun menu(id: Int) =
        activity.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(id, 0)

    @Test
    fun homeShowsVersionAndBannerAndEachTileOpensItsCategory() {
        assertEquals("Version 1.0", activity.findViewById<TextView>(R.id.tvVersion).text.toString())
        // The banner is added as the frame's first child and must use the home ad unit string.
        val banner = activity.findViewById<FrameLayout>(R.id.frameBanner).getChildAt(0) as AdView
        assertEquals(activity.getString(R.string.bnr_home), banner.adUnitId)

        val tiles = listOf(R.id.rlElectricity, R.id.rlGas, R.id.rlInternet, R.id.rlWater, R.id.rlPtcl)
        // Each tile opens the list screen with its 1-based position in this order as the target
        // extra; for example, the third tile sends 3.
        tiles.forEachIndexed { index, tile ->
            activity.findViewById<View>(tile).performClick()
            val started = shadow.nextStartedActivityForResult
            assertEquals(ContainerActivity::class.java.name, started.intent.component?.className)
            assertEquals(index + 1, started.intent.getIntExtra(Constants.getOpenTarget(), 0))
            // Coming back home runs the result callback; no interstitial is loaded.
            shadow.receiveResult(started.intent, Activity.RESULT_OK, null)
        }
        // Coming back from all five categories leaves home open.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun rateAndMoreOpenTheStoreOrToastWhenNothingCan() {
        menu(R.id.item_menu_rate)
        // Rate opens this package's store page, and more opens a fixed store search address.
        assertEquals(Constants.getPlayStoreUrlPrefix() + "codeline.onlinebills", shadow.nextStartedActivity.dataString)
        menu(R.id.item_menu_more)
        assertEquals(Constants.getPlayStoreSearchUrl(), shadow.nextStartedActivity.data.toString())

        // With activity checking on, starting an intent that nothing resolves throws, so both
        // items must fall back to the no-app toast.
        shadowOf(activity.application).checkActivities(true)
        menu(R.id.item_menu_rate)
        assertEquals(activity.getString(R.string.no_app), ShadowToast.getTextOfLatestToast())
        // Clears the recorded toasts so the next assertion sees only the second item's toast.
        ShadowToast.reset()
        menu(R.id.item_menu_more)
        assertEquals(activity.getString(R.string.no_app), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareAboutAndPolicyOpenTheirScreens() {
        menu(R.id.item_menu_share)
        val chooser = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent, whose text must end with this app's store link.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(Constants.getPlayStoreUrlPrefix() + "codeline.onlinebills"))

        menu(R.id.item_menu_about)
        assertEquals(AboutActivity::class.java.name, shadow.nextStartedActivity.component?.className)
        // About needs no extras, so it is built without an intent.
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(about.getString(R.string.about_text), about.findViewById<TextView>(R.id.tvText).text.toString())

        // The policy link on the home screen starts PolicyActivity, which shows the policy text in
        // the same layout as About.
        activity.findViewById<View>(R.id.tvPolicy).performClick()
        val policyIntent = shadow.nextStartedActivity
        assertEquals(PolicyActivity::class.java.name, policyIntent.component?.className)
        val policy = Robolectric.buildActivity(PolicyActivity::class.java, policyIntent).setup().get()
        assertEquals(policy.getString(R.string.policy_text), policy.findViewById<TextView>(R.id.tvText).text.toString())
    }

    @Test
    fun feedbackGoesToGmailOrToastsWithoutIt() {
        // A send handler from another package: feedback must turn it down with a toast and start
        // nothing.
        val mail = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.mail"; name = "com.example.mail.Compose" }
        }
        // Matches the query that feedback is expected to make, type included, so the registered
        // handlers resolve for it.
        val query = Intent(Intent.ACTION_SEND).setType("plain/text")
        shadowOf(activity.packageManager).addResolveInfoForIntent(query, mail)
        menu(R.id.item_menu_feedback)
        assertEquals("Please install Gmail app first to report", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadow.nextStartedActivity)

        val gmail = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.google.android.gm"; name = "com.google.android.gm.ComposeActivityGmail" }
        }
        // Once a handler from the expected mail package also resolves, feedback targets it
        // directly, with the support address and a subject naming the version.
        shadowOf(activity.packageManager).addResolveInfoForIntent(query, gmail)
        menu(R.id.item_menu_feedback)
        val sent = shadow.nextStartedActivity
        assertEquals("com.google.android.gm.ComposeActivityGmail", sent.component?.className)
        assertEquals(listOf(Constants.getSupportEmail()), sent.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Feedback (Online Bills v1.0)", sent.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun backClosesTheDrawerThenAsksBeforeLeaving() {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false)
        // The first back only closes the drawer.
        activity.onBackPressed()
        // The drawer slides shut as it is drawn; Robolectric draws nothing, so the slide is run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)

        // With the drawer shut, back shows a confirm toast and leaves home open; the next back
        // finishes the activity.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.app_close), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
