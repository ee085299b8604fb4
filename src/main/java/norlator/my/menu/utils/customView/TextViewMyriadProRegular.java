/*
 * Text view whose constructors each apply MmApplication.getTextMyriadProRegular() as its typeface
 * and force focusability after the superclass constructor, so neither XML attributes nor a default
 * style can override either setting.
 */
package norlator.my.menu.utils.customView;

import norlator.my.menu.MmApplication;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewMyriadProRegular extends AppCompatTextView {

    public TextViewMyriadProRegular(Context context) {
        super(context);
        setTypeface(MmApplication.getTextMyriadProRegular());
        // setFocusable(true) runs in all three constructors, matching the typeface call, so
        // code-created and inflated instances behave alike.
        setFocusable(true);
    }

    public TextViewMyriadProRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MmApplication.getTextMyriadProRegular());
        setFocusable(true);
    }

    public TextViewMyriadProRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(MmApplication.getTextMyriadProRegular());
        setFocusable(true);
    }
}
