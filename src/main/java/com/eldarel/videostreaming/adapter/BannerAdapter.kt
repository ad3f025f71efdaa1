/*
 * Feeds a ViewPager2 with one banner fragment per BannerItem. The flag fixed at construction
 * decides, for every page, whether a movies or a videos banner fragment is built, and the item's
 * banner picture goes to it through arguments. A tap on a page reports the item's content id to
 * the given contract.
 */
package com.eldarel.videostreaming.adapter

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import com.eldarel.videostreaming.models.BannerItem

class BannerAdapter(
    fa: FragmentActivity,
    private val contract : BannerAdapterContract,
    private val bannerItems: List<BannerItem>,
    private val isMovies: Boolean = false
) : FragmentStateAdapter(fa) {

    /**
     * An empty list gives a pager with no pages.
     */
    override fun getItemCount(): Int = bannerItems.size

    override fun createFragment(position: Int): Fragment {
        return if (isMovies) {
            MoviesBannerFragment().apply {
                arguments = Bundle().apply {
                    putString(MoviesBannerFragment.KEY_IMAGE_URL, bannerItems[position].bannerPic)
                }
            }
        } else {
            VideosBannerFragment().apply {
                arguments = Bundle().apply {
                    putString(VideosBannerFragment.KEY_IMAGE_URL, bannerItems[position].bannerPic)
                }
            }
        }
    }

    /**
     * The host gets the tapped item's content id.
     */
    interface BannerAdapterContract{
        fun onClicked(id:Int)
    }

    override fun onBindViewHolder(
        holder: FragmentViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The super call does the adapter's own fragment binding, so it has to stay.
        super.onBindViewHolder(holder, position, payloads)
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Items with no content or no id ignore the tap.
                bannerItems[position].content?.id?.let { contract.onClicked(it) }
            }

        })
    }
}
