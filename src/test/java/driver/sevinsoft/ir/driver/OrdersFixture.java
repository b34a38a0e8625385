/*
 * Static helpers for the order-screen tests. They sign a driver in through the app's own sign-in,
 * open MenuActivity, move between drawer pages, find and tap list rows, work with the latest
 * dialog, read the app's local database, and check which activity was started. Helpers that touch
 * the UI idle the main looper before they return, so posted work such as fragment transactions and
 * click handlers has run before the caller asserts. Several helpers read Robolectric's global
 * queues (the latest dialog, the next started activity), so call order matters: take a started
 * intent before the next action starts another.
 */
package driver.sevinsoft.ir.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.material.navigation.NavigationView;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.Activity.ShewFactorActivity;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import server.CompanyServer;

/** Test fixture for the order screens: a driver signed in against the server stand-in, the menu, the order screen. */
public final class OrdersFixture {
    /**
     * Private constructor; the class only holds static helpers.
     */
    private OrdersFixture() {
    }

    /** Signs driver1 in through the app's own sign-in and opens the menu on the referral list. */
    public static MenuActivity signedInMenu(CompanyServer server) {
        // Uses the seeded driver1 account.
        return signedInMenu(server, "driver1", "1234");
    }

    /** Signs a seeded driver in through the app's own sign-in and opens the menu on the referral list. */
    public static MenuActivity signedInMenu(CompanyServer server, String user, String password) {
        // LoginActivity is only the activity the sign-in runs from. Its fields and button are not
        // used here, because SignedIn.signIn starts ServerSync directly.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Returns only after the LOGIN preference is true and the login activity has started
        // something.
        SignedIn.signIn(login, server, user, password);
        // the driver allowed what the menu asks for at start (location, camera, storage)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // pageIndex is static and outlives a test in the shared JVM, so it is set before every
        // build. The value 2 selects the first page, which the javadoc names as the referral list.
        MenuActivity.pageIndex = 2;
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Lets the page transaction that onCreate posts commit before any caller looks up the
        // page.
        idle();
        // what the sign-in started (the menu itself) is no longer news
        shadowOf(menu).clearNextStartedActivities();
        return menu;
    }

    /** Picks a drawer item of the menu. */
    public static void navigate(MenuActivity menu, int item) {
        NavigationView nav = menu.findViewById(R.id.nav_view);
        // Calls the activity's selection handler directly with the item taken from nav_view's
        // menu. An id missing from that menu gives findItem null.
        menu.onNavigationItemSelected(nav.getMenu().findItem(item));
        idle();
    }

    /**
     * Types a code on the search screen (drawer "search") and presses its button; returns once the server
     * answered and the answer was handled (the progress dialog is gone).
     */
    public static void searchTyped(MenuActivity menu, CompanyServer server, String code) {
        // nav_camera is the drawer's search page, which holds the typed-code field and its button.
        navigate(menu, R.id.nav_camera);
        View screen = shown(menu, R.id.fragment2).getView();
        ((EditText) screen.findViewById(R.id.editText_order_hand)).setText(code);
        // The request count before the press lets the wait below react to this press alone,
        // however many receive.php requests earlier steps made.
        int before = server.requests("receive.php").size();
        screen.findViewById(R.id.button_hand).performClick();
        // The first wait makes sure the request reached the server. The second makes sure its
        // answer has been handled on the main thread.
        SignedIn.waitFor(() -> server.requests("receive.php").size() > before);
        // This passes when the latest dialog is not a ProgressDialog, including when there is no
        // dialog at all (null instanceof is false), or when it is one that has closed.
        SignedIn.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens the order screen the way the driver does: the list that holds the order (referred for status 2,
     * ready for delivery for 8, searched otherwise), a tap on its row, then the screen that tap started.
     */
    public static ActivityController<ShewFactorActivity> openOrder(MenuActivity menu, int orderId) {
        // Column 12 of the local row holds the order's status. It is null when the order is not
        // stored locally, and that case falls through to the searched list.
        String status = orderCell(orderId, 12);
        // For example, status "2" picks nav_slideshow with list, status "8" picks nav_gallery with
        // list_tahvil, and null or any other value picks nav_search_shode with list_search_shode.
        int nav = "2".equals(status) ? R.id.nav_slideshow : "8".equals(status) ? R.id.nav_gallery : R.id.nav_search_shode;
        int listId = "2".equals(status) ? R.id.list : "8".equals(status) ? R.id.list_tahvil : R.id.list_search_shode;
        navigate(menu, nav);
        ListView list = shown(menu, R.id.fragment2).getView().findViewById(listId);
        // Rows are matched by the id text shown in list_adress_id, not by position, since adapter
        // positions say nothing about order ids.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView id = row(list, i).findViewById(R.id.list_adress_id);
            if (id.getText().toString().equals(Integer.toString(orderId))) {
                // The tap must start ShewFactorActivity; started() throws an AssertionError
                // otherwise.
                tap(list, i);
                ActivityController<ShewFactorActivity> screen =
                        Robolectric.buildActivity(ShewFactorActivity.class, started(menu, ShewFactorActivity.class));
                screen.setup();
                idle();
                return screen;
            }
        }
        // Reached when no row shows the id, including when the list is empty.
        throw new AssertionError("order " + orderId + " is not listed");
    }

