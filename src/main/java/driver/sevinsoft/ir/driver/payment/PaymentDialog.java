/*
 * Shows a small choice dialog and reports the pick to a PaymentTypeCallback as the string "normal"
 * or "bon", then closes itself. onCreate sets up the window and layout before the buttons are
 * wired. Closing the dialog by touching outside it calls no callback, so the caller gets either
 * one result or none.
 */
package driver.sevinsoft.ir.driver.payment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.sevinsoft.ir.R;

import com.lanmedor.sdk.sepehr.rahyab.api.PaymentTypeCallback;

/**
 * Dialog for selecting the payment method.
 * Provides options for "Normal Purchase" and "Bon Purchase".
 */
public class PaymentDialog extends Dialog {
    private PaymentTypeCallback payment;

    public PaymentDialog(Context context, PaymentTypeCallback payment) {
        super(context);
        this.payment = payment;
    }


    /**
     * Initializes and sets up the button listeners.
     */
    private void setupButtons() {
        Button btnNormalPurchase = findViewById(R.id.btn_normal_purchase);
        Button btnBonPurchase = findViewById(R.id.btn_bon_purchase);

        btnNormalPurchase.setOnClickListener(this::onNormalPurchaseClick);
        btnBonPurchase.setOnClickListener(this::onBonPurchaseClick);
    }

    /**
     * Handler for the "Normal Purchase" button click.
     * Executes the payment callback and closes the dialog.
     * @param view The view that was clicked.
     */
    private void onNormalPurchaseClick(View view) {
        payment.onResult("normal");
        dismiss();
    }

    /**
     * Handler for the "Bon Purchase" button click.
     * Executes the payment callback and closes the dialog.
     * @param view The view that was clicked.
     */
    private void onBonPurchaseClick(View view) {
        payment.onResult("bon");
        dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView, or Android throws; the transparent
        // background removes the default dialog frame so the layout's own shape shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_way);
        setCanceledOnTouchOutside(true);
        // Runs after setContentView, because findViewById only finds the buttons once the layout
        // is in place.
        this.setupButtons();
    }
}
