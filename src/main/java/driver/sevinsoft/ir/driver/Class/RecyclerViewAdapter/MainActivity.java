/*
 * Sets up a demo list of ten strings in a RecyclerView with drag reordering. The adapter is made
 * the ItemTouchCallback's listener, and this activity is the adapter's OrderItemListener. Because
 * the class is abstract, it leaves onStartDrag to a subclass.
 */
package driver.sevinsoft.ir.driver.Class.RecyclerViewAdapter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.sevinsoft.ir.R;

import java.util.ArrayList;

public abstract class MainActivity extends AppCompatActivity implements OrderItemListener {

    ArrayList<String> items = new ArrayList<>();

    RecyclerView recyclerView;
    ItemListAdapter adapter;
    ItemTouchHelper itemTouchHelper;

    private void populateItems() {

        items.add("Item 1");
        items.add("Item 2");
        items.add("Item 3");
        items.add("Item 4");
        items.add("Item 5");
        items.add("Item 6");
        items.add("Item 7");
        items.add("Item 8");
        items.add("Item 9");
        items.add("Item 10");

        // The adapter and the activity share the items list, so a drag reorders this field too.
        adapter = new ItemListAdapter(items, this);
        ItemTouchCallback touchHelperCallback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(touchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        recyclerView = findViewById(R.id.recyclerView_test);

        // Must come after findViewById, since populateItems attaches the helper and the adapter to
        // recyclerView.
        populateItems();

    }
}
