/*
 * Exercises two parts of the app's blocking on their own: the microphone block service, and the
 * device-admin receiver together with the activity that asks for admin rights. The service is
 * started with its block setting already saved and is stopped through its run-status call. Each
 * test first calls AppHost.install, so it gets fresh service controllers and bindings.
 */
package kvd.antispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminAndMicrophoneBlockTest {

    @Test
    public void microphoneBlockHoldsTheMicrophoneUntilItIsTurnedOff() throws Exception {
        // The device reports Android 9 and has a microphone, and the block flag is saved before
        // the start command so that the service finds it.
        AppHost.androidPie();
        AppHost.install();
        shadowOf(AppHost.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        Setting setting = new Setting();
        setting.SetMICtotalblock(true);
        setting.Save(AppHost.app);
        MicrophoneBlockService service = AppHost.microphone.get();

        AppHost.microphone.startCommand(0, 1);
        // After 1.5 s the service must still be running.
        Thread.sleep(1500);
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Turning the run status off must lead the service to stop itself, so the test polls for
        // that instead of asserting at once.
        service.ActualizeRunStatus(false);
        AppHost.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void adminReceiverToastsAndAdminDialogAsksForRights() {
        AppHost.install();
        MyDevicePolicyReceiver receiver = new MyDevicePolicyReceiver();
        // Both broadcasts go to one receiver, and each must show a custom toast whose text view
        // carries its string.
        receiver.onReceive(AppHost.app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        receiver.onReceive(AppHost.app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        assertTrue(ShadowToast.showedCustomToast(AppHost.app.getString(R.string.str_admin_enabled), R.id.text));
        assertTrue(ShadowToast.showedCustomToast(AppHost.app.getString(R.string.str_admin_disabled), R.id.text));

        DialogForAdminSetting dialog = Robolectric.buildActivity(DialogForAdminSetting.class).setup().get();

        // Setting up the activity is enough for it to request the device-admin screen for this
        // app's receiver and then finish itself.
        Intent asked = shadowOf(dialog).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
        assertEquals(new ComponentName(AppHost.app, MyDevicePolicyReceiver.class), asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertTrue(dialog.isFinishing());
    }
}
