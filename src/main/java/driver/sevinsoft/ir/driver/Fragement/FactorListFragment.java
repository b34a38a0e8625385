/*
 * Lists the invoice lines of the customer stored under the "IDMOSHTARI" preference by joining
 * tblfactor with tblkhadamat and tblcategory. It sums their line prices into the static
 * ShewFactorActivity.factorTotal that CustomerDetailFragment later shows. Each line becomes a
 * HashMap of display strings that a SimpleAdapter binds to the list_factor views, while factorIds
 * keeps each line's id_factor at the same list position. When ShewFactorActivity.accessMode is 2,
 * a long press asks for confirmation, deletes that line, rewrites the customer's price_moshtari as
 * the sum of the lines left, and replaces this fragment with a new instance to reload.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PrefsHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FactorListFragment extends android.app.Fragment {

    private DataAccess database;

    /**
     * Read from preferences in onCreateView and used both in the join filter and in the delete
     * dialog's total update.
     */
    private int customerId;

    DecimalFormat formatter;

    ListAdapter adapter;

    /**
     * Set by the long-press handler just before the dialog opens, and read by the dialog's confirm
     * button to know which line to delete.
     */
    private  int selectedFactorId;

    private  AlertDialog dialog;

    /**
     * Indexed by list position, sized to the joined row count in loadFactors and filled at the
     * same index i as rows, so position n in the list maps to factorIds[n].
     */
    private int factorIds[];

    private ListView factorList;

    /**
     * Each key names a HashMap entry; the from-array in loadFactors lists these keys in the same
     * order as the view ids they fill.
     */
    private String
            keyId = "id",
            keyTitle = "ondan",
            keyArea = "metrazh",
            keyCount = "tedad",
            keyDescription = "tozihat",
            keyUnit = "vahed",
            keyPrice = "mablagh";

    /**
     * Created once per instance and never cleared, so each loadFactors call on the same instance
     * appends to what is already there.
     */
    ArrayList<HashMap<String, String>> rows = new ArrayList<>();

    /**
     * Every cell is fetched by its own getDoubleJoinedCell call with the same select, join and
     * filter, taking the row index and a column index into the select list: 0 description, 1 area,
     * 2 count, 3 category title, 4 service group title, 5 service title, 6 price_khadamat, 7
     * id_factor, 8 price_factor, 9 service type. Changing that select list in one call but not in
     * the others shifts these indices.
     */
    private void loadFactors()
    {
        try {

            database.open();

            // The customer id is compared as a quoted literal.
            String where = " f.id_moshtari_factor = '" + customerId + "'";

            int lineCount = database.countDoubleJoined(
                    "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor , f.price_factor , k.type_khadamat",
                    "tblfactor AS f",
                    "f.id_khamat_factor = k.id_khadamat",
                    "tblkhadamat AS k",
                    "k.id_category_khadamat = c.id_category",
                    "tblcategory AS c",
                    where);

            factorIds = new int[lineCount];

            // Resetting before the loop makes the total cover only this customer's lines. If a
            // read throws partway, it holds the sum of the lines read so far, and if open or the
            // count fails first, the previous value stays.
            ShewFactorActivity.factorTotal = 0L;


            for (int i = 0; i < lineCount; i++) {

                 factorIds[i] = Integer.parseInt(database.getDoubleJoinedCell(i,7,

                         "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor , f.price_factor , k.type_khadamat",
                         "tblfactor AS f",
                         "f.id_khamat_factor = k.id_khadamat",
                         "tblkhadamat AS k",
                         "k.id_category_khadamat = c.id_category",
                         "tblcategory AS c",
                         where));

                HashMap<String, String> item;

                item = new HashMap<String, String>();


                item.put(keyId, database.getDoubleJoinedCell(i,7,
                        "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor , f.price_factor , k.type_khadamat",
                        "tblfactor AS f",
                        "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k",
                        "k.id_category_khadamat = c.id_category",
                        "tblcategory AS c",
                        where));

                item.put(keyDescription, database.getDoubleJoinedCell(i,0,
                        "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor , f.price_factor , k.type_khadamat",
                        "tblfactor AS f",
                        "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k",
                        "k.id_category_khadamat = c.id_category",
                        "tblcategory AS c",
                        where));


                // A non-numeric value here, or in any other parsed column, throws out of the loop
                // into the outer catch and ends the listing at this line.
                int typeKhadamat = Integer.parseInt(database.getDoubleJoinedCell(i,9,

                        "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor , f.price_factor , k.type_khadamat",
                        "tblfactor AS f",
                        "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k",
                        "k.id_category_khadamat = c.id_category",
                        "tblcategory AS c",
                        where));

                Long area = Long.parseLong(database.getDoubleJoinedCell(i,1,

                        "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor , f.price_factor , k.type_khadamat",
                        "tblfactor AS f",
                        "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k",
                        "k.id_category_khadamat = c.id_category",
                        "tblcategory AS c",
                        where));

                Long tedad = Long.parseLong(database.getDoubleJoinedCell(i,2,
                        "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor , f.price_factor , k.type_khadamat",
                        "tblfactor AS f",
                        "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k",
                        "k.id_category_khadamat = c.id_category",
                        "tblcategory AS c",
                        where));

                // Service types 2 and 3 show "*" instead of the area; any other type shows the
                // number, for example "12".
                item.put( keyArea, (typeKhadamat == 2 || typeKhadamat == 3 ? "*" : area.toString()));

                item.put(keyCount,tedad.toString());

                // The title joins the category, service group and service titles with " - ".
                String nameService =
                                database.getDoubleJoinedCell(i,3,

                                "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor , f.price_factor , k.type_khadamat",
                                "tblfactor AS f",
                                "f.id_khamat_factor = k.id_khadamat",
                                "tblkhadamat AS k",
                                "k.id_category_khadamat = c.id_category",
                                "tblcategory AS c",
                                where) + " - " + database.getDoubleJoinedCell(i,4,

                                "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor , f.price_factor , k.type_khadamat",
                                "tblfactor AS f",
                                "f.id_khamat_factor = k.id_khadamat",
                                "tblkhadamat AS k",
                                "k.id_category_khadamat = c.id_category",
                                "tblcategory AS c",
                                where) + " - " + database.getDoubleJoinedCell(i,5,

                                "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor , f.price_factor , k.type_khadamat",
                                "tblfactor AS f",
                                "f.id_khamat_factor = k.id_khadamat",
                                "tblkhadamat AS k",
                                "k.id_category_khadamat = c.id_category",
                                "tblcategory AS c",
                                where);

                item.put(keyTitle,nameService);


                // price_factor is the line's total price, shown as is in the price column and used
                // for both the unit price and the invoice total.
                Long servicePrice = Long.parseLong(database.getDoubleJoinedCell(i,8,

                        "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor , f.price_factor , k.type_khadamat",
                        "tblfactor AS f",
                        "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k",
                        "k.id_category_khadamat = c.id_category",
                        "tblcategory AS c",
                        where));

                item.put(keyPrice, String.valueOf(formatter.format(servicePrice)));

                Long vahed = Long.parseLong(database.getDoubleJoinedCell(i,6,

                        "f.tozihat_factor , f.metraz_factor , f.tedad_factor , c.titr_category , k.titr_daste_khadamat, k.titr_khadamat , k.price_khadamat , f.id_factor , f.price_factor , k.type_khadamat",
                        "tblfactor AS f",
                        "f.id_khamat_factor = k.id_khadamat",
                        "tblkhadamat AS k",
                        "k.id_category_khadamat = c.id_category",
                        "tblcategory AS c",
                        where));

                // Logs the raw price_khadamat at error level under the tag "price_vahed"; after
                // this, its value matters only when it is -1.
                Log.e("price_vahed", vahed + "");

                // A price_khadamat of -1 makes the unit price equal the line price. Types 2, 3 and
                // 4 divide the line price by the count, and other types divide it by area times
                // count. Example: line price 600,000, area 3, count 2 gives 100,000. For type 2
                // the same line gives 300,000. Long division truncates, so 1,000,000 / 3 is
                // 333,333. A zero divisor (no count or area yet) also gives the line price.
                long divisor = typeKhadamat == 2 || typeKhadamat == 3 || typeKhadamat == 4 ? tedad : area * tedad;
                if(vahed != -1 && divisor != 0)
                    vahed = servicePrice / divisor;
                else
                    vahed = servicePrice;


                item.put(keyUnit,String.valueOf(formatter.format(vahed)));

                // The line price, not the unit price, is added. Example: two lines of 600,000 and
                // 250,000 give a total of 850,000.
                ShewFactorActivity.factorTotal += servicePrice;

                rows.add(item);

                // The adapter is rebuilt and set after each line, so the lines read before a
                // failure remain on screen.
                adapter = new SimpleAdapter(getActivity(), rows, R.layout.list_factor,

                        new String[]{

                                keyId,
                                keyTitle,
                                keyUnit,
                                keyCount,
                                keyArea,
                                keyPrice,
                                keyDescription },
                        new int[]{
                                R.id.list_factor_id,
                                R.id.textView_list_factor_onvan,
                                R.id.textView_list_factor_vahed,
                                R.id.textView_list_factor_tedad,
                                R.id.textView_list_factor_metrazh,
                                R.id.textView_list_factor_ghimat,
                                R.id.textView_list_factor_tozihat
                        });

                factorList.setAdapter(adapter);
            }


        }
        catch (Exception ignored){
        }

        // Close sits outside the try, so it also runs after a swallowed failure.
        database.close();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_factor, container, false);

        // Any exception during setup is logged under "Error show foctor", and the inflated view is
        // still returned even if the list or the dialog was not set up.
        try {

            PrefsHelper prefsHelper = new PrefsHelper();

            customerId = prefsHelper.getInt(getActivity(), "IDMOSHTARI");

            factorList =  view.findViewById(R.id.list_facfor_f);
            database = new DataAccess(getActivity());
            formatter = new DecimalFormat("#,##0");

            // database, factorList and formatter are all used by loadFactors, so they must be set
            // before this call.
            loadFactors();

            // One dialog is built per view and reused for every long press; selectedFactorId tells
            // it which line to delete.
            dialog = new AlertDialog.Builder(getActivity()).create();

            dialog.setTitle("غیر قابل بازیابی");
            dialog.setMessage("آیا برای حذف مطمئن هستید؟!");
            dialog.setCancelable(false);


            // The confirming choice sits in the negative button slot and the refusing one in the
            // neutral slot.
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "بله", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    database.open();

                    database.deleteWhere("tblfactor", "id_factor", "" + selectedFactorId);

                    // Deleting before summing makes the new total exclude the removed line.
                    // Example: with lines of 600,000 and 250,000, deleting the second stores
                    // 600,000 in price_moshtari.
                    String price_total = database.sumColumn("price_factor", "tblfactor", "id_moshtari_factor=" + customerId);

                    ContentValues last = new ContentValues();
                    last.put("price_moshtari", price_total);
                    database.updateRows("tblmoshtari", last, "id_moshtari=" + customerId);

                    database.close();

                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    // Reload the list by replacing this fragment with a fresh instance
                    ft.replace(R.id.container, new FactorListFragment());
                    ft.commit();

                    dialog.dismiss();



                }
            });

            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "نه", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });


            factorList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    selectedFactorId =  factorIds[position];

                    // Only access mode 2 shows the dialog; in any other mode the long press
                    // changes nothing but selectedFactorId.
                    if(ShewFactorActivity.accessMode == 2)
                         dialog.show();

                        // Returning false reports the long press as not consumed.
                        return false;
                }
            });

        }
        catch (Exception e){
            Log.e("Error show foctor" ,  e.toString());
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
