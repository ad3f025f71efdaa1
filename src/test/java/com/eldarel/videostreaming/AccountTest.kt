/*
 * Drives the account screens under Robolectric against the stub server that AppTest starts anew
 * for each test: account details and logout, change password, watch later, and the web view. Most
 * tests call signIn first, so the session and language preferences are stored before the activity
 * is built. Each test then uses waitFor to run the main looper until an asynchronous answer has
 * filled a view. The assertions read views, preferences, started intents or toasts. Some checks
 * call the server directly through ApiClient to confirm that a change reached it and not only the
 * screen.
 */
package com.eldarel.videostreaming

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.eldarel.videostreaming.activity.AccountActivity
import com.eldarel.videostreaming.activity.ChangePasswordActivity
import com.eldarel.videostreaming.activity.LoginActivity
import com.eldarel.videostreaming.activity.MainActivity
import com.eldarel.videostreaming.activity.WatchLaterActivity
import com.eldarel.videostreaming.activity.WebviewActivity
import com.eldarel.videostreaming.helper.SharedPrefUtils
import com.eldarel.videostreaming.models.LoginRequest
import com.eldarel.videostreaming.network.ApiClient
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {

    @Test
    fun accountShowsTheUserAndValidityAndLogsOutAfterConfirming() {
        signIn()
        // A night-mode flag is stored before the screen opens, so the logout check further down
        // can show that logout removes it from the "night" preferences.
        val night = RuntimeEnvironment.getApplication().getSharedPreferences("night", Context.MODE_PRIVATE)
        night.edit().putBoolean("night_mode", true).commit()
        val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // The expiry field stays empty until the account answer has been applied, so it is the
        // signal to wait on before the other fields are read.
        waitFor { text(R.id.tv_plan_expires_value).isNotEmpty() }

        assertEquals(PHONE, text(R.id.tv_user_id_value))
        assertEquals("Hindi, English", text(R.id.tv_current_language_value))
        // The expected text is built from the package's own versionName, so the assertion holds
        // whatever version the build declares.
        assertEquals("Version " + activity.packageManager.getPackageInfo(activity.packageName, 0).versionName, text(R.id.tv_version))
        assertEquals("2026-01-01", text(R.id.tv_plan_renewed_on_value))
        assertEquals("2099-12-31", text(R.id.tv_plan_expires_value))
        // Only the suffix is checked, because the number of days left depends on the current day.
        assertTrue(text(R.id.tv_remaining_validity_value).endsWith(" days"))

        activity.findViewById<View>(R.id.btn_logout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Logout ends asynchronously, so the test waits for the activity to finish before reading
        // the intent it started.
        waitFor { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Logging out must clear the session, remove the night flag and reset MainActivity's
        // static theme flag.
        assertFalse(SharedPrefUtils.isLoggedIn)
        assertFalse(night.contains("night_mode"))
        assertEquals(false, MainActivity.booleanValueTheme)
    }

    @Test
    fun changePasswordChecksTheFieldsAndTheOldPassword() {
        signIn()
        val activity = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        // Fills all three fields, taps next, then waits until the button is enabled again. If the
        // button was never disabled, for instance when local validation stops the submit, waitFor
        // returns after one looper pass.
        fun submit(old: String, new: String, confirm: String) {
            activity.findViewById<TextInputEditText>(R.id.et_old_password).setText(old)
            activity.findViewById<TextInputEditText>(R.id.et_new_password).setText(new)
            activity.findViewById<TextInputEditText>(R.id.et_confirm_password).setText(confirm)
            activity.findViewById<View>(R.id.iv_btn_next).performClick()
            waitFor { activity.findViewById<View>(R.id.iv_btn_next).isEnabled }
        }
        // Returns null when the layout shows no error, which lets the test assert that a field was
        // left untouched.
        fun error(id: Int) = activity.findViewById<TextInputLayout>(id).error?.toString()

        // The blank old and confirm fields each get an error, while the filled new field gets
        // none.
        submit("", "newpass1", "")
        assertEquals("Password can't be blank", error(R.id.til_old_password))
        assertEquals("Password can't be blank", error(R.id.til_confirm_password))
        assertNull(error(R.id.til_new_password))

        submit(PASSWORD, "newpass1", "newpass2")
        assertEquals("Passwords don't match", error(R.id.til_new_password))
        assertEquals("Passwords don't match", error(R.id.til_confirm_password))

        // A wrong old password passes the local checks, but the server refuses it, and the screen
        // must stay open.
        submit("not-my-password", "newpass1", "newpass1")
        assertEquals("Old Passowrd is Wrong!", error(R.id.til_old_password))
        assertFalse(activity.isFinishing)

        submit(PASSWORD, "newpass1", "newpass1")
        assertTrue(activity.isFinishing)
        assertEquals("Passwords Changed Successfully!", ShadowToast.getTextOfLatestToast())
        // A login with the new password against the stub proves that the change reached the
        // server.
        assertTrue(ApiClient.getApiInterface().login(LoginRequest(PHONE, "newpass1")).execute().body()!!.status)
    }

    @Test
    fun watchLaterListsTheAddedContentAndRefreshes() {
        signIn()
        // Content 3 is put on the list through the API before the screen opens, so the first load
        // should show exactly one item.
        ApiClient.getApiInterface().toggleWatchLater(3).execute()
        val activity = Robolectric.buildActivity(WatchLaterActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_watch_later)
        waitFor { list.adapter!!.itemCount == 1 }

        // A second item is added behind the screen's back. Only a refresh can bring it in, and the
        // refresh must also stop the spinner.
        ApiClient.getApiInterface().toggleWatchLater(26).execute()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        pullToRefresh(swipe)
        waitFor { list.adapter!!.itemCount == 2 }
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun theWebViewLoadsTheGivenPage() {
        // Needs no sign-in: the web view only loads the url extra it was started with.
        val intent = Intent(RuntimeEnvironment.getApplication(), WebviewActivity::class.java)
            .putExtra("url", "https://example.org/notebook/1")
        val activity = Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()

        assertEquals("https://example.org/notebook/1", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
