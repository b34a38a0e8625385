/*
 * Feeds a grid with one cell per label, each showing labels[i] and icons[i] in the gridview_admin
 * layout. The count comes from labels alone. getView reuses a recycled cell when one is given and
 * always rebinds both views. getItem and getItemId return fixed values.
 */
package driver.sevinsoft.ir.driver.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.sevinsoft.ir.R;

public class ImageGridAdapter extends BaseAdapter{

    private Context context;
    /**
     * Parallel to icons: the same index gives the text and the drawable resource id of one cell.
     */
    private final String[] labels;
    private final Integer[] icons;

    public ImageGridAdapter(Context context, String[] labels, Integer[] icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // Only labels is measured, so icons must have at least as many entries or getView throws
        // ArrayIndexOutOfBoundsException.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;

        if (convertView == null) {

            // Inflated with no parent, so the layout parameters on the layout's root are not
            // applied.
            gridView = layoutInflater.inflate(R.layout.gridview_admin, null);

        } else {
            gridView = convertView;
        }

        // Bind the item data also when a recycled view is reused
        ImageView imageView = (ImageView) gridView
                .findViewById(R.id.grid_item_image);
        TextView textView = (TextView) gridView
                .findViewById(R.id.grid_item_label);

        imageView.setImageResource(icons[position]);

        textView.setText(labels[position]);

        return gridView;
    }
}
