/*
 * Checks that each screen shows its network error layout when offline, and that its retry button
 * sends the request again once the connection is back. Connectivity is switched through
 * Robolectric's ConnectivityManager shadow. online(false) clears the active network, and
 * online(true) restores the one captured when the test instance was built. Each test signs in
 * while still online and only then goes offline, so just the screen's own requests fail.
 */
package com.eldarel.videostreaming

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.videostreaming.activity.AccountActivity
import com.eldarel.videostreaming.activity.MainActivity
import com.eldarel.videostreaming.activity.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Offline, the network layer throws NoConnectivityException; each screen shows its no-internet
 * layout, and its retry sends the request again.
 */
class NoConnectionTest : AppTest() {

    private val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    private val connectivity = shadowOf(manager)
    /**
     * The network present at construction is kept so that online(true) can put it back.
     */
    @Suppress("DEPRECATION")
    private val network = manager.activeNetworkInfo

    @Suppress("DEPRECATION")
    private fun online(on: Boolean) = connectivity.setActiveNetworkInfo(if (on) network else null)

    /**
     * Looks up the error layout under the given root, so a fragment's own view can be checked
     * apart from the activity's.
     */
    private fun errorShown(root: View) = root.findViewById<View>(R.id.network_error_layout).visibility == View.VISIBLE

    private fun retry(root: View) = root.findViewById<View>(R.id.btn_retry_network_error).performClick()

    @Test
    fun anActivityRetriesWhenTheConnectionIsBack() {
        signIn()
        online(false)
        val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        val root = activity.window.decorView
        waitFor { errorShown(root) }

        online(true)
        retry(root)
        waitFor { !errorShown(root) }
        assertEquals("2099-12-31", activity.findViewById<TextView>(R.id.tv_plan_expires_value).text)
    }

    @Test
    fun aFragmentRetriesWhenTheConnectionIsBack() {
        signIn()
        online(false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fragment under tag "tab3" holds the notifications list, with its own error layout
        // and retry button.
        val notifications = activity.supportFragmentManager.findFragmentByTag("tab3")!!.requireView()
        waitFor { errorShown(notifications) }

        online(true)
        retry(notifications)
        waitFor { !errorShown(notifications) }
        assertEquals(3, notifications.findViewById<RecyclerView>(R.id.rv_notifications).adapter!!.itemCount)
    }

    @Test
    fun thePlayerRetriesItsContentAndItsRelatedRows() {
        signIn()
        online(false)
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java).putExtra(PlayerActivity.CONTENT_ID, 25)
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        val root = activity.window.decorView
        val rows = activity.findViewById<RecyclerView>(R.id.rv_categories)
        waitFor { errorShown(root) }

        online(true)
        retry(root)
        // The related rows load after the content, so their arrival shows that the retry got past
        // the content request too.
        waitFor { rows.adapter?.itemCount ?: 0 > 0 }
        assertFalse(errorShown(root))

        online(false)
        // Clearing the adapter and reloading only the related rows makes that second request fail
        // on its own, to show that retry covers it as well.
        rows.adapter = null
        activity.updateRecyclerView()
        waitFor { errorShown(root) }
        online(true)
        retry(root)
        // The retry button is disabled as soon as it is tapped, before the answer arrives.
        assertFalse(activity.findViewById<View>(R.id.btn_retry_network_error).isEnabled)
        waitFor { rows.adapter?.itemCount ?: 0 > 0 }
        assertFalse(errorShown(root))
    }
}
