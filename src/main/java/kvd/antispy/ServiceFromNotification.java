/*
 * Handles notification actions on the IntentService worker thread: each action either writes a
 * microphone or camera block flag to Setting, switches the camera through DevicePolicyManager, or
 * stops monitoring, and then pushes the saved Setting to a running ListenerService. Talking to the
 * other services follows a fixed order: doBindService, then a 500 ms Pause so the binder callbacks
 * can fill the volatile fields, then calls on whichever services are bound, then doUnbindService,
 * which clears those fields. Toasts are posted to the main looper. A local broadcast to the
 * activity ends every run that does not return early.
 */
package kvd.antispy;

import android.app.IntentService;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.TimeUnit;

public class ServiceFromNotification extends IntentService {

    /**
     * Action strings matched in onHandleIntent; an intent with any other action skips every branch
     * and only sends the closing broadcast.
     */
    public static final String ACTION_END = "END";
    public static final String ACTION_MIC_BLOCK = "MIC_BLOCK";
    public static final String ACTION_MIC_UNBLOCK = "MIC_UNBLOCK";
    public static final String ACTION_CAM_BLOCK = "CAM_BLOCK";
    public static final String ACTION_CAM_UNBLOCK = "CAM_UNBLOCK";


    public ServiceFromNotification() {
        super("ServiceFromNotification");
    }

    /**
     * Written by the connection callbacks on the main thread and read on the worker thread, hence
     * volatile; null means not bound yet or already unbound.
     */
    private volatile ListenerService mBoundListenerService = null;
    private volatile MicrophoneBlockService mBoundMicrophoneBlockService = null;

    @Override
    public void onHandleIntent(Intent intent) {

        final String action = intent.getAction();
        Context context = getApplicationContext();

        if (ACTION_MIC_BLOCK.equals(action)) {

            int r;
            // Result 0 shows the availability toast and aborts; result 2 shows the same toast and
            // goes on; any other value goes on silently.
            r = MainActivity.IsFunctionAvailable(context, "timestamp.txt", true);
            if (r == 0 || r == 2) {
                ShowToast(getResources().getString(R.string.str_function_availability ), 1);
                if (r == 0) return;
            }

            // Binding uses flags 0, so a ListenerService that is not already running is not
            // created; the field then stays null and Err1 is shown.
            doBindService();
            Pause(500);

            if (mBoundListenerService != null) {

                // Setting is reloaded from its file before one flag is changed, so the other saved
                // flags are kept when it is written back.
                Setting set = new Setting();
                set.Open(context);
                set.SetMICtotalblock(true);//с блокировкой
                set.Save(context);
                // ListenerService receives the saved Setting before MicrophoneBlockService is
                // started.
                mBoundListenerService.ActualizeSetting(set);

                Pause(500);

                startService(new Intent(context, MicrophoneBlockService.class));

                ShowToast(getResources().getString(R.string.str_tel_not_block), 0);

            } else {
                ShowToast("Err1", 0);
            }

            doUnbindService();
        }

        //unblock микрофон
        else if (ACTION_MIC_UNBLOCK.equals(action)) {

            doBindService();
            Pause(500);

            if (mBoundListenerService != null) {

                Setting set = new Setting();
                set.Open(context);
                set.SetMICtotalblock(false);
                set.Save(context);
                // MicrophoneBlockService is only told to stop if the bind reached it, which with
                // flags 0 means it was already running; otherwise only the saved flag changes.
                if (mBoundMicrophoneBlockService != null)
                {
                    mBoundMicrophoneBlockService.ActualizeRunStatus(false);
                }
                Pause(500);
                mBoundListenerService.ActualizeSetting(set);

                ShowToast(getResources().getString(R.string.str_mic_unblocked_toast), 0);

            } else {
                ShowToast("Err2", 0);
            }

            doUnbindService();
        }

        else if (ACTION_CAM_BLOCK.equals(action)) {

            int r;
            r = MainActivity.IsFunctionAvailable(context, "timestamp1.txt", true);
            if (r == 0 || r == 2) {
                ShowToast(getResources().getString(R.string.str_function_availability), 0);
                if (r == 0) return;
            }

            DevicePolicyManager devicepolicymanager = (DevicePolicyManager) this.getSystemService(DEVICE_POLICY_SERVICE);
            ComponentName name = new ComponentName(context, MyDevicePolicyReceiver.class);
            // Without active device admin this branch does nothing, not even a toast, and goes
            // straight to the closing broadcast.
            if (devicepolicymanager.isAdminActive(name)) {
                // The policy call comes before the flag is saved and before ListenerService is
                // bound, so the camera is disabled even when no ListenerService is running.
                devicepolicymanager.setCameraDisabled(name, true);

                Setting set = new Setting();
                set.Open(context);
                set.SetCAMtotalblock(true);
                set.Save(context);

                doBindService();
                Pause(500);

                ShowToast(getResources().getString(R.string.str_cam_blocked_toast), 0);

                if (mBoundListenerService != null) {
                    mBoundListenerService.ActualizeSetting(set);
                }

                doUnbindService();
            }
        } else if (ACTION_CAM_UNBLOCK.equals(action)) {

            DevicePolicyManager devicepolicymanager = (DevicePolicyManager) this.getSystemService(DEVICE_POLICY_SERVICE);
            ComponentName name = new ComponentName(context, MyDevicePolicyReceiver.class);
            if (devicepolicymanager.isAdminActive(name)) {
                devicepolicymanager.setCameraDisabled(name, false);

                Setting set = new Setting();
                set.Open(context);
                set.SetCAMtotalblock(false);
                set.Save(context);

                doBindService();
                Pause(500);

                ShowToast(getResources().getString(R.string.str_cam_unblocked_toast), 0);

                if (mBoundListenerService != null) {
                    mBoundListenerService.ActualizeSetting(set);
                }

                doUnbindService();
            } else {
                ShowToast("Err4", 0);
            }
        }

        //END
        else if (ACTION_END.equals(action)) {

            Setting set = new Setting();
            set.Open(context);
            // On API 29 (Q) and above both getters return false whatever is stored, so there this
            // branch always reaches the stop path.
            boolean mic = set.getMICtotalblock();
            boolean cam = set.getCAMtotalblock();
            if (mic && cam) {
                ShowToast(getResources().getString(R.string.str_attention_mic_cam_blocked), 0);
            } else if (mic) {
                ShowToast(getResources().getString(R.string.str_attention_mic_blocked), 0);
            } else if (cam) {
                ShowToast(getResources().getString(R.string.str_attention_cam_blocked), 0);
            } else {
                //надо остановить службы

                set.SetStartStatus(false);
                set.Save(context);

                ShowToast(getResources().getString(R.string.str_monitoring_end), 0);

                doBindService();
                Pause(500);

                if (mBoundListenerService != null) {
                    mBoundListenerService.StopService();
                } else {
                    ShowToast("Err6", 0);
                }

                doUnbindService();
            }
        }

        {

            // Reached after every branch, including an unrecognised action and the camera branches
            // without device admin; only the early returns on availability result 0 skip it. The
            // int extra uses the same key as the action.
            Intent back_to_kvdactivity = new Intent("MessageToKvdActivity");
            back_to_kvdactivity.putExtra("MessageToKvdActivity", 1152318);
            LocalBroadcastManager.getInstance(this).sendBroadcast(back_to_kvdactivity);

        }
    }

