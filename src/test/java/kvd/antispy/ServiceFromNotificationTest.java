/*
 * Drives ServiceFromNotification the way its notification buttons do, by delivering an Intent
 * whose action names the button, then checks the saved Setting, the toast shown, and the services
 * it starts or stops. Each test first installs the app host; several also switch to Android Pie
 * and set microphone, camera-block or device-admin state. The end action is checked both plainly
 * and while a microphone block holds. Microphone and camera blocking are each checked on and off,
 * and the microphone trial is checked for refusal once it has expired. The last test reads the
 * camera action from the listener's foreground notification when no device admin is active.
 */
package kvd.antispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceFromNotificationTest {

    @Before
    public void setUp() {
        AppHost.install();
        // Robolectric then calls onServiceConnected during bindService itself, so bound services
        // connect at once instead of waiting on a later looper step.
        shadowOf(AppHost.app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /**
     * Stands in for tapping a notification button: only the action string tells the service which
     * button was pressed.
     */
    private static void button(String action) {
        AppHost.deliver(ServiceFromNotification.class, new Intent(AppHost.app, ServiceFromNotification.class).setAction(action));
    }

    private static boolean toast(int text) {
        // True only if a custom toast was shown whose R.id.text view holds the given string
        // resource.
        return ShadowToast.showedCustomToast(AppHost.app.getString(text), R.id.text);
    }

    @Test
    public void endStopsMonitoringAndMainActivityReloads() throws Exception {
        MainActivity activity = AppHost.launch();
        assertTrue(AppHost.startRequestedListener());

        button(ServiceFromNotification.ACTION_END);
        assertFalse(AppHost.savedSetting().GetStartStatus());
        assertTrue(toast(R.string.str_monitoring_end));
        // The listener stops itself asynchronously, so this polls until it has; only then is the
        // activity's view model checked.
        AppHost.waitFor(() -> shadowOf(AppHost.listener.get()).isStoppedBySelf());
        // The activity's live setting must also read stopped, not just the saved one, which shows
        // the activity reloaded after the end action.
        assertFalse(activity.mainviewmodel.getSettingInfo().getValue().GetStartStatus());
    }

    @Test
    public void endWithABlockOnKeepsMonitoring() {
        AppHost.androidPie();
        Setting blocked = AppHost.savedSetting();
        // Saving a total microphone block before pressing end is what makes the end action refuse
        // to stop monitoring.
        blocked.SetMICtotalblock(true);
        blocked.Save(AppHost.app);

        button(ServiceFromNotification.ACTION_END);

        assertTrue(toast(R.string.str_attention_mic_blocked));
        assertTrue(AppHost.savedSetting().GetStartStatus());
        // run_service still being true shows the listener was left running, not just that the
        // setting was untouched.
        assertTrue(AppHost.listener.get().run_service);
    }

    @Test
    public void micBlockStartsTheTrialAndTheBlockingServiceAndUnblockEndsIt() {
        AppHost.androidPie();
        shadowOf(AppHost.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);

        button(ServiceFromNotification.ACTION_MIC_BLOCK);

        assertTrue(toast(R.string.str_function_availability));
        assertTrue(AppHost.savedSetting().getMICtotalblock());
        // The block only records a start request, so the test hands that Intent to the controlled
        // service itself before unblocking.
        Intent started = AppHost.nextStarted(MicrophoneBlockService.class);
        AppHost.microphone.withIntent(started).startCommand(0, 1);

        button(ServiceFromNotification.ACTION_MIC_UNBLOCK);

        assertFalse(AppHost.savedSetting().getMICtotalblock());
        AppHost.waitFor(() -> shadowOf(AppHost.microphone.get()).isStoppedBySelf());
    }

    @Test
    public void micBlockAfterTheTrialIsRefused() throws Exception {
        AppHost.androidPie();
        // The trial timestamp is set eight days back: 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms,
        // computed as a long because of the 8L.
        AppHost.writeFile(MainActivity.pathTS_MIC, String.valueOf(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));

        button(ServiceFromNotification.ACTION_MIC_BLOCK);

        assertFalse(AppHost.savedSetting().getMICtotalblock());
        // A null here means no start request for MicrophoneBlockService was made at all.
        assertNull(AppHost.nextStarted(MicrophoneBlockService.class));
    }

    @Test
    public void camBlockAndUnblockWithDeviceAdmin() {
        AppHost.androidPie();
        DevicePolicyManager dpm = AppHost.app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(AppHost.app, MyDevicePolicyReceiver.class);
        // With the receiver registered as active admin, the camera actions can work through
        // DevicePolicyManager directly.
        shadowOf(dpm).setActiveAdmin(admin);

        button(ServiceFromNotification.ACTION_CAM_BLOCK);
        assertTrue(dpm.getCameraDisabled(admin));
        assertTrue(AppHost.savedSetting().getCAMtotalblock());

        button(ServiceFromNotification.ACTION_CAM_UNBLOCK);
        assertFalse(dpm.getCameraDisabled(admin));
        assertFalse(AppHost.savedSetting().getCAMtotalblock());
    }

    @Test
    public void cameraButtonWithoutDeviceAdminOpensTheAdminDialog() {
        AppHost.androidPie();
        ListenerService service = AppHost.listener.get();
        AppHost.listener.startCommand(0, 1);
        NotificationManager nm = AppHost.app.getSystemService(NotificationManager.class);
        // The foreground notification is built asynchronously, so this polls until it exists and
        // its second action has an intent.
        AppHost.waitFor(() -> {
            Notification n = shadowOf(nm).getNotification(service.FOREGROUND_ID);
            return n != null && n.actions[1].actionIntent != null;
        });

        // Index 1 is the camera action; with no active admin its intent must open
        // DialogForAdminSetting as an activity.
        Notification.Action camera = shadowOf(nm).getNotification(service.FOREGROUND_ID).actions[1];
        assertTrue(shadowOf(camera.actionIntent).isActivityIntent());
        assertEquals(DialogForAdminSetting.class.getName(), shadowOf(camera.actionIntent).getSavedIntent().getComponent().getClassName());

        // Stopping the listener and waiting keeps it from running into the next test.
        service.StopService();
        AppHost.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }
}
