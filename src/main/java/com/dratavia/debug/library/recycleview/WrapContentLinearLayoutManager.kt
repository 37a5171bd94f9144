/*
 * A LinearLayoutManager whose layout pass survives an IndexOutOfBoundsException thrown by the base
 * class layout.
 */
package com.dratavia.debug.library.recycleview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // Index errors raised while laying out are logged instead of crashing
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // Only this exception type is caught, and the method then returns without retrying the
            // layout; any other exception still propagates.
            e.printStackTrace()
        }

    }

}
