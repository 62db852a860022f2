/*
 * Callback for a tap on a list item, given the tapped view and its position.
 */
package dravero.osc.listener

import android.view.View

interface ItemClickListener {
    fun onItemClicked(v: View?, position: Int)
}
