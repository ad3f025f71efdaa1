/*
 * Shows one carousel banner image. The URL comes from the fragment arguments under KEY_IMAGE_URL,
 * Glide loads it into iv_banner, and then all four corners of that view are rounded with the
 * strong corner radius. A caller has to put that string into the arguments before the fragment is
 * shown.
 */
package com.eldarel.videostreaming.adapter

import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.helper.BaseFragment

class VideosBannerFragment : BaseFragment() {
    companion object {
        const val KEY_IMAGE_URL = "image_url"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing is loaded when the layout lacks iv_banner or the fragment has no context.
        if(requireView().findViewById<ShapeableImageView>(R.id.iv_banner) != null) {
            context?.let {
                Glide
                    .with(it)
                    .load(arguments?.getString(KEY_IMAGE_URL))
                    .into(requireView().findViewById(R.id.iv_banner))

                // Set cornersize here
                val cornerSize = resources.getDimension(R.dimen.all_corner_strong_radius)
                requireView().findViewById<ShapeableImageView>(R.id.iv_banner).apply {
                    // The existing shape model is copied through its builder, so only the corners
                    // change.
                    shapeAppearanceModel =
                        shapeAppearanceModel.toBuilder().setTopRightCorner(
                            CornerFamily.ROUNDED, cornerSize
                        ).setTopLeftCorner(
                            CornerFamily.ROUNDED, cornerSize
                        ).setBottomLeftCorner(
                            CornerFamily.ROUNDED, cornerSize
                        ).setBottomRightCorner(
                            CornerFamily.ROUNDED, cornerSize
                        ).build()
                }
            }
        }


    }

    override fun getLayoutResourceId() = R.layout.fragment_banner_carousel_videos
}
