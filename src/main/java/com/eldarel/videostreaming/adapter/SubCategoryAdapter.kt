/*
 * Shows a row of genre chips, keeps one chip highlighted in red and reports taps to the
 * SubCategoryAdapterContract by position. refreshAdapter swaps in a new Genre list and redraws
 * every row, but selectedIndex, which starts at 0, is kept across refreshes. The color lists are
 * lazy and read the context captured in onCreateViewHolder, which works because binding always
 * follows holder creation.
 */
package com.eldarel.videostreaming.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.models.Genre

class SubCategoryAdapter(
    private val subCategoryAdapterContract: SubCategoryAdapterContract
) :
    RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder>() {

    /**
     * Each lazy list is resolved once from the first parent context and then reused for every
     * later row.
     */
    private val redColorStateList by lazy {
        ContextCompat.getColorStateList(
            context,
            R.color.red
        )
    } // Red color for genre
    private val blackColorStateList by lazy {
        ContextCompat.getColorStateList(
            context,
            R.color.font_color
        )
    } // font color for genre

    private val whiteColorStateList by lazy {
        ContextCompat.getColorStateList(
            context,
            R.color.font_color
        )
    } // font color for genre

    private var subCategories = listOf<Genre>()

    /**
     * Index of the highlighted chip; the value 0 means the first genre is highlighted before any
     * tap.
     */
    private var selectedIndex = 0

    interface SubCategoryAdapterContract {
        fun onSubCategoryClicked(position: Int)
    }

    private lateinit var context: Context

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SubCategoryViewHolder {
        context = parent.context
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_sub_category, parent, false)
        return SubCategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: SubCategoryViewHolder, position: Int) {
        holder.textViewGenre.text = subCategories[position].name

        // Highlight the selected item
        if (position == selectedIndex) {
            holder.textViewGenre.backgroundTintList = redColorStateList
            holder.textViewGenre.setTextColor(redColorStateList)

        } else {
            holder.textViewGenre.setTextColor(blackColorStateList)
            holder.textViewGenre.backgroundTintList = whiteColorStateList
        }

        // Click listener for each item
        holder.itemView.setOnClickListener {
            // The old index must be notified before it is overwritten, or the previously
            // highlighted chip would not be rebound and would stay red. Tapping the already
            // selected chip notifies the same index twice.
            notifyItemChanged(selectedIndex) // Remove highlight from previous item
            selectedIndex = position // Set new selected index

            notifyItemChanged(selectedIndex) // Add highlight to newly selected item
            // The callback gets an adapter position, so the receiver must index the same list that
            // was passed to refreshAdapter.
            subCategoryAdapterContract.onSubCategoryClicked(position)
        }
    }

    override fun getItemCount(): Int = subCategories.size


    inner class SubCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewGenre: TextView = itemView.findViewById(R.id.tv_sub_category)
    }

    fun refreshAdapter(subCategories: List<Genre>) {
        this.subCategories = subCategories
        notifyDataSetChanged()
    }
}
