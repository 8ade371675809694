/*
 * Drives the listener service's detection paths directly: camera callbacks, active recording
 * configurations and network statistics polls. Each path is checked through the accessinfo.txt it
 * writes, the service's counters and its notification. Helpers stage installed apps and usage
 * statistics before AppHost.install creates the service. A fake network statistics service feeds
 * NetworkStatsManager one prepared summary per poll. Whitelist and setting changes are pushed into
 * the running service through its Actualize methods.
 */
package kvd.antispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenerServiceTest {

    /**
     * Adds a usage record for the package whose last use is lastTime and whose first use is one
     * second earlier, so the service can tell which app was in front most recently.
     */
    private static void foreground(String packageName, long lastTime) {
        UsageStatsManager usm = RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(lastTime - 1000).setLastTimeStamp(lastTime).build());
    }

    /**
     * Sets up one camera with id 0 and two apps that hold the camera permission; photo was in
     * front 1 s ago and chat 60 s ago, so photo is the newest foreground app.
     */
    private static void camerasAndApps() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        AppHost.installApp("com.example.photo", "Photo", true, Manifest.permission.CAMERA);
        AppHost.installApp("com.example.chat", "Chat", true, Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        long now = System.currentTimeMillis();
        foreground("com.example.chat", now - 60000);
        foreground("com.example.photo", now - 1000);
    }

    @Test
    public void cameraAccessIsRecordedForTheNewestForegroundAppAndCounted() throws Exception {
        camerasAndApps();
        AppHost.install();
        ListenerService service = AppHost.listener.get();
        AppHost.listener.startCommand(0, 1);

        // Camera 0 becoming unavailable is taken as an access by the newest foreground app, so
        // photo gets an entry with count 1.
        service.cam_callback.onCameraUnavailable("0");

        assertTrue(AppHost.readFile("accessinfo.txt").startsWith("[CAM]com.example.photo{1}("));
        NotificationManager nm = AppHost.app.getSystemService(NotificationManager.class);
        // The foreground notification is updated off the test thread, hence the wait; its text
        // must begin with CAM:1 while MIC stays 0.
        AppHost.waitFor(() -> {
            Notification n = shadowOf(nm).getNotification(service.FOREGROUND_ID);
            return n != null && n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("CAM:1+   MIC:0");
        });
        // Stopping ends with the service stopping itself, which the wait confirms.
        service.StopService();
        AppHost.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void whiteListedAppIsSkippedUntilTheWhiteListChanges() throws Exception {
        camerasAndApps();
        // Bit value 1 exempts photo from camera records; the file is written before install, so
        // the service reads it when it is created.
        AppHost.writeFile("whitelist.txt", "com.example.photo{1}\n");
        AppHost.install();
        ListenerService service = AppHost.listener.get();

        service.cam_callback.onCameraUnavailable("0");
        assertEquals(0, service.number_of_camera_access);
        assertEquals("", AppHost.readFile("accessinfo.txt"));

        // Rewriting the entry to bit value 2 removes the camera exemption, and ActualizeWhiteList
        // makes the service reread the file, so the same callback now records one access.
        AppHost.writeFile("whitelist.txt", "com.example.photo{2}\n");
        service.ActualizeWhiteList();
        service.cam_callback.onCameraUnavailable("0");
        assertEquals(1, service.number_of_camera_access);
        assertTrue(AppHost.readFile("accessinfo.txt").startsWith("[CAM]com.example.photo{1}("));
    }

    @Test
    public void microphoneUseWithoutAnAppHoldingThePermissionIsRecordedAsUnknownAndNotWhilePaused() throws Exception {
        // Photo is in front but does not request RECORD_AUDIO, so the recording is not charged to
        // it and is logged under the unknown label with the _MIC suffix.
        AppHost.installApp("com.example.photo", "Photo", true, Manifest.permission.CAMERA);
        foreground("com.example.photo", System.currentTimeMillis() - 1000);
        AppHost.install();
        AudioManager am = AppHost.app.getSystemService(AudioManager.class);
        List<AudioRecordingConfiguration> recording = Collections.singletonList(
                shadowOf(am).createActiveRecordingConfiguration(0, MediaRecorder.AudioSource.MIC, "com.example.photo"));

        // Passing true notifies the registered recording callbacks, and idling the main looper
        // delivers them.
        shadowOf(am).setActiveRecordingConfigurations(recording, true);
        AppHost.idle();

        assertEquals(1, AppHost.listener.get().number_of_microphone_access);
        assertTrue(AppHost.readFile("accessinfo.txt").startsWith("[MIC]" + AppHost.app.getString(R.string.str_unknown) + "_MIC{1}("));

        // Only the service's copy of the setting is paused; with start status false, the same
        // recording again leaves the count at 1.
        Setting paused = AppHost.savedSetting();
        paused.SetStartStatus(false);
        AppHost.listener.get().ActualizeSetting(paused);
        shadowOf(am).setActiveRecordingConfigurations(recording, true);
        AppHost.idle();
        assertEquals(1, AppHost.listener.get().number_of_microphone_access);
    }

    /** The system's network statistics service, as NetworkStatsManager reaches it: one summary per poll. */
    static class NetworkStatsService extends INetworkStatsService.Default {
        /**
         * The summary that each session opened from here returns; every poll replaces it.
         */
        NetworkStats summary;

        @Override
        public INetworkStatsSession openSessionForUsageStats(int flags, String callingPackage) {
            return new INetworkStatsSession.Default() {
                @Override
                public NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end, boolean includeTags) {
                    return summary;
                }
            };
        }

        /**
         * Takes triples of uid, received packets and sent packets, with bytes set to a hundred
         * times the packets; for example 10001, 9, 6 gives 900 bytes in and 600 out. The capacity
         * is the number of triples, 12 / 3 = 4 here.
         */
        void poll(long... uidRxTx) {
            summary = new NetworkStats(0, uidRxTx.length / 3);
            for (int i = 0; i < uidRxTx.length; i += 3)
                summary.insertEntry("wlan0", (int) uidRxTx[i], 0, 0, uidRxTx[i + 1] * 100, uidRxTx[i + 1], uidRxTx[i + 2] * 100, uidRxTx[i + 2], 0);
        }
    }

    @Test
    public void networkTrafficChangedSinceTheLastPollIsRecordedPerApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The app gets READ_PHONE_STATE and a NetworkStatsManager backed by the fake service in
        // place of the platform one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        NetworkStatsService system = new NetworkStatsService();
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService(Context.NETWORK_STATS_SERVICE, new NetworkStatsManager(app, system));
        // Four uids are mapped to packages: backup is whitelisted for network (bit value 8), and
        // 10004 is the app itself.
        shadowOf(app.getPackageManager()).setNameForUid(10001, "com.example.browser");
        shadowOf(app.getPackageManager()).setNameForUid(10002, "com.example.mail");
        shadowOf(app.getPackageManager()).setNameForUid(10003, "com.example.backup");
        shadowOf(app.getPackageManager()).setNameForUid(10004, app.getPackageName());
        AppHost.writeFile("whitelist.txt", "com.example.backup{8}\n");
        AppHost.install();
        ListenerService service = AppHost.listener.get();

        // The first poll only sets the baseline, so nothing is counted.
        system.poll(10001, 5, 5, 10002, 7, 7, 10003, 1, 1, 10004, 1, 1);
        assertEquals(0, service.GetNetworkStats());
        // Against the baseline, browser went from 5/5 to 9/6, mail stayed at 7/7, backup went from
        // 1/1 to 4/4 but is whitelisted, and the app's own uid changed too; only browser counts,
        // giving 1.
        system.poll(10001, 9, 6, 10002, 7, 7, 10003, 4, 4, 10004, 3, 3);
        assertEquals(1, service.GetNetworkStats());

        String recorded = AppHost.readFile("accessinfo.txt");
        assertTrue(recorded, recorded.startsWith("[NET]com.example.browser{1}("));
        // The file may hold no unchanged, whitelisted or own traffic.
        assertFalse(recorded, recorded.contains("mail") || recorded.contains("backup") || recorded.contains(app.getPackageName()));
    }
}
