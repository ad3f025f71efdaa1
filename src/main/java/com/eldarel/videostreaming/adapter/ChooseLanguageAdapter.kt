/*
 * Shows languages as toggle tiles and records which are picked in selectionStates, one Boolean per
 * list position. refreshAdapter must run before tiles are bound or selections read. It sets the
 * list, starts every state as false, marks each language whose id is among the ids from
 * SharedPrefUtils, then redraws. A tap flips one state and redraws that tile.
 * getSelectedLanguagesIds and getSelectedLanguages read the states in list order.
 */
package com.eldarel.videostreaming.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.helper.SharedPrefUtils
import com.eldarel.videostreaming.models.Language

class ChooseLanguageAdapter : RecyclerView.Adapter<ChooseLanguageAdapter.ChooseLanguageViewHolder>() {
    private lateinit var context: Context
    private var languages: List<Language> = emptyList()
    /**
     * Index i holds the state of languages[i]; refreshAdapter rebuilds the array at the same size
     * as the list.
     */
    var selectionStates: Array<Boolean> = emptyArray()    //Selection state of each language position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseLanguageViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_choose_language, null, false)
        return ChooseLanguageViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChooseLanguageViewHolder, position: Int) {
        holder.languageTextView.text = languages[position].name
        holder.nativeLanguageTextView.text = languages[position].regional_name

        // A selected tile gets the selected circle and background with red text; otherwise the
        // unselected ones with black text.
        if (selectionStates[position]) {
            holder.selectCircleImageView.setImageResource(R.drawable.choose_language_item_selected_circle)
            holder.languageTextView.setTextColor(ContextCompat.getColor(context, R.color.red))
            holder.nativeLanguageTextView.setTextColor(ContextCompat.getColor(context, R.color.red))
            holder.backgroundImageView.setImageResource(R.drawable.bg_circular_rect_language_item_selected)
        } else {
            holder.selectCircleImageView.setImageResource(R.drawable.choose_language_item_unselected_circle)
            holder.languageTextView.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.nativeLanguageTextView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.black
                )
            )
            holder.backgroundImageView.setImageResource(R.drawable.bg_circular_rect_language_item_unselected)
        }

        // The position is captured at bind time; a tap flips that state and notifyItemChanged
        // rebinds only that tile, e.g. state 2 false becomes true and tile 2 turns red.
        holder.itemView.setOnClickListener {
            selectionStates[position] = !selectionStates[position]
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    fun refreshAdapter(languages: List<Language>) {
        this.languages = languages

        // make default selected the choose language items
        selectionStates = Array(languages.size) { false }       //Initialize with default false
        // Stored ids not in the list are ignored, and every position with a matching id is marked:
        // stored [3] with list ids [1, 3] gives states [false, true].
        for (langId in SharedPrefUtils.getLanguageIds()) {
            for (i in languages.indices) {
                if (langId == languages[i].id) {
                    selectionStates[i] = true
                }
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Returns ids in list order, or an empty list when nothing is selected.
     */
    fun getSelectedLanguagesIds(): List<Int> {
        val selectedLanguages = mutableListOf<Int>()
        for (i in languages.indices) {
            if (selectionStates[i]) {
                selectedLanguages.add(languages.get(i).id)
            }
        }
        return selectedLanguages
    }

    /**
     * Names come back in the same order as getSelectedLanguagesIds, so the two lists line up by
     * index.
     */
    fun getSelectedLanguages(): List<String> {
        val selectedLanguages = mutableListOf<String>()

        for (i in languages.indices) {
            if (selectionStates[i]) {
                selectedLanguages.add(languages.get(i).name)
            }
        }

        return selectedLanguages
    }

    inner class ChooseLanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val selectCircleImageView: ImageView = itemView.findViewById(R.id.iv_selection_circle)
        val nativeLanguageTextView: TextView = itemView.findViewById(R.id.tv_language_name_native)
        val languageTextView: TextView = itemView.findViewById(R.id.tv_language_name)
        val backgroundImageView: ImageView = itemView.findViewById(R.id.iv_background_round_rect)
    }



}