    /**
     * Callable from the worker thread; st and duration are captured by the Runnable and passed
     * unchanged to MyToast, and this method returns before the toast appears.
     */
    void ShowToast(String st, int duration) {

        //всплывающее сообщение показываем в главном потоке
        Handler mainTH = new Handler(Looper.getMainLooper());
        mainTH.post(new Runnable() {
            @Override
            public void run() {
                new MyToast(getApplicationContext()).ShowToast(st, duration);
            }
        });
    }

    /**
     * Sleeps the calling thread, which in onHandleIntent is the worker thread, so the main thread
     * stays free to deliver onServiceConnected; an interrupt just ends the sleep early.
     */
    static void Pause(int p) {

        try {
            TimeUnit.MILLISECONDS.sleep(p);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Callbacks run on the main thread; the binder is cast to ListenerService.ListenerBinder, so
     * this connection may only be bound to ListenerService.
     */
    ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundListenerService = ((ListenerService.ListenerBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundListenerService = null;
        }
    };

    ServiceConnection mMicBlockConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundMicrophoneBlockService = ((MicrophoneBlockService.ListenerBinderMic) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundMicrophoneBlockService = null;
        }
    };

    /**
     * Each bindService call returns before its connection callback runs, which is why every caller
     * Pauses before reading the fields.
     */
    void doBindService() {
        if (mConnection != null) {
            bindService(new Intent(ServiceFromNotification.this,
                    ListenerService.class), mConnection, 0);
        }
        if (mMicBlockConnection != null) {
            bindService(new Intent(ServiceFromNotification.this,
                    MicrophoneBlockService.class), mMicBlockConnection, 0);
        }
    }

    void doUnbindService() {
        // both were bound by doBindService: each binding is released, connected or not
        if (mConnection != null) {
            unbindService(mConnection);
        }

        if (mMicBlockConnection != null) {
            unbindService(mMicBlockConnection);
        }
        // The fields are cleared here because onServiceDisconnected is not called when the client
        // itself unbinds.
        mBoundListenerService = null;
        mBoundMicrophoneBlockService = null;
    }
}
