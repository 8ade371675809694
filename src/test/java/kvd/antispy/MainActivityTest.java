/*
 * Launches the main activity on a fresh install and checks its first screen: the toolbar title,
 * the drawer items in order, the runtime permissions it requests, and that it both asks to start
 * the ListenerService and binds to it.
 */
package kvd.antispy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartShowsDrawerAsksPermissionsAndStartsMonitoring() {
        AppHost.install();
        MainActivity activity = AppHost.launch();

        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        String[] titles = new String[menu.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = menu.getItem(i).getTitle().toString();
        assertEquals(Arrays.asList("Statistics", "Settings", "Blocking", "Scanning", "Share", "Send review"), Arrays.asList(titles));

        // The four permissions are requested together under the activity's own request code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_KVD_PERMISSION, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(request.requestedPermissions));

        // A start request for the listener is recorded but not run, and the activity reports its
        // bind as made.
        assertNotNull(AppHost.nextStarted(ListenerService.class));
        assertEquals(true, activity.GetBindStatusOfListenerService());
        // AppHost.install dates the install to now, so less than a day has passed and no rating
        // stamp exists.
        assertFalse(activity.getFileStreamPath(MainActivity.pathRating).exists());
    }
}
