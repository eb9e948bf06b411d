/*
 * Turns raw touches on a RecyclerView into item click and long-click callbacks, passing the
 * touched child view and its position. A GestureDetector sees every intercepted event. A completed
 * single tap makes its onTouchEvent return true, which fires onItemClick. A long press is reported
 * from inside the detector to onItemLongClick. Touches over empty space, between or outside
 * children, report nothing.
 */
package org.galvovel.masteriptv.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ItemTouchCallback listener;

    /**
     * Receives the view found under the touch point and its position in the list.
     */
    public interface ItemTouchCallback {
        void onItemClick(View childView, int adapterPosition);

        void onItemLongClick(View childView, int adapterPosition);

    }


    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ItemTouchCallback callback) {
        this.listener = callback;

        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true marks the finger-up of a tap as handled, which is the signal
                // onInterceptTouchEvent checks before it reports a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && callback != null) {
                    callback.onItemLongClick(child, recyclerView.getChildPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        View child = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
            listener.onItemClick(child, view.getChildPosition(child));
        }
        // Always false, so the RecyclerView never takes over the gesture, and scrolling and child
        // views still receive the events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
