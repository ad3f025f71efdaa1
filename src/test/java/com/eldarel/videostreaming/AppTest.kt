package com.eldarel.videostreaming

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.eldarel.videostreaming.helper.BasePrefs
import com.eldarel.videostreaming.helper.SharedPrefUtils
import com.eldarel.videostreaming.models.LoginRequest
import com.eldarel.videostreaming.network.ApiClient
import com.eldarel.videostreaming.stub.StubServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URI

/**
 * Runs the app under Robolectric against the stub server (stubs/), fresh for each test on the one
 * port that ApiClient was pointed at.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        const val PHONE = "9876543210"
        const val PASSWORD = "secret123"
        /**
         * Starts at 0 for the first server. Later tests reuse that server's port, the one
         * ApiClient was pointed at.
         */
        private var port = 0
    }

    lateinit var server: StubServer

    @Before
    fun startServer() {
        // SharedPrefUtils keeps the preferences of the first test's Application: take this one's.
        BasePrefs::class.java.getDeclaredField("sPrefs").apply { isAccessible = true }.set(SharedPrefUtils, null)
        server = StubServer.start(port)
        port = URI(server.baseUrl()).port
        System.setProperty("videostreaming.baseUrl", server.baseUrl())
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper until the condition holds: Retrofit answers on it from OkHttp's threads. */
    fun waitFor(condition: () -> Boolean) {
        // After ten seconds the test fails with "timed out".
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // Gives OkHttp's threads time to post their answers between runs of the looper.
            Thread.sleep(10)
        }
        // One last run, so work posted by the answer that met the condition is done before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Pulls to refresh as a user does: the spinner shows and the layout's listener is told. */
    fun pullToRefresh(swipe: SwipeRefreshLayout) {
        swipe.isRefreshing = true
        // Setting isRefreshing does not call the listener, and the layout offers no getter for it.
        // It is read by reflection and called directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Signs the user in as login and the language screen would leave them. */
    fun signIn(phone: String = PHONE, password: String = PASSWORD) {
        // A synchronous call on the test thread. A refused login has no body, and the !! fails the
        // test.
        val user = ApiClient.getApiInterface().login(LoginRequest(phone, password)).execute().body()!!
        SharedPrefUtils.isIntroDone = true
        SharedPrefUtils.login(user.token, user.user.notebook_uid)
        SharedPrefUtils.userId = phone
        // Fails if the account comes back without chosen languages.
        val languages = user.user.selected_language!!
        SharedPrefUtils.setLanguageIds(languages.map { it.id }.toMutableList())
        SharedPrefUtils.setLanguages(languages.map { it.name }.toMutableList())
    }

    /** The texts of the visible views of a screen, in layout order. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /**
     * A hidden view hides everything under it. Blank texts are dropped.
     */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
