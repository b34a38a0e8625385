package driver.sevinsoft.ir.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.material.navigation.NavigationView;

import app.sevinsoft.ir.R;
import driver.sevinsoft.ir.driver.database.DataAccess;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import server.CompanyServer;

/** Test fixture for the order screens: driver1 signed in against the server stand-in, then the menu. */
public final class OrdersFixture {
    private OrdersFixture() {
    }

    /** Signs driver1 in through the app's own sign-in and opens the menu on the referral list. */
    public static MenuActivity signedInMenu(CompanyServer server) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignedIn.signIn(login, server, "driver1", "1234");
        // the driver allowed what the menu asks for at start (location, camera, storage)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MenuActivity.pageIndex = 2;
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
        return menu;
    }

    /** Picks a drawer item of the menu. */
    public static void navigate(MenuActivity menu, int item) {
        NavigationView nav = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(item));
        idle();
    }

    /**
     * Types a code on the search screen (drawer "search") and presses its button; returns once the server
     * answered and the answer was handled (the progress dialog is gone).
     */
    public static void searchTyped(MenuActivity menu, CompanyServer server, String code) {
        navigate(menu, R.id.nav_camera);
        View screen = shown(menu, R.id.fragment2).getView();
        ((EditText) screen.findViewById(R.id.editText_order_hand)).setText(code);
        int before = server.requests("receive.php").size();
        screen.findViewById(R.id.button_hand).performClick();
        SignedIn.waitFor(() -> server.requests("receive.php").size() > before);
        SignedIn.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment the menu shows in its container. */
    public static Fragment shown(Activity activity, int container) {
        idle();
        return activity.getFragmentManager().findFragmentById(container);
    }

    /** The row view of a list position, as the list's adapter makes it. */
    public static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position, null, list);
    }

    public static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    public static boolean longPress(ListView list, int position) {
        return list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
    }

    /** One cell of the local order row (SELECT rowid,* FROM tblmoshtari), or null when there is no such row. */
    public static String orderCell(int orderId, int column) {
        DataAccess db = new DataAccess(RuntimeEnvironment.getApplication());
        db.open();
        try {
            if (db.countWhere("tblmoshtari", "id_moshtari=" + orderId) == 0) return null;
            return db.getCellWhere(0, column, "tblmoshtari", "id_moshtari=" + orderId);
        } finally {
            db.close();
        }
    }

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
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    public static int openOrderId() {
        return new PrefsHelper().getInt(RuntimeEnvironment.getApplication(), "IDMOSHTARI");
    }
}
