/*
 * Displays Content items as thumbnail cards with shortened titles, and opens PlayerActivity with
 * the item's id when a card is tapped. refreshAdapter replaces the whole list and redraws it.
 * onCreateViewHolder stores the parent context, and onBindViewHolder uses it for Glide and for
 * starting the activity, so binding relies on a holder having been created first.
 */
package com.eldarel.videostreaming.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.activity.PlayerActivity
import com.eldarel.videostreaming.models.Content

class VideosAdapter : RecyclerView.Adapter<VideosAdapter.VideoViewHolder>() {

    private lateinit var context: Context
    private var contentItems = listOf<Content>()
    /**
     * Every row uses the fixed-dimension video layout, and nothing in this class changes it.
     */
    private var layoutResourceId = R.layout.item_content_fixed_dimensions_video

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VideoViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context)

            .inflate(layoutResourceId, parent, false)

        return VideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        Glide
            .with(context)
            .load(contentItems[position].thumbnail)
            .into(holder.imageView)

        // Glide loads asynchronously, so the bar is already hidden while the thumbnail may still
        // be loading.
        holder.progressBsnl.visibility = View.GONE
        // A title longer than 30 characters is cut at a word and ends in "...", so at most 27
        // characters of text come before the dots.
        holder.tv_content_name_row.text = mSplitTitleString(contentItems[position].title, 30)

        holder.itemView.setOnClickListener {

            context.startActivity(Intent(context, PlayerActivity::class.java).apply {
                putExtra(PlayerActivity.CONTENT_ID, contentItems[position].id)
            })
        }

    }



    /**
     * Cuts a title at whole words so that the kept words plus "..." fit in strlimit. For example,
     * "aaaa bbbb cccc" with limit 10 gives "aaaa..." because "aaaa bbbb" plus 3 is 12. A first
     * word longer than that is cut so that it and "..." fit too.
     */
    fun mSplitTitleString(str: String, strlimit: Int): String {
        var strTemp: String = ""
        var len = 0
        val words = str.split(" ")
        var completeString: String = ""
        // A title no longer than the limit comes back as is, without dots; with limit 30, a
        // 30-character title is returned unchanged.
        if (str.length > strlimit)
        {

            for (i in 0..words.size -1)
            {
                Log.d("wwwwwwwwwwwwww", "lenn"+len)
                // An empty strTemp marks the first word. A title that starts with a space yields
                // an empty first word, so the next word is handled as the first again.
                if (strTemp == ""){
                    strTemp = words[i]
                     completeString = words[i].take(strlimit - 3)
                }else
                {
                    strTemp = strTemp +" "+ words[i]
                    // strTemp keeps the first word uncut, so once take has shortened that word,
                    // any following word fails this check and the loop stops.
                    if(strTemp.length+3 > strlimit)
                    {
                        break
                    }
                    else
                    {
                        completeString =completeString+" "+words[i]
                    }

                }

                len = completeString.length
            }

        } else
        {
            return str
        }

        return completeString+"..."
    }

    override fun getItemCount(): Int {
        return contentItems.size
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_content)
        val progressBsnl: ProgressBar = itemView.findViewById(R.id.progressBsnl)
        val tv_content_name_row: TextView = itemView.findViewById(R.id.tv_content_name_row)
    }

    fun refreshAdapter(contentItems: List<Content>) {
        this.contentItems = contentItems
        notifyDataSetChanged()
    }
}
