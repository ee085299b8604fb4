/*
 * Edit text whose constructors each apply the typeface from MmApplication.getEditText() after the
 * superclass constructor has run, so it replaces any font set in XML attributes.
 */
package norlator.my.menu.utils.customView;

import norlator.my.menu.MmApplication;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EditTextLight extends AppCompatEditText {

    public EditTextLight(Context context) {
        // Only this code-created constructor forces focusability; inflated instances keep the XML
        // setting.
        super(context);
        setTypeface(MmApplication.getEditText());
        setFocusable(true);
    }

    public EditTextLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MmApplication.getEditText());
    }

    public EditTextLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(MmApplication.getEditText());
    }
}