    /** The latest dialog's message text (platform or androidx AlertDialog). */
    public static String dialogMessage() {
        // Both platform and androidx AlertDialogs put their message in android.R.id.message. With
        // no dialog shown, getLatestDialog is null and this throws NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Types into the text field of the latest dialog (the amount dialogs set an EditText as their view). */
    public static void typeInDialog(String text) {
        // Searches the whole decor view, so the EditText is found wherever the dialog placed its
        // custom view.
        EditText input = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        input.setText(text);
    }

    /** The first view of a type in a view tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, pre-order: the root itself is checked first, then each child subtree in
        // order, and the first match anywhere wins.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        // Reached both for a leaf view of another type and for a group with no match below it.
        return null;
    }

    /** Presses a button of the latest (androidx) AlertDialog. */
    public static void pressDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling after the click lets the handler's posted work, such as the dialog's dismissal,
        // run before the caller checks.
        idle();
    }

    /**
     * Runs every main-looper task that is due now, without moving the looper's clock; delayed
     * tasks stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment the menu shows in its container. */
    public static Fragment shown(Activity activity, int container) {
        // Idling first commits pending fragment transactions. Without it, the lookup could return
        // the page that was shown before.
        idle();
        return activity.getFragmentManager().findFragmentById(container);
    }

    /** The row view of a list position, as the list's adapter makes it. */
    public static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Asks the adapter for a fresh row (convertView null) instead of the one on screen. That
        // is enough to read its texts or pass it to a click, but it is not the attached view.
        return adapter.getView(position, null, list);
    }

    public static void tap(ListView list, int position) {
        // Passes the adapter's item id, as a real tap on that row would.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    public static boolean longPress(ListView list, int position) {
        // Calls the long-click listener directly, with the position also used as the id. It throws
        // NullPointerException when the list has no long-click listener.
        return list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
    }

    /** One cell of the local order row (SELECT rowid,* FROM tblmoshtari), or null when there is no such row. */
    public static String orderCell(int orderId, int column) {
        // Each call opens its own DataAccess and closes it in finally, so it reads what the app
        // has committed and leaves no connection open.
        DataAccess db = new DataAccess(RuntimeEnvironment.getApplication());
        db.open();
        try {
            // Counting first turns a missing order into null, instead of asking getCellWhere for a
            // row that does not exist.
            if (db.countWhere("tblmoshtari", "id_moshtari=" + orderId) == 0) return null;
            // Row 0 of the matching rows; column is an index into that row's cells.
            return db.getCellWhere(0, column, "tblmoshtari", "id_moshtari=" + orderId);
        } finally {
            db.close();
        }
    }

    /**
     * Counts rows of any table; the where text is used as raw SQL.
     */
    public static int count(String table, String where) {
        DataAccess db = new DataAccess(RuntimeEnvironment.getApplication());
        db.open();
        try {
            return db.countWhere(table, where);
        } finally {
            db.close();
        }
    }

    /** The next activity started from the given one, asserted to be of the given class. */
    public static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be checked only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent, meaning nothing was started, fails here too, and the message shows what
        // was started instead.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    public static int openOrderId() {
        // The order id the app last stored under IDMOSHTARI. StartMenuTest checks it after an
        // order screen has been started.
        return new PrefsHelper().getInt(RuntimeEnvironment.getApplication(), "IDMOSHTARI");
    }
}
