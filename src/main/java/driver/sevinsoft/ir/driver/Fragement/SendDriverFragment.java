/*
 * Lets an admin load a group of orders by status and assign all of them to one driver. Choosing a
 * spinner position posts that position as the status to group_status_order. A response with status
 * "1" replaces orders and driverList and records the server's status in orderStatus. The
 * RecyclerView lets the user drag orders to reorder them and swipe one left to remove it after
 * confirmation. The driver button opens a dialog with a driver spinner and an SMS checkbox. Send
 * posts the remaining order ids, the chosen driver, orderStatus and the SMS flag to
 * set_group_driver. On success a dialog replaces this screen with AdminFragment. Both requests
 * share one lazily created RequestQueue.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.Class.RecyclerViewAdapter.OrderAdapter;
import driver.sevinsoft.ir.driver.Class.RecyclerViewAdapter.OrderItemListener;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.address.AddressEntry;
import driver.sevinsoft.ir.driver.address.NameValue;
import driver.sevinsoft.ir.driver.util.DeviceInfo;
import driver.sevinsoft.ir.driver.util.PersianDate;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import driver.sevinsoft.ir.driver.util.TokenGenerator;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDriverFragment extends Fragment implements OrderItemListener {

    View view;

    /**
     * The backing list shared by the adapter, the swipe callback and the send button; ids are sent
     * in this list's current order.
     */
    ArrayList<AddressEntry> orders = new ArrayList<>();
    /**
     * Filled from the "driver" array. The dialog spinner's positions match this list's indexes, so
     * selectedDriverIndex can index straight into it.
     */
    ArrayList<NameValue> driverList = new ArrayList<>();

    RecyclerView recyclerView;
    Spinner spinner;
    Button driverButton;

    private RequestQueue requestQueue;
    private int orderStatus; //هنگام درخواست لیست سفارشات، آن را ثبت میکند و سپس هنگام درخواست ارسال سفارش به رانند، همین وضعیت را برای او ثبت خواهد کرد.
    private int selectedDriverIndex = 0;//آخرین راننده انتخاب شده در لیست را، ذخیره خواهد کرد

    private CheckBox smsCheckBox; //کادر چک باکسی که از توی یک آلرت دیالوگ، هنگام انجام فرآیند ارسال سفارش، کاردر مشتری، کنترل میکند که آیا پیامک به مشتری ارسال شود یا خیر


    /**
     * Dragging is allowed in all four directions, but only a LEFT swipe is handled as a removal.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, ItemTouchHelper.LEFT) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // Swapping in the backing list as well as in the view keeps orders in the displayed
            // order. For example, dragging row 0 onto row 1 swaps those two ids before they are
            // sent.
            Collections.swap(orders, fromPosition, toPosition);

            recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The position is captured before the dialog opens because the dialog callbacks run
            // later.
            final int position = viewHolder.getAdapterPosition();

            switch (direction) {
                case ItemTouchHelper.LEFT:
                    AlertDialog.Builder alert_msg = new AlertDialog.Builder(getActivity());
                    alert_msg.setMessage("آیا مطمین از لیست ارسال حذف گردد؟");
                    alert_msg.setCancelable(false);
                    alert_msg.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the confirmed row and rebuilds the adapter from the
                            // shortened list.
                            orders.remove(position);
                            OrderAdapter adapter = new OrderAdapter(orders);
                            recyclerView.setAdapter(adapter);
                        }
                    }).setNegativeButton("انصراف", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Rebuilding the adapter on cancel rebinds every row, which brings the
                            // swiped row back into view.
                            OrderAdapter adapter = new OrderAdapter(orders);
                            recyclerView.setAdapter(adapter);
                        }
                    }).show();
                    break;

                default:
                    break;
            }
        }
    };




    /**
     * Shows a one-button message. On acknowledgement it moves to AdminFragment when kind is 1 or
     * the message is one of three fixed strings. Since sendOrdersToDriver always passes kind 1,
     * its success dialog always leads there.
     */
    private void showMessageDialog(String theTitle, final String theMessage, final int kind) {
        androidx.appcompat.app.AlertDialog alertDialog;
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        alertDialog = alertDialogBuilder.create();

        alertDialog.setTitle(theTitle);
        alertDialog.setMessage(theMessage);
        alertDialog.setCancelable(false);

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "متوجه شدم", new DialogInterface
                .OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                if ((kind == 1) || (theMessage == "ارسال با موفقیت انجام شد" ||
                        theMessage == "این سفارش پیش از این ثبت شده" ||
                        theMessage == "Ok")) {

                    replaceFragment(new AdminFragment());

                }

            }
        });

        alertDialog.show();

    }


    /**
     * Swaps the content of the fragment2 container; used to leave this screen after a send.
     */
    public void replaceFragment(Fragment someFragment) {


        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment2, someFragment);
        fragmentTransaction.commit();


    }


    /**
     * Here status is the spinner position, 0 to 6.
     */
    public void loadOrders(final int status) {

        String url = MenuActivity.baseUrl + "group_status_order";

        final ProgressDialog progress = ProgressDialog.show(getActivity(), "",
                "لطفا شکیبا باشید");

        Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    Log.d("Response", response.toString());
                    JSONObject obj;
                    obj = new JSONObject(response.toString());

                    // A missing key makes getString throw a JSONException, which is logged below;
                    // the progress dialog is still dismissed.
                    String getStat = obj.getString("status");
                    @SuppressWarnings("unused")
                    String message = obj.getString("message");

                    if (getStat.equals("1")) {

                        // Overwrites the status sent by the later send request, so a send uses the
                        // status of the most recent successful load.
                        orderStatus = obj.getInt("get"); //وضعیت سفارشها، اولین کلید، برگشت داده شده است

                        JSONArray orderArray = obj.optJSONArray("data");//پسر لیست کلید قبل برگشت داده شده که هر آیتم میتواند یک سفارش باشد

                        orders.clear();
                        for (int i = 0; i < orderArray.length(); i++) {


                            JSONObject row = orderArray.optJSONObject(i);

                            boolean isLocationValid = true;
                            // Location validity checks longitude, and only "0.0" or "0" counts as
                            // missing; an empty longitude still counts as a location.
                            if (row.getString("longitude").equals("0.0") || row.getString("longitude").equals("0"))
                                isLocationValid = false;

                            String date;
                            String dateStr = row.getString("date");
                            // A non-numeric date throws here, which lands in the general catch and
                            // skips the rest of the response, including the driver list.
                            PersianDate pCal = new PersianDate(Long.parseLong(dateStr));
                            date = pCal.weekDayName + " " + pCal.day + " " + pCal.monthName + " " + pCal.year;

                            orders.add(new AddressEntry(row.getString("id"), row.getString("name"), date, row.getString("address"), isLocationValid, "", row.getString("type")));
                        }
                        // A new adapter is set once, after all rows have been parsed.
                        OrderAdapter adapter = new OrderAdapter(orders);
                        recyclerView.setAdapter(adapter);


                        JSONArray driverArray = obj.optJSONArray("driver");

                        driverList.clear();
                        for (int i = 0; i < driverArray.length(); i++) {

                            JSONObject row = driverArray.optJSONObject(i);
                            // The dialog later shows each entry's value field and sends its name
                            // field.
                            driverList.add(new NameValue(row.getString("id"), row.getString("name")));
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception er) {
                    Log.d("catch error", er.toString());
                }
                // Reached after success and after either catch, so the progress dialog closes in
                // every non-network case.
                progress.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Log.d("volleyError ", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();

                PrefsHelper prefsHelper = new PrefsHelper();
                // The admin id is read from preferences under the key IDADMIN.
                int idAdmin = prefsHelper.getInt(getActivity(), "IDADMIN");

                // Each request carries a token from TokenGenerator.hourlyToken and the device
                // name.
                params.put("auth", TokenGenerator.hourlyToken());
                params.put("status", String.valueOf(status));
                params.put("idmanagers", String.valueOf(idAdmin));
                params.put("app", DeviceInfo.getDeviceName());

                Log.d("params ", params.toString());
                return params;
            }
        };

        // Created on first use and reused by both loadOrders and sendOrdersToDriver.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        // Caching is off, so each spinner selection fetches a fresh list.
        request.setShouldCache(false);

        requestQueue.add(request);
    }


    /**
     * Dragging is driven by the ItemTouchHelper attached in onCreateView, so this listener method
     * does nothing.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

    }


    public void sendOrdersToDriver(final String[] idOrders, final String driver) {

        String url = MenuActivity.baseUrl + "set_group_driver";

        final ProgressDialog progress = ProgressDialog.show(getActivity(), "",
                "لطفا شکیبا باشید");

        Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    Log.d("Response", response.toString());
                    JSONObject obj = new JSONObject(response.toString());


                    String getStat = obj.getString("status");
                    String message = obj.getString("message");

                    // Kind 1 makes the result dialog navigate to AdminFragment when it is
                    // acknowledged.
                    final int kind = 1;

                    // Any other status shows no message; only the progress dialog is closed.
                    if (getStat.equals("1")) {

                        showMessageDialog("سرپرست گرامی :", message, kind);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception er) {
                    Log.d("catch error", er.toString());
                }
                progress.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Log.d("volleyError ", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                String getOrderString = "";


                // Joins the ids with commas, so for example ["12","15","20"] becomes "12,15,20";
                // an empty array gives "".
                for (int i = 0; i < idOrders.length; i++) {
                    getOrderString += idOrders[i];
                    if (i != idOrders.length - 1)
                        getOrderString += ",";
                }

                Map<String, String> params = new Hashtable<String, String>();
                String smsSide = "no";

                // smsCheckBox is assigned when the driver dialog opens, and getParams reads it
                // later, when the request is built for sending.
                if(smsCheckBox.isChecked()){
                    smsSide = "yes";
                }

                params.put("auth", TokenGenerator.hourlyToken());
                params.put("id_driver", driver);
                params.put("id_order", getOrderString);
                // Sends back the status that the last successful loadOrders received.
                params.put("status", String.valueOf(orderStatus));
                params.put("sms", smsSide);
                params.put("app", DeviceInfo.getDeviceName());

                Log.d("params ", params.toString());
                return params;
            }
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        request.setShouldCache(false);

        requestQueue.add(request);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_send_driver, container, false);


        recyclerView = view.findViewById(R.id.recyclerView_send_driver);
        // The helper must be attached for the drag and swipe callbacks to receive touch events.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        spinner = view.findViewById(R.id.list_driver_spinner);
        driverButton = view.findViewById(R.id.list_driver_button);


        // Seven labels; the selected index 0 to 6 is what loadOrders sends as the status.
        List<String> orderList = new ArrayList<String>();
        orderList.add("سرپرست");
        orderList.add("ارسال به راننده");
        orderList.add("ارجاع شده");
        orderList.add("انبار شسته شده");
        orderList.add("ارسال آماده تحویل");
        orderList.add("آماده تحویل");
        orderList.add("انبار");


        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, orderList);

        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Spinner also reports its initial selection, so position 0 loads without any user
                // action.
                loadOrders(pos);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }

        });


        driverButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final androidx.appcompat.app.AlertDialog alertDialog;


                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

                LayoutInflater inflater = getActivity().getLayoutInflater();
                // The dialog layout holds the send button, the driver spinner and the SMS
                // checkbox.
                final View dialogView = inflater.inflate(R.layout.alertdialog_driver_layout, null);

                alertDialogBuilder.setView(dialogView);

                Button sendButton = dialogView.findViewById(R.id.alert_driver_button1);

                final Spinner listSpinner = dialogView.findViewById(R.id.spinner_alertdialog_driver);
                smsCheckBox = dialogView.findViewById(R.id.checkBox_list_driver);

                List<String> driverNames = new ArrayList<String>();

                // Names are added in driverList order, so a spinner position is also a driverList
                // index.
                for(int i = 0; i< driverList.size(); i++){
                    driverNames.add(driverList.get(i).value);
                }


                ArrayAdapter<String> driverAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, driverNames);
                listSpinner.setAdapter(driverAdapter);


                // The dialog is created before the listeners are set because the send handler has
                // to cancel it.
                alertDialog = alertDialogBuilder.create();


                listSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                        // Stored in a field so the send button can read the latest choice.
                        selectedDriverIndex = pos;
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        // Do nothing.
                    }

                });


                sendButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        alertDialog.cancel();

                        // Collects the ids left after any drags and swipes, in their displayed
                        // order.
                        String[] orderString = new String[orders.size()];
                        for(int i = 0; i< orders.size(); i++){
                            orderString[i] = orders.get(i).id;
                        }


                        // Needs at least one loaded driver; with an empty driverList this get
                        // throws.
                        NameValue driver = driverList.get(selectedDriverIndex);
                        String selectedDriver = driver.name;


                        sendOrdersToDriver(orderString, selectedDriver);
                    }

                });

                // The dialog is built afresh on each button press, so the driver names reflect the
                // latest load.
                alertDialog.show();

            }
        });


        return view;

    }
}
