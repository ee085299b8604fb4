/*
 * Loads the app's typefaces from bundled font assets once, when the process-level Application
 * starts. It keeps them and the application context in static fields that any class can read
 * through static getters. Those getters return null until onCreate has run.
 */
package norlator.my.menu;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.StrictMode;

public class MmApplication extends Application {

    private static MmApplication mInstance;
    public static String PREF_NAME = "MyMenu";




    /**
     * Two pairs are separately loaded instances of the same files: editText uses textLight's
     * Lato-Light, and editTextRegular uses textRegular's Lato-Regular.
     */
    static Typeface textBold;
    static Typeface textLight;
    static Typeface textRegular;
    static Typeface textMyriadProRegular;
    static Typeface editText;
    static Typeface editTextRegular;
    private static Context context;

    public static Typeface getTextBold() {
        return textBold;
    }

    public static Typeface getTextLight() {
        return textLight;
    }

    public static Typeface getEditText() {
        return editText;
    }

    public static Typeface getEditTextRegular() {
        return editTextRegular;
    }

    public static Typeface getTextMyriadProRegular(){ return  textMyriadProRegular;}

    public static Typeface getTextRegular() {
        return textRegular;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // The application context outlives every activity, so holding it statically does not pin
        // an activity in memory.
        context = getApplicationContext();

        textLight = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Lato-Light.ttf");
        textBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Lato-Bold.ttf");
        textRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Lato-Regular.ttf");
        textMyriadProRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Myriad_Pro_Regular.ttf");
        editText = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Lato-Light.ttf");
        editTextRegular = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Lato-Regular.ttf");

        // Installs a VM policy built with no detections enabled, replacing whatever VM policy was
        // in effect.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    public static Context getContext() {
        return context;
    }
}
