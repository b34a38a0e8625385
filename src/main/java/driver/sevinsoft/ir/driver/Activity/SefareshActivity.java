/*
 * Order-entry screen that records service lines for one customer, whose id comes from stored
 * preferences, into a local database. Three cascading spinners narrow the choice to category, then
 * section, then service, and the chosen service row supplies unit price, service type and service
 * id, with the type deciding whether the area field is shown. Text watchers on the quantity and
 * area fields call recalculate to keep the total in step, and two price dialogs let a permitted
 * user set the unit price or the total and derive the other. The ten defect checkboxes share
 * onClick, which rebuilds the defect text; the add button inserts a factor row, re-sums the
 * customer's factor prices into the customer row and clears the form. In barcode mode a scan fills
 * the quantity field with the barcode, which is stored with the row while the quantity is fixed at
 * 1.
 */
package driver.sevinsoft.ir.driver.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.sevinsoft.ir.R;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.NumberFormatWatcher;
import driver.sevinsoft.ir.driver.util.PrefsHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener so that every defect checkbox registered in onCreate calls
 * onClick to rebuild the defect text.
 */
public class SefareshActivity extends AppCompatActivity implements View.OnClickListener {

	private TextView priceView, sumView, areaLabel, barcodeLabel;
	private EditText quantityInput, areaInput, descriptionInput, dialogInput;
	/**
	 * defectState is 0 with no defect, 1 after any box of the first group, 2 after root, binding
	 * or other, and 3 after wear; serviceType and serviceId come from columns 6 and 0 of the
	 * chosen service row.
	 */
	private int customerId, serviceType, defectState = 0, serviceId;
	private CheckBox selfDamageCheck, wearCheck, scratchCheck, tearCheck,
			decayCheck, colorBleedCheck, rootCheck, otherDefectCheck,
			bindingCheck, burnCheck;
	private String selectedCategory, selectedSection, orderWhere, defectText,
			barcode;
	/**
	 * A unitPrice of -1 marks a negotiated price. area and quantity start null, so recalculate
	 * falls into its catch until they are parsed or clearForm sets them to 0.
	 */
	private Long unitPrice, total, quantity, area;
	ArrayList<String> serviceNames, categoryNames, sectionNames;
	DecimalFormat formatter;
	/**
	 * Read from a stored preference; when set, quantity is pinned to 1 and pricing uses area
	 * alone.
	 */
	private boolean barcodeMode;
	private DataAccess db;
	private Spinner serviceSpinner, categorySpinner, sectionSpinner;
	private String categoryTable = "tblcategory";
	/**
	 * Permission tokens split from a comma-separated preference; the token order_edit_pay_service
	 * unlocks both price dialogs.
	 */
	String[] accessList = new String[]{};
	private Button addButton, resetButton, cancelButton;

