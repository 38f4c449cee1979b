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
    private RecyclerView list;

    private RadioButton row(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (RadioButton) list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows checked, by position. */
    private String checked() {
        String rows = "";
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows += row(i).isChecked() ? i : "";
        }
        return rows;
    }

    @Test
    public void rowsAreASingleChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        DataAdapter adapter = new DataAdapter(activity, 21, 2, Arrays.asList("a", "b", "c"), 1,
                (mode, tag, pos) -> clicks.add(mode + "/" + tag + "/" + pos));
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        assertEquals("1", checked());

        row(2).performClick();
        assertEquals("2", checked());
        assertEquals(2, adapter.getItemCheckedPosition());
        row(2).performClick();
        assertEquals("2", checked());
        row(0).performClick();
        assertEquals("0", checked());
        assertEquals(Arrays.asList("21/2/2", "21/2/2", "21/2/0"), clicks);

        adapter.changeDataList(Arrays.asList("x", "y"));
        assertEquals("", checked());
        assertEquals("y", row(1).getText().toString());
        assertEquals(DataAdapter.NOT_CHECKED, adapter.getItemCheckedPosition());
    }
}
