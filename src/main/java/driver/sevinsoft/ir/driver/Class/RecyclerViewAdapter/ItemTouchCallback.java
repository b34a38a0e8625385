/*
 * Lets ItemListAdapter rows be reordered by vertical drag only, and forwards each step to an
 * ItemTouchListener. ItemTouchHelper calls onMove as a dragged row passes another,
 * onSelectedChanged when a drag starts, and clearView when it ends; these map to onItemMove,
 * onItemSelected and onItemCleared. Long-press drag and swipe are both off, so a drag has to be
 * started from outside through the helper.
 */
package driver.sevinsoft.ir.driver.Class.RecyclerViewAdapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Implemented by ItemListAdapter; the positions are the adapter positions of the dragged row
     * and the row it passed.
     */
    public interface ItemTouchListener {

        void onItemMove(int fromPosition, int toPosition);
        void onItemSelected(ItemListAdapter.ItemViewHolder holder);
        void onItemCleared(ItemListAdapter.ItemViewHolder holder);

    }

    private final ItemTouchListener listener;

    public ItemTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // drag up and down only, no swipe
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView source, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {

        // Returning true tells the helper the move was applied, so it keeps tracking the row at
        // its new position.
        listener.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // A nonzero actionState leads to onItemSelected, which ItemListAdapter uses to turn the row grey; 0
        // calls only the base method.
        if (actionState != 0 && viewHolder instanceof ItemListAdapter.ItemViewHolder)
        {
            ItemListAdapter.ItemViewHolder vh = (ItemListAdapter.ItemViewHolder) viewHolder;
            listener.onItemSelected(vh);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof ItemListAdapter.ItemViewHolder)
        {
            ItemListAdapter.ItemViewHolder vh = (ItemListAdapter.ItemViewHolder) viewHolder;
            // This runs after the base clearView, so the white background set by onItemCleared is
            // applied last.
            listener.onItemCleared(vh);
        }

    }

    /**
     * Nothing to do here, as swiping is turned off.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {


    }
}
