/*
 * Shows a ViewPager2 intro built from the pages list, with each page an IntroFragment fed through
 * its arguments. The page callback relabels the button on the last page. The button advances, or
 * on the last page calls finishIntro, and skip calls finishIntro at once. finishIntro sets
 * SharedPrefUtils.isIntroDone before starting LoginActivity, and MainActivity checks that flag to
 * bypass the intro later.
 */
package com.eldarel.videostreaming.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.fragments.IntroFragment
import com.eldarel.videostreaming.helper.BaseActivity
import com.eldarel.videostreaming.helper.SharedPrefUtils
import kotlinx.android.synthetic.main.activity_intro.*

/**
 * First-run pages; finishing them (or skipping) marks the intro done and opens login.
 */
class IntroActivity : BaseActivity() {

    override val isAfterLogin = false

    /** Image, text and text colour of each page. */
    private val pages = listOf(
        Triple(R.drawable.intro_one, R.string.intro_text_one, R.color.red),
        Triple(R.drawable.intro_one, R.string.intro_text_two, R.color.coral),
        Triple(R.drawable.intro_one, R.string.intro_text_three, R.color.red)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        // FragmentStateAdapter can recreate pages on its own, so each page's data travels in the
        // arguments bundle rather than in fields.
        vp_intro.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = pages.size

            override fun createFragment(position: Int): Fragment = IntroFragment().apply {
                arguments = Bundle().apply {
                    putInt(IntroFragment.BODY_IMAGE_ID, pages[position].first)
                    putInt(IntroFragment.BODY_TEXT_ID, pages[position].second)
                    putInt(IntroFragment.BODY_TEXT_COLOR_ID, pages[position].third)
                }
            }
        }
        vp_intro.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // With three pages, index 2 gets intro_get_started and indexes 0 and 1 get next.
                btn_next.setText(if (position == pages.size - 1) R.string.intro_get_started else R.string.next)
            }
        })

        btn_next.setOnClickListener {
            // From index 1 this moves to index 2; on index 2 it finishes.
            if (vp_intro.currentItem < pages.size - 1) vp_intro.currentItem += 1 else finishIntro()
        }
        tv_skip.setOnClickListener { finishIntro() }
    }

    private fun finishIntro() {
        SharedPrefUtils.isIntroDone = true
        startActivity(Intent(this, LoginActivity::class.java))
        // finish drops the intro from the back stack, so back from login does not return here.
        finish()
    }
}
