/*
 * Checks the push-messaging service by handing it intents built with FirebaseMessagingService's
 * action and extra constants, as the messaging host would send them. deliver() points each intent
 * at MyFirebaseMessagingService and runs create and then startCommand, so the service's own
 * dispatch decides whether the intent is a new token or a message. Outcomes are read from
 * PrefStorage and from Robolectric's shadow of the notification manager.
 */
package norlator.my.menu.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import norlator.my.menu.activity.SplashActivity;
import norlator.my.menu.utils.PrefStorage;

/** The test plays the push service's host: it delivers intents to the service as the host does. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void deliver(Intent intent) {
        intent.setClass(app, MyFirebaseMessagingService.class);
        // The flags value 0 and start id 1 are plain values for a single delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void newTokenIsStoredAsTheDeviceTokenLoginSends() {
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "tok-42"));

        // The token must land under the DEVICE_TOKEN key of PrefStorage.
        assertEquals("tok-42", new PrefStorage(app).getValueString("DEVICE_TOKEN"));
    }

    @Test
    public void messageWithANotificationBodyPostsItAndItsTapOpensSplash() {
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra(RemoteMessage.KEY_FROM, "mymenu")
                .putExtra(RemoteMessage.KEY_NOTIFICATION_BODY, "Your order is ready"));

        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Your order is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The pending intent's saved intent shows what a tap on the notification starts.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        // The message carries only a data entry and no notification body.
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra(RemoteMessage.KEY_FROM, "mymenu")
                .putExtra("order_status", "3"));

        assertEquals(0, notifications().size());
    }
}
