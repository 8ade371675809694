/*
 * Drives the app's screens through their views: the statistics list, the per-app access details,
 * and the settings list with its kind switches and whitelist boxes. It also covers the blocking
 * page, the drawer items, the start-up dialogs and the list of access times. Each test starts from
 * a fresh install with one granted app, photo, which requests CAMERA and INTERNET. It then stages
 * files, installed apps, the SDK level or the locale before launching the screen. Results are read
 * back from the saved files, dialogs, toasts and the intents the activities start.
 */
package kvd.antispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        AppHost.install();
        AppHost.installApp("com.example.photo", "Photo", true, Manifest.permission.CAMERA, Manifest.permission.INTERNET);
    }

    /**
     * Flattens an expandable list through its adapter, so groups need not be expanded: each
     * group's first title line, then each of its children indented by two spaces.
     */
    private static List<String> rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // A group title can span several lines, and only the first is kept.
            rows.add(AppHost.text(adapter.getGroupView(g, true, null, list), R.id.listTitle).split("\n")[0]);
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                rows.add("  " + AppHost.text(adapter.getChildView(g, c, false, null, list), R.id.expandedListItem));
        }
        return rows;
    }

    /**
     * Reads a plain list as the toString of each adapter item.
     */
    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(adapter.getItem(i).toString());
        return rows;
    }

    @Test
    public void statisticsListsAccessesAndAnAppOpensItsDetailsWhoseWhiteListReloads() throws Exception {
        // Photo is installed and shows its label, while gone is not installed and keeps its
        // package name; the newest entry of each kind is marked latest.
        AppHost.writeFile(AccessInfo.path, "[CAM]com.example.photo{2}(2000)\n[CAM]com.example.gone{1}(1000)\n[MIC]com.example.talk{1}(3000)\n");
        MainActivity activity = AppHost.launch();
        ExpandableListView list = activity.findViewById(R.id.ListAccessApp);

        assertEquals("[Camera - 3, " + "  Photo - 2   latest, " + "  com.example.gone - 1, GPS - 0, Microphone - 1, "
                + "  com.example.talk - 1   latest, Network - 0   not monitored]", rows(list).toString());

        list.expandGroup(0);
        // Clicking the first child of the camera group opens the details for a result, with the
        // entry's fields joined by semicolons in the info extra.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        ShadowActivity.IntentForResult details = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("2000;2;com.example.photo;2", details.intent.getStringExtra("info"));

        // The details activity is built from that same intent, so the whitelist change below lands
        // in the shared whitelist file.
        ActivityAccessInfo info = Robolectric.buildActivity(ActivityAccessInfo.class, details.intent).setup().get();
        info.findViewById(R.id.butwhitelist).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView kinds = ((AlertDialog) choice).getListView();
        // Choosing the first kind and confirming exempts photo from camera records (bit value 1)
        // and sets the result code that the main activity receives next.
        kinds.performItemClick(kinds.getChildAt(0), 0, 0);
        AppHost.clickPositive(choice);
        assertEquals("com.example.photo{1}\n", AppHost.readFile(WhiteList.path));
        assertEquals(-1313, shadowOf(info).getResultCode());

        // Handing that result back makes the main activity reload the whitelist into its view
        // model, which now has photo's camera bit.
        shadowOf(activity).receiveResult(details.intent, -1313, null);
        AppHost.idle();
        assertTrue(activity.mainviewmodel.getWhiteList().getValue().GetWhiteAppInfo("com.example.photo").getWhiteList_CAM());
    }

    @Test
    public void statisticsPauseStartRefreshAndClear() throws Exception {
        MainActivity activity = AppHost.launch();
        // Drops the start request made by the launch, so the request checked after play is a new
        // one.
        AppHost.nextStarted(ListenerService.class);
        TextView status = activity.findViewById(R.id.monitoring_status);

        activity.findViewById(R.id.butpause).performClick();
        // The pause dialog's negative button keeps monitoring on, and the saved start status stays
        // true.
        View keepRunning = ShadowDialog.getLatestDialog().findViewById(android.R.id.button2);
        assertEquals(View.VISIBLE, keepRunning.getVisibility());
        keepRunning.performClick();
        AppHost.idle();
        assertTrue(AppHost.savedSetting().GetStartStatus());
        // Confirming the second pause turns the start status off in the view model, and the status
        // line reports that monitoring is stopped.
        activity.findViewById(R.id.butpause).performClick();
        AppHost.clickPositive(ShadowDialog.getLatestDialog());
        assertFalse(activity.mainviewmodel.getSettingInfo().getValue().GetStartStatus());
        assertTrue(status.getText().toString().startsWith(activity.getString(R.string.str_monitoring_is_stopped)));

        // Play saves the start status as on and requests the listener service again.
        activity.findViewById(R.id.butplay).performClick();
        assertTrue(AppHost.savedSetting().GetStartStatus());
        assertNotNull(AppHost.nextStarted(ListenerService.class));

        // Refresh rereads the access log, so an entry written after launch shows up.
        AppHost.writeFile(AccessInfo.path, "[GPS]com.example.map{4}(4000)\n");
        activity.findViewById(R.id.butrefresh).performClick();
        AppHost.idle();
        ExpandableListView list = activity.findViewById(R.id.ListAccessApp);
        assertTrue(rows(list).contains("GPS - 4"));

        // Confirming clear empties the log, and the list falls back to zero counts.
        activity.findViewById(R.id.butclear).performClick();
        AppHost.clickPositive(ShadowDialog.getLatestDialog());
        assertEquals("", AppHost.readFile(AccessInfo.path));
        assertTrue(rows(list).contains("GPS - 0"));
    }

    @Test
    public void clearWithoutTheServiceSaysItCannot() {
        // With the listener unbindable the activity holds no binding, and clearing shows the
        // cannot-clear toast.
        shadowOf(AppHost.app).declareComponentUnbindable(new ComponentName(AppHost.app, ListenerService.class));
        MainActivity activity = AppHost.launch();

        activity.findViewById(R.id.butclear).performClick();

        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.str_cant_clear_status), R.id.text));
    }

    @Test
    public void accessDetailsOfAnUninstalledAppHideItsButtonsAndUninstallIsUpsold() {
        // An entry for a package that is not installed.
        Intent intent = new Intent(AppHost.app, ActivityAccessInfo.class).putExtra("info", "1000;1;com.example.gone;3");
        ActivityAccessInfo info = Robolectric.buildActivity(ActivityAccessInfo.class, intent).setup().get();

        List<String> rows = rows((ListView) info.findViewById(R.id.listview_app_info));
        // Row 0 is the status and row 3 the access count; the uninstall, block and whitelist
        // buttons are hidden for this app.
        assertEquals("Status:uninstalled", rows.get(0));
        assertEquals("Number of accesses:1 ", rows.get(3));
        for (int button : new int[]{R.id.butuninstall, R.id.butblock, R.id.butwhitelist})
            assertEquals(View.GONE, info.findViewById(button).getVisibility());

        // Clearing from the details is offered as unavailable, and confirming opens the store page
        // of the package in the expected URI.
        info.findViewById(R.id.butclear_by_info).performClick();
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.str_function_not_available), AppHost.dialogText(upsell));
        AppHost.clickPositive(upsell);
        assertEquals("market://details?id=kvd.antispypro", shadowOf(info).getNextStartedActivity().getDataString());
    }

    @Test
    public void accessDetailsShowTheAppAndItsPermissionsAndDisableKindsItDoesNotRequest() {
        Intent intent = new Intent(AppHost.app, ActivityAccessInfo.class).putExtra("info", "2000;2;com.example.photo;2");
        ActivityAccessInfo info = Robolectric.buildActivity(ActivityAccessInfo.class, intent).setup().get();

        List<String> rows = rows((ListView) info.findViewById(R.id.listview_app_info));
        // Rows 1 and 2 show the label and the package, and row 8 shows the first requested
        // permission indented with a tab.
        assertEquals("Status:installed", rows.get(0));
        assertEquals("Name:Photo", rows.get(1));
        assertEquals("Package:com.example.photo", rows.get(2));
        assertEquals("\tandroid.permission.CAMERA", rows.get(8));

        // Uninstall is answered with the not-available dialog.
        info.findViewById(R.id.butuninstall).performClick();
        assertEquals(info.getString(R.string.str_function_not_available), AppHost.dialogText(ShadowDialog.getLatestDialog()));

        info.findViewById(R.id.butwhitelist).performClick();
        ListView kinds = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog's list has no child views until it is measured and laid out.
        kinds.measure(0, 0);
        kinds.layout(0, 0, 400, 800);
        // Only kinds the app requests stay selectable: photo requests camera and internet, so the
        // first and fourth kinds are enabled and the two between them are not.
        assertTrue(kinds.getChildAt(0).isEnabled());
        assertFalse(kinds.getChildAt(1).isEnabled());
        assertFalse(kinds.getChildAt(2).isEnabled());
        assertTrue(kinds.getChildAt(3).isEnabled());
    }

    private static View groupRow(ExpandableListView list, int group) {
        return list.getExpandableListAdapter().getGroupView(group, true, null, list);
    }

    @Test
    public void settingsListAppsPerKindAndSwitchKindsAndWhiteListApps() throws Exception {
        // Recorder asks for RECORD_AUDIO and is denied it.
        AppHost.installApp("com.example.rec", "Recorder", false, Manifest.permission.RECORD_AUDIO);
        // a styled label, and location granted as approximate only
        AppHost.installApp("com.example.map", "Map", false, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Map's label becomes a SpannableString, and its second requested permission, coarse
        // location, is marked granted.
        PackageInfo map = shadowOf(AppHost.app.getPackageManager()).getInternalMutablePackageInfo("com.example.map");
        map.applicationInfo.nonLocalizedLabel = new SpannableString("Map");
        map.requestedPermissionsFlags[1] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        MainActivity activity = AppHost.launch();
        AppHost.openDrawerItem(activity, R.id.nav_setting);
        ExpandableListView list = activity.findViewById(R.id.ListPermissionApp);

        // Each kind lists the apps that request it, so photo appears under both camera and network
        // through CAMERA and INTERNET.
        assertEquals("[Camera,   Photo, GPS,   Map, Microphone,   Recorder, Network,   Photo]", rows(list).toString());
        View recorder = list.getExpandableListAdapter().getChildView(2, 0, false, null, list);
        // A row whose permission is not granted is shaded black at alpha 48; map's row stays
        // transparent, so approximate location counts as granted.
        assertEquals(Color.argb(48, 0, 0, 0), ((ColorDrawable) recorder.getBackground()).getColor());
        View mapRow = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) mapRow.getBackground()).getColor());

        ((Switch) groupRow(list, 1).findViewById(R.id.cbx_group)).setChecked(false);
        ((Switch) groupRow(list, 2).findViewById(R.id.cbx_group)).setChecked(false);
        // Switching off GPS and microphone reaches the setting of the running listener.
        assertFalse(AppHost.listener.get().setting.getMICcheck());
        // With GPS and microphone off and network not on, turning the camera off would leave no
        // kind monitored. The switch is refused with a dialog and stays on, and the saved setting
        // keeps camera on and GPS off.
        Switch camera = groupRow(list, 0).findViewById(R.id.cbx_group);
        camera.setChecked(false);
        assertEquals(activity.getString(R.string.str_not_useful_item), AppHost.dialogText(ShadowDialog.getLatestDialog()));
        assertTrue(camera.isChecked());
        assertTrue(AppHost.savedSetting().getCAMcheck());
        assertFalse(AppHost.savedSetting().getGPScheck());

        ((Switch) groupRow(list, 3).findViewById(R.id.cbx_group)).setChecked(true);
        // Turning network on shows the availability dialog, asks for READ_PHONE_STATE and saves
        // the network flag.
        assertEquals(activity.getString(R.string.str_function_availability), AppHost.dialogText(ShadowDialog.getLatestDialog()));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(AppHost.savedSetting().getNETcheck());

        // Unchecking a child's box exempts that app for the kind: the camera box gives 1, and the
        // network box then adds 8 for 9.
        CheckBox photoNetwork = list.getExpandableListAdapter().getChildView(3, 0, false, null, list).findViewById(R.id.cbx_item_wl);
        ((CheckBox) list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.cbx_item_wl)).setChecked(false);
        assertEquals("com.example.photo{1}\n", AppHost.readFile(WhiteList.path));
        photoNetwork.setChecked(false);
        assertEquals("com.example.photo{9}\n", AppHost.readFile(WhiteList.path));
    }

    @Test
    public void networkAfterItsTrialIsUpsoldAndStaysOff() throws Exception {
        // A network trial stamp that is 8 days old means the trial is over.
        AppHost.writeFile(MainActivity.pathTS_NET, String.valueOf(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));
        MainActivity activity = AppHost.launch();
        AppHost.openDrawerItem(activity, R.id.nav_setting);
        ExpandableListView list = activity.findViewById(R.id.ListPermissionApp);

        Switch network = groupRow(list, 3).findViewById(R.id.cbx_group);
        network.setChecked(true);

        // The switch is refused with the not-available dialog, goes back off, and the setting
        // keeps network off.
        assertEquals(activity.getString(R.string.str_function_not_available), AppHost.dialogText(ShadowDialog.getLatestDialog()));
        assertFalse(network.isChecked());
        assertFalse(AppHost.savedSetting().getNETcheck());
    }

    @Test
    public void blockingOnAndroid10AndNewerExplainsInTheUsersLanguage() {
        // Under the default SDK level the blocking page only shows the explanation, loaded from
        // the HTML folder for the default locale's language, and hides the total-block controls.
        Locale.setDefault(Locale.GERMANY);
        MainActivity activity = AppHost.launch();
        AppHost.openDrawerItem(activity, R.id.nav_blocking);

        assertEquals("file:///android_asset/HTML/Deutsch/block.html", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.scroll_total_block).getVisibility());
    }

    @Test
    public void blockingBeforeAndroid10BlocksMicrophoneAndCamera() {
        // On Android 9 the web page is hidden and the block switches are used instead.
        AppHost.androidPie();
        MainActivity activity = AppHost.launch();
        AppHost.openDrawerItem(activity, R.id.nav_blocking);
        assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());

        ((Switch) activity.findViewById(R.id.mic_on_off_switch)).setChecked(true);
        // Confirming the microphone block saves it, requests the block service and turns the icon
        // blue.
        AppHost.clickPositive(ShadowDialog.getLatestDialog());
        assertTrue(AppHost.savedSetting().getMICtotalblock());
        assertNotNull(AppHost.nextStarted(MicrophoneBlockService.class));
        assertEquals(R.drawable.buttonblockmic_blue, shadowOf(((ImageView) activity.findViewById(R.id.imageMicBlock)).getDrawable()).getCreatedFromResId());

        Switch camera = activity.findViewById(R.id.cam_on_off_switch);
        // The camera switch stays disabled until device admin is granted.
        assertFalse(camera.isEnabled());
        ((Switch) activity.findViewById(R.id.check_admin_rights)).setChecked(true);
        // The admin switch asks for admin rights for a result; the policy manager is made to
        // report the receiver as active before the OK result comes back, which enables the camera
        // switch.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.intent.getAction());
        DevicePolicyManager dpm = activity.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(activity, MyDevicePolicyReceiver.class);
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isEnabled());

        // Blocking the camera goes through the policy manager for that admin and turns the icon
        // blue.
        camera.setChecked(true);
        assertTrue(dpm.getCameraDisabled(admin));
        assertEquals(R.drawable.buttonblockcam_blue, shadowOf(((ImageView) activity.findViewById(R.id.imageCamBlock)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drawerOpensScanningShareAndReview() {
        MainActivity activity = AppHost.launch();

        // Scanning opens the SafetyNet status activity, whose content is a LinearLayout.
        AppHost.openDrawerItem(activity, R.id.nav_scanning);
        Intent scanning = shadowOf(activity).getNextStartedActivity();
        assertEquals(SafetyNetStatusActivity.class.getName(), scanning.getComponent().getClassName());
        SafetyNetStatusActivity safetyNet = Robolectric.buildActivity(SafetyNetStatusActivity.class, scanning).setup().get();
        assertTrue(shadowOf(safetyNet).getContentView() instanceof android.widget.LinearLayout);

        // Share wraps an ACTION_SEND of the share text plus the app's store link in a chooser.
        AppHost.openDrawerItem(activity, R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.str_share) + "\nhttps://play.google.com/store/apps/details?id=kvd.antispy", share.getStringExtra(Intent.EXTRA_TEXT));

        // Review opens the app's own store page.
        AppHost.openDrawerItem(activity, R.id.nav_send);
        assertEquals("market://details?id=kvd.antispy", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void startUpAsksForMissingPermissionsAndUsageAccessAndRatesOnceADayAfterInstall() {
        // Moving the install time back 25 h puts it past one day, and usage access is denied
        // through app ops.
        shadowOf(AppHost.app.getPackageManager()).getInternalMutablePackageInfo(AppHost.app.getPackageName()).firstInstallTime -= 25L * 60 * 60 * 1000;
        shadowOf(AppHost.app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), AppHost.app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity activity = AppHost.launch();
        // The rating dialog comes up, and its stamp file is written.
        assertEquals(activity.getString(R.string.str_please_rate), AppHost.dialogText(ShadowDialog.getLatestDialog()));
        assertTrue(activity.getFileStreamPath(MainActivity.pathRating).exists());

        // Every requested permission except the camera is granted, and the result reports -1, the
        // denied value, for camera in the request order RECORD_AUDIO, CAMERA, FINE, COARSE.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1, 0, 0});
        AppHost.idle();
        // The missing-permission dialog is the second to last shown, and the usage access dialog
        // follows it.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog missing = dialogs.get(dialogs.size() - 2);
        assertEquals(activity.getString(R.string.str_need_permission) + ":\n\nCAM", AppHost.dialogText(missing));
        // Confirming leads to the app's details settings.
        AppHost.clickPositive(missing);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        Dialog usage = ShadowDialog.getLatestDialog();
        // The usage dialog holds a WebView with the English page in its custom panel.
        WebView page = (WebView) ((ViewGroup) usage.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("file:///android_asset/HTML/Englisch/usage.html", shadowOf(page).getLastLoadedUrl());
        // Confirming opens the usage access settings, whose result comes back as cancelled while
        // the settings screen is open.
        AppHost.clickPositive(usage);
        Intent usageSettings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usageSettings.getAction());
        AppHost.openDrawerItem(activity, R.id.nav_setting);
        shadowOf(activity).receiveResult(usageSettings, Activity.RESULT_CANCELED, null);

        // A second launch shows no further dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        AppHost.launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void accessTimesListNewestFirst() throws Exception {
        // Each line holds one time, and the junk line is not shown.
        AppHost.writeFile("com.example.photo_cam.txt", "1000\njunk\n2000\n");
        Intent intent = new Intent(AppHost.app, ActivityAppStatistic.class).putExtra("info", "com.example.photo").putExtra("type", "cam");
        ActivityAppStatistic statistic = Robolectric.buildActivity(ActivityAppStatistic.class, intent).setup().get();

        // Rows are formatted in the default locale, newest first, and the list ends with a ...
        // row.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss , yyyy-MM-dd", Locale.getDefault());
        assertEquals(Arrays.asList(format.format(2000L), format.format(1000L), "..."),
                rows((ListView) statistic.findViewById(R.id.listview_app_statistic)));
    }
}