	private void bindListeners() {
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast toast = null;
				// unitPrice stays null while no service row has set it, e.g. a category without
				// services; the price is asked for then too.
				if (unitPrice == null || unitPrice == -1) {
					toast = Toast.makeText(getApplicationContext(),
							"قیمت را تعیین نمایید", Toast.LENGTH_SHORT);
				} else if (otherDefectCheck.isChecked()
						&& descriptionInput.getText().toString().equals("")) {
					toast = Toast.makeText(getApplicationContext(),
							"لطفا توضیحات را ذکر نمایید", Toast.LENGTH_SHORT);
				} else if ((!areaInput.getText().toString().equals("") && !quantityInput
						.getText().toString().equals(""))
						|| !barcodeMode) {
					if ((!areaInput.getText().toString().equals("") && !quantityInput
							.getText().toString().equals(""))
							|| barcodeMode) {
						// The text is compared with "0" exactly; the hidden area field of types 2
						// and 3 holds "1", so it passes.
						if (areaInput.getText().toString().equals("0")
								|| quantityInput.getText().toString().equals("0")) {
							showAlert(
									"راننده گرامی :",
									"فیلد متراژ و یا تعداد نمیتواند \'صفر\' باشد");
							return;
						}

						// A save with no ticked defect box stores the fixed no-defect phrase in
						// place of any text onClick left behind.
						if (defectState == 0)
							defectText = " ندارد ";

						db.open();
						// Outside barcode mode the parsed quantity is stored. In barcode mode
						// quantity is stored as 1, and the quantity field's text, which is the
						// scanned barcode, goes in the last argument.
						if (!barcodeMode)
							db.insertFactor(customerId, serviceId, area, quantity,
									defectText, 0, total, null);
						else
							db.insertFactor(customerId, serviceId, area, 1L,
									defectText, 0, total, quantityInput.getText()
											.toString());

						// Re-sums price_factor over all of this customer's factor rows, including
						// the one just inserted, and writes the sum with update flag 3 to the
						// customer row.
						String s = db.sumColumn("price_factor", "tblfactor",
								"id_moshtari_factor=" + customerId);

						ContentValues args = new ContentValues();
						args.put("price_moshtari", s);
						args.put("update_moshtari", 3);
						db.updateRows("tblmoshtari", args, "id_moshtari=" + customerId);

						// clearForm runs before close; its setText calls fire the text watchers,
						// which only recalculate and do not read the database.
						clearForm();
						db.close();

						toast = Toast.makeText(getApplicationContext(), "ثبت شد",
								Toast.LENGTH_SHORT);
					} else {
						toast = Toast.makeText(getApplicationContext(),
								"فیلد متراژ و یا تعداد را وارد نمایید",
								Toast.LENGTH_SHORT);
					}
				} else {
					toast = Toast.makeText(getApplicationContext(),
							"فیلد متراژ و یا بارکد را وارد نمایید",
							Toast.LENGTH_SHORT);
				}
				toast.show();
			}
		});

		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearForm();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves only when both fields are empty (a hidden area field counts as empty);
				// otherwise it warns that the entry is unsaved and stays.
				if (quantityInput.getText().toString().equals("")
						&& (areaInput.getText().toString().equals("")
						|| areaInput.getVisibility() == View.GONE)) {
					finish();
				} else {
					showAlert("راننده گرامی :", "خدمات وارد شده ذخیره نشده است");
				}
			}
		});

		// The sum and price views open their dialogs only for a negotiated price of -1 or when the
		// access list holds the edit permission. unitPrice is checked for null first so it is not
		// unboxed.
		sumView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((unitPrice != null && unitPrice == -1)
						|| ArrayUtils.contains(accessList, "order_edit_pay_service"))
					showTotalDialog();
			}
		});

		priceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((unitPrice != null && unitPrice == -1)
						|| ArrayUtils.contains(accessList, "order_edit_pay_service"))
					showUnitPriceDialog();
			}
		});
	}

	/**
	 * Asks for a total, normalises its digits and stores it in total, then calls
	 * recalculate(false) to derive the unit price from it. Input that cannot be parsed is dropped
	 * silently, and the views keep their values.
	 */
	private void showTotalDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ثبت مبلغ");
		// dialogInput is shared with showUnitPriceDialog. Each call replaces it with a fresh
		// field, and the positive button reads whatever dialogInput holds when it is pressed.
		dialogInput = new EditText(this);
		dialogInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The watcher inserts group separators as the user types; the positive button strips them
		// before parsing.
		dialogInput.addTextChangedListener(new NumberFormatWatcher(dialogInput));

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		dialogInput.setLayoutParams(lp2);
		builder.setView(dialogInput);

		builder.setIcon(R.drawable.ic_dashboard_black_24dp);
		builder.setMessage("مبلغ توافقی را وارد نمایید");

		builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// normalise Persian/Arabic digits and strip group separators
					String s = dialogInput
							.getText()
							.toString()
							.replaceAll("\u0661", "1")
							.replaceAll("\u0662", "2")
							.replaceAll("\u0663", "3")
							.replaceAll("\u06f4", "4")
							.replaceAll("\u06f5", "5")
							.replaceAll("\u06f6", "6")
							.replaceAll("\u06f7", "7")
							.replaceAll("\u06f8", "8")
							.replaceAll("\u06f9", "9")
							.replaceAll("\u06f0", "0")
							.replaceAll(",", "")
							.replaceAll("\u06f1", "1")
							.replaceAll("\u06f2", "2")
							.replaceAll("\u06f3", "3")
							.replaceAll(
									"\u066c",
									"");

					// For example, typing "1,200,000" becomes "1200000", so total is 1200000; with
					// quantity 2 and area 6 the derived unit price is 100000.
					total = Long.parseLong(s);
					sumView.setText(String.valueOf(formatter.format(total)));
					recalculate(false);
				} catch (Exception e) {

				}
			}
		});

		builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Same dialog as showTotalDialog, but it sets unitPrice and calls recalculate(true) to derive
	 * the total; a parse failure is logged and the views are left unchanged.
	 */
	private void showUnitPriceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ثبت مبلغ");
		dialogInput = new EditText(this);
		dialogInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		dialogInput.addTextChangedListener(new NumberFormatWatcher(dialogInput));

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		dialogInput.setLayoutParams(lp2);
		builder.setView(dialogInput);

		builder.setIcon(R.drawable.ic_dashboard_black_24dp);
		builder.setMessage("مبلغ توافقی را وارد نمایید");

		builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// normalise Persian/Arabic digits and strip group separators
					String s = dialogInput
							.getText()
							.toString()
							.replaceAll("\u0661", "1")
							.replaceAll("\u0662", "2")
							.replaceAll("\u0663", "3")
							.replaceAll("\u06f4", "4")
							.replaceAll("\u06f5", "5")
							.replaceAll("\u06f6", "6")
							.replaceAll("\u06f7", "7")
							.replaceAll("\u06f8", "8")
							.replaceAll("\u06f9", "9")
							.replaceAll("\u06f0", "0")
							.replaceAll(",", "")
							.replaceAll("\u06f1", "1")
							.replaceAll("\u06f2", "2")
							.replaceAll("\u06f3", "3")
							.replaceAll(
									"\u066c",
									"");

					// The typed price replaces the service row's price until another service is
					// selected.
					unitPrice = Long.parseLong(s);
					priceView.setText(String.valueOf(formatter.format(unitPrice)));
					recalculate(true);
				} catch (Exception e) {
					Log.e("Erorr", e.toString());
				}
			}
		});

		builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Resets the entry fields and defect state after a save or from the reset button. Each setText
	 * fires a text watcher, so these calls also recalculate and may briefly show "0" in the sum
	 * view.
	 */
	private void clearForm() {
		defectState = 0;
		defectText = "";
		barcode = "";

		areaInput.setText("");
		quantityInput.setText("");

		// This runs after the two setText calls so that it overwrites whatever their watchers
		// parsed; in barcode mode the quantity watcher has just set quantity to 1, and this line
		// sets it back to 0.
		quantity = area = 0L;
		// Types 2 and 3 keep their hidden area field at 1, as set when the service was chosen.
		if (serviceType == 2 || serviceType == 3)
			areaInput.setText("1");

		selfDamageCheck.setChecked(false);
		wearCheck.setChecked(false);
		scratchCheck.setChecked(false);
		tearCheck.setChecked(false);
		decayCheck.setChecked(false);
		colorBleedCheck.setChecked(false);
		rootCheck.setChecked(false);
		otherDefectCheck.setChecked(false);
		bindingCheck.setChecked(false);
		burnCheck.setChecked(false);
		descriptionInput.setVisibility(View.GONE);
	}

	/**
	 * With calculatePrice true, derives total from unitPrice; with false, derives unitPrice from
	 * total. Type 4 and barcode mode price by area alone, other types by quantity times area. For
	 * example, quantity 2, area 6 and unit price 50,000 give a total of 600,000. Any exception,
	 * such as a null field being unboxed or a division by zero, leaves the sum view showing "0".
	 */
	private void recalculate(boolean calculatePrice) {
		try {

			if (calculatePrice) {
				// -1 is a negotiated price: both views show a label and total is left unchanged. A
				// null unitPrice throws here and ends in the catch.
				if (unitPrice == -1) {
					priceView.setText("توافقی");
					sumView.setText("توافقی");
					return;
				}
				if (serviceType == 4 || barcodeMode) {
					total = area * unitPrice;
					sumView.setText(String.valueOf(formatter.format(total)));
				} else {
					total = quantity * area * unitPrice;
					sumView.setText(String.valueOf(formatter.format(total)));
				}
			} else {

				if (serviceType == 4 || barcodeMode) {
					// Priced by area alone, so the unit price is the total over the area.
					unitPrice = total / area;
					priceView.setText(String.valueOf(formatter.format(unitPrice)));
				} else {
					// Long division truncates: a total of 100,000 over quantity 3 and area 1 gives
					// a unit price of 33,333. A zero quantity or area throws and ends in the
					// catch.
					unitPrice = total / (quantity * area);
					priceView.setText(String.valueOf(formatter.format(unitPrice)));
				}
			}
		} catch (Exception e) {
			sumView.setText("0");
		}
	}

	/**
	 * Non-cancellable alert whose single neutral button dismisses it; the add and cancel buttons
	 * use it for warnings the user must acknowledge.
	 */
	private void showAlert(String title, String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(false);
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "متوجه شدم",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}

	/**
	 * Fills the category spinner from tblcategory and wires the cascade: a category fills the
	 * section spinner, a section fills the service spinner, and a service loads price, type and
	 * id. Each listener opens and closes db around its reads. The method also attaches the
	 * quantity, area and description watchers.
	 */
	private void loadSpinners() {
		categoryNames = new ArrayList<String>();
		serviceSpinner = findViewById(R.id.spinner_khadamat);
		categorySpinner = findViewById(R.id.spinner_kala);
		sectionSpinner = findViewById(R.id.spinner_daste);

		db.open();
		int count = db.countRows(categoryTable);
		// Reads column 2 of each category row by row index.
		for (int i = 0; i < count; i++) {
			categoryNames.add(db.getCell(i, 2, categoryTable));
		}
		db.close();

		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, categoryNames);
		categorySpinner.setAdapter(adapter);

		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				selectedCategory = categoryNames.get(i).toString();
				sectionNames = new ArrayList<String>();

				serviceNames = new ArrayList<String>();

				db.open();
				// The GROUP BY is appended to the where text so each section title appears once;
				// the category value is quoted with sqlEscapeString.
				String where = "tblcategory.titr_category="
						+ DatabaseUtils.sqlEscapeString(selectedCategory)
						+ " GROUP BY tblkhadamat.titr_daste_khadamat";
				int count = db.countKhadamatWhere(where);
				for (int i2 = 0; i2 < count; i2++) {
					sectionNames.add(db
							.getKhadamatCell(i2, 2, where));
				}
				db.close();

				ArrayAdapter adapter = new ArrayAdapter(
						SefareshActivity.this,
						android.R.layout.simple_spinner_item, sectionNames);
				// The section listener indexes sectionNames, so the list is rebuilt before this
				// adapter is set.
				sectionSpinner.setAdapter(adapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// selectedCategory must already be set by the category listener; both values feed
				// the service queries.
				selectedSection = sectionNames.get(i).toString();

				serviceNames = new ArrayList<String>();

				db.open();
				String where = "tblcategory.titr_category="
						+ DatabaseUtils.sqlEscapeString(selectedCategory)
						+ " and tblkhadamat.titr_daste_khadamat="
						+ DatabaseUtils.sqlEscapeString(selectedSection);
				int count = db.countKhadamatWhere(where);
				for (int i2 = 0; i2 < count; i2++) {
					serviceNames
							.add(db
									.getKhadamatCell(
											i2,
											3,
											where));
				}

				// Service names come from column 3 of the matching rows; the service listener
				// indexes serviceNames, which is replaced before this adapter is set.
				ArrayAdapter adapter = new ArrayAdapter(
						SefareshActivity.this,
						android.R.layout.simple_spinner_item, serviceNames);
				serviceSpinner.setAdapter(adapter);

				db.close();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// A failure, such as a non-numeric price or type cell, ends the loop quietly and
				// keeps whatever earlier rows set; db is closed after the try either way.
				try {
					String service_name = serviceNames.get(i).toString();
					db.open();
					String s = "";
					String where = "tblcategory.titr_category="
							+ DatabaseUtils.sqlEscapeString(selectedCategory)
							+ " and tblkhadamat.titr_khadamat="
							+ DatabaseUtils.sqlEscapeString(service_name)
							+ " and tblkhadamat.titr_daste_khadamat="
							+ DatabaseUtils.sqlEscapeString(selectedSection);
					int count = db
							.countKhadamatWhere(where);
					// If several rows match, the last one sets price, type and serviceId.
					for (int i2 = 0; i2 < count; i2++) {
						s = db
								.getKhadamatCell(
										i2,
										4,
										where);

						serviceType = Integer
								.parseInt(db
										.getKhadamatCell(
												i2,
												6,
												where));

						serviceId = Integer
								.parseInt(db
										.getKhadamatCell(
												i2,
												0,
												where));

						// Column 4 is the unit price. A stored -1 makes recalculate show the
						// negotiated label and enables the price dialogs.
						unitPrice = Long.parseLong(s);
						priceView.setText(String.valueOf(formatter.format(unitPrice)));
						// Type 1 shows the area field with one label. Types 2 and 3 hide it and
						// fix it at 1, so quantity alone drives the total. Type 4 shows it with
						// another label, and recalculate prices by area alone. Any other type
						// leaves the visibility unchanged.
						if (serviceType == 1) {
							areaLabel.setText("متراژ:");
							areaInput.setVisibility(View.VISIBLE);
							areaLabel.setVisibility(View.VISIBLE);
						} else if (serviceType == 2 || serviceType == 3) {
							areaInput.setText("1");
							areaInput.setVisibility(View.GONE);
							areaLabel.setVisibility(View.GONE);
						} else if (serviceType == 4) {
							areaLabel.setText("مجموعاً:");
							areaInput.setVisibility(View.VISIBLE);
							areaLabel.setVisibility(View.VISIBLE);
						}
						try {
							recalculate(true);
						} catch (Exception e) {
							sumView.setText("0");
						}
					}
				} catch (Exception e) {

				}
				db.close();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		quantityInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					// In barcode mode the field holds the scanned barcode, not a count, so
					// quantity is pinned to 1.
					if (barcodeMode)
						quantity = 1L;
					else
						quantity = Long.parseLong("" + (s));
					recalculate(true);
				} catch (Exception e) {
					sumView.setText("0");
				}
			}
		});

		areaInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				try {
					// As with quantity, empty or non-numeric text keeps the previous area and
					// shows "0" in the sum view.
					area = Long.parseLong("" + (s));
					recalculate(true);
				} catch (Exception e) {
					sumView.setText("0");
				}
			}
		});

		descriptionInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Rebuilds the defect text after each edit of the description by calling the
					// checkbox handler; onClick does not use its view argument.
					onClick(getCurrentFocus());
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		Toast toast = null;
		if (scanningResult != null) {
			if (scanningResult.getContents() == null) {
				Log.d("MainActivity", "Cancelled scan");
				toast = Toast.makeText(this, "انصراف از ثبت", Toast.LENGTH_LONG);

			} else {
				Log.d("MainActivity", "Scanned");
				barcode = scanningResult.getContents();
				quantityInput.setText(barcode);
				toast = Toast.makeText(this, "بارکد ثبت شد ", Toast.LENGTH_LONG);
			}
			toast.show();

		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Shared by all ten defect checkboxes, it rebuilds defectText from scratch on each click. The
	 * first group joins its ticked names with a separator and adds a suffix, setting defectState
	 * to 1. Root and binding follow with their own suffix and state 2, wear sets 3, and the other
	 * box appends the description and sets 2. For example, decay and tear give both names joined,
	 * then the suffix, with state 1.
	 */
	@Override
	public void onClick(View view) {

		defectText = "";
		defectState = 0;

		if (otherDefectCheck.isChecked())
			descriptionInput.setVisibility(View.VISIBLE);
		else
			descriptionInput.setVisibility(View.GONE);

		StringBuffer specification = new StringBuffer();

		if (decayCheck.isChecked()) {
			specification.append("پوسیدگی");
			defectState = 1;
		}

		if (selfDamageCheck.isChecked()) {
			if (defectState != 0)
				specification.append(" و ");

			specification.append("بیدخودگی");
			defectState = 1;
		}

		if (scratchCheck.isChecked()) {
			if (defectState != 0)
				specification.append(" و ");

			specification.append("لار خوردگی");
			defectState = 1;
		}

		if (tearCheck.isChecked()) {
			if (defectState != 0)
				specification.append(" و ");

			specification.append("پارگی");
			defectState = 1;
		}

		if (colorBleedCheck.isChecked()) {
			if (defectState != 0)
				specification.append(" و ");

			specification.append("تداخل رنگ");
			defectState = 1;
		}

		if (burnCheck.isChecked()) {
			if (defectState != 0)
				specification.append(" و ");

			specification.append("سوختگی");
			defectState = 1;
		}

		if (defectState != 0)
			specification.append(" دارد ");

		defectText += specification.toString();

		specification = new StringBuffer();

		// The separator is still added when the first group set defectState, so these names
		// continue the first group's text.
		if (rootCheck.isChecked()) {
			if (defectState != 0)
				specification.append(" و ");

			specification.append("ریشه");
			defectState = 2;
		}

		if (bindingCheck.isChecked()) {
			if (defectState != 0)
				specification.append(" و ");

			specification.append("شیرازه");
			defectState = 2;
		}

		// This suffix is added only if root or binding set state 2 here; wear, which is checked
		// next, moves the state to 3.
		if (defectState == 2)
			specification.append(" ایراد دارد ");

		if (wearCheck.isChecked()) {
			if (defectState != 0)
				specification.append(" و ");

			specification.append("فرسودگی است");
			defectState = 3;
		}

		if (otherDefectCheck.isChecked()) {
			// The separator is skipped for an empty description, so a ticked but empty other box
			// adds no visible text while still setting state 2.
			if (defectState != 0
					&& !descriptionInput.getText().toString().equals(""))
				specification.append(" و ");

			specification.append(descriptionInput.getText().toString());
			defectState = 2;
		}

		// Reached with state 0 only when no box is ticked.
		if (defectState == 0)
			specification.append(" ندارد ");

		defectText += specification.toString();
	}

	/**
	 * Builds the screen in order: the database and views first, then barcode mode, which the
	 * watchers and add button read, then the customer id and title, the access list, and finally
	 * loadSpinners and bindListeners, which need all of those fields set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sefaresh);

		db = new DataAccess(this);

		formatter = new DecimalFormat("#,##0");

		priceView = findViewById(R.id.textview_price);
		sumView = findViewById(R.id.textView_sum);

		quantityInput = findViewById(R.id.editText_tedad);
		areaInput = findViewById(R.id.editText_metrazh);
		descriptionInput = findViewById(R.id.editText_saier);
		descriptionInput.setVisibility(View.GONE);

		selfDamageCheck = findViewById(R.id.checkBox_bid);
		selfDamageCheck.setOnClickListener(this);
		wearCheck = findViewById(R.id.checkBox_farsodegi);
		wearCheck.setOnClickListener(this);
		scratchCheck = findViewById(R.id.checkBox_lar);
		scratchCheck.setOnClickListener(this);
		tearCheck = findViewById(R.id.checkBox_paregi);
		tearCheck.setOnClickListener(this);
		decayCheck = findViewById(R.id.checkBox_poseidegi);
		decayCheck.setOnClickListener(this);
		colorBleedCheck = findViewById(R.id.checkBox_rang);
		colorBleedCheck.setOnClickListener(this);
		rootCheck = findViewById(R.id.checkBox_rishe);
		rootCheck.setOnClickListener(this);
		otherDefectCheck = findViewById(R.id.checkBox_shaier);
		otherDefectCheck.setOnClickListener(this);
		bindingCheck = findViewById(R.id.checkBox_shiraze);
		bindingCheck.setOnClickListener(this);
		burnCheck = findViewById(R.id.checkBox_sokhtegi);
		burnCheck.setOnClickListener(this);

		addButton = findViewById(R.id.button_sefaresh_add);
		resetButton = findViewById(R.id.button_sefaresh_del);
		cancelButton = findViewById(R.id.button_sefaresh_show);

		areaLabel = findViewById(R.id.textView7);
		barcodeLabel = findViewById(R.id.textView6);

		// Only in barcode mode does the barcode label start a scan; the result arrives in
		// onActivityResult.
		barcodeMode = new PrefsHelper().getBoolean(this, "Barcode_farsh");
		if (barcodeMode) {
			quantity = 1L;
			barcodeLabel.setText("بارکد");
			barcodeLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quantity = 1L;
					IntentIntegrator scanIntegrator = new IntentIntegrator(SefareshActivity.this);
					scanIntegrator.setCaptureActivity(ToolbarCaptureActivity.class);

					scanIntegrator.initiateScan();
				}
			});
		}

		// Removing the transformation method shows the field text as typed, without any
		// transformation the layout may set.
		quantityInput.setTransformationMethod(null);
		areaInput.setTransformationMethod(null);

		// orderWhere selects this customer's row in tblmoshtari; the title joins that row's
		// columns 3 and 1.
		customerId = new PrefsHelper().getInt(this, "IDMOSHTARI");
		orderWhere = "id_moshtari=" + customerId;

		db.open();
		setTitle(db.getEmployeeCell(0, 3, "tblmoshtari", orderWhere)
				+ " ( شناسه : "
				+ db.getEmployeeCell(0, 1, "tblmoshtari", orderWhere) + " " + ")");
		db.close();

		// The split tokens are checked by the sum and price views before their dialogs open.
		accessList = new PrefsHelper().getString(this, "ACCESS").split(",");

		loadSpinners();
		bindListeners();
	}
}
