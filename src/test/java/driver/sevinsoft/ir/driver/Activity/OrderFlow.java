package driver.sevinsoft.ir.driver.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import driver.sevinsoft.ir.driver.LoginActivity;
import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.SignedIn;
import driver.sevinsoft.ir.driver.util.PrefsHelper;
import server.CompanyServer;

/** Test fixture of the order screens' tests: the driver signed in, the menu, an order opened, the next screen. */
final class OrderFlow {
    private OrderFlow() {
    }

    /** Signs in as the seed's driver1 and opens the menu it leads to (which sets baseUrl and driverId). */
    static MenuActivity signedInMenu(CompanyServer server) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignedIn.signIn(login, server, "driver1", "1234");
        return next(login, MenuActivity.class);
    }

    /** Opens an order the way the menu's lists do: its id in pref IDMOSHTARI, then the order screen. */
    static ShewFactorActivity openOrder(int orderId) {
        new PrefsHelper().putInt(RuntimeEnvironment.getApplication(), "IDMOSHTARI", orderId);
        ShewFactorActivity order = Robolectric.buildActivity(ShewFactorActivity.class).setup().get();
        idle();
        return order;
    }

    /** The screen the given one started last, started as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return started;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CompanyServer.Line line(int order, int service, long area, long count, long price, String barcode) {
        CompanyServer.Line l = new CompanyServer.Line();
        l.id = 100 + order % 100 * 10 + service % 10;
        l.order = order;
        l.serviceid = service;
        l.area = area;
        l.count = count;
        l.price = price;
        l.details = " ندارد ";
        l.date = System.currentTimeMillis() / 1000;
        l.barcode = barcode;
        return l;
    }

    static CompanyServer.Payment payment(int id, int order, int payType, long price) {
        CompanyServer.Payment p = new CompanyServer.Payment();
        p.id = id;
        p.order = order;
        p.payid = payType;
        p.price = price;
        p.date = System.currentTimeMillis() / 1000;
        p.cart = "0";
        p.reference = "0";
        return p;
    }
}
