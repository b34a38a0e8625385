/*
 * Checks that one OrderAdapter row holder shows whichever order it is bound to last. Binding the
 * same holder to position 0 and then position 1 must switch the GPS icon, and must also show an
 * order appended to the backing list after the holder was made. Both orders are passed to the
 * adapter in a list the test keeps, so the second test can add to that list directly.
 */
package driver.sevinsoft.ir.driver.Class.RecyclerViewAdapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import driver.sevinsoft.ir.driver.address.AddressEntry;

/** The supervisor's order rows: a recycled row shows its new order (GPS icon, an order added later). */
@RunWith(RobolectricTestRunner.class)
public class OrderAdapterTest {

    @Test
    public void recycledRowShowsTheGpsIconOfItsNewOrder() {
        // The fifth constructor argument is false for the first order and true for the second, and
        // it is the only field that differs, so it alone decides the icon's visibility.
        OrderAdapter adapter = new OrderAdapter(new ArrayList<>(Arrays.asList(
                new AddressEntry("1001", "بی موقعیت", "", "", false, "0", "1"),
                new AddressEntry("1002", "با موقعیت", "", "", true, "0", "1"))));
        OrderAdapter.DriverViewHolder row =
                adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // The first bind hides the icon, so the second bind must set it visible again rather than
        // keep the recycled row's state.
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.gpsView.getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.gpsView.getVisibility());
    }

    @Test
    public void orderAddedAfterTheRowsWereMadeIsBoundToARecycledRow() {
        ArrayList<AddressEntry> orders = new ArrayList<>(Arrays.asList(
                new AddressEntry("1001", "نخست", "", "", true, "0", "1")));
        OrderAdapter adapter = new OrderAdapter(orders);
        OrderAdapter.DriverViewHolder row =
                adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        // The order is added after the holder was created and first bound, with no notify call, so
        // position 1 only resolves if the adapter reads this same list.
        orders.add(new AddressEntry("1002", "دوم", "", "", true, "0", "1"));
        adapter.onBindViewHolder(row, 1);
        assertEquals("1002", row.idView.getText().toString());
    }
}
