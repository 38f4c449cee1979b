/*
 * Checks that DataAdapter keeps a single checked row across clicks, data swaps and scrolling. Each
 * check first lays out the RecyclerView at a fixed 1080x1920 so the view holders exist and their
 * radio buttons show the adapter's state.
 */
package com.fendenex.gitup.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataAdapterTest {
    /**
     * Set in the test before any helper runs; layout, row, checked and scroll all read it.
     */
    private RecyclerView list;

    private void layout() {
        // Measures and lays out at exactly 1080x1920 so rows for the current adapter state are
        // attached. A row that has not been laid out has no holder for
        // findViewHolderForAdapterPosition to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private RadioButton row(int position) {
        layout();
        return (RadioButton) list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows shown checked, by position. */
    private String checked() {
        layout();
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Appends the adapter position of each checked attached row. One checked row gives a
            // string such as "2", and none gives "".
            rows += ((RadioButton) row).isChecked() ? list.getChildAdapterPosition(row) : "";
        }
        return rows;
    }

    @Test
    public void rowsAreASingleChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        // 21 and 2 come back as the first two fields of every click record. 1 is the row checked
        // at start, as the first assertion shows.
        DataAdapter adapter = new DataAdapter(activity, 21, 2, Arrays.asList("a", "b", "c"), 1,
                (mode, tag, pos) -> clicks.add(mode + "/" + tag + "/" + pos));
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        assertEquals("1", checked());

        row(2).performClick();
        assertEquals("2", checked());
        assertEquals(2, adapter.getItemCheckedPosition());
        // Clicking the checked row again keeps it checked but still reports a click, which gives
        // the second "21/2/2" record.
        row(2).performClick();
        assertEquals("2", checked());
        row(0).performClick();
        assertEquals("0", checked());
        assertEquals(Arrays.asList("21/2/2", "21/2/2", "21/2/0"), clicks);

        // Replacing the data clears the check: no row is shown checked, and the adapter reports
        // NOT_CHECKED.
        adapter.changeDataList(Arrays.asList("x", "y"));
        assertEquals("", checked());
        assertEquals("y", row(1).getText().toString());
        assertEquals(DataAdapter.NOT_CHECKED, adapter.getItemCheckedPosition());

        // A list longer than the screen reuses its rows' buttons while scrolling.
        List<String> many = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            many.add("row " + i);
        }
        adapter.changeDataList(many);
        row(1).performClick();
        // Scrolling 5000 px moves row 1 off screen. Its reused button, now bound to another
        // position, must show unchecked.
        scroll(5000);
        assertEquals("", checked());
        // Takes the adapter position of the second attached child after the scroll, so the row
        // clicked is one that is laid out.
        int shown = list.getChildAdapterPosition(list.getChildAt(1));
        row(shown).performClick();
        assertEquals("" + shown, checked());
        // Scrolling away and back rebinds the rows, so the check follows the adapter position and
        // not the reused view.
        scroll(-5000);
        assertEquals("", checked());
        scroll(5000);
        assertEquals("" + shown, checked());
    }

    private void scroll(int by) {
        // Scrolls in 50 equal steps with a layout before each, so rows are attached and recycled
        // along the way.
        for (int i = 0; i < 50; i++) {
            layout();
            list.scrollBy(0, by / 50);
        }
    }
}
