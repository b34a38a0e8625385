/*
 * Lets a row's holder be handed on when a drag should start.
 */
package driver.sevinsoft.ir.driver.Class.RecyclerViewAdapter;

import androidx.recyclerview.widget.RecyclerView;

public interface OrderItemListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
