/*
 * Builds its whole content in the constructor: a four-column grid with one clickable view per
 * fixed colour, each backed by a filled, outlined drawable. The colour passed in decides which
 * swatch gets the visible outline. The click handler calls the listener first and then dismisses
 * the dialog.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

/**
 * A grid of colour swatches, the current colour outlined. A tap hands the swatch's colour to
 * the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
    public interface ColorListener {
        void onColorChanged(int color);
    }

    /**
     * Eight colours in four columns give two rows.
     */
    private static final int[] COLORS = { Color.BLACK, Color.WHITE, Color.RED, Color.GREEN,
            Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA };

    public ColorPickerDialog(Context context, int color, final ColorListener listener) {
        super(context);
        setTitle("Colour");
        float density = context.getResources().getDisplayMetrics().density;
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        for (final int c : COLORS) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(c);
            // Every swatch gets a 4 dp stroke, transparent unless it matches the current colour,
            // so all swatches stay the same size; at density 2 the stroke is 8 px.
            swatch.setStroke((int) (4 * density), c == color ? Color.GRAY : Color.TRANSPARENT);
            View view = new View(context);
            view.setBackground(swatch);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onColorChanged(c);
                    dismiss();
                }
            });
            // Cells are 56 dp square, which is 112 px at density 2.
            grid.addView(view, (int) (56 * density), (int) (56 * density));
        }
        setContentView(grid);
    }
}
