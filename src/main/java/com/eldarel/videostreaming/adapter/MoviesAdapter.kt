/*
 * Shows Content items as rows with a Glide-loaded thumbnail and a shortened title, and starts
 * PlayerActivity with the tapped item's id. refreshAdapter replaces the whole list and redraws
 * every row. The context is stored in onCreateViewHolder and later used by onBindViewHolder and
 * the click handler; RecyclerView creates a holder before it binds one.
 */
package com.eldarel.videostreaming.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.activity.PlayerActivity
import com.eldarel.videostreaming.models.Content

class MoviesAdapter : RecyclerView.Adapter<MoviesAdapter.MoviesViewHolder>() {

    private var layoutResourceId: Int = R.layout.item_content_fixed_dimension_movie
    private var contentItems: List<Content> = emptyList()
    private lateinit var context: Context

    inner class MoviesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_content)
        val tv_content_name_row: TextView = itemView.findViewById(R.id.tv_content_name_row)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoviesViewHolder {
        context = parent.context
        val itemView =
            LayoutInflater.from(parent.context).inflate(layoutResourceId, parent, false)
        return MoviesViewHolder(
            itemView
        )
    }

    override fun onBindViewHolder(holder: MoviesViewHolder, position: Int) {
        // Load the thumbnail with Glide
        Glide.with(context)
            .load(contentItems[position].thumbnail)
            .into(holder.imageView)
        Log.d("wwwwwwwwwwwwww","wwwwwwwwwwwww"+contentItems[position].title)
        // Because of the three dots added by mSplitTitleString, a title over 25 characters comes
        // out at 25 characters or fewer, cut at a space.
        holder.tv_content_name_row.text = mSplitTitleString(contentItems[position].title, 25)
        holder.itemView.setOnClickListener {
            // Open the player for this content
            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra(PlayerActivity.CONTENT_ID, contentItems[position].id)
            context.startActivity(intent)
        }
    }
    // Shortens the title at word boundaries so that it fits strlimit, appending "..."
    fun mSplitTitleString(str: String, strlimit:Int): String {
        var lastString = ""
        val words = str.split(" ")
        var len = 0
        // Short titles come back unchanged, and longer ones are rebuilt word by word. With
        // strlimit 25, "The Quick Brown Fox Jumps Over" (30 chars) keeps "The Quick Brown Fox" (19
        // + 3 = 22). Adding "Jumps" gives 25 + 3 = 28, which ends the loop, so the result is "The
        // Quick Brown Fox...".
        if (str.length > strlimit) {
            var candidate = ""
            for (i in words.indices) {
                Log.d("wwwwwwwwwwwwww", "lenn$len")
                if (lastString == "") {
                    candidate = words[i];
                    // The first word is kept even when it is too long by itself. It is cut to
                    // strlimit - 3 characters so the dots still fit, and the next candidate,
                    // holding the whole word, then ends the loop.
                    lastString = words[i].take(strlimit - 3);

                } else {
                    candidate = candidate + " " + words[i];
                    // The + 3 reserves room for the "..." appended after the loop.
                    if (candidate.length + 3 > strlimit) {
                        break
                    } else {
                        lastString = "$lastString ${words[i]}"
                    }
                }
                len = lastString.length
            }
            lastString = "$lastString..."
        }else{
            return  str
        }
        return  lastString
    }
    fun refreshAdapter(contentItems: List<Content>) {
        this.contentItems = contentItems
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return contentItems.size
    }
}
