/*
 * Text view that sets its typeface from a font file in the app's assets, named by the fontPath
 * attribute in the layout. Views made in code with no attributes keep the default typeface.
 */
package zendarel.allah.ramdan.photoframes.greetings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView
        extends AppCompatTextView

{

    public CustomTextView(Context context) {
        super(context);
        setFontFromAttributes(null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontFromAttributes(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFontFromAttributes(attrs);
    }

    /**
     * No attributes or no fontPath leaves the typeface unchanged.
     */
    private void setFontFromAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // font asset path
            String fontName = ta.getString(R.styleable.CustomTextView_fontPath);

            if (fontName != null) {
                try {
                    Typeface font = Typeface.createFromAsset(getContext().getAssets(), fontName);
                    setTypeface(font);
                } catch (Exception e) {
                    // A font file that is missing or unreadable is logged and the default typeface
                    // stays; the view is still created.
                    e.printStackTrace();
                }
            }

            // Runs whether or not a font was found, so the styled attributes are always recycled.
            ta.recycle();
        }
    }
}
