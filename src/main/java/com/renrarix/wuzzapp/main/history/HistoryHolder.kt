/*
 * Binds a History's phone number, date and text to a row's views, and reports clicks on the row
 * container to the HistoryAdapter listener along with the position and item given to bind.
 */
package com.renrarix.wuzzapp.main.history

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.renrarix.wuzzapp.R
import com.renrarix.wuzzapp.model.History

class HistoryHolder(itemView: View, val listener: HistoryAdapter.HistoryAdapterListener) : RecyclerView.ViewHolder(itemView) {

    fun bind(position: Int, history: History) {
        itemView.findViewById<TextView>(R.id.phoneNumber).text  =  history.phoneNumber
        itemView.findViewById<TextView>(R.id.date).text  =  history.date
        itemView.findViewById<TextView>(R.id.message).text  =  history.message


        itemView.findViewById<RelativeLayout>(R.id.containerHistory).setOnClickListener {
            // Sends the position that was passed to bind, not the holder's current adapter
            // position.
            listener.onHistorySelected(position , history )
        }
    }

}
