/*
 * Text view whose constructors each apply MmApplication.getTextRegular() as its typeface and then
 * force focusability, both after the superclass constructor, so they override values read from XML
 * attributes or the default style.
 */
package norlator.my.menu.utils.customView;

import norlator.my.menu.MmApplication;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewRegular extends AppCompatTextView {

    public TextViewRegular(Context context) {
        super(context);
        setTypeface(MmApplication.getTextRegular());
        // Focusability is set in all three constructors, not only the code-created one.
        setFocusable(true);
    }

    public TextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MmApplication.getTextRegular());
        setFocusable(true);
    }

    public TextViewRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(MmApplication.getTextRegular());
        setFocusable(true);
    }
}
