/*
 * Builds one AddressEntry per matching customer by reading each column of each row with a separate
 * DataAccess call, then shows the entries through an AddressAdapter. A tap passes the chosen
 * customer id on through both the static MenuActivity.customerId and the "IDMOSHTARI" preference,
 * which the invoice screens read back. The floating button starts AddMoshtariActivity, and the
 * list is loaded once, in onCreateView.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.sevinsoft.ir.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import driver.sevinsoft.ir.driver.Activity.AddMoshtariActivity;
import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.address.AddressAdapter;
import driver.sevinsoft.ir.driver.address.AddressEntry;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PersianDate;
import driver.sevinsoft.ir.driver.util.PrefsHelper;

import java.util.ArrayList;

/**
 * Lists the customers read from tblmoshtari with orderStatus as the filter. Tapping a row opens
 * ShewFactorActivity for that customer.
 */
public class CustomerListFragment extends android.app.Fragment {

    private DataAccess database ;
    private ListView listView;
    private int orderStatus;


    /**
     * orderStatus is private and set only here, so every instance lists customers with status 2.
     */
    public  CustomerListFragment()
    {
        orderStatus = 2;
    }

    /**
     * Reads rows 0 to count-1 and takes columns 1 (id), 3 (name), 4 (date), 6 (address), 9 (GPS)
     * and 26 (type) by index; column 2 is copied into NamesMoshtari. Any exception ends the loop,
     * while the rows added so far stay listed.
     */
    public void loadCustomers(){

        database.open();

        int customerCount = database.countByStatus("tblmoshtari" , orderStatus);

        try {

            String[] NamesMoshtari = new String[customerCount];
            ArrayList<AddressEntry> arrayList = new ArrayList<AddressEntry>();

            for(int i=0; i < customerCount; i++){
                NamesMoshtari[i] = database.getOrderedCell(i , 2 ,"tblmoshtari" , orderStatus);
                String id = database.getOrderedCell(i , 1 ,"tblmoshtari" ,orderStatus);
                String name = database.getOrderedCell( i , 3 , "tblmoshtari" , orderStatus);
                // An empty or non-numeric date in column 4 leaves this row's date blank.
                String time = "";
                try {
                    PersianDate date = new PersianDate(Long.parseLong(database.getOrderedCell( i , 4 ,"tblmoshtari" , orderStatus)));
                    // A parsed date shows as the weekday name, day, month name and year, separated
                    // by spaces.
                    time =  date.weekDayName + " " + date.day + " " +  date.monthName + " " + date.year;
                } catch (NumberFormatException e) {
                }
                String address = database.getOrderedCell(i , 6 ,"tblmoshtari" , orderStatus);
                String gps = database.getOrderedCell(i , 9 , "tblmoshtari" , orderStatus);
                String type = database.getOrderedCell(i , 26 ,"tblmoshtari" , orderStatus);

                boolean hasGps = true;


                // An empty value, "0.0" or "0" counts as no location, so the entry is built with
                // hasGps false.
                if(gps.equals("") || gps.equals("0.0") || gps.equals("0"))
                {
                    hasGps = false;
                }



                arrayList.add(new AddressEntry(id,name,time,address,hasGps,"",type));
                // The adapter is rebuilt and set after every row, which keeps the rows already
                // read on screen if a later read throws.
                AddressAdapter adapter = new AddressAdapter(getActivity(), arrayList);
                listView.setAdapter(adapter);


            }


        }
        catch (Exception ignored) {

        }

        // Close is called outside the try, so it still runs after a swallowed failure.
        database.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_adress, container, false);

        database = new DataAccess(getActivity());
        listView = view.findViewById(R.id.list);

        FloatingActionButton floatingActionButton = view.findViewById(R.id.fab_adress);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),AddMoshtariActivity.class);
                startActivity(intent);
            }
        });

        loadCustomers();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The id comes from the text of the row's list_adress_id view; a non-numeric text
                // makes Integer.parseInt throw inside this handler.
                TextView customerId = view.findViewById(R.id.list_adress_id);

                MenuActivity.customerId = Integer.parseInt(customerId.getText().toString());

                PrefsHelper prefsHelper = new PrefsHelper();

                // CustomerDetailFragment and FactorListFragment read this key to pick the
                // customer.
                prefsHelper.putInt(getActivity(),"IDMOSHTARI" , MenuActivity.customerId);

                MenuActivity.pendingBitmap = null;


                Intent intent = new Intent(getActivity(), ShewFactorActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }
}
