/*
 * Drives the app's screens under Robolectric through a first run: the launcher's routing at each
 * sign-up stage, the intro pages, choosing languages and switching night mode. Steps within a
 * method build on the saved SharedPrefUtils values and AppCompat's static night-mode default set
 * by earlier steps. The language test also logs in again through ApiClient to check what the
 * server kept.
 */
package com.eldarel.videostreaming

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.videostreaming.activity.ChooseLanguageActivity
import com.eldarel.videostreaming.activity.IntroActivity
import com.eldarel.videostreaming.activity.LoginActivity
import com.eldarel.videostreaming.activity.MainActivity
import com.eldarel.videostreaming.helper.SharedPrefUtils
import com.eldarel.videostreaming.models.Language
import com.eldarel.videostreaming.models.LoginRequest
import com.eldarel.videostreaming.network.ApiClient
import com.yandex.metrica.YandexMetrica
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {

    /** The screen the launcher opens instead of its own, or null. */
    private fun routedTo() = Robolectric.buildActivity(MainActivity::class.java).use {
        // Only create() runs, so the routing these tests expect must start the next screen during
        // onCreate.
        shadowOf(it.create().get()).nextStartedActivity?.component?.className
    }

    @Test
    fun theLauncherRoutesEachKindOfUser() {
        assertEquals(IntroActivity::class.java.name, routedTo())

        // Each step adds one piece of saved state. A finished intro leads to login, and a login
        // with no saved languages leads to the language screen.
        SharedPrefUtils.isIntroDone = true
        assertEquals(LoginActivity::class.java.name, routedTo())

        SharedPrefUtils.login("token", "nb-001")
        assertEquals(ChooseLanguageActivity::class.java.name, routedTo())

        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(main).nextStartedActivity)
        assertFalse(main.isFinishing)
        assertTrue(main.findViewById<View>(R.id.fragment_container).isShown)
    }

    @Test
    fun theIntroPagesEndInLogin() {
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        waitFor { true }
        assertTrue(texts(activity).contains(activity.getString(R.string.intro_text_one)))

        // Three Next clicks from the first page are expected to reach the end of the intro. That
        // marks the intro done, finishes it and opens login.
        repeat(3) { activity.findViewById<View>(R.id.btn_next).performClick(); waitFor { true } }
        assertTrue(SharedPrefUtils.isIntroDone)
        assertTrue(activity.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun choosingLanguagesSavesThemHereAndOnTheServer() {
        signIn("9000000003", "welcome3")
        // The screen receives its current choice through the "selected_languages" extra, here
        // Tamil with id 3.
        val saved = arrayListOf(Language(3, "Tamil", "தமிழ்"))
        val intent = Intent(RuntimeEnvironment.getApplication(), ChooseLanguageActivity::class.java)
            .putParcelableArrayListExtra("selected_languages", saved)
        val activity = Robolectric.buildActivity(ChooseLanguageActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_languages)
        // Rows are clicked by index, so the list must know all three languages and also have laid
        // out three row views.
        waitFor { list.adapter!!.itemCount == 3 }
        waitFor { list.childCount == 3 }

        // The third row is the preselected Tamil. Clicking it unselects it, so Continue finds
        // nothing chosen, shows a toast and keeps the screen open.
        list.getChildAt(2).performClick()
        activity.findViewById<View>(R.id.btn_continue).performClick()
        assertEquals(activity.getString(R.string.choose_language_none_selected), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        list.getChildAt(0).performClick()
        list.getChildAt(1).performClick()
        waitFor { true }
        activity.findViewById<View>(R.id.btn_continue).performClick()
        waitFor { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Rows 0 and 1 hold ids 1 and 2. They are saved in list order, with their names joined as
        // "Hindi, English".
        assertEquals(listOf(1, 2), SharedPrefUtils.getLanguageIds())
        assertEquals("Hindi, English", SharedPrefUtils.getLanguagesCommaSeparatedString())
        // A fresh login must report the same ids, which shows the screen saved the choice on the
        // server as well as locally.
        val again = ApiClient.getApiInterface().login(LoginRequest("9000000003", "welcome3")).execute().body()!!
        assertEquals(listOf(1, 2), again.user.selected_language!!.map { it.id })
    }

    @Test
    fun nightModeIsSwitchedOnTheMainScreenAndAppliedAtLogin() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        waitFor { main.findViewById<RecyclerView>(R.id.rv_notifications).adapter!!.itemCount > 0 }
        // One click both stores night_mode in the "night" preferences and sets AppCompat's default
        // to night.
        main.findViewById<SwitchCompat>(R.id.switch_night_mode).performClick()
        val night = RuntimeEnvironment.getApplication().getSharedPreferences("night", Context.MODE_PRIVATE)
        assertTrue(night.getBoolean("night_mode", false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // AppCompat recreates the main screen in night mode; it comes back with its four tabs once each.
        waitFor { controller.get() !== main }
        val recreated = controller.get()
        waitFor { recreated.findViewById<RecyclerView>(R.id.rv_notifications).adapter!!.itemCount > 0 }
        assertTrue(recreated.findViewById<SwitchCompat>(R.id.switch_night_mode).isChecked)
        val tabs = recreated.supportFragmentManager.fragments.mapNotNull { it.tag }.filter { it.startsWith("tab") }
        assertEquals(listOf("tab0", "tab1", "tab2", "tab3"), tabs)

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        // With the default reset and the cached MainActivity.booleanValueTheme cleared, only the
        // saved preference can turn night mode back on when the login screen is created.
        MainActivity.booleanValueTheme = null
        Robolectric.buildActivity(LoginActivity::class.java).create()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(true, MainActivity.booleanValueTheme)
        // AppCompat's default night mode is static, so it is reset to keep later tests in day
        // mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    @Test
    fun theAppActivatesItsAnalytics() {
        assertEquals(30, YandexMetrica.activeConfig!!.sessionTimeout)
    }
}
