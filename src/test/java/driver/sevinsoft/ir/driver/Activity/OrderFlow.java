/*
 * Builds the screens and server records that the payment, invoice, card and group-status tests
 * walk through. next turns the intent a screen has just fired into a running activity and then
 * drains pending main-thread work, so callers can read its views at once. line and payment fill
 * CompanyServer records with every field the app reads, each stamped with the current time in
 * epoch seconds.
 */
package driver.sevinsoft.ir.driver.Activity;

import android.app.Activity;

import org.robolectric.Robolectric;

import driver.sevinsoft.ir.driver.OrdersFixture;
import server.CompanyServer;

/** Test fixture of the payment, invoice, card and group-status tests (beside OrdersFixture): the next screen, data. */
final class OrderFlow {
    private OrderFlow() {
    }

    /** The screen the given one started last, asserted to be of that class, started as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // setup() takes the screen through create, start and resume, so its layout exists before
        // the idle that follows lets posted loads finish.
        T started = Robolectric.buildActivity(type, OrdersFixture.started(from, type)).setup().get();
        OrdersFixture.idle();
        return started;
    }

    /** An order line for the server stand-in (no defects). */
    static CompanyServer.Line line(int id, int order, int service, long area, long count, long price, String barcode) {
        CompanyServer.Line l = new CompanyServer.Line();
        l.id = id;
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

    /** A payment for the server stand-in (payType: a paytype id; no card, no reference). */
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
