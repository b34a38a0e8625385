/*
 * Renders AddressEntry objects into the list_adress_new layout. It reuses a recycled row view when
 * one is given and refills every field, so no value from a previous entry remains.
 */
package driver.sevinsoft.ir.driver.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.sevinsoft.ir.R;

import java.util.ArrayList;

public class AddressAdapter extends ArrayAdapter<AddressEntry> {

    public AddressAdapter(Context context, ArrayList<AddressEntry> entries) {
        // Resource 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default view.
        super(context, 0, entries);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AddressEntry addressEntry = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_adress_new, parent, false);
        }

        TextView txt_row_id = convertView.findViewById(R.id.list_adress_id);
        TextView txt_row_name = convertView.findViewById(R.id.list_adress_name);
        TextView txt_row_date = convertView.findViewById(R.id.list_adress_date);
        TextView txt_row_address = convertView.findViewById(R.id.list_adress_adress);
        TextView txt_row_amount = convertView.findViewById(R.id.list_adress_amount);
        ImageView btn_row_gps = convertView.findViewById(R.id.list_adress_gps);
        TextView txt_row_type = convertView.findViewById(R.id.list_adress_type);

        txt_row_id.setText(addressEntry.id);

        txt_row_name.setText(addressEntry.name);
        txt_row_date.setText(addressEntry.date);
        txt_row_address.setText(addressEntry.address);
        txt_row_amount.setText(addressEntry.amount);

        // Only a type of exactly "2" shows the fixed label, and any other value clears the field;
        // type must not be null, since equals is called on it.
        txt_row_type.setText(addressEntry.type.equals("2")?"خدمات در محل":"");

        // Both branches set visibility because a recycled view may still be GONE from an earlier
        // entry; hasGps is unboxed here, so it must not be null.
        if (!addressEntry.hasGps) btn_row_gps.setVisibility(View.GONE);
        else btn_row_gps.setVisibility(View.VISIBLE);

        return convertView;
    }
}
