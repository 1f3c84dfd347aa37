/*
 * Gives the pixel distance a scrollable view is scrolled down from its top, or the content still
 * left below its bottom. ListView and RecyclerView estimate the rows off screen from the height of
 * one visible child. Null, unsupported views, views with no children and views with no adapter
 * give 0.
 */
package com.calrinia.inotifyx.notificationosx.Layout.SlidingUpPanel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * Computes the amount of scroll offset for ListViews, ScrollViews and RecyclerView.
 */
public class ScrollOffsetHelper {

	public int computeScrollOffset(View scrollableView, boolean top) {

		if (scrollableView == null) {
			return 0;

		} else if (scrollableView instanceof ScrollView) {

			if (top) {
				return scrollableView.getScrollY();
			} else {
				ScrollView scrollView = (ScrollView) scrollableView;
				// For content ending at 1000, a height of 400 and a scrollY of 200, the result is
				// 1000 - 600 = 400.
				return scrollView.getChildAt(0).getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
			}

		} else if (scrollableView instanceof ListView && ((ListView) scrollableView).getChildCount() > 0) {

			ListView listView = (ListView) scrollableView;
			if (listView.getAdapter() == null) return 0;

			if (top) {
				View firstChild = listView.getChildAt(0);
				// Example: first visible position 3, rows 100 high and a first child top of -20
				// give 300 + 20 = 320.
				return listView.getFirstVisiblePosition() * firstChild.getHeight() - firstChild.getTop();
			} else {
				View lastChild = listView.getChildAt(listView.getChildCount() - 1);
				// Example: 20 items with the last visible at position 9 leave 10 hidden rows.
				int invisibleChildren = listView.getAdapter().getCount() - listView.getLastVisiblePosition() - 1;
				return invisibleChildren * lastChild.getHeight() + lastChild.getBottom() - listView.getBottom();
			}

		} else if (scrollableView instanceof RecyclerView && ((RecyclerView) scrollableView).getChildCount() > 0) {

			RecyclerView recyclerView = (RecyclerView) scrollableView;
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (recyclerView.getAdapter() == null) return 0;

			if (top) {
				View firstChild = recyclerView.getChildAt(0);
				// Uses the same estimate as the ListView case, but with decorated sizes, so item
				// decorations count toward row height.
				return recyclerView.getChildLayoutPosition(firstChild) * layoutManager.getDecoratedMeasuredHeight
						(firstChild) - layoutManager.getDecoratedTop(firstChild);
			} else {
				View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
				int invisibleChildren = recyclerView.getAdapter().getItemCount() - recyclerView.getChildLayoutPosition(lastChild) - 1;
				return invisibleChildren * layoutManager.getDecoratedMeasuredHeight(lastChild) + layoutManager
						.getDecoratedBottom(lastChild) - recyclerView.getBottom();
			}

		} else {

			return 0;
		}
	}
}
