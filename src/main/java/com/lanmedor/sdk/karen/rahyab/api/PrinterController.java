/*
 * Renders a view supplied by a ViewFactory into a bitmap, sends it to the device printer obtained
 * from SDKManager, and reports the outcome through callbacks. start stores the optional timeout
 * and the failure callback, then print captures the view and printBitmap queues the job. The
 * printer's notification is moved onto the main thread, where a non-negative return code or an
 * elapsed timeout counts as success and anything else picks a message by printer status. The state
 * field is shared by that notification and the timeout runnable, so only the first of them reports
 * a result. When no failure callback is given, a failure shows a dialog whose confirm action
 * prints the view again.
 */
package com.lanmedor.sdk.karen.rahyab.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import app.device.ui.ChoiceDialog;
import app.device.ui.UiTools;
import pos.device.sdk.core.print.PrintData;
import app.pos.adapter.PrintBase;

import java.util.Date;
import java.util.Locale;

/**
 * شیء اصلی مدیریت پرینت
 */
class PrinterController {
    /**
     * Fetched once in the constructor; release and getStatus check it for null, but print and
     * printBitmap use it directly.
     */
    private PrintBase printer;
    // 0: آماده، 1: در حال پرینت، 2: پایان یافته
    private int state = 0;
    /**
     * Asked for a new view on every print, so a reprint rebuilds the content instead of reusing
     * the earlier bitmap.
     */
    private ViewFactory viewFactory;

    /**
     * Any value of zero or less means no timeout: no delayed finish is posted and the elapsed-time
     * test in the notification never passes.
     */
    private long timeoutMs = -1;
    /**
     * Set just before printData so the notification can compute how long the job took.
     */
    private long startTime = 0;
    /**
     * Receives the failure message as args[0]; it is either the caller's callback or the dialog
     * wrapper built in start.
     */
    private ResultCallback callback;
    private int printerStatus;
    /**
     * Bound to the main looper so notification handling and the timeout runnable run on one thread
     * and their checks of state cannot interleave.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last posted timeout so the next printBitmap can cancel it.
     */
    private Runnable timeout;

    PrinterController() {
        printer = SDKManager.getPrinter();
    }

    /**
     * شروع فرایند پرینت
     */
    void start(final Context context, ViewFactory factory, ResultCallback callback, final ResultCallback done, long... timeoutMs) {
        // Only the first vararg is read; omitting it leaves -1, meaning no timeout, and extra
        // values are ignored.
        this.timeoutMs = timeoutMs.length > 0 ? timeoutMs[0] : -1 ;
        this.viewFactory = factory;
        if (callback == null) {
            // Captures context and done so a reprint started from the dialog reports to the same
            // done callback.
            this.callback = (args) -> showSafeDialog(context, done, args);
        } else {
            this.callback = callback;
        }
        print(context, done);
    }

    void release() {
        // Closes the printer unless it reports status 0xF2, in which case it is left open.
        if (printer != null && printer.getStatus() != 0xF2) {
            printer.close();
        }
    }

    /**
     * دریافت وضعیت پرینتر
     */
    int getStatus() {
        // Calls startPrint before reading the status; returns -1 both when there is no printer and
        // when startPrint returns a negative value.
        if (printer != null && printer.startPrint() >= 0) {
            return printer.getStatus();
        }
        return -1;
    }

    private void print(Context context, ResultCallback done) {
        printer.startPrint();
        Bitmap bitmap = UiTools.captureViewBitmap(viewFactory.createView(context));
        printBitmap(bitmap, this.callback, done);
    }

    /**
     * The clicked view v is not used; the whole print repeats, and because printBitmap sets state
     * back to 1 the new job reports its own result even though the previous one ended at 2.
     */
    private void reprint(final Context context, ResultCallback done, View v) {
        print(context, done);
    }

    private void showSafeDialog(final Context context, ResultCallback done, Object[] args) {
        // printBitmap always passes exactly one String, so the cast holds for callbacks built in
        // start.
        String msg = (String) args[0];
        Log.d("PrinterUtil", "displaySafeDialog");
        // Only an Activity can host the dialog; other contexts skip straight to done with the
        // message.
        if (context instanceof Activity) {
            // This path does not call done itself, so done fires only when a later print started
            // from the dialog succeeds.
            UiTools.showDialogWithTimeout((Activity) context, new ChoiceDialog(context, msg, (v1) -> reprint(context, done, v1), 0, null), null);
        } else if (done != null) {
            // no screen to offer the reprint on: the job ends here, with the printer's message
            done.onResult(msg);
        }
    }

