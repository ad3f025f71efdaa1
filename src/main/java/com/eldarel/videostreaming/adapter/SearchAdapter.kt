/*
 * Shows search results as rows that hold only the Content title, and opens PlayerActivity with the
 * tapped item's id. refreshAdapter replaces the list as a whole and redraws every row. The context
 * stored when a holder is created is reused to start the activity.
 */
package com.eldarel.videostreaming.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.activity.PlayerActivity
import com.eldarel.videostreaming.models.Content

class SearchAdapter : RecyclerView.Adapter<SearchAdapter.SearchViewHolder>() {

    private var searchList: List<Content> = emptyList()
    private lateinit var context: Context

    inner class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.tv_media_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        context = parent.context
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent, false)
        return SearchViewHolder(itemView)
    }

    /**
     * Titles are shown in full here, with no shortening, unlike the content grids.
     */
    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        // Bind data to views
        holder.nameTextView.text = searchList[position].title

        holder.itemView.setOnClickListener {
            // Open the player for this content
            val intent = Intent(context, PlayerActivity::class.java)
            // The item is looked up at tap time by the position the row was bound with.
            intent.putExtra(PlayerActivity.CONTENT_ID, searchList[position].id)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return searchList.size
    }

    fun refreshAdapter(searchList: List<Content>) {
        this.searchList = searchList
        notifyDataSetChanged()
    }
}
