package driver.sevinsoft.ir.driver.Activity;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.Fragement.CustomerDetailFragment;
import driver.sevinsoft.ir.driver.Fragement.FactorListFragment;
import driver.sevinsoft.ir.driver.Fragement.MapFragment;
import driver.sevinsoft.ir.driver.Fragement.MoshtariFragment;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.Service.Notification;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PrefsHelper;

import java.text.DecimalFormat;

/**
 * The order screen. Opened with no extras after the caller writes the order id to the
 * IDMOSHTARI preference. Its tabs show the order's actions (MoshtariFragment), its lines
 * (FactorListFragment), its summary (CustomerDetailFragment) and its location (MapFragment), one
 * at a time in R.id.container. The statics below carry the open order's values between this
 * screen, its fragments and the screens they start (PrintActivity, PardakhtActivity).
 */
public class ShewFactorActivity extends AppCompatActivity implements LocationListener {

    /** Order id (tblmoshtari.id_moshtari), read from IDMOSHTARI in onCreate. */
    public static int customerId;
    /** Sum of the order's line prices (tblfactor.price_factor). */
    public static long factorTotal;
    /** The order's stored price (tblmoshtari col 19). */
    public static long factorPrice;
    public static long previousFactorPrice;
    /** Sum of the order's payments. */
    public static long paymentTotal;
    /** Shipping cost (col 15); -1 when not recorded. */
    public static long serviceCost;
    /** Discount (col 20). */
    public static long discount;
    /** Insurance (col 24). */
    public static long insurance;
    /** factorTotal + serviceCost - (paymentTotal + discount); serviceCost left out when -1. */
    public static long remainingBalance;
    /** Order position (cols 9 and 10); null when not loaded. */
    public static Double lastLatitude, lastLongitude;
    /** Order status (col 12). */
    public static int status;
    /** 2 lets the order's lines be deleted (FactorListFragment); it follows the status. */
    public static int accessMode;
    /** 1 once the shipping cost was saved on this screen; 0 keeps an operator's cost locked. */
    public static int serviceEdited;
    /** Order code shown to the customer: col 1 + 1000. */
    public static int orderCode;
    public static int reserveCount;
    /** Customer's mobile (col 8). */
    public static String mobile;
    /** Text sent to the customer with the delivery item; built by MoshtariFragment. */
    public static String shareText;
    public static DecimalFormat decimalFormat = new DecimalFormat("#,##0");
    public static LocationManager locationManager;
    /** Shown for status 7 (sent for delivery) and when MoshtariFragment sets status 7. */
    public static MenuItem deliveryMenuItem;

    private static DataAccess dbuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shew_factor);

        customerId = new PrefsHelper().getInt(this, "IDMOSHTARI");
        dbuser = new DataAccess(getApplicationContext());
        serviceEdited = 0;
        loadOrder();
        recalculation();

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText("مشتری"));
        tabs.addTab(tabs.newTab().setText("فاکتور"));
        tabs.addTab(tabs.newTab().setText("صورتحساب"));
        tabs.addTab(tabs.newTab().setText("نقشه"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 1:
                        showFragment(new FactorListFragment());
                        break;
                    case 2:
                        showFragment(new CustomerDetailFragment());
                        break;
                    case 3:
                        showFragment(new MapFragment());
                        break;
                    default:
                        showFragment(new MoshtariFragment());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (savedInstanceState == null) {
            showFragment(new MoshtariFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /** The open order's row of this driver: SELECT columns FROM tblmoshtari, parameterised on the ids. */
    private static Cursor orderRow(String columns) {
        return dbuser.query("SELECT " + columns + " FROM tblmoshtari WHERE id_karmand_moshtari=? AND id_moshtari=?",
                String.valueOf(MenuActivity.driverId), String.valueOf(customerId));
    }

    /** The cell as a number, or the fallback when the row or the number is missing. */
    private static long cell(Cursor cursor, int column, long fallback) {
        try {
            return Long.parseLong(cursor.getString(column));
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Reads the open order's row into the statics. Each cell is parsed on its own, so one bad
     * cell leaves only its own value at the fallback.
     */
    private void loadOrder() {
        dbuser.open();
        Cursor row = orderRow("id_vaziyat_moshtari, id_moshtari, mobail_moshtari, gps_a_moshtari, gps_b_moshtari, "
                + "price_moshtari, insurance_moshtari");
        row.moveToFirst();
        status = (int) cell(row, 0, 0);
        accessMode = status;
        orderCode = (int) cell(row, 1, -1000) + 1000;
        try {
            mobile = row.getString(2);
        } catch (Exception e) {
            mobile = "";
        }
        try {
            lastLatitude = Double.parseDouble(row.getString(3));
            lastLongitude = Double.parseDouble(row.getString(4));
        } catch (Exception e) {
            lastLatitude = null;
            lastLongitude = null;
        }
        factorPrice = cell(row, 5, 0);
        insurance = cell(row, 6, 0);
        row.close();
        dbuser.close();
    }

    /** Sums the open order's line prices into factorTotal. */
    public static void loadFactorTotal() {
        factorTotal = 0L;
        try {
            dbuser.open();
            Cursor lines = dbuser.query("SELECT f.price_factor FROM tblfactor AS f"
                    + " INNER JOIN tblkhadamat AS k ON f.id_khamat_factor = k.id_khadamat"
                    + " INNER JOIN tblcategory AS c ON k.id_category_khadamat = c.id_category"
                    + " WHERE f.id_moshtari_factor = ?", String.valueOf(customerId));
            while (lines.moveToNext()) {
                factorTotal += Long.parseLong(lines.getString(0));
            }
            lines.close();
        } catch (Exception e) {
            Log.e("ShewFactorActivity", e.toString());
        }
        dbuser.close();
    }

    /** Sums the open order's payments (commas removed) into paymentTotal. */
    public static void loadPaymentTotal() {
        paymentTotal = 0L;
        try {
            dbuser.open();
            Cursor payments = dbuser.query("SELECT tblpay.price_pay FROM tblpardakht"
                    + " JOIN tblpay ON tblpardakht.id_pardakht=tblpay.id_pardakht_pay WHERE id_moshtari_pay=?",
                    String.valueOf(customerId));
            while (payments.moveToNext()) {
                paymentTotal += Long.parseLong(payments.getString(0).replaceAll(",", ""));
            }
            payments.close();
        } catch (Exception e) {
            Log.e("ShewFactorActivity", e.toString());
        }
        dbuser.close();
    }

    /**
     * Re-reads shipping cost and discount, both sums, and computes remainingBalance from them.
     */
    public static void recalculation() {
        dbuser.open();
        Cursor row = orderRow("service_moshtari, takhfif_moshtari");
        row.moveToFirst();
        serviceCost = cell(row, 0, -1);
        discount = cell(row, 1, 0);
        row.close();
        dbuser.close();
        loadFactorTotal();
        loadPaymentTotal();
        remainingBalance = factorTotal + (serviceCost == -1 ? 0 : serviceCost) - (paymentTotal + discount);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shew_factor, menu);
        deliveryMenuItem = menu.findItem(R.id.action_delivery);
        deliveryMenuItem.setVisible(status == 7);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delivery) {
            // Sends the customer the order's text (code, link and the car's position link) by SMS.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
            intent.putExtra("sms_body", shareText);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.e("ShewFactorActivity", e.toString());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** GPS fixes requested by MoshtariFragment; receive_bills sends the last one. */
    @Override
    public void onLocationChanged(Location location) {
        Notification.latitude = location.getLatitude();
        Notification.longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}
