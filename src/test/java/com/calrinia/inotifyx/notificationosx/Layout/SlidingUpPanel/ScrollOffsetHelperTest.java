/*
 * Checks ScrollOffsetHelper.computeScrollOffset on a ScrollView, a ListView and a RecyclerView,
 * each laid out at 480 by 450 px and scrolled to a known place. With true it should give the
 * distance scrolled from the top. With false it should give the distance left to the bottom. Each
 * pair of asserts therefore adds up to content height minus the 450 px viewport.
 */
package com.calrinia.inotifyx.notificationosx.Layout.SlidingUpPanel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollOffsetHelperTest {

    /**
     * Exact specs give every view the same 480 by 450 viewport, so the expected offsets reduce to
     * plain arithmetic.
     */
    private static void layOut(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(450, MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 450);
    }

    @Test
    public void offsetsOfAScrolledScrollViewAndListView() {
        Context context = RuntimeEnvironment.getApplication();
        ScrollOffsetHelper helper = new ScrollOffsetHelper();

        ScrollView scrollView = new ScrollView(context);
        View content = new View(context);
        // A 2000 px child in a 450 px viewport leaves 1550 px of range. Scrolled 500, that leaves
        // 2000 − 450 − 500 = 1050 below.
        content.setMinimumHeight(2000);
        scrollView.addView(content);
        layOut(scrollView);
        scrollView.scrollTo(0, 500);
        assertEquals(500, helper.computeScrollOffset(scrollView, true));
        assertEquals(2000 - 450 - 500, helper.computeScrollOffset(scrollView, false));

        // Ten rows of 100 px, scrolled to row 3 with 40 px of it above the top
        ListView listView = new ListView(context);
        // With no divider the rows sit exactly 100 px apart, so ten rows make 1000 px of content.
        listView.setDividerHeight(0);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Forcing 100 px rows overrides whatever height the stock row layout would measure
                // to.
                row.setLayoutParams(new AbsListView.LayoutParams(480, 100));
                return row;
            }
        });
        layOut(listView);
        // Row 3 starting 40 px above the top means 3 × 100 + 40 = 340 px scrolled. The second
        // layOut is what applies the new selection.
        listView.setSelectionFromTop(3, -40);
        layOut(listView);
        assertEquals(340, helper.computeScrollOffset(listView, true));
        // What remains is 1000 − 340 − 450 = 210 px.
        assertEquals(1000 - 340 - 450, helper.computeScrollOffset(listView, false));
    }

    @Test
    public void offsetsOfAScrolledRecyclerView() {
        final Context context = RuntimeEnvironment.getApplication();
        // Ten rows of 100 px, scrolled by 340 px
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(context);
                row.setLayoutParams(new RecyclerView.LayoutParams(480, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Ten fixed 100 px rows make 1000 px of content, the same as the ListView case, so
                // the same expected numbers apply.
                return 10;
            }
        });
        layOut(recyclerView);
        // The earlier layout gives the layout manager rows to scroll through. Without it scrollBy
        // would have nothing to move.
        recyclerView.scrollBy(0, 340);
        assertEquals(340, new ScrollOffsetHelper().computeScrollOffset(recyclerView, true));
        assertEquals(1000 - 340 - 450, new ScrollOffsetHelper().computeScrollOffset(recyclerView, false));
    }
}
