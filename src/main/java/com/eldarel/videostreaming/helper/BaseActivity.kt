/*
 * Base for app activities: onCreate logs a Firebase Analytics screen_view event named by
 * localClassName, and two helpers show or hide the shared network-error layout.
 */
package com.eldarel.videostreaming.helper

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.eldarel.videostreaming.R

abstract class BaseActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, localClassName)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }

    /**
     * Assigned only in onCreate, so subclasses must call super.onCreate before touching it.
     */
    protected lateinit var firebaseAnalytics: FirebaseAnalytics

    abstract val isAfterLogin: Boolean

    /**
     * The current content view must contain network_error_layout, since findViewById would
     * otherwise return null and setting visibility would throw.
     */
    fun showNoInternetLayout() {
        val networkErrorLayout = findViewById<ConstraintLayout>(R.id.network_error_layout)
        networkErrorLayout.visibility = View.VISIBLE
    }

    fun hideNoInternetLayout() {
        val networkErrorLayout = findViewById<ConstraintLayout>(R.id.network_error_layout)
        networkErrorLayout.visibility = View.GONE
    }
}
