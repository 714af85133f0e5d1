/*
 * Adapts ItemTouchHelper to a listener. Rows can be swiped in the directions given at
 * construction, but onMove refuses every move, so dragging never reorders anything. Each swipe
 * reaches the listener with the view holder, the direction and the holder's adapter position.
 */
package com.renrarix.wuzzapp.main.history

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

/**
 * Hands a swiped row, with its adapter position, to the listener.
 */
class RecyclerItemTouchHelper(dragDirs: Int, swipeDirs: Int, private val listener: RecyclerItemTouchHelperListener) :
        ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // adapterPosition follows the adapter's current data, which can differ from the on-screen
        // position while updates are pending, so the listener should use it to find the item.
        listener.onSwiped(viewHolder, direction, viewHolder.adapterPosition)
    }

    interface RecyclerItemTouchHelperListener {
        fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int, position: Int)
    }
}
