/*
 * Inflates every layout file of the source tree inside a running activity. A broken view class or
 * attribute in any layout fails the test with that layout's name.
 */
package norlator.my.menu;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import norlator.my.menu.activity.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The path is relative to the working directory. From elsewhere list() returns null and
        // the loop throws NullPointerException.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            assertNotNull(name, inflater.inflate(id, new FrameLayout(activity), false));
        }
    }
}
