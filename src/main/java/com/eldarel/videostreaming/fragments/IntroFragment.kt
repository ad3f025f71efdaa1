/*
 * Shows one intro page: an image and a colored text, each picked from a resource id passed in the
 * fragment's arguments under the companion keys. Fixed defaults are used when the fragment has no
 * arguments.
 */
package com.eldarel.videostreaming.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.helper.BaseFragment

class IntroFragment : BaseFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each default applies only when the arguments bundle is null; Bundle.getInt returns 0 for
        // an absent key, so a caller must set all three keys.
        requireView().findViewById<ImageView>(R.id.iv_body)?.setImageDrawable(context?.let {
            ContextCompat.getDrawable(
                it,
                arguments?.getInt(BODY_IMAGE_ID) ?: R.drawable.intro_one
            )
        })
        requireView().findViewById<TextView>(R.id.tv_body)?.setText(
            arguments?.getInt(BODY_TEXT_ID) ?: R.string.intro_text_one
        )
        requireView().findViewById<TextView>(R.id.tv_body)?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                arguments?.getInt(BODY_TEXT_COLOR_ID) ?: R.color.red
            )
        )
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_intro
    }

    companion object {
        const val BODY_IMAGE_ID = "body_image_id"
        const val BODY_TEXT_ID = "body_text_id"
        const val BODY_TEXT_COLOR_ID = "body_text_color_id"
    }

}
