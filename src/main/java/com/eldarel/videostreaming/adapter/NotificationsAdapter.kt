/*
 * Lists Notification items as rows showing their description. On a tap, it starts PlayerActivity
 * with the notification's content value passed as the CONTENT_ID extra. refreshAdapter swaps in a
 * new list and redraws all rows. The click handler starts the activity with the context captured
 * in onCreateViewHolder.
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
import com.eldarel.videostreaming.models.Notification

class NotificationsAdapter : RecyclerView.Adapter<NotificationsAdapter.NotificationsViewHolder>() {

    private var notifications: List<Notification> = emptyList()
    private lateinit var context: Context

    inner class NotificationsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val descriptionTextView: TextView = itemView.findViewById(R.id.tv_notification_desc)
        val timeTextView: TextView = itemView.findViewById(R.id.tv_notification_time)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationsViewHolder {
        context = parent.context
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_notifications, parent, false)
        return NotificationsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: NotificationsViewHolder, position: Int) {
        // Bind data to views
        holder.descriptionTextView.text = notifications[position].description

        holder.itemView.setOnClickListener {
            // Open the player for the notification's content
            val intent = Intent(context, PlayerActivity::class.java)
            // The extra carries the notification's content field rather than anything identifying
            // the notification, so the player opens that content.
            intent.putExtra(PlayerActivity.CONTENT_ID, notifications[position].content)
            context.startActivity(intent)
        }
    }

    fun refreshAdapter(notifications: List<Notification>) {
        this.notifications = notifications
        // notifyDataSetChanged rebinds every visible row because no per-item change is worked out;
        // an empty list leaves no rows.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return notifications.size
    }
}