    private void printBitmap(Bitmap bitmap, ResultCallback failure, ResultCallback success) {

        // Moving off 2 re-arms both the notification handler and finish, which ignore a job
        // already at 2.
        this.state = 1;
        printer.printBitmap(bitmap);
        printer.setParam(3, 0);
        startTime = new Date().getTime();
        printer.printData(new PrintData.Callback() {
            @Override
            public void onNotify(int retCode) {
                // The notification may arrive on another thread; posting to the main handler keeps
                // state and printerStatus on the thread finish uses.
                handler.post(() -> {
                    printerStatus = printer.getStatus();
                    long printTime = new Date().getTime() - startTime;
                    Log.d("PrinterUtil", "PRINTING TIME:" + printTime);
                    Log.d("PrinterUtil", "Printer Status: " + printerStatus);
                    Log.d("PrinterUtil", "Printer Notify retCode: " + retCode);
                    // Example: with timeoutMs 5000, a retCode of -1 at 6000 ms counts as success,
                    // while the same code at 3000 ms goes to the failure branch; state != 2 stops
                    // a second report after the timeout or an earlier notification has ended the
                    // job.
                    if (state != 2 && (retCode >= 0 || (timeoutMs > 0 && printTime >= timeoutMs))) {
                        state = 2;
                        if (success != null)
                            success.onResult();
                        return;
                    } else if (state != 2) {
                        // Setting 2 here makes the still-pending timeout runnable return without
                        // reporting success.
                        state = 2;
                        // Each listed status maps to one fixed message; every branch calls failure
                        // exactly once with a single String.
                        switch (printerStatus) {
                            case 7: {
                                failure.onResult("\u0628\u062e\u0627\u0637\u0631 \u0648\u0644\u062a\u0627\u0698 \u067e\u0627\u06cc\u06cc\u0646 \u067e\u0631\u06cc\u0646\u062a\u0631 \u0627\u0645\u06a9\u0627\u0646 \u0644\u06cc\u0641\u062a \u0647\u062f \u0646\u062f\u0627\u0631\u062f. \n \u0644\u0637\u0641\u0627 \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0628\u0647 \u0634\u0627\u0631\u0698 \u0627\u062a\u0635\u0627\u0644 \u0648 \u062c\u0647\u062a \u067e\u0631\u06cc\u0646\u062a \u0645\u062c\u062f\u062f \u062f\u06a9\u0645\u0647 \u062a\u0627\u06cc\u06cc\u062f \u0631\u0627 \u0644\u0645\u0633 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                                break;
                            }
                            case 4: {
                                failure.onResult("\u0648\u0644\u062a\u0627\u0698 \u0645\u0648\u0631\u062f \u0646\u06cc\u0627\u0632 \u0628\u0631\u0627\u06cc \u0627\u062f\u0627\u0645\u0647 \u067e\u0631\u06cc\u0646\u062a \u062a\u0627\u0645\u06cc\u0646 \u0646\u0645\u06cc\u200c\u06af\u0631\u062f\u062f.\n \u0644\u0637\u0641\u0627 \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0628\u0647 \u0634\u0627\u0631\u0698 \u0627\u062a\u0635\u0627\u0644 \u0648 \u062c\u0647\u062a \u067e\u0631\u06cc\u0646\u062a \u0645\u062c\u062f\u062f \u062f\u06a9\u0645\u0647 \u062a\u0627\u06cc\u06cc\u062f \u0631\u0627 \u0644\u0645\u0633 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                                break;
                            }
                            case 5: {
                                failure.onResult("\u06a9\u0627\u063a\u0630 \u067e\u0631\u06cc\u0646\u062a\u0631 \u0645\u0686\u0627\u0644\u0647 \u0634\u062f\u0647 \u0627\u0633\u062a.\n \u0644\u0637\u0641\u0627 \u0631\u0648\u0644 \u06a9\u0627\u063a\u0630 \u0648 \u062f\u0631\u0628 \u067e\u0631\u06cc\u0646\u062a\u0631 \u0631\u0627 \u0686\u06a9 \u0646\u0645\u0627\u06cc\u06cc\u062f \u0648 \u062c\u0647\u062a \u067e\u0631\u06cc\u0646\u062a \u0645\u062c\u062f\u062f \u062f\u06a9\u0645\u0647 \u062a\u0627\u06cc\u06cc\u062f \u0631\u0627 \u0644\u0645\u0633 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                                break;
                            }
                            case 6: {
                                failure.onResult("\u0627\u0645\u06a9\u0627\u0646 \u067e\u0631\u06cc\u0646\u062a \u0647\u0645\u0632\u0645\u0627\u0646 \u062f\u0648 \u0631\u0633\u06cc\u062f \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.\n \u0644\u0637\u0641\u0627 \u062a\u0627 \u0627\u062a\u0645\u0627\u0645 \u067e\u0631\u06cc\u0646\u062a \u0631\u0633\u06cc\u062f \u0627\u0648\u0644 \u062a\u0627\u0645\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f \u0633\u067e\u0633 \u062c\u0647\u062a \u067e\u0631\u06cc\u0646\u062a \u0631\u0633\u06cc\u062f \u062f\u0648\u0645 \u062f\u06a9\u0645\u0647 \u062a\u0627\u06cc\u06cc\u062f \u0631\u0627 \u0644\u0645\u0633 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                                break;
                            }
                            case 9: {
                                failure.onResult("\u062f\u0645\u0627\u06cc \u067e\u0631\u06cc\u0646\u062a\u0631 \u067e\u0627\u06cc\u06cc\u0646 \u062a\u0631 \u0627\u0632 \u062d\u062f \u0645\u062c\u0627\u0632 \u0622\u0645\u062f\u0647 \u0627\u0633\u062a. \n \u0644\u0637\u0641\u0627 \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0628\u0647 \u0645\u062d\u06cc\u0637 \u06af\u0631\u0645 \u062a\u0631\u06cc \u0645\u0646\u062a\u0642\u0644 \u0646\u0645\u0648\u062f\u0647 \u0648 \u062c\u0647\u062a \u067e\u0631\u06cc\u0646\u062a \u0645\u062c\u062f\u062f \u062f\u06a9\u0645\u0647 \u062a\u0627\u06cc\u06cc\u062f \u0631\u0627 \u0644\u0645\u0633 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                                break;
                            }
                            case 3: {
                                failure.onResult("\u0628\u062e\u0627\u0637\u0631 \u062d\u0631\u0627\u0631\u062a \u0628\u0627\u0644\u0627\u06cc \u0627\u06cc\u062c\u0627\u062f \u0634\u062f\u0647 \u0627\u0645\u06a9\u0627\u0646 \u0627\u062f\u0627\u0645\u0647 \u067e\u0631\u06cc\u0646\u062a \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f\n \u0644\u0637\u0641\u0627 \u06a9\u0645\u06cc \u062a\u0627\u0645\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f \u0648 \u062c\u0647\u062a \u067e\u0631\u06cc\u0646\u062a \u0645\u062c\u062f\u062f \u062f\u06a9\u0645\u0647 \u062a\u0627\u06cc\u06cc\u062f \u0631\u0627 \u0644\u0645\u0633 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                                break;
                            }
                            case 0: {
                                failure.onResult("\u06a9\u0627\u063a\u0630 \u067e\u0631\u06cc\u0646\u062a\u0631 \u062a\u0645\u0627\u0645 \u0634\u062f\u0647 \u0627\u0633\u062a. \u0644\u0637\u0641\u0627 \u0631\u0648\u0644 \u062c\u062f\u06cc\u062f \u0642\u0631\u0627\u0631 \u062f\u0627\u062f\u0647 \u0648 \u062c\u0647\u062a \u067e\u0631\u06cc\u0646\u062a \u0645\u062c\u062f\u062f \u062f\u06a9\u0645\u0647 \u062a\u0627\u06cc\u06cc\u062f \u0631\u0627 \u0644\u0645\u0633 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
                                break;
                            }
                            default: {
                                // Locale.ENGLISH keeps the two numbers in ASCII digits whatever
                                // the device locale; status 8 with retCode -2 inserts 8 and -2.
                                failure.onResult(String.format(Locale.ENGLISH, "\u062e\u0637\u0627 \u062f\u0631 \u0647\u0646\u06af\u0627\u0645 \u067e\u0631\u06cc\u0646\u062a (\u062e\u0637\u0627 %d\u060c %d) \n\u0644\u0637\u0641\u0627 \u062c\u0647\u062a \u067e\u0631\u06cc\u0646\u062a \u0645\u062c\u062f\u062f \u062f\u06a9\u0645\u0647 \u062a\u0627\u06cc\u06cc\u062f \u0631\u0627 \u0644\u0645\u0633 \u0646\u0645\u0627\u06cc\u06cc\u062f.", printerStatus, retCode));
                                break;
                            }
                        }
                    }
                });
            }
        });
        // an earlier job's timeout must not finish this one
        handler.removeCallbacks(timeout);
        if (timeoutMs > 0) {
            // When the printer does not notify within timeoutMs, the job is reported through
            // success, not failure.
            timeout = () -> finish(success);
            handler.postDelayed(timeout, timeoutMs);
        }
    }

    /**
     * Returns early when the notification already ended the job; otherwise marks it ended and
     * calls done once.
     */
    private void finish(ResultCallback done) {
        if (state == 2) {
            return;
        }
        state = 2;
        if (done != null) {
            done.onResult();
        }
    }
}
