/*
 * Binds a list of InvoiceRow values to rows of a layout chosen by the caller. For each position,
 * getView inflates that layout, finds six TextViews by fixed IDs and fills them from the row at
 * that position. The layout passed in must contain all six IDs, or findViewById returns null and
 * setText throws.
 */
package driver.sevinsoft.ir.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.sevinsoft.ir.R;

import java.util.List;

public class InvoiceAdapter extends ArrayAdapter<InvoiceRow> {

    Context context;
    int layoutResId;
    List<InvoiceRow> items;


    public InvoiceAdapter(Context context, int resource, List<InvoiceRow> items) {
        super(context, resource,items);
       this.context=context;
       this.layoutResId=resource;
       this.items=items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rootView=   LayoutInflater.from(context).inflate(layoutResId,null,false);

        TextView txtTitle = rootView.findViewById(R.id.textView31);
        TextView txtCount = rootView.findViewById(R.id.textView30);
        TextView txtArea = rootView.findViewById(R.id.textView29);
        TextView txtUnitPrice = rootView.findViewById(R.id.textView28);
        TextView txtTotal= rootView.findViewById(R.id.textView27);
        TextView txtdescription = rootView.findViewById(R.id.textView33);

        InvoiceRow row = items.get(position);

        // Every getter returns a String, so setText treats the value as text rather than as a
        // resource ID; a count of 3 must already arrive as "3".
        txtTitle.setText(row.getTitle());
        txtCount.setText(row.getCount());
        txtArea.setText(row.getArea());
        txtUnitPrice.setText(row.getUnitPrice());
        txtTotal.setText(row.getTotal());
        txtdescription.setText("توضیحات : " +row.getDescription());

        return rootView;
            }

}
