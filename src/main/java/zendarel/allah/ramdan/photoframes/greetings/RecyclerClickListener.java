/*
 * Watches the touch events going to a RecyclerView without consuming them. Each event over an item
 * is fed to a GestureDetector, which reports true only when a single tap ends. At that moment the
 * callback gets the item view and its adapter position.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a tap on an item of a RecyclerView into ItemClickCallback.onItemClick with the item's
 * adapter position.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {
    private ItemClickCallback callback;
    private GestureDetector gestureDetector;

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    public RecyclerClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes onTouchEvent report the up event of a tap, and that is the
                // only event that fires the callback.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            callback.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Never intercepts, so the RecyclerView keeps scrolling and its children keep their own
        // touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
