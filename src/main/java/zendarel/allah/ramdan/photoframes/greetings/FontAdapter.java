/*
 * Backs a grid of font samples. The count and the items come straight from the fontPaths array,
 * and each cell is a centred TextView that shows the same sample text in the font loaded from the
 * app's assets at that path.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Font grid cells: a sample text in the font at the same index of fontPaths.
 */
public class FontAdapter extends BaseAdapter {
    private Context context;
    private String[] fontPaths;

    public FontAdapter(Context context, String[] fontPaths) {
        this.context = context;
        this.fontPaths = fontPaths;
    }

    @Override
    public int getCount() {
        return this.fontPaths.length;
    }

    @Override
    public Object getItem(int position) {
        return this.fontPaths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, and its text, size, gravity and font are all set again below,
        // so nothing from its earlier position remains.
        TextView cell = convertView == null ? new TextView(this.context) : (TextView) convertView;
        cell.setText("Abc");
        cell.setTextSize(22);
        cell.setGravity(Gravity.CENTER);
        // The typeface is loaded from the asset file again on every bind; nothing is cached.
        cell.setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.fontPaths[position]));
        return cell;
    }
}
