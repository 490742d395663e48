/*
 * Checks ItemAdapter against a list of User and TopFive rows: it reads the caller's list directly,
 * counts one view type per distinct class passed to addItem, labels users with a one-based index
 * that skips the TopFive row, and clear empties the caller's list.
 */
package android.models.adapters;

import android.models.BaseObject;
import android.models.TopFive;
import android.models.User;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.visitors.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    private List<BaseObject> rows = new ArrayList<BaseObject>();

    private void addUsers(int count) {
        for (int i = 0; i < count; i++) {
            User user = new User();
            // Names follow the list size, so the user added later by addUsers(1), after five users
            // and a TopFive, is "user6".
            user.setUsername("user" + rows.size());
            rows.add(user);
        }
    }

    private String index(ItemAdapter<BaseObject> adapter, int position) {
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        return ((TextView) adapter.getView(position, null, parent).findViewById(R.id.tv_index)).getText().toString();
    }

    @Test
    public void rowsAreTheCallersListWithOneTypePerRegisteredClassAndOneBasedPositions() {
        new TinyDB(RuntimeEnvironment.getApplication()).putBoolean("isTopFiveActive", true);
        addUsers(5);
        ItemAdapter<BaseObject> adapter = new ItemAdapter<BaseObject>(RuntimeEnvironment.getApplication(), rows);
        // Three addItem calls with two distinct classes give a view-type count of 2 while the
        // count stays 5, so addItem registers a type without adding a row.
        adapter.addItem(new User());
        adapter.addItem(new TopFive());
        adapter.addItem(new User());
        assertEquals(5, adapter.getCount());
        assertEquals(2, adapter.getViewTypeCount());

        // Appending to rows after construction moves getCount from 5 to 7, showing the adapter
        // uses the caller's list and not a copy.
        rows.add(new TopFive());
        addUsers(1);
        assertEquals(7, adapter.getCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(5));
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(6));

        assertEquals("1", index(adapter, 0));
        assertEquals("5", index(adapter, 4));
        // the TopFive row is its own plain cell, and the user after it shows as the sixth
        assertFalse(adapter.getView(5, null, new ListView(RuntimeEnvironment.getApplication())) instanceof ItemView);
        assertEquals("6", index(adapter, 6));

        adapter.clear();
        assertEquals(0, rows.size());
    }
}
