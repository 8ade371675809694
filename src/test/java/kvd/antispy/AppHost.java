package kvd.antispy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Android's part of a run under Robolectric, not app code: the app installed now, its AsyncTasks run,
 * the real services created and their binders handed to whoever binds them, a started service started.
 */
final class AppHost {
    static Application app;
    static ServiceController<ListenerService> listener;
    static ServiceController<MicrophoneBlockService> microphone;

    static Application install() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        listener = Robolectric.buildService(ListenerService.class).create();
        microphone = Robolectric.buildService(MicrophoneBlockService.class).create();
        register(ListenerService.class, listener.get().onBind(null));
        register(MicrophoneBlockService.class, microphone.get().onBind(null));
        return app;
    }

    private static void register(Class<?> service, android.os.IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    static MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Starts the ListenerService if the app asked for it, as Android does (its loop runs on the service's own thread). */
    static boolean startRequestedListener() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null)
            if (started.getComponent().getClassName().equals(ListenerService.class.getName())) {
                listener.withIntent(started).startCommand(0, 1);
                return true;
            }
        return false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
