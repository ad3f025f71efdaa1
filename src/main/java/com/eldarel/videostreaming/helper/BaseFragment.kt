/*
 * Base for app fragments: onCreate logs a Firebase Analytics screen_view event named by the
 * fragment's simple class name, and onCreateView inflates the layout each subclass returns from
 * getLayoutResourceId. Two helpers toggle the network-error layout inside that view.
 */
package com.eldarel.videostreaming.helper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.eldarel.videostreaming.R

abstract class BaseFragment : Fragment() {

    protected abstract fun getLayoutResourceId(): Int
    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when no context is attached, and the let below then skips logging instead of
        // failing.
        firebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }
        firebaseAnalytics?.let {
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, javaClass.simpleName)
            it.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // With a null parent, the root's layout_ attributes are not resolved against container.
        return inflater.inflate(getLayoutResourceId(), null, false)
    }

    fun showNoInternetLayout() {
        // view!! throws if called before onCreateView or after the view is destroyed, while a
        // layout without network_error_layout is tolerated by the null check.
        val networkErrorLayout = view!!.findViewById<ConstraintLayout>(R.id.network_error_layout)
        if (networkErrorLayout != null) {
            networkErrorLayout.visibility = View.VISIBLE
        }
    }

    fun hideNoInternetLayout() {
        val networkErrorLayout = view!!.findViewById<ConstraintLayout>(R.id.network_error_layout)
        if (networkErrorLayout != null) {
            networkErrorLayout.visibility = View.GONE
        }
    }
}
