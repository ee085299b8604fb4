/*
 * Text view whose three constructors each set the typeface from MmApplication.getTextBold() after
 * the superclass constructor, so it replaces any font named in XML attributes or a default style,
 * while focusability is left as the superclass sets it.
 */
package norlator.my.menu.utils.customView;

import norlator.my.menu.MmApplication;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewBold extends AppCompatTextView {

    public TextViewBold(Context context) {
        super(context);
        setTypeface(MmApplication.getTextBold());
    }

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MmApplication.getTextBold());
    }

    public TextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(MmApplication.getTextBold());
    }
}
