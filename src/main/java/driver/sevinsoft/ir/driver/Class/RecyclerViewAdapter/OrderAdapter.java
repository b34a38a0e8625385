/*
 * Binds AddressEntry orders to rows showing id, name, date, address, amount, a type label and a
 * GPS icon. Each bind also records the entry's id in the ids array at its position. Every new
 * holder reallocates that array at the current item count, and binds grow it when needed. Tapping
 * a row looks up the entry at the holder's adapter position and shows its id in a toast.
 */
package driver.sevinsoft.ir.driver.Class.RecyclerViewAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.address.AddressEntry;

import java.util.ArrayList;
import java.util.Arrays;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.DriverViewHolder>{
    ArrayList<AddressEntry> items;
    /**
     * Indexed by adapter position; entries are set only as rows are bound, so unbound slots stay
     * null.
     */
    String[] ids;

    public OrderAdapter(ArrayList<AddressEntry>items) {
        this.items=items;
    }

    @Override
    public void onBindViewHolder(DriverViewHolder holder, int position) {
        AddressEntry item=items.get(position);
        String id;
        id=item.id;
        // ids was sized when the last holder was created; items added since then grow it here.
        if (position >= ids.length) ids = Arrays.copyOf(ids, items.size());
        ids[position]=id;
        holder.idView.setText(id);
        holder.nameView.setText(item.name);
        holder.dateView.setText(item.date);
        holder.addressView.setText(item.address);
        holder.amountView.setText(item.amount);
       // Both branches set the text, since a recycled holder would otherwise keep the label from
       // an earlier row; type "2" is the only value that gets one.
       if (item.type.equals("2"))
       {
           holder.typeView.setText("خدمات در محل");
       }
       else
           {
               holder.typeView.setText("");
           }
        // Visibility is also set either way, hiding the icon for entries without a location.
        if(!item.hasGps){
            holder.gpsView.setVisibility(View.GONE);
        }
        else holder.gpsView.setVisibility(View.VISIBLE);

    }

    @Override
    public DriverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_driver_new,parent,false);
        return new DriverViewHolder(listItem);
    }
    class DriverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView idView;
        TextView nameView;
        TextView dateView;
        TextView addressView;
        TextView amountView;
        ImageView gpsView;
        TextView typeView;

        public DriverViewHolder(View itemView) {
            super(itemView);
            // Replaces the array each time a holder is created, which drops the ids stored by
            // earlier binds.
            ids=new String[getItemCount()];
             idView=itemView.findViewById(R.id.list_adress_id);
             nameView=itemView.findViewById(R.id.list_adress_name);
             dateView=itemView.findViewById(R.id.list_adress_date);
             addressView=itemView.findViewById(R.id.list_adress_adress);
             amountView=itemView.findViewById(R.id.list_adress_amount);
             gpsView=itemView.findViewById(R.id.list_adress_gps);
             typeView=itemView.findViewById(R.id.list_adress_type);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            AddressEntry item=items.get(getAdapterPosition());
            Toast.makeText(v.getContext(),item.id,Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
