/*
 * Drags a view with the finger by adding each move's change in raw screen coordinates to the
 * view's translation, and logs the final translation under the given tag when the finger lifts.
 */
package zendarel.allah.ramdan.photoframes.greetings.touch;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view by translation so that it follows the finger. Raw screen coordinates
 * are used because the view's own coordinates shift as it moves.
 */
public class DragTouchListener implements View.OnTouchListener {
    private final String tag;
    private float lastX;
    private float lastY;

    public DragTouchListener(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(view.getTranslationX() + event.getRawX() - this.lastX);
                view.setTranslationY(view.getTranslationY() + event.getRawY() - this.lastY);
                break;
            case MotionEvent.ACTION_UP:
                Log.d(this.tag, "dragged to " + view.getTranslationX() + "," + view.getTranslationY());
                break;
        }
        // Recorded after every event, including ACTION_DOWN, which the switch ignores, so the
        // first move is measured from the touch-down point: down at raw x 10 and a move to 60 add
        // 50 to translationX.
        this.lastX = event.getRawX();
        this.lastY = event.getRawY();
        // Returning true consumes the gesture, so the view keeps getting the move and up events
        // that follow the down.
        return true;
    }
}
