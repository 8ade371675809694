package kvd.antispy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Android's part of a run under Robolectric, not app code: the app installed now, its AsyncTasks run,
 * the real services created and their binders handed to whoever binds them, a started service started.
 */
final class AppHost {
    static Application app;
    static ServiceController<ListenerService> listener;
    static ServiceController<MicrophoneBlockService> microphone;

    /**
     * Order matters: the stale singletons go first, then the inline executor, then the services,
     * so whatever they create binds to this run's application.
     */
    static Application install() {
        app = RuntimeEnvironment.getApplication();
        // a new process: no singleton of an earlier run's application is left
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Clears the view-model factory for the same reason: it would still hold the previous
        // test's application.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // Start requests recorded by an earlier test must not satisfy nextStarted in this one.
        ServiceStarts.started.clear();
        // AsyncTasks now run on the calling thread, so their results are in place as soon as the
        // call that launched them returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Set to now, so every run looks like a fresh install. A test that needs an older install
        // moves this value back afterwards.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        // Both services are created once per install, and tests reach the same instances through
        // listener.get() and microphone.get().
        listener = Robolectric.buildService(ListenerService.class).create();
        microphone = Robolectric.buildService(MicrophoneBlockService.class).create();
        // Binding from the app to either service class now returns the binder of the instance
        // created above.
        register(ListenerService.class, listener.get().onBind(null));
        register(MicrophoneBlockService.class, microphone.get().onBind(null));
        return app;
    }

    private static void register(Class<?> service, IBinder binder) {
        // Matches only an explicit intent for this class; any other bind intent finds no binder
        // here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    static MainActivity launch() {
        // setup() runs create, start and resume; idle() then runs what those steps posted to the
        // main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * The app's start requests of services (startService, startForegroundService), kept apart from its binds, which
     * Robolectric's list of started services holds too (robolectric.properties names this shadow).
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ServiceStarts extends ShadowContextImpl {
        /**
         * Synchronized because start requests may come from the app's own threads while a test is
         * reading the list.
         */
        static final List<Intent> started = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            started.add(service);
            return super.startService(service);
        }
    }

    /** The app's next start request of that service, or null; the requests of other services before it are passed over. */
    static Intent nextStarted(Class<?> service) {
        // Consumes the list. The returned intent and every request before it are removed, so
        // calling again for the same service gives the next request or null.
        while (!ServiceStarts.started.isEmpty()) {
            Intent started = ServiceStarts.started.remove(0);
            if (started.getComponent().getClassName().equals(service.getName()))
                return started;
        }
        return null;
    }

    /** Starts the ListenerService if the app asked for it, as Android does (its loop runs on the service's own thread). */
    static boolean startRequestedListener() {
        Intent started = nextStarted(ListenerService.class);
        // Flags 0 and start id 1, as for the service's first start.
        if (started != null)
            listener.withIntent(started).startCommand(0, 1);
        return started != null;
    }

    /** The settings as the app saved them. */
    static Setting savedSetting() {
        Setting setting = new Setting();
        setting.Open(RuntimeEnvironment.getApplication());
        return setting;
    }

    /** The device reports Android 9, the runtime stays SDK 35 (Robolectric resets it after the test). */
    static void androidPie() {
        // Call before install() or launch() so the code that checks the version sees 28 from the
        // start.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs another app (with its icon) that requests the given permissions, all granted or all denied. */
    static void installApp(String packageName, String label, boolean granted, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = permissions;
        // One flag per requested permission; all of them are either granted or 0.
        info.requestedPermissionsFlags = new int[permissions.length];
        Arrays.fill(info.requestedPermissionsFlags, granted ? PackageInfo.REQUESTED_PERMISSION_GRANTED : 0);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
    }

    /** Delivers an intent to an IntentService as Android does and waits until its worker has handled it. */
    static <T extends IntentService> ServiceController<T> deliver(Class<T> service, Intent intent) {
        // IntentService passes the intent to its worker thread and stops itself once the queue is
        // empty, so a self-stop marks the end of handling.
        ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        return controller;
    }

    /** Waits up to 10 s for a condition that the app's own threads make true, running the main looper meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms, checked every 20 ms, which allows about 500 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Each round runs the main looper, so work that the app's threads post there can make
            // the condition true.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what was posted after the condition became true, so the test does not see a partly
        // updated state.
        idle();
    }

    /** The text of the view with that id inside a view (a dialog's window, a list row), or "" if it has none. */
    static String text(View view, int id) {
        TextView text = view.findViewById(id);
        // Returns "" when the view has no child with this id, so a missing field compares as empty
        // text rather than throwing.
        return text == null ? "" : text.getText().toString();
    }

    static String dialogText(Dialog dialog) {
        // android.R.id.message is where an AlertDialog shows its message.
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    static void clickPositive(Dialog dialog) {
        // android.R.id.button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
    }

    static void openDrawerItem(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static void writeFile(String name, String content) throws IOException {
        // Mode 0 (MODE_PRIVATE) replaces the file's earlier content.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String readFile(String name) throws IOException {
        // Reads the whole file as UTF-8 and throws if the file does not exist.
        return new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(name).toPath()), StandardCharsets.UTF_8);
    }
}
