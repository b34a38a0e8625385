/*
 * Shows the invoice summary for the customer whose id is stored under the "IDMOSHTARI" preference:
 * total, service charge, discount, insurance, amount paid, remaining balance and a saved signature
 * image. The figures live in static fields of ShewFactorActivity. This fragment refreshes the
 * totals through that class's load methods and reads the service charge and signature from the
 * customer's tblmoshtari row. It then writes serviceCost, factorTotal and remainingBalance back to
 * those shared fields before showing them.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PrefsHelper;

import java.text.DecimalFormat;

public class CustomerDetailFragment extends Fragment {

    private DataAccess database;

    private int customerId;

    DecimalFormat formatter ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_elanat_moshtari, container, false);


        database = new DataAccess(getActivity());
        // The pattern groups thousands and drops decimals, so 1234567 shows as 1,234,567 with the
        // default locale's separator.
        formatter = new DecimalFormat("#,##0");


        ImageView signImage = view.findViewById(R.id.imageView_emza_moshtari);

        TextView sumTextView = view.findViewById(R.id.textView_sum_moshtari);
        TextView kasreTextView = view.findViewById(R.id.textView_service_moshtari);
        TextView takhfifText = view.findViewById(R.id.textView_takhfif_moshtari);
        TextView bimeTextView = view.findViewById(R.id.textView_insurance_moshtari);
        TextView pardakhtyTextView = view.findViewById(R.id.textView_pardakhti_moshtari);
        TextView remainingTextView = view.findViewById(R.id.textView_paybaghimande_moshtari);

        PrefsHelper prefsHelper = new PrefsHelper();

        // This is the id that CustomerListFragment stores under the same key when a customer row
        // is tapped.
        customerId = prefsHelper.getInt(getActivity(),"IDMOSHTARI");

        String where = "id_moshtari=" + customerId;

        // Both totals must be loaded before the zero check below, which falls back to factorPrice.
        ShewFactorActivity.loadPaymentTotal();
        ShewFactorActivity.loadFactorTotal();

        if(ShewFactorActivity.factorTotal == 0)
            ShewFactorActivity.factorTotal = ShewFactorActivity.factorPrice;

        // Any failure in this block, including malformed Base64, is swallowed; if it happens
        // before the parse, serviceCost keeps whatever value the shared field already held.
        try {
            database.open();

            // An empty or non-numeric charge counts as none (-1), as on the order tab.
            try {
                ShewFactorActivity.serviceCost = Long.parseLong(database.getEmployeeCell(0, 15, "tblmoshtari", where));
            } catch (NumberFormatException e) {
                ShewFactorActivity.serviceCost = -1L;
            }
            // Column 16 holds the signature as Base64 text; an empty cell leaves the layout's
            // image in place.
            String signBase64 = database.getCellWhere(0, 16, "tblmoshtari", where);

            if (!signBase64.equals("")) {

                byte decodedString[] = Base64.decode(signBase64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                signImage.setImageBitmap(bitmap);
            }
        }
        catch (Exception ignored){

        }

        // Closing outside the try means the close still runs after a read failure has been
        // swallowed.
        database.close();



        sumTextView.setText(String.valueOf(formatter.format(ShewFactorActivity.factorTotal)));

        // Insurance is displayed but takes no part in the balance. Example: a total of 500,000, a
        // payment of 200,000 and a discount of 50,000 leave 250,000 when no charge is recorded; a
        // charge of 30,000 makes it 280,000.
        if(ShewFactorActivity.serviceCost == -1)
        {
            ShewFactorActivity.remainingBalance = ShewFactorActivity.factorTotal  - (ShewFactorActivity.paymentTotal + ShewFactorActivity.discount);

            kasreTextView.setText("ثبت نشده است");
        }
        else
        {
            ShewFactorActivity.remainingBalance = ShewFactorActivity.factorTotal + ShewFactorActivity.serviceCost - (ShewFactorActivity.paymentTotal + ShewFactorActivity.discount);

            kasreTextView.setText(String.valueOf(formatter.format(ShewFactorActivity.serviceCost)));
        }


        bimeTextView.setText(String.valueOf(formatter.format(ShewFactorActivity.insurance)));
        pardakhtyTextView.setText(String.valueOf(formatter.format(ShewFactorActivity.paymentTotal)));
        remainingTextView.setText(String.valueOf(formatter.format(ShewFactorActivity.remainingBalance)));
        takhfifText.setText(String.valueOf(formatter.format(ShewFactorActivity.discount)));

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
