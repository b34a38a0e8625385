/*
 * Builds the settings screen from preferences and the local tblclient table. Feature rows are made
 * visible only when named in the comma-separated API_ACCESS preference. The spinner lists the
 * tblclient rows, and choosing one copies that client's values into the URL_RSET, CORPETWHASH_URL
 * and API_ACCESS preferences, starts a ServerSync and finishes the activity. The switches and the
 * interval field write straight back to preferences, and some also set static flags on
 * MenuActivity or start and stop the Notification service, while the button clears the login state
 * and returns to MenuActivity.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.Service.Notification;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import driver.sevinsoft.ir.driver.util.ServerSync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends Fragment {

    private Switch barcode_farsh, pos;
    private Switch notificationSwitch, start_update;
    private Spinner clientSp;
    private EditText editText;

    /**
     * Created in onViewCreated, opened for the spinner fill and again for each client selection,
     * and closed after each.
     */
    private DataAccess db;
    private LinearLayout posLinear, barcodeLinear, apiLinear, startUpdateLinear,
            clientLinear, notificationLinear;


    private Button apiBtn;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        db = new DataAccess(getActivity());

        barcode_farsh = view.findViewById(R.id.barcode_farsh);
        pos = view.findViewById(R.id.pos);

        start_update = view.findViewById(R.id.start_update);
        clientSp = view.findViewById(R.id.spinner_client_);



        apiBtn = view.findViewById(R.id.button_api);

        notificationSwitch = view.findViewById(R.id.notification);

        barcodeLinear = view.findViewById(R.id.layout_barcode);
        posLinear = view.findViewById(R.id.layout_pos);
        apiLinear = view.findViewById(R.id.layout_api);
        startUpdateLinear = view.findViewById(R.id.layout_start_update);
        clientLinear = view.findViewById(R.id.layout_client);
        notificationLinear = view.findViewById(R.id.layout_notification);

        editText = view.findViewById(R.id.editText_time_up);

        // The stored TIME_UPDATE is shown here, and the TextWatcher below writes edits back.
        editText.setText(String.valueOf(new PrefsHelper().getInt(getActivity(),"TIME_UPDATE")));

        String apiAccess = new PrefsHelper().getString(getActivity(),"API_ACCESS");
        // For example "pos,api" gives [pos, api] and shows only those two rows; names must match
        // exactly, so " api" with a leading space shows nothing.
        String[] pre = apiAccess.split(",");
        System.out.println(Arrays.toString(pre));


        for (int i = 0; i < pre.length; i++) {

            if (pre[i].equals("barcode")) {
                barcodeLinear.setVisibility(View.VISIBLE);
            }
            if (pre[i].equals("pos")) {
                posLinear.setVisibility(View.VISIBLE);
            }
            if (pre[i].equals("api")) {
                apiLinear.setVisibility(View.VISIBLE);
            }

            if (pre[i].equals("start_update")) {
                startUpdateLinear.setVisibility(View.VISIBLE);
            }
            if (pre[i].equals("client")) {
                clientLinear.setVisibility(View.VISIBLE);
            }
            if (pre[i].equals("notification")) {
                notificationLinear.setVisibility(View.VISIBLE);
            }

        }

        db.open();

        // Spinner position 0 holds the placeholder entry, so tblclient row j appears at spinner
        // position j + 1.
        int countres = db.countRows("tblclient");


        List<String> tmpRow = new ArrayList<>();
        tmpRow.add("کاربر را انتخاب نمایید");

        for (int j = 0; j < countres; j++) {
            // Each entry joins columns 0, 2 and 3 with "- ", for example "4- x- y"; the selection
            // handler splits on "-" and uses the first part as the rowid.
            tmpRow.add(db.getCell(j, 0, "tblclient") + "- " + db.getCell(j, 2, "tblclient") + "- " + db.getCell(j, 3, "tblclient"));
        }

        db.close();


        ArrayAdapter<String> clientAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, tmpRow);


        clientSp.setAdapter(clientAdapter);

        // A Spinner reports its initial position-0 selection once laid out; this listener ignores
        // position 0, so only picking a real client acts.
        clientSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, final View v, int position, long id) {

                final Object item = adapter.getItemAtPosition(position);
                if (item != null) {

                    if (position != 0) {

                        // For "4- x- y", search[0] is "4", the rowid used in every lookup below.
                        String[] search = item.toString().split("-");

                        Toast.makeText(getActivity(), search[0].toString(), Toast.LENGTH_SHORT).show();
                        db.open();

                        // Columns read for the chosen row: 5 becomes URL_RSET, 3 the managers id,
                        // 7 API_ACCESS, 6 CORPETWHASH_URL and 4 the driver id.
                        String url_rset = db.getCellWhere(0, 5,
                                "tblclient", "rowid=" + search[0].toString());

                        String managersId = db.getCellWhere(0, 3,
                                "tblclient", "rowid=" + search[0].toString());

                        String api = db.getCellWhere(0, 7,
                                "tblclient", "rowid=" + search[0].toString());

                        String corpet = db.getCellWhere(0, 6,
                                "tblclient", "rowid=" + search[0].toString());

                        db.getCellWhere(0, 2,
                                "tblclient", "rowid=" + search[0].toString());

                        String driverId = db.getCellWhere(0, 4,
                                "tblclient", "rowid=" + search[0].toString());

                        db.getCellWhere(0, 2,
                                "tblclient", "rowid=" + search[0].toString());

                        new PrefsHelper().putString(getActivity(),"URL_RSET", url_rset);
                        new PrefsHelper().putString(getActivity(),"CORPETWHASH_URL", corpet);
                        new PrefsHelper().putString(getActivity(),"API_ACCESS",api);

                        // ServerSync gets the new URL and both ids, then the db is closed and the
                        // activity is finished.
                        new ServerSync(getActivity(), url_rset, managersId, driverId);

                        db.close();
                        getActivity().finish();

                    }


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        apiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // LOGIN and URL_RSET are cleared before MenuActivity opens, and this activity then
                // finishes so Back does not return to it.
                new PrefsHelper().putBoolean(getActivity(),"LOGIN", false);
                new PrefsHelper().putString(getActivity(),"URL_RSET", "");

                Intent mainIntent = new Intent(getActivity(), MenuActivity.class);

                startActivity(mainIntent);
                getActivity().finish();

            }
        });

        // Each switch gets its stored value before its listener is attached, so these setChecked
        // calls write nothing back.
        barcode_farsh.setChecked(new PrefsHelper().getBoolean(getActivity(),"Barcode_farsh"));


        pos.setChecked(new PrefsHelper().getBoolean(getActivity(),"pos"));

        start_update.setChecked(new PrefsHelper().getBoolean(getActivity(),"start_update"));
        notificationSwitch.setChecked(new PrefsHelper().getBooleanDefaultTrue(getActivity(),"NOTIFICATION"));
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                new PrefsHelper().putBoolean(getActivity(),"NOTIFICATION", isChecked);

                if (isChecked) {
                    // Turning the switch on starts the Notification service and off stops it, in
                    // step with the NOTIFICATION value stored just above.
                    getActivity().startService(new Intent(getActivity(), Notification.class));
                } else {
                    getActivity().stopService(new Intent(getActivity(), Notification.class));
                }
            }
        });

        barcode_farsh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                new PrefsHelper().putBoolean(getActivity(),"Barcode_farsh", isChecked);

            }
        });

        pos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The static flag and the stored preference are set together, so both hold the new
                // value.
                MenuActivity.posEnabled = isChecked;
                new PrefsHelper().putBoolean(getActivity(),"pos", isChecked);

            }
        });
        start_update.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // As with pos, the static MenuActivity flag and the stored preference change
                // together.
                MenuActivity.startUpdate = isChecked;
                new PrefsHelper().putBoolean(getActivity(),"start_update", isChecked);

            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                int updateTime;

                // An empty field stores 0. Text that isn't a plain int, such as "99999999999",
                // stores nothing, so the last stored interval stays.
                if (!String.valueOf(s).equals("")){
                    try {
                        updateTime = Integer.parseInt(String.valueOf(s));
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                else{
                    updateTime = 0;
                }

                // Runs on every keystroke, so typing 30 stores 3 and then 30.
                new PrefsHelper().putInt(getActivity(),"TIME_UPDATE",updateTime);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


}
