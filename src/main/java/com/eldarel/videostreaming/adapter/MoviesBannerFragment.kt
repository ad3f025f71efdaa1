/*
 * Shows one banner image in a fragment. The URL comes from the arguments under KEY_IMAGE_URL, and
 * Glide loads it into the iv_banner view. All four corners of that view are then rounded with the
 * all_corner_strong_radius dimension.
 */
package com.eldarel.videostreaming.adapter

import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.helper.BaseFragment

class MoviesBannerFragment : BaseFragment() {

    override fun getLayoutResourceId(): Int = R.layout.fragment_banner_carousel_movies

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing is loaded or styled if the inflated layout has no iv_banner view, or while the
        // fragment has no context.
        if (getView()!!.findViewById<ShapeableImageView>(R.id.iv_banner)!=null){
            context?.let {
                Glide.with(it)
                    .load(arguments?.getString(KEY_IMAGE_URL))
                    .into(getView()!!.findViewById<ShapeableImageView>(R.id.iv_banner))

                val cornerRadius = resources.getDimension(R.dimen.all_corner_strong_radius)
                // The view's current shape model is copied through its builder so that only the
                // corners change before it is assigned back.
                val shapeAppearanceModel = getView()!!.findViewById<ShapeableImageView>(R.id.iv_banner)!!.shapeAppearanceModel
                    .toBuilder()
                    .setTopRightCorner(CornerFamily.ROUNDED, cornerRadius)
                    .setTopLeftCorner(CornerFamily.ROUNDED, cornerRadius)
                    .setBottomLeftCorner(CornerFamily.ROUNDED, cornerRadius)
                    .setBottomRightCorner(CornerFamily.ROUNDED, cornerRadius)
                    .build()

                getView()!!.findViewById<ShapeableImageView>(R.id.iv_banner)!!.shapeAppearanceModel = shapeAppearanceModel
            }
        }
    }

    companion object {
        const val KEY_IMAGE_URL = "image_url"
    }
}
