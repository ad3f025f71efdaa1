/*
 * Shows Content items as audio rows. Each row has a gradient background behind the Glide-loaded
 * thumbnail, a progress bar that hides once the load succeeds or fails, and a title shortened to
 * 22 characters. Tapping a row starts PlayerActivity with the item's id. The context captured in
 * onCreateViewHolder serves Glide and the click handler, and refreshAdapter replaces and redraws
 * the whole list.
 */
package com.eldarel.videostreaming.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.activity.PlayerActivity
import com.eldarel.videostreaming.models.Content

class SongAdapter : RecyclerView.Adapter<SongAdapter.SongViewHolder>() {

    private var layoutResourceId: Int = R.layout.item_content_fixed_dimension_audio
    private var contentItems: List<Content> = emptyList()
    private lateinit var context: Context

    inner class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_content)
        val tv_content_name_row: TextView = itemView.findViewById(R.id.tv_content_name_row)
        val progressBsnl: ProgressBar = itemView.findViewById(R.id.progressBsnl)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
        context = parent.context
        val itemView =
            LayoutInflater.from(parent.context).inflate(layoutResourceId, parent, false)
        return SongViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
        // Set the placeholder background, then load the thumbnail with Glide
        holder.imageView.setBackgroundResource(R.drawable.shadow_card_gradient)
        // Both setTag calls use layoutResourceId as the key, so the value stored by the second
        // call replaces this one.
        val drawable = holder.imageView.setTag(layoutResourceId,R.drawable.shadow_card_gradient)
        // The row's progress bar shows until Glide has loaded the thumbnail or given up on it.
        holder.progressBsnl.visibility = View.VISIBLE
        val loadedImage = holder.imageView.setTag(layoutResourceId, Glide.with(context)
            .load(contentItems[position].thumbnail)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    holder.progressBsnl.visibility = View.GONE
                    // Returning false lets Glide still apply its failure handling to the target;
                    // the listener only hides the progress bar.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    holder.progressBsnl.visibility = View.GONE
                    // Returning false here too means Glide still puts the loaded drawable into the
                    // image view.
                    return false
                }
            })
            .into(holder.imageView))
        // The limit is 22 here. For example, "Songs From The Big Chair" (24 chars) keeps "Songs
        // From The Big" (18 + 3 = 21) and becomes "Songs From The Big...".
        holder.tv_content_name_row.text = mSplitTitleString(contentItems[position].title, 22)

        holder.itemView.setOnClickListener {
            // Open the player for this content
            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra(PlayerActivity.CONTENT_ID, contentItems[position].id)
            context.startActivity(intent)

        }

        Log.d("FFFFFFFF", ""+drawable.toString())
        Log.d("FFFFFFFF", ""+loadedImage.toString())
    }
    fun refreshAdapter(contentItems: List<Content>) {
        this.contentItems = contentItems
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return contentItems.size
    }
    // Shortens the title at word boundaries so that it fits strlimit, appending "..."
    fun mSplitTitleString(str: String, strlimit:Int): String {
        var lastString = ""
        val words = str.split(" ")
        var len = 0
        // Any title within strlimit, including an empty one, is returned as is. Otherwise the
        // result, dots included, stays within strlimit.
        if (str.length > strlimit) {
            var candidate = ""
            for (i in words.indices) {
                Log.d("wwwwwwwwwwwwww", "lenn$len")
                if (lastString == "") {
                    candidate = words[i];
                    // With strlimit 22, a first word of 34 letters keeps its first 19 and gets
                    // "..." for 22 characters in total.
                    lastString = words[i].take(strlimit - 3);

                } else {
                    candidate = candidate + " " + words[i];
                    // A word is added only when the whole text, plus the three dots, still fits.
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
}
