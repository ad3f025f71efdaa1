/*
 * Decides at launch whether to send the user to intro, login or language choice, checked in that
 * order, and otherwise builds the tabbed main screen. The four tab fragments are added once under
 * the tags tab0 to tab3 and are switched by showing one and hiding the rest. selectedTab survives
 * recreation through the saved state. Night mode is read from the "night" prefs before
 * super.onCreate and written by the switch. The notifications label follows a LiveData of unseen
 * notifications.
 */
package com.eldarel.videostreaming.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.fragments.GameFragment
import com.eldarel.videostreaming.fragments.HomeFragment
import com.eldarel.videostreaming.fragments.MainActivityBottomSheet
import com.eldarel.videostreaming.fragments.NotificationsFragment
import com.eldarel.videostreaming.fragments.SearchFragment
import com.eldarel.videostreaming.helper.BaseActivity
import com.eldarel.videostreaming.helper.SharedPrefUtils
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The launcher: routes a first run, a signed-out user and a user without languages to their
 * screens; everyone else gets the main screen with its four tabs.
 */
class MainActivity : BaseActivity() {

    // These are process-wide statics, replaced on each MainActivity onCreate.
    companion object {
        // Shared with LoginActivity and AccountActivity: the "night" prefs and its "night_mode" flag.
        var sharedPreferences: SharedPreferences? = null
        var editor: SharedPreferences.Editor? = null
        var booleanValueTheme: Boolean? = null

        private const val KEY_SELECTED_TAB = "selected_tab"
    }

    override val isAfterLogin = true

    // Lazy because the synthetic view lookups only work after setContentView. Index i pairs with
    // the fragment tagged "tab$i".
    private val tabs: List<TextView> by lazy {
        listOf(tv_tab_home, tv_tab_search, tv_tab_games, tv_tab_notifications)
    }
    private var selectedTab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so the theme is right from the first frame.
        sharedPreferences = getSharedPreferences("night", Context.MODE_PRIVATE)
        editor = sharedPreferences?.edit()
        booleanValueTheme = sharedPreferences?.getBoolean("night_mode", false)
        applyNightMode(booleanValueTheme == true)
        super.onCreate(savedInstanceState)

        // The first failing check wins. For example, intro done and logged in but no languages
        // leads to ChooseLanguageActivity.
        val next = when {
            !SharedPrefUtils.isIntroDone -> IntroActivity::class.java
            !SharedPrefUtils.isLoggedIn -> LoginActivity::class.java
            !SharedPrefUtils.isLanguageSet() -> ChooseLanguageActivity::class.java
            else -> null
        }
        if (next != null) {
            startActivity(Intent(this, next))
            // Returning before setContentView keeps the code below from touching views that were
            // never inflated.
            finish()
            return
        }

        setContentView(R.layout.activity_main)

        // After a recreation (e.g. a night mode change) the fragment manager has restored the tabs.
        if (supportFragmentManager.findFragmentByTag("tab0") == null) {
            // commitNow makes the fragments exist before showTab looks them up by tag a few lines
            // later.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, HomeFragment(), "tab0")
                .add(R.id.fragment_container, SearchFragment(), "tab1")
                .add(R.id.fragment_container, GameFragment(), "tab2")
                .add(R.id.fragment_container, NotificationsFragment(), "tab3")
                .commitNow()
        }
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { showTab(index) } }
        // A first launch gets 0 (home). After recreation the saved index is used, so 3 brings back
        // notifications.
        showTab(savedInstanceState?.getInt(KEY_SELECTED_TAB) ?: 0)

        tv_tab_more.setOnClickListener {
            MainActivityBottomSheet().show(supportFragmentManager, MainActivityBottomSheet::class.simpleName)
        }

        switch_night_mode.isChecked = booleanValueTheme == true
        // The pref is written before applyNightMode, so a recreation caused by the mode change
        // reads the new value in onCreate.
        switch_night_mode.setOnCheckedChangeListener { _, isChecked ->
            booleanValueTheme = isChecked
            editor?.putBoolean("night_mode", isChecked)?.apply()
            applyNightMode(isChecked)
        }

        // Observing with this ties the subscription to the activity's lifecycle.
        SharedPrefUtils.hasUnseenNotificationBooleanLiveData.observe(this) { hasUnseen ->
            tv_tab_notifications.setText(if (hasUnseen) R.string.tab_notifications_new else R.string.tab_notifications)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_SELECTED_TAB, selectedTab)
    }

    /**
     * Shows one tab's fragment and hides the others, so NotificationsFragment sees onHiddenChanged.
     */
    private fun showTab(index: Int) {
        selectedTab = index
        val transaction = supportFragmentManager.beginTransaction()
        tabs.forEachIndexed { i, tab ->
            val fragment = supportFragmentManager.findFragmentByTag("tab$i")!!
            if (i == index) transaction.show(fragment) else transaction.hide(fragment)
            tab.setTextColor(ContextCompat.getColor(this, if (i == index) R.color.red else R.color.font_color))
        }
        transaction.commit()
    }

    private fun applyNightMode(night: Boolean) {
        AppCompatDelegate.setDefaultNightMode(
            if (night) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
    }
}
