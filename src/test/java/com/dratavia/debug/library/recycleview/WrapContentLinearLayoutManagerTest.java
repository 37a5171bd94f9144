/*
 * Checks that a RecyclerView using WrapContentLinearLayoutManager gets through a layout pass after
 * its item count has dropped unannounced. The anonymous adapter reads the mutable count field, so
 * changing the field changes getItemCount without the usual structural notify calls. The test
 * passes if the second layout does not throw.
 */
package com.dratavia.debug.library.recycleview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WrapContentLinearLayoutManagerTest {
    /**
     * Shared with the adapter; 20 items let the first layout bind children, and the test later
     * cuts it to 2.
     */
    private int count = 20;

    @Test
    public void layoutSurvivesCountChangedUnderIt() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new WrapContentLinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        layout(list);
        assertTrue(list.getChildCount() > 0);

        // the data shrinks without the adapter telling the list: the next pass meets stale positions
        count = 2;
        // Position 5 no longer exists once count is 2, so the queued change refers to a stale
        // position when the next pass runs.
        list.getAdapter().notifyItemChanged(5);
        layout(list);
    }

    /**
     * Measures at exactly 480 by 800 and lays out at that size, which creates and binds child
     * views without attaching the list to a window.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
