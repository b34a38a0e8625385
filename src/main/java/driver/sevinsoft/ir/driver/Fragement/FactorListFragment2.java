/*
 * Shows customer rows from tblmoshtari whose id_vaziyat_moshtari is neither 2 nor 8, and lets the
 * user open or delete one. onCreateView sets up the DataAccess, the list view, a delete
 * confirmation dialog and both item listeners. onViewCreated then calls loadFactorList, which
 * reads each row cell by cell and sets an AddressAdapter on the list. factorIds is shared between
 * loading and the long-click handler, which maps a list position to the id to delete. A tap stores
 * the row's id in MenuActivity.customerId and in preferences, then starts ShewFactorActivity.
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

import androidx.appcompat.app.AlertDialog;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.address.AddressAdapter;
import driver.sevinsoft.ir.driver.address.AddressEntry;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PersianDate;
import driver.sevinsoft.ir.driver.util.PrefsHelper;

import java.util.ArrayList;

public class FactorListFragment2 extends Fragment {

    private ListView listView;
    private DataAccess database;
    /**
     * Customer ids in list order, taken from column 1 of each row; index i matches list position i
     * because entries are added in the same order.
     */
    private int[] factorIds;
    private AlertDialog deleteDialog;
    /**
     * Set by the long-click handler and read when the delete button is pressed; it stays 0 until
     * the first long click.
     */
    private int selectedId;

    public FactorListFragment2() {
    }

    ArrayList<String> moshtariList = new ArrayList<>();

    /**
     * Counts matching rows, then fetches each cell by row index and column through getEmployeeCell
     * with the same status filter, so the count and every per-row read must use the identical
     * filter for indexes 0 to count-1 to line up. It needs database and listView, so it can only
     * run after onCreateView.
     */
    public void loadFactorList() {
        database.open();

        // orders whose status is neither 2 nor 8
        int numberOfFactors = database.countForEmployee("tblmoshtari", "id_vaziyat_moshtari!=2 AND id_vaziyat_moshtari!=8");

        // Sized to the count before the loop; with a count of zero the array is empty and no
        // adapter is set.
        factorIds = new int[numberOfFactors];
        try {
            String[] customerName = new String[numberOfFactors];

            ArrayList<AddressEntry> factorList = new ArrayList<>();

            for (int i = 0; i < numberOfFactors; i++) {

                customerName[i] = database.getEmployeeCell(i, 2, "tblmoshtari", "id_vaziyat_moshtari!=2 AND id_vaziyat_moshtari!=8");
                // parseInt throws on a non-numeric id, and the outer catch then ends the loop.
                factorIds[i] = Integer.parseInt(database.getEmployeeCell(i, 1, "tblmoshtari", "id_vaziyat_moshtari!=2 AND id_vaziyat_moshtari!=8"));

                String id = database.getEmployeeCell(i, 1, "tblmoshtari", "id_vaziyat_moshtari!=2 AND id_vaziyat_moshtari!=8");
                String name = database.getEmployeeCell(i, 3, "tblmoshtari", "id_vaziyat_moshtari!=2 AND id_vaziyat_moshtari!=8");
                String date = database.getEmployeeCell(i, 4, "tblmoshtari", "id_vaziyat_moshtari!=2 AND id_vaziyat_moshtari!=8");
                // An empty or non-numeric date leaves this row's date blank.
                String dateReceive = "";
                try {
                    PersianDate persianDate = new PersianDate(Long.parseLong(date));
                    // The display text is the PersianDate weekday, day, month and year fields
                    // joined by single spaces.
                    dateReceive = persianDate.weekDayName + " " + persianDate.day + " " + persianDate.month + " " + persianDate.year;
                } catch (NumberFormatException e) {
                }
                String address = database.getEmployeeCell(i, 6, "tblmoshtari", "id_vaziyat_moshtari!=2 AND id_vaziyat_moshtari!=8");
                String latitude = database.getEmployeeCell(i, 9, "tblmoshtari", "id_vaziyat_moshtari!=2 AND id_vaziyat_moshtari!=8");

                String type = database.getEmployeeCell(i, 26, "tblmoshtari", "id_vaziyat_moshtari!=2 AND id_vaziyat_moshtari!=8");

                // Any latitude other than "", "0" or "0.0" counts as having a location, e.g. "35.7"
                // gives true and "0.0" gives false.
                boolean hasGps = !(latitude.equals("") || latitude.equals("0.0") || latitude.equals("0"));

                AddressEntry entry = new AddressEntry(id, name, dateReceive, address, hasGps, "", type);
                factorList.add(entry);

                // A new adapter over the growing list is set after every row, so if a later row
                // throws, the rows read before it stay visible.
                AddressAdapter moshtariAdapter = new AddressAdapter(getActivity(), factorList);
                listView.setAdapter(moshtariAdapter);


            }
        }
        catch (Exception e) {

        }

        // Reached after the catch, so the connection is closed even when a row fails.
        database.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View searchView = inflater.inflate(R.layout.fragment_amade_search_shode, container, false);

        database = new DataAccess(getActivity());

        listView = searchView.findViewById(R.id.list_search_shode);

        // Built once per view and reused for every long click; it is not cancelable, so one of its
        // two buttons must be pressed to close it.
        deleteDialog = new AlertDialog.Builder(getActivity()).create();
        deleteDialog.setTitle("حذف شماره فاکتور");
        deleteDialog.setMessage("آیا برای حذف مطمئن هستید؟!");
        deleteDialog.setCancelable(false);
        deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "بله", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                database.open();
                // Removes the customer's factor rows, then payment rows, then the customer row,
                // all matched by selectedId.
                database.deleteWhere("tblfactor", "id_moshtari_factor", "" + selectedId);
                database.deleteWhere("tblpay", "id_moshtari_pay", "" + selectedId);
                database.deleteWhere("tblmoshtari", "id_moshtari", "" + selectedId);
                database.close();
                // Replacing this fragment with a fresh instance reloads the list through the new
                // instance's onViewCreated.
                getFragmentManager().beginTransaction().replace(R.id.fragment2, new FactorListFragment2()).commit();
                dialog.dismiss();
            }
        });

        deleteDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "نه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedId = factorIds[position];
                deleteDialog.show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView idView = view.findViewById(R.id.list_adress_id);
                // The id comes from the tapped row's text view rather than from factorIds;
                // non-numeric text throws NumberFormatException.
                MenuActivity.customerId = Integer.parseInt(idView.getText().toString());
                //========================= Storing the selected customer id =========================
                PrefsHelper prefsHelper = new PrefsHelper();
                prefsHelper.putInt(getActivity(), "IDMOSHTARI", MenuActivity.customerId);
                MenuActivity.pendingBitmap = null;
                Intent intent = new Intent(getActivity(), ShewFactorActivity.class);
                startActivity(intent);
            }
        });

        return searchView;

    }

    @Override
    public void onViewCreated(View searchView, Bundle savedInstanceState) {
        super.onViewCreated(searchView, savedInstanceState);

        // Runs after onCreateView has set database and listView, which loadFactorList needs.
        loadFactorList();

    }
}
