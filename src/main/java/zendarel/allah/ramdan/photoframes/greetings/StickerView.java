package zendarel.allah.ramdan.photoframes.greetings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Canvas-wide view that draws one bitmap where the user dragged it. In edit mode the bitmap has
 * a border and a delete control at its top-right corner. Touches that miss both fall through to
 * the views below.
 */
public class StickerView extends View {
    public interface StickerListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    static final int NONE = 0;
    static final int BODY = 1;
    static final int DELETE = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private Bitmap bitmap;
    private StickerListener listener;
    boolean inEdit;
    /** Top-left corner of the bitmap in view coordinates; centred at the first layout. */
    float left;
    float top;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        super(context);
        this.radius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setOperationListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /**
     * Returns DELETE on the delete control (which exists only in edit mode), BODY on the bitmap,
     * NONE elsewhere.
     */
    int hitTest(float x, float y) {
        float right = this.left + this.bitmap.getWidth();
        if (this.inEdit && Math.hypot(x - right, y - this.top) <= this.radius) {
            return DELETE;
        }
        boolean inside = x >= this.left && x < right && y >= this.top && y < this.top + this.bitmap.getHeight();
        return inside ? BODY : NONE;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (oldw == 0 && oldh == 0) {
            this.left = (w - this.bitmap.getWidth()) / 2f;
            this.top = (h - this.bitmap.getHeight()) / 2f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int hit = hitTest(x, y);
            if (hit == NONE) {
                return false;
            }
            if (hit == DELETE) {
                this.listener.onDelete();
                return true;
            }
            this.listener.onEdit(this);
            this.listener.onTop(this);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            this.left += x - this.lastX;
            this.top += y - this.lastY;
            invalidate();
        }
        this.lastX = x;
        this.lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float right = this.left + this.bitmap.getWidth();
        canvas.drawBitmap(this.bitmap, this.left, this.top, null);
        if (!this.inEdit) {
            return;
        }
        this.paint.setStrokeWidth(this.radius / 6);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.WHITE);
        canvas.drawRect(this.left, this.top, right, this.top + this.bitmap.getHeight(), this.paint);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.RED);
        canvas.drawCircle(right, this.top, this.radius, this.paint);
        this.paint.setColor(Color.WHITE);
        float d = this.radius / 2;
        canvas.drawLine(right - d, this.top - d, right + d, this.top + d, this.paint);
        canvas.drawLine(right - d, this.top + d, right + d, this.top - d, this.paint);
    }
}
