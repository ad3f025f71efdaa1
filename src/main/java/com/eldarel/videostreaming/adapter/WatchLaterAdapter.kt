/*
 * Lists watch-later Content items as thumbnail cards and opens PlayerActivity with the item's id
 * on tap. The card layout depends on the category of the first item. getItemViewType returns that
 * category's hash for every row, so all rows share one layout. refreshAdapter replaces the list
 * and redraws it, and onCreateViewHolder captures the context that binding then uses for Glide and
 * for the click.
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

class WatchLaterAdapter(private val isMovie: Boolean = true, private var contentBaseCatagoryType : String) :
    RecyclerView.Adapter<WatchLaterAdapter.WatchLaterViewHolder>() {

    private lateinit var context: Context

    private var contentItems = listOf<Content>()

    private var layoutResourceId = R.layout.item_content_adaptive_dimensions_movie

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WatchLaterViewHolder {
        context = parent.context

        // Holders are only created while getItemCount is above zero, so index 0 exists here. The
        // category passed to the constructor is replaced by the first item's category on every
        // creation.
        contentBaseCatagoryType = contentItems[0].category.toString()
        val holder: WatchLaterViewHolder
        Log.d("YYYYY", "contentBaseCatagoryTypeYYYYY"+contentBaseCatagoryType)
        Log.d("YYYYY", "isMovieYYYYY"+isMovie)

        // The match is exact and case-sensitive: "MOV" uses the movie layout in layoutResourceId,
        // "SON" uses the song layout, and any other value falls to the video layout.
        if (contentBaseCatagoryType.equals("MOV"))
        {
            Log.d("YYYYY", "11111111")
            Log.d("YYYYY", "contentBaseCatagoryType111111"+contentBaseCatagoryType)
            Log.d("YYYYY", "isMovie11111"+isMovie)

            val view = LayoutInflater.from(parent.context)
                .inflate(layoutResourceId, parent, false)
            holder = WatchLaterViewHolder(view)
        }else if(contentBaseCatagoryType.equals("SON"))
        {
            Log.d("YYYYY", "222222222")
            Log.d("YYYYY", "contentBaseCatagoryType222222"+contentBaseCatagoryType)
            Log.d("YYYYY", "isMovie222222"+isMovie)

            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_content_adaptive_dimension_song, parent, false)
            holder = WatchLaterViewHolder(view)
        }else
        {
            Log.d("YYYYY", "333333333")
            Log.d("YYYYY", "contentBaseCatagoryType333333"+contentBaseCatagoryType)
            Log.d("YYYYY", "isMovie333333"+isMovie)

            var view = LayoutInflater.from(context)
                .inflate(R.layout.item_content_adaptive_dimension_video, parent, false)
            holder = WatchLaterViewHolder(view)
        }

        return holder
    }

    override fun onBindViewHolder(holder: WatchLaterViewHolder, position: Int) {

        Glide
            .with(context)
            .load(contentItems[position].thumbnail)
            .into(holder.imageView)


        // Titles are cut at 25 characters, so at most 22 characters of words stay before "...".
        holder.tv_content_name_row.text = mSplitTitleString(contentItems[position].title, 25)
        // The click reads the list at the position captured when this row was bound.
        holder.itemView.setOnClickListener {

            context.startActivity(Intent(context, PlayerActivity::class.java).apply {
                putExtra(PlayerActivity.CONTENT_ID, contentItems[position].id)
            })

        }

    }

    // The layout follows the first item's category, so a list of another category gets new holders.
    override fun getItemViewType(position: Int): Int = contentItems[0].category.toString().hashCode()

    // Function to refresh the adapter's list of content items
    fun refreshAdapter(contentItems: List<Content>) {
        // notifyDataSetChanged rebinds every row, and the new first item decides the layout for
        // all of them.
        this.contentItems = contentItems
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return contentItems.size
    }

    /**
     * Same word-boundary truncation as in VideosAdapter: the kept words plus "..." stay within
     * strlimit; a first word longer than that is cut to fit.
     */
    fun mSplitTitleString(str: String, strlimit: Int): String {
        var strTemp: String = ""
        var len = 0
        val words = str.split(" ")
        var completeString: String = ""
        // With limit 25, "aaaa bbbb cccc dddd eeee ffff" (29 chars) keeps "aaaa bbbb cccc dddd",
        // because 19+3 fits. It stops at eeee, since 24+3 > 25, and gives "aaaa bbbb cccc
        // dddd...".
        if (str.length > strlimit)
        {

            for (i in 0..words.size -1)
            {
                Log.d("wwwwwwwwwwwwww", "lenn"+len)
                if (strTemp == ""){
                    strTemp = words[i]
                    completeString = words[i].take(strlimit - 3)
                }else
                {
                    strTemp = strTemp +" "+ words[i]
                    // strTemp holds the uncut first word, so once take has shortened that word,
                    // every later word fails this check.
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

    inner class WatchLaterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_content)
        val tv_content_name_row: TextView = itemView.findViewById(R.id.tv_content_name_row)
    }
}
