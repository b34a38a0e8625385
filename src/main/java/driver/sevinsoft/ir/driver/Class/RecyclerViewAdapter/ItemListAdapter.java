/*
 * Shows a list of strings as cards that the user can reorder by dragging. ItemTouchCallback calls
 * onItemMove, onItemSelected and onItemCleared on this adapter as a drag goes on. A press on a
 * row's image reports that row's holder to the OrderItemListener so a drag can begin. The list
 * passed in is the one that gets reordered, because the adapter keeps that same reference.
 */
package driver.sevinsoft.ir.driver.Class.RecyclerViewAdapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sevinsoft.ir.R;

import java.util.ArrayList;
import java.util.Collections;

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder> implements ItemTouchCallback.ItemTouchListener {

    /**
     * Caches the row's title and the image that starts a drag, and keeps the root view for the
     * background colour changes.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        View itemView;
        ImageView imageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.txtTitle_list);
            imageView = itemView.findViewById(R.id.imageView_list);
        }
    }

    private final OrderItemListener listener;
    private ArrayList<String> items;

    public ItemListAdapter(ArrayList<String> items, OrderItemListener listener) {
        this.listener = listener;
        this.items = items;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position)
    {
        holder.titleView.setText(items.get(position));

        // ItemTouchCallback turns long-press drag off, so a touch on the image is how a drag gets
        // started. Returning false lets the event go on to other handlers.
        holder.imageView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext())
               .inflate(R.layout.list_cardview, viewGroup, false);

        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // Swapping neighbours one step at a time moves a single item and shifts the rest. Moving
        // from 1 to 4 swaps (1,2), (2,3) and (3,4), so the item at 1 lands at 4 and items 2 to 4
        // each move up one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);

    }

    @Override
    public void onItemSelected(ItemViewHolder holder)
    {
        holder.itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onItemCleared(ItemViewHolder holder)
    {
        holder.itemView.setBackgroundColor(Color.WHITE);
    }

}
