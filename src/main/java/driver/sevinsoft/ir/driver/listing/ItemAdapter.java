/*
 * Implements ListAdapter directly to show ListItem rows with a title, a short description and an
 * image that Picasso loads from imageUrl. Observer registration does nothing, so the list is never
 * told about changes to items. Each position reports its own view type, so a ListView only hands
 * back a recycled view that was built for that same position. getView therefore fills a view only
 * when it inflates it, and a reused view already shows the right item.
 */
package driver.sevinsoft.ir.driver.listing;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.sevinsoft.ir.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ItemAdapter implements ListAdapter {
    ArrayList<ListItem> items;
    Context context;

    public ItemAdapter(Context context, ArrayList<ListItem> arr) {
        this.items = arr;
        this.context = context;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns the position itself, boxed, not the ListItem.
        return index;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {

        ListItem item = items.get(index);

        View itemView = view;
        // First let's verify the convertView is not null
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.mylist, null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            TextView tvTitle = itemView.findViewById(R.id.listview_item_title);
            TextView tvDesc = itemView.findViewById(R.id.listview_item_short_description);

            ImageView imgView = itemView.findViewById(R.id.listview_image);
            tvTitle.setText(item.title);
            tvDesc.setText(item.description);

            // Picasso fetches the image asynchronously and sets it into imgView when the load
            // finishes.
            Picasso.with(context).load(item.imageUrl).into(imgView);
        }
        return itemView;
    }

    @Override
    public int getViewTypeCount() {
        // a list view takes no fewer than one view type, also while the list is empty
        return Math.max(1, items.size());
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public int getItemViewType(int i) {
        // Equal to the position, which stays within 0 to getViewTypeCount() minus 1 because that
        // count is the list size.
        return i;
    }
}
