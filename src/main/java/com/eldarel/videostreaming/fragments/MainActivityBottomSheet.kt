/*
 * Bottom-sheet menu that logs a screen view when created and, once its view exists, wires a close
 * icon plus two entries that each dismiss the sheet and then open the account or watch-later
 * screen.
 */
package com.eldarel.videostreaming.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.activity.AccountActivity
import com.eldarel.videostreaming.activity.WatchLaterActivity

class MainActivityBottomSheet: BottomSheetDialogFragment() {

    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The analytics instance is set only when the fragment is attached to a context; otherwise
        // it stays null and the event below is skipped.
        firebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }
        firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
            // The logged screen name is the class's simple name, MainActivityBottomSheet.
            putString(FirebaseAnalytics.Param.SCREEN_NAME, this@MainActivityBottomSheet::class.java.simpleName)
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_cross)?.setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_account)?.setOnClickListener {
            dismiss()
            startActivity(Intent(context, AccountActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_watch_later)?.setOnClickListener {
            dismiss()
            startActivity(Intent(context, WatchLaterActivity::class.java))
        }
    }

}
