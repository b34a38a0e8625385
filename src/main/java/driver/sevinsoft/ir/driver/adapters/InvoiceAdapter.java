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

        TextView txtTitle = (TextView)rootView.findViewById(R.id.textView31);
        TextView txtSubTitle = (TextView)rootView.findViewById(R.id.textView30);
        TextView txtDate = (TextView)rootView.findViewById(R.id.textView29);
        TextView txtAmount = (TextView)rootView.findViewById(R.id.textView28);
        TextView txtCode= (TextView)rootView.findViewById(R.id.textView27);
        TextView txtdescription = (TextView) rootView.findViewById(R.id.textView33);

        InvoiceRow row = items.get(position);

        txtTitle.setText(row.getTitle());
        txtSubTitle.setText(row.getSubtitle());
        txtDate.setText(row.getDate());
        txtAmount.setText(row.getAmount());
        txtCode.setText(row.getCode());
        txtdescription.setText("توضیحات : " +row.getDescription());

        return rootView;
            }

}
