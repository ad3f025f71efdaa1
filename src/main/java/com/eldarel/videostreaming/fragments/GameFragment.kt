/*
 * A BaseFragment that adds nothing but naming the shared coming-soon layout as its layout
 * resource.
 */
package com.eldarel.videostreaming.fragments

import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.helper.BaseFragment

class GameFragment : BaseFragment() {

    override fun getLayoutResourceId(): Int {
        return R.layout.layout_coming_soon
    }

}
