/*
 * Edit text whose constructors each apply the typeface from MmApplication.getEditTextRegular()
 * once the superclass constructor has run, so that typeface replaces any font given in XML
 * attributes.
 */
package norlator.my.menu.utils.customView;

import norlator.my.menu.MmApplication;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EditTextRegular extends AppCompatEditText {

    public EditTextRegular(Context context) {
        // Only this code-created constructor forces focusability; inflated instances keep the XML
        // setting.
        super(context);
        setTypeface(MmApplication.getEditTextRegular());
        setFocusable(true);
    }

    public EditTextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MmApplication.getEditTextRegular());
    }

    public EditTextRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(MmApplication.getEditTextRegular());
    }
}
