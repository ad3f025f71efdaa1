/*
 * Shows a list of content rows, each with a heading, a type icon, a "view all" link and a nested
 * list whose adapter is picked from the category code of the row's first item ("MOV", "VID" or
 * "SON"). refreshAdapter replaces the rows and the genre id, resets the shared index and redraws
 * every row. onCreateViewHolder and onBindViewHolder both write the shared contentBaseCatagoryType
 * and index fields. Bind re-reads the type from its own row, so the value set during creation is
 * replaced before bind uses it. The "view all" tap opens ViewAllActivity with the row's heading,
 * genre, language and type.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.activity.ViewAllActivity
import com.eldarel.videostreaming.models.CategoryContentResponse

/**
 * contentBaseCatagoryType is overwritten on every create and bind, so its constructor value shows
 * only in the refreshAdapter log before any holder exists. isMovies is only passed on to
 * ViewAllActivity.
 */
class CategoryAdapter(var contentBaseCatagoryType : String , val isMovies:Boolean = false) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Taken from the parent on each creation and used by bind for drawables and for startActivity;
     * RecyclerView creates a holder before binding it, so it is set by then.
     */
    private lateinit var context: Context

    private var categoryList: List<CategoryContentResponse> = emptyList()
    private var layoutResourceId = R.layout.item_category

    /**
     * Counts holders created since the last refresh; bind resets it to the bound position.
     */
    private var index = 0
    private var genreId = 0
    private  var languageId = 0

    companion object {
        lateinit var tempListLanguage : List<Int>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        context = parent.context
        // Take the category type from the row at the running index, or from the first row when that index is out of range
        try{
            // This runs before any row is bound, so the count of created holders stands in for a
            // row position. If that position is past the end, or the row has no items, the
            // fallback reads row 0, which gives "null" when row 0 has no items.
            contentBaseCatagoryType = categoryList[index]?.contentItems?.get(0)?.category.toString()
            Log.d("RRRRRRR", "onCreateViewHolder :  " + categoryList[index]?.contentItems?.get(0)?.category.toString())
        }catch (e:Exception){
            contentBaseCatagoryType = categoryList[0]?.contentItems?.firstOrNull()?.category.toString()
            Log.d("RRRRRRR", "onCreateViewHolder :  " + categoryList[0]?.contentItems?.firstOrNull()?.category.toString())
        }

        Log.d("RRRRRRR", "onCreateViewHolder  ::  contentBaseCatagoryType : $contentBaseCatagoryType")
        // Each creation moves the index on: after three holders it is 3, so the fourth creation
        // reads row 3.
        index += 1

        val itemView = LayoutInflater.from(context).inflate(layoutResourceId, parent, false)

        return CategoryViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val categoryItem = categoryList[position]
        // A holder created right after binding row 5 takes its type from row 5.
        index = position

        // A row with null or empty items shows only its heading: what the recycled holder last
        // showed, including its click listener and nested adapter, is cleared.
        if (categoryItem.contentItems.isNullOrEmpty()) {
            holder.textViewHeading.text = categoryItem.heading
            holder.iv_category_type_image.setImageDrawable(null)
            holder.textViewViewAll.setOnClickListener(null)
            holder.recyclerViewContent.adapter = null
            return
        }

        // toString on a null category gives "null", which matches no branch below, so the row gets
        // no icon and no nested adapter.
        contentBaseCatagoryType = categoryItem?.contentItems?.get(0)?.category.toString()
        holder.textViewHeading.text = categoryItem.heading

        // Only "MOV", "VID" and "SON" set an icon. Any other type shows none.
        if(contentBaseCatagoryType == "MOV"){
            holder.iv_category_type_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_movie_item_row))
        }else if(contentBaseCatagoryType == "VID") {
            holder.iv_category_type_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_video_item_row))
        }else if(contentBaseCatagoryType == "SON") {
            holder.iv_category_type_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_music_item_row))
        }else{
            holder.iv_category_type_image.setImageDrawable(null)
        }
        // The listener captures this bind's categoryItem; rebinding the recycled holder replaces
        // it with the new row's listener.
        holder.textViewViewAll.setOnClickListener {
            context.startActivity(
                Intent(context, ViewAllActivity::class.java).apply {
                    putExtra(ViewAllActivity.KEY_HEADING, categoryItem.heading)
                    // genreId comes from the last refreshAdapter call and is the same for every
                    // row.
                    putExtra(ViewAllActivity.KEY_GENRE_ID, genreId)
                    putExtra(ViewAllActivity.KEY_LANGUAGE_ID, categoryItem.language)
                    putExtra(ViewAllActivity.KEY_IS_MOVIES, isMovies)
                    putExtra(ViewAllActivity.KEY_CONTENT_BASE_CATAGORY_TYPE, categoryItem?.contentItems?.get(0)?.category.toString())
                    // A null row language is sent as an empty string under KEY_LANGUAGE_ID_CARD,
                    // while KEY_LANGUAGE_ID above still receives the null.
                    if (categoryItem.language == null){
                        putExtra(ViewAllActivity.KEY_LANGUAGE_ID_CARD, "")
                    }else{
                        putExtra(ViewAllActivity.KEY_LANGUAGE_ID_CARD, categoryItem.language)
                    }
                    // contentItems is non-empty here, because rows with null or empty items
                    // returned before the listener was set.
                    Log.d("language"," : "+ categoryItem.contentItems!!.get(0).language.id )
                    Log.d("onBindViewHolder", " : "+ categoryItem.heading.toString())
                    Log.d("onBindViewHolder", " : $genreId")
                    Log.d("onBindViewHolder", " : $isMovies")
                    Log.d("onBindViewHolder", " : " + categoryItem?.contentItems?.get(0)?.category.toString())
                }
            )
        }

        // A new nested adapter is created on every bind. An unknown type shows no content.
        if (contentBaseCatagoryType == "MOV") {
            holder.recyclerViewContent.adapter = MoviesAdapter().apply {
                refreshAdapter(categoryItem.contentItems)
            }
        }else if(contentBaseCatagoryType == "VID") {
            holder.recyclerViewContent.adapter = VideosAdapter().apply {
                refreshAdapter(categoryItem.contentItems)
            }
        }else if(contentBaseCatagoryType == "SON") {
            holder.recyclerViewContent.adapter = SongAdapter().apply {
                refreshAdapter(categoryItem.contentItems)
            }
        }else{
            holder.recyclerViewContent.adapter = null
        }

    }
    /**
     * Index goes back to 0 so that holders created during the redraw read rows from the start;
     * notifyDataSetChanged rebinds every row.
     */
    fun refreshAdapter(categoryList: List<CategoryContentResponse>, genreId: Int) {
        index = 0
        this.categoryList = categoryList
        this.genreId = genreId
        Log.d("Refresh__", "contentBaseCatagoryType  ::  "+ contentBaseCatagoryType)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    /**
     * The four views are looked up once per created view from item_category and reused on every
     * rebind.
     */
    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerViewContent: RecyclerView = itemView.findViewById(R.id.rv_content)
        val textViewHeading: TextView = itemView.findViewById(R.id.tv_category_name)
        val textViewViewAll: TextView = itemView.findViewById(R.id.tv_view_all)
        val iv_category_type_image: ImageView = itemView.findViewById(R.id.iv_category_type_image)
    }
}
