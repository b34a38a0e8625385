/*
 * Lists the customers stored in the local tblmoshtari table that have one fixed status, and lets
 * the user open or delete them. onCreateView sets up the database helper, the ListView, the delete
 * dialog and the click listeners. onViewCreated then calls loadCustomers, which fills the list and
 * the parallel customerIds array. A tap saves the row's id to MenuActivity.customerId and to
 * preferences, then opens ShewFactorActivity. A long press stores the id in selectedId and shows
 * the dialog, which deletes that customer's rows and reloads by swapping in a fresh instance of
 * this fragment.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.address.AddressAdapter;
import driver.sevinsoft.ir.driver.address.AddressEntry;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PersianDate;
import driver.sevinsoft.ir.driver.util.PrefsHelper;

import java.util.ArrayList;

public class CustomerListFragment2 extends Fragment {

    /**
     * Created in onCreateView and opened and closed around each use, so loadCustomers must not run
     * before onCreateView.
     */
    private DataAccess database;
    private ListView listView;

    /**
     * Parallel to the list positions: index i holds the id of the i-th row added in loadCustomers,
     * which lets the long-press handler map a position to an id.
     */
    private int[] customerIds;
    private int selectedId;        // برای نگهداری ID که باید حذف شود
    private androidx.appcompat.app.AlertDialog deleteDialog;

    ArrayList<AddressEntry> orders = new ArrayList<>();;

    /**
     * Status filter passed to every countByStatus and getOrderedCell call, so only rows with this
     * status are counted and read.
     */
    private int orderStatus = 8;

    /**
     * Reads each row by index with fixed column numbers: 1 id, 2, 3 name, 4 date, 6 address, 9
     * latitude, 26 type.
     */
    public void loadCustomers() {
        try {

            database.open();

            // The count sets both array sizes and the loop bound; with zero rows the loop body
            // never runs, so no adapter is set and the list shows nothing.
            int countMoshtari = database.countByStatus("tblmoshtari", orderStatus);

            customerIds = new int[countMoshtari];
            String[] idMoshtari = new String[countMoshtari];

            ArrayList<AddressEntry> arrayList = new ArrayList<>();

            AddressAdapter addressAdapter;

            for (int i = 0; i < countMoshtari; i++) {

                idMoshtari[i] = database.getOrderedCell(i, 2, "tblmoshtari", orderStatus);
                // A non-numeric id throws here and jumps to the outer catch; rows added in earlier
                // iterations stay visible because the adapter is set inside the loop.
                customerIds[i] = Integer.parseInt(database.getOrderedCell(i, 1, "tblmoshtari", orderStatus));

                String id = database.getOrderedCell(i, 1, "tblmoshtari", orderStatus);
                String name = database.getOrderedCell(i, 3, "tblmoshtari", orderStatus);

                PersianDate pCal;
                String dateStr = database.getOrderedCell(i, 4, "tblmoshtari", orderStatus);
                // An empty or non-numeric date leaves this row's date blank.
                String date = "";
                try {
                    pCal = new PersianDate(Long.parseLong(dateStr));
                    // The date cell is parsed as a long for PersianDate and formatted as weekday,
                    // day, month name and year separated by spaces.
                    date = pCal.weekDayName + " " + pCal.day + " " + pCal.monthName + " " + pCal.year;
                } catch (NumberFormatException e) {
                }

                String address = database.getOrderedCell(i, 6, "tblmoshtari", orderStatus);

                String latitude = database.getOrderedCell(i, 9, "tblmoshtari", orderStatus);
                String type = database.getOrderedCell(i, 26, "tblmoshtari", orderStatus);
                boolean location = true;
                // Unlike the server list, an empty latitude also counts as no location here.
                if (latitude.equals("") || latitude.equals("0.0") || latitude.equals("0"))
                    location = false;

                arrayList.add(new AddressEntry(id, name, date, address, location, "", type));

                // The adapter is rebuilt on each pass over the growing list, so after the last
                // pass the ListView holds every row.
                addressAdapter = new AddressAdapter(getActivity(), arrayList);
                listView.setAdapter(addressAdapter);

            }


        } catch (Exception ex) {
            // Any failure, including a failed open, shows an error toast with the current
            // MenuActivity.customerId.
            Toast.makeText(getActivity(), "خطا 113 " + MenuActivity.customerId, Toast.LENGTH_LONG).show();

        }

        // Runs after both success and the catch, so the connection is closed either way.
        database.close();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_amade_tahvil, container, false);

        try {

            database = new DataAccess(getActivity());
            listView = view.findViewById(R.id.list_tahvil);

            // 1. حذف
            deleteDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).create();
            deleteDialog.setTitle("حذف شماره فاکتور");
            deleteDialog.setMessage("آیا برای حذف مطمئن هستید؟!");
            deleteDialog.setCancelable(false);

            // The confirm action sits in the negative button slot. It deletes the customer's
            // factor rows, then pay rows, then the customer row, all matched on selectedId.
            deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "بله", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    database.open();
                    database.deleteWhere("tblfactor", "id_moshtari_factor", "" + selectedId);
                    database.deleteWhere("tblpay", "id_moshtari_pay", "" + selectedId);
                    database.deleteWhere("tblmoshtari", "id_moshtari", "" + selectedId);
                    database.close();

                    // Replacing the fragment with a new instance reruns onCreateView and
                    // loadCustomers, so the deleted row disappears.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.fragment2, new CustomerListFragment2())
                            .commit();

                    dialog.dismiss();
                }
            });

            deleteDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "نه", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            //2. listView


            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    // Relies on customerIds being filled in the same order as the adapter rows.
                    selectedId = customerIds[position]; // ✅ ذخیره ID

                    deleteDialog.show();
                    // Returning true consumes the long press, so the item click listener does not
                    // also fire.
                    return true;
                }
            });


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // The id is read from the row's own text view rather than from customerIds,
                    // then parsed as an int.
                    TextView idView = view.findViewById(R.id.list_adress_id);

                    MenuActivity.customerId =Integer.parseInt(idView.getText().toString());
                    PrefsHelper prefsHelper = new PrefsHelper();
                    // Persisted under IDMOSHTARI so the selected customer can be read back from
                    // preferences as well as from the static field.
                    prefsHelper.putInt(getActivity(), "IDMOSHTARI", MenuActivity.customerId); //ID مشتری را ذخیره میکنیم

                    // Clears the shared pendingBitmap before opening the next screen.
                    MenuActivity.pendingBitmap = null;
                    Intent intent = new Intent(getActivity(), ShewFactorActivity.class);
                    startActivity(intent);




                }
            });


        } catch (Exception ex) {
            // Setup failures are only reported by a toast; the inflated view is still returned.
            Toast.makeText(getActivity(), "خطا 112 " + MenuActivity.customerId, Toast.LENGTH_LONG).show();

        }

        return view;

    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads here because listView and database only exist after onCreateView has run.
        loadCustomers();
    }
}
