/*
 * Fills a message row with its text, date and recipient count, and sends clicks on the message
 * container to the listener with the position and message from bind.
 */
package com.renrarix.wuzzapp.main.history

import android.support.v7.widget.RecyclerView
import android.view.View

import com.renrarix.wuzzapp.R
import com.renrarix.wuzzapp.model.Message

import kotlinx.android.synthetic.main.message_item.view.*

class MessageHolder(itemView: View, val listener: MessageAdapter.MessageAdapterListener) : RecyclerView.ViewHolder(itemView){
    val foregroundView = itemView.findViewById<View>(R.id.containerMessage)

    fun bind(position: Int, message: Message) {
        itemView.txtMessage.text = message.message
        itemView.txtDate.text = message.getDate()
        // The count comes from phones.size, so three phones show "To : 3", while a null list shows
        // "To : null" through the string template.
        itemView.txtNumOfContacts.text =  "To : ${message.phones?.size}"

        itemView.containerMessage.setOnClickListener {
            listener.onHistorySelected(position , message )
        }
    }
}
