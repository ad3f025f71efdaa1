package com.eldarel.videostreaming.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.eldarel.videostreaming.R

/**
 * The support dialog shown from login and account: how to reach support, and a close button.
 */
class SupportFragment : DialogFragment(R.layout.fragment_support) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // DialogFragment inflates fragment_support from the constructor, so only the close button
        // needs wiring.
        view.findViewById<Button>(R.id.btn_close_support).setOnClickListener { dismiss() }
    }
}
