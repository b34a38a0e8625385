/*
 * STAND-IN for a provider's payment app on the POS terminal (IKC, SEP-IKCC, Parsian, Mehrana, Navaco, SEP,
 * FANAVA, SEPEHR), for Robolectric runs only; not the real app. install() makes the app present (its package and
 * its payment activity resolve, so the SDK's explicit Intent starts); takeRequest() takes the Intent the SDK
 * started; approve / decline / cancel / failToStart answer as the app does, with the result broadcast
 * <externalAppPackageName>.onPaymentSucceed / .onPaymentFailed / .onPaymentCancelled /
 * .onPaymentInitializationFailed carrying the transaction fields the SDKs parse.
 * With checkActivities on (install() and noAppInstalled() turn it on), starting an app that is not installed
 * fails with ActivityNotFoundException, as on a device.
 */
package payapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

public class PaymentApp {

    // what the stand-in's terminal reports for every transaction
    public static final String TERMINAL_NO = "21004567";
    /**
     * Every answer carries these same fixed terminal and transaction values, trace number, RRN,
     * date and time included, where a real terminal reports its own and fresh ones for each
     * transaction.
     */
    public static final String MERCHANT_ID = "000000123456789";
    public static final String POS_SERIAL = "PS-7788";
    public static final String TRACE_NUMBER = "000321";
    public static final String RRN = "140309240001";
    public static final String REF = "558812";
    public static final String MASKED_PAN = "603799******4321";
    public static final String PAN_HASH = "9f2c41d7aa";
    public static final String TXN_DATE = "1403/09/24";
    public static final String TXN_TIME = "10:15:30";

    public final ComponentName activity;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * @param packageName   the app's package, e.g. "com.lanmedor.parsian"
     * @param activityClass the activity the SDK starts, e.g. "com.lanmedor.parsian.activities.CardPaymentActivity"
     */
    public PaymentApp(String packageName, String activityClass) {
        activity = new ComponentName(packageName, activityClass);
    }

    /**
     * No payment app is installed: explicit Intents to one fail as on a device.
     */
    public static void noAppInstalled() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    public PaymentApp install() {
        noAppInstalled();
        PackageInfo info = new PackageInfo();
        info.packageName = activity.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = activity.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        return this;
    }

    /**
     * The Intent the SDK started for this app; fails when the SDK started nothing or another app.
     */
    public Intent takeRequest() {
        Intent request = shadowOf(app).getNextStartedActivity();
        if (request == null || !activity.equals(request.getComponent()))
            throw new AssertionError("expected a start of " + activity + ", got " + request);
        return request;
    }

    /**
     * The card was charged: every transaction field, the amount and invoice number as requested.
     */
    public void approve(Intent request) {
        Intent answer = answer(request, "onPaymentSucceed");
        putTransaction(answer, request);
        send(answer);
    }

    /**
     * The host or the card refused the payment.
     */
    public void decline(Intent request, int errorCode, String errorDescription) {
        Intent answer = answer(request, "onPaymentFailed");
        putTransaction(answer, request);
        answer.putExtra("errorCode", errorCode);
        answer.putExtra("errorDescription", errorDescription);
        send(answer);
    }

    /**
     * The customer cancelled on the terminal after the card was read.
     */
    public void cancel(Intent request) {
        Intent answer = answer(request, "onPaymentCancelled");
        putReserveNumber(answer, request);
        answer.putExtra("maskedPan", MASKED_PAN);
        answer.putExtra("panHash", PAN_HASH);
        send(answer);
    }

    /**
     * The app could not start the payment (e.g. the terminal is not set up).
     */
    public void failToStart(Intent request, int status, String description) {
        Intent answer = answer(request, "onPaymentInitializationFailed");
        putReserveNumber(answer, request);
        answer.putExtra("status", status);
        answer.putExtra("status_desc", description);
        answer.putExtra("errorCode", status);
        answer.putExtra("errorDescription", description);
        send(answer);
    }

    private Intent answer(Intent request, String event) {
        String prefix = request.getStringExtra("externalAppPackageName");
        Intent answer = new Intent(prefix + "." + event);
        answer.setPackage(app.getPackageName());
        answer.putExtra("txnType", request.getIntExtra("txnType", 1));
        return answer;
    }

    private void putTransaction(Intent answer, Intent request) {
        putReserveNumber(answer, request);
        answer.putExtra("amount", request.getStringExtra("externalPurchaseAmount"));
        answer.putExtra("terminalNo", TERMINAL_NO);
        answer.putExtra("merchantId", MERCHANT_ID);
        answer.putExtra("posSerial", POS_SERIAL);
        answer.putExtra("traceNumber", TRACE_NUMBER);
        answer.putExtra("rrn", RRN);
        answer.putExtra("ref", REF);
        answer.putExtra("maskedPan", MASKED_PAN);
        answer.putExtra("panHash", PAN_HASH);
        answer.putExtra("txnDate", TXN_DATE);
        answer.putExtra("txnTime", TXN_TIME);
    }

    /**
     * The invoice number goes back in the type it came in (a long for Navaco, else a String).
     */
    private void putReserveNumber(Intent answer, Intent request) {
        Object reserve = request.getExtras().get("externalInvoiceReserveNumber");
        if (reserve instanceof Long)
            answer.putExtra("reserveNumber", (long) (Long) reserve);
        else if (reserve != null)
            answer.putExtra("reserveNumber", reserve.toString());
    }

    private void send(Intent answer) {
        // Idling the main looper delivers the broadcast before send returns, so a test sees the
        // result at once; on a device it arrives asynchronously.
        app.sendBroadcast(answer);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
