/*
 * Checks a spinner adapter that puts a reset row at position 0, ahead of the approval authorities
 * that Service returns after TestData.install(). The test compares the row count, the null item,
 * the reset row's captions in the closed and drop-down views, and how checked positions map to
 * values. It then switches the reset row off and repeats, so every position shifts down by one.
 */
package ir.lorritor.dastoor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.ApprovalAuthority;
import ir.lorritor.dastoor.view.Spinners;

@RunWith(RobolectricTestRunner.class)
public class SpinnerAdapterExTest {

    /**
     * The row view is cast directly, so the layout's root view must be the TextView itself.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static List<Integer> ids(List<ApprovalAuthority> authorities) {
        List<Integer> ids = new ArrayList<>();
        for (ApprovalAuthority authority : authorities)
            ids.add(authority.getId());
        return ids;
    }

    @Test
    public void resetRowComesFirstAndGetValuesSkipsIt() {
        // Runs before the adapter and the list below are built, so both read the same authorities.
        TestData.install();
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        SpinnerAdapterEx<ApprovalAuthority> adapter =
                new Spinners.ApprovalSpinnerAdapter(context, R.layout.spinner_item, R.id.text_view);
        List<ApprovalAuthority> all = Service.getInstance().getAllApprovalAuthority();

        // One extra row for the reset entry.
        assertEquals(all.size() + 1, adapter.getCount());
        assertNull(adapter.getItem(0));
        // The reset row's caption differs between the closed spinner and its drop-down list.
        assertEquals(context.getString(R.string.any_approval_audorithy), text(adapter.getView(0, null, parent)));
        assertEquals(context.getString(R.string.all_items), text(adapter.getDropDownView(0, null, parent)));
        assertEquals(all.get(0).getName(), text(adapter.getView(1, null, parent)));

        // Position 0 is the reset row and is skipped though checked, position 1 is unchecked, and
        // position 3 maps to all.get(2) because of the one-row offset.
        SparseBooleanArray checked = new SparseBooleanArray();
        checked.put(0, true);
        checked.put(1, false);
        checked.put(3, true);
        List<ApprovalAuthority> values = adapter.getValues(checked);
        assertEquals(Arrays.asList(all.get(2).getId()), ids(values));
        values.add(all.get(0)); // a new, mutable list: SearchActivity adds to it

        // Without the reset row, positions map straight onto the list, so checked position 0 now
        // yields the first authority.
        adapter.enableResetEntry(false);
        assertEquals(all.size(), adapter.getCount());
        assertEquals(all.get(0).getName(), text(adapter.getView(0, null, parent)));
        assertEquals(Arrays.asList(all.get(0).getId()), ids(adapter.getValues(checked)));
    }
}
