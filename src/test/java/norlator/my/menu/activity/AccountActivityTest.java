/*
 * Drives the account screen against the local backend started by the TestBackend rule. Each test
 * first signs in as the demo user, then opens AccountActivity and waits until the email field is
 * filled from the backend. The tests cover loading and saving profile edits into PrefStorage,
 * picking and cropping a photo whose crop is then uploaded, error replies, a form with an empty
 * field, and the change-password link. Replies arrive asynchronously, so every check that depends
 * on the backend goes through TestBackend.waitUntil, which idles the main looper between polls.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.utils.AppConstants.UserPrefKey;
import norlator.my.menu.utils.PrefStorage;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    private AccountActivity account;

    @Before
    public void setUp() throws Exception {
        // The sign-in has to come before the screen is built, because the screen starts loading
        // the profile as soon as it is set up.
        SignInActivityTest.signInDemo();
        account = Robolectric.buildActivity(AccountActivity.class, new Intent()).setup().get();
        // Waiting on the email field makes sure the asynchronous profile reply has been applied
        // before any test reads or edits the form.
        TestBackend.waitUntil(() -> text(R.id.et_user_email).equals("demo@mymenu.example"));
    }

    /**
     * Reads an EditText's current text by view id; the cast fails if the id names another widget
     * type.
     */
    private String text(int id) {
        return ((EditText) account.findViewById(id)).getText().toString();
    }

    @Test
    public void profileLoadsAndSavedEditsAreStoredThenHomeOpens() throws Exception {
        assertEquals("Demo User", text(R.id.et_user_name));
        assertEquals("55500001", text(R.id.et_user_mobile));
        assertEquals("Salmiya, Block 10", text(R.id.et_user_address));

        // Tapping the edit icon comes before typing, as a user would do, and the save is sent
        // afterwards.
        account.findViewById(R.id.iv_editDetails).performClick();
        ((EditText) account.findViewById(R.id.et_user_name)).setText("Demo Renamed");
        ((EditText) account.findViewById(R.id.et_user_address)).setText("Hawally, Block 2");
        account.findViewById(R.id.tv_save).performClick();
        // The activity finishing marks that the update reply came back; only then are the started
        // activity and the stored prefs checked.
        TestBackend.waitUntil(account::isFinishing);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        // Reading the values back from PrefStorage shows that a successful save also updates the
        // locally stored profile.
        PrefStorage prefs = new PrefStorage(account);
        assertEquals("Demo Renamed", prefs.getValueString(UserPrefKey.USER_NAME));
        assertEquals("Hawally, Block 2", prefs.getValueString(UserPrefKey.ADDRESS));
    }

    @Test
    public void pickedPhotoIsCroppedShownAndTheCropUploaded() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // Writes a 40x20 PNG into the app cache to act as the picked image; its non-square shape
        // lets the final size check show that the crop was applied.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Read permission is granted up front so that tapping the photo can open the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        account.findViewById(R.id.image_add_user_profile).performClick();
        // The picker is started for a result, and the test answers it with the file's URI, as the
        // gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Receiving the picked image makes the screen launch UCrop; that activity is built
        // directly here so its result code and intent can be handed back.
        ShadowActivity.IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get());
        try {
            shadowOf(account).receiveResult(crop.intent, cropper.getResultCode(), cropper.getResultIntent());
        } catch (NullPointerException hostCannotDecode) {
            // Robolectric's default ImageDecoder cannot decode a file on SDK 35, so
            // ImageView.setImageURI fails inside the host after taking the URI; read that picture.
        }
        // ImageView keeps the URI it was given in its mUri field; the field is read by reflection
        // because the bitmap itself could not be decoded.
        Uri shown = ReflectionHelpers.getField(account.findViewById(R.id.image_user_profile), "mUri");
        // The profile image must show UCrop's output file, not the picked original.
        assertEquals(UCrop.getOutput(cropper.getResultIntent()), shown);

        // Saving after a new crop uploads the image; the avatar URL that comes back is stored in
        // prefs and then fetched here.
        account.findViewById(R.id.iv_editDetails).performClick();
        account.findViewById(R.id.tv_save).performClick();
        TestBackend.waitUntil(account::isFinishing);
        String uploaded = new PrefStorage(account).getValueString(UserPrefKey.USER_AVATOR);
        BufferedImage received = ImageIO.read(new URL(uploaded));
        // The uploaded image is 20 by 20 while the 40x20 source was not square, so the upload
        // carried the cropped file.
        assertEquals(20, received.getWidth());
        assertEquals(20, received.getHeight());
    }

    @Test
    public void errorStatusesAreToldAndAFormWithAnEmptyFieldIsNotSent() throws Exception {
        // From here on every call is answered 404, so a freshly built screen is needed; its failed
        // profile load gives the first toast.
        backend.answerNotFound();
        account = Robolectric.buildActivity(AccountActivity.class, new Intent()).setup().get();
        TestBackend.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        // All four fields are filled so the save passes the form check and reaches the backend,
        // whose 404 gives the second toast.
        for (int id : new int[] {R.id.et_user_name, R.id.et_user_email, R.id.et_user_mobile, R.id.et_user_address}) {
            ((EditText) account.findViewById(id)).setText("Typed");
        }
        account.findViewById(R.id.tv_save).performClick();
        TestBackend.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());

        ((EditText) account.findViewById(R.id.et_user_name)).setText("");
        // With one field cleared, the save stops at the form check with a field error instead of
        // sending a request.
        account.findViewById(R.id.tv_save).performClick();
        assertEquals("This field is required .", ((EditText) account.findViewById(R.id.et_user_name)).getError().toString());
        // No update was started with the earlier name: its loader would be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changePasswordLinkOpensChangePassword() {
        // No backend call is involved here, so the started activity is checked right after the
        // tap.
        account.findViewById(R.id.text_change_password).performClick();
        assertEquals(ChangePasswordActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }
}
