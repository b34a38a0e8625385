/*
 * Starts a card payment in a separate app and prepares CallbackReceiver to deliver the result. It
 * stores the callback and the package prefix in the receiver's static fields before launching, so
 * a result broadcast can be matched and delivered.
 */
package com.lanmedor.sdk.sep.rahyab.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PaymentLauncher {

    private static String packageName = "com.lanmedor.sdk.sep.rahyab";

    public static void startPayment(Context context, String invoiceReserveNumber, String purchaseAmount, SepPaymentCallback sepPaymentCallback) {

        CallbackReceiver.callback = sepPaymentCallback;
        // The receiver builds its action names from this value, so it has to be set before any
        // result can arrive.
        CallbackReceiver.packageName = packageName;

        Intent intent = new Intent();
        // "com.lanmedor.sdk.sep.rahyab" becomes "com.lanmedor.sep", which gives the activity
        // "com.lanmedor.sep.activities.CardPaymentActivity".
        String packagePath = packageName.replace(".sdk", "").replace(".rahyab", "");
        ComponentName cn = new ComponentName(packagePath, packagePath + ".activities.CardPaymentActivity");

        intent.setComponent(cn);
        intent.putExtra("externalPurchaseAmount", purchaseAmount);
        intent.putExtra("externalInvoiceReserveNumber", invoiceReserveNumber);
        intent.putExtra("externalAppPackageName", packageName);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            sepPaymentCallback.onPaymentInitializationFailed(invoiceReserveNumber, "", "Host App Not Found");
        }
    }

}
