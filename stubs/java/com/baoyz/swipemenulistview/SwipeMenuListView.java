/*
 * Stand-in for the SwipeMenuListView library (no registry serves it): a ListView whose rows open
 * the menu that the creator builds for them when swiped. The swipe direction is the sign of the
 * finger's horizontal travel: -1 opens on a swipe to the left, with the menu at the row's right
 * end; 1 on a swipe to the right, with the menu at its left end. Tapping a menu item calls the
 * listener with the row's position, the menu and the item's index, and closes the menu when the
 * listener returns false. Without a creator it is a plain ListView.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator menuCreator;
    private int swipeDirection = -1;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int openPosition = INVALID_POSITION;
    private float downX;
    private int downPosition = INVALID_POSITION;
    private MenuAdapter menuAdapter;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeDirection(int direction) {
        swipeDirection = direction;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        // A creator set after the adapter is ignored here, unlike the library, which wraps every
        // adapter and asks the creator whenever it builds a row.
        menuAdapter = menuCreator == null || adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter == null ? adapter : menuAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (menuAdapter != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION) {
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // The menu opens only once the finger lifts and does not follow the drag,
                    // unlike the library, which slides it with the finger.
                    showMenu(Math.signum(dx) == swipeDirection ? downPosition : INVALID_POSITION);
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showMenu(int position) {
        openPosition = position;
        menuAdapter.notifyDataSetChanged();
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Wraps each row of the app's adapter in a horizontal row that also holds the open menu.
     */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(getContext());
            // Rows are rebuilt on every call and the app's adapter is never given a view to reuse,
            // unlike the library, which recycles its rows.
            row.addView(adapter.getView(position, null, row), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            if (position != openPosition) {
                return row;
            }
            final SwipeMenu menu = new SwipeMenu(getContext());
            menuCreator.create(menu);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                // Only the icon is drawn, while the library also shows an item's title.
                ImageView button = new ImageView(getContext());
                button.setBackground(item.background);
                button.setImageResource(item.icon);
                button.setScaleType(ImageView.ScaleType.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            showMenu(INVALID_POSITION);
                        }
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT);
                if (swipeDirection < 0) {
                    row.addView(button, params);
                } else {
                    row.addView(button, i, params);
                }
            }
            return row;
        }
    }
}
