/*
 * Text view whose constructors each replace the typeface with MmApplication.getTextLight() after
 * superclass setup and then make the view focusable, so both settings win over XML attributes and
 * styles.
 */
package norlator.my.menu.utils.customView;

import norlator.my.menu.MmApplication;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewLight extends AppCompatTextView {

    public TextViewLight(Context context) {
        super(context);
        setTypeface(MmApplication.getTextLight());
        // Focusability is forced in every constructor, whether the view is created in code or
        // inflated from layout XML.
        setFocusable(true);
    }

    public TextViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MmApplication.getTextLight());
        setFocusable(true);
    }

    public TextViewLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(MmApplication.getTextLight());
        setFocusable(true);
    }
}
