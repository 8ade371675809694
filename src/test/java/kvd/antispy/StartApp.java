/*
 * Launches MainActivity through the app host, requests the listener, and prints what the screen
 * holds: the action bar title, each drawer item, any pending permission request, the monitoring
 * status and every group and child of the access list. Then come the title and text of a showing
 * dialog and, when monitoring started, the listener's notification text. It finally draws the
 * window's decor view into a bitmap and writes it as a PNG.
 */
package kvd.antispy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app in its host, Robolectric, and prints what the screen shows; the screen goes to target/screen.png.
 * Run: mvn test -Dtest=StartApp (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.install();
        MainActivity activity = AppHost.launch();
        // Whether the listener started decides later whether a notification exists to print.
        boolean monitoring = AppHost.startRequestedListener();

        System.out.println("== " + activity.getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            System.out.println("drawer: " + menu.getItem(i).getTitle());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Prints only when the activity actually asked for permissions during launch.
        if (request != null)
            System.out.println("permission request: " + Arrays.toString(request.requestedPermissions));

        System.out.println(((TextView) activity.findViewById(R.id.monitoring_status)).getText());
        ExpandableListView list = activity.findViewById(R.id.ListAccessApp);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The adapter may be absent, in which case no list entries are printed; each group is
        // printed with its children indented beneath it.
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            System.out.println("  " + AppHost.text(adapter.getGroupView(g, true, null, list), R.id.listTitle));
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                System.out.println("      " + AppHost.text(adapter.getChildView(g, c, false, null, list), R.id.expandedListItem));
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may have been dismissed already, so only one still showing is
        // described.
        if (dialog != null && dialog.isShowing())
            System.out.println("dialog: " + AppHost.text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle)
                    + " / " + AppHost.dialogText(dialog));

        if (monitoring) {
            // Waits 1.5 seconds of real time and then calls AppHost.idle() before reading the
            // notification, to give the started listener time to post it.
            Thread.sleep(1500);
            AppHost.idle();
            NotificationManager nm = activity.getSystemService(NotificationManager.class);
            System.out.println("notification: " + shadowOf(nm).getNotification(AppHost.listener.get().FOREGROUND_ID)
                    .extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            // Stops the listener so it does not stay running after the screen is captured.
            AppHost.listener.get().StopService();
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size; drawing onto it needs the NATIVE
        // graphics mode set on the class to produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
