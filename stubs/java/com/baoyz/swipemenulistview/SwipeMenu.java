/*
 * Stand-in for the SwipeMenuListView library (no registry serves it): the items of one row's menu,
 * in the order they were added.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    /**
     * The context is ignored here, while the library keeps it.
     */
    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
