/*
 * Runs a foreground monitor that watches camera, microphone, location and network use by other
 * apps and shows running counts in an ongoing notification. onCreate loads settings, access
 * history and the whitelist, seeds the counters from stored totals and registers system callbacks.
 * Each callback, and the polling loop in onHandleIntent, asks getAppInfoFromForegroundTasks to
 * attribute the event to an app; a counter is bumped and message_turn_on raised only when that
 * returns true. The loop wakes every 500 ms, polls the microphone (below Android Q) and per-UID
 * traffic, and rebuilds the notification when message_turn_on or message_actualize is set,
 * clearing both afterwards. Bound clients use ActualizeSetting, ClearStatus and MessageActualize
 * to force a redraw, and StopService to end the loop, after which the notification is removed and
 * the service stops.
 */
package kvd.antispy;

import android.Manifest;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ListenerService extends IntentService {
    /**
     * Most-recent-first list of foreground app reports, filled only by CSBroadcastReceiver and
     * capped at 100 entries there.
     */
    List<AppInfo> window_change_service_list = new ArrayList<AppInfo>();

    /**
     * Per-UID traffic snapshot from the previous GetNetworkStats call; each new snapshot is
     * compared against it to find UIDs whose traffic entries changed.
     */
    ArrayList<NetworkItem> network_liste = new ArrayList();
    /**
     * While true, the next GetNetworkStats call only records a baseline snapshot and reports
     * nothing. It starts true and is set again whenever the connection type changes.
     */
    boolean network_liste_init = true;
    /**
     * Written only by GetNetworkStats. A change from one type to the other forces a new baseline,
     * so switching networks is not reported as traffic.
     */
    int last_connection_type = 0; //1 --> Wifi; 2 --> GSM; 0-->ungleich von 1&2

    Setting setting = null;

    /**
     * Persistent access log and source of the stored per-category counts that onCreate loads into
     * the counters.
     */
    AccessInfo accessInfo=null;
    WhiteList whiteList = null;


    /**
     * Set from the result of registerGnssStatusCallback so that RegisterGnnsCalback never
     * registers the same callback twice.
     */
    boolean gnnsRegistriert=false;
    /**
     * Shared by startForeground, notify and cancel, so every update replaces the one ongoing
     * notification instead of adding a new one.
     */
    final int  FOREGROUND_ID=4947;
    /**
     * Stamped on every 500 ms loop pass. onHandleIntent uses it to ignore an intent that arrives
     * while a loop has run within the last 2 seconds.
     */
    long run_task_time=0;
    boolean task_stop=false;
    /**
     * Set by any new detection. It triggers a redraw with the alarm icon and, below Android O, LED
     * flashing. The loop clears it after each redraw.
     */
    boolean message_turn_on=true;
    /**
     * Requests a redraw without the alarm state. It starts true so the first loop pass draws the
     * notification, and ClearStatus, ActualizeSetting and MessageActualize set it again.
     */
    boolean message_actualize=true;
    /**
     * The four *_plus flags mark categories with detections not yet acknowledged. Each adds a red
     * "+" after its count until MessageActualize clears it.
     */
    boolean m_mic_plus=false;
    boolean m_gps_plus=false;
    boolean m_cam_plus=false;
    boolean m_net_plus=false;

    /**
     * Volatile because StopService clears it from a client thread while the IntentService worker
     * thread polls it in its loop.
     */
    volatile boolean run_service=true;
    NotificationCompat.Builder notification = null;

    CameraManager cam_manager = null;
    CameraManager.AvailabilityCallback cam_callback = null;

    android.location.GpsStatus.Listener gpsStatusListener = null;
    GnssStatus.Callback gnssStatusCallback = null;

    AudioManager audio_manager = null;
    AudioManager.AudioRecordingCallback mic_callback = null;
    boolean feature_mic = false;

    /**
     * The counters start from the stored totals in onCreate. Detection callbacks on the main
     * thread and the worker loop both increment them, and ClearStatus resets them to zero.
     */
    int number_of_camera_access = 0;
    int number_of_microphone_access = 0;
    int number_of_gps_access = 0;
    int number_of_net_access = 0;


    private final IBinder mBinder = new ListenerBinder();

    /**
     * Empty on Android Q and later, or when the phone-state permission is missing. GetNetworkStats
     * passes it to the mobile traffic query and retries reading it while it is empty.
     */
    String subscriberId="";

    int st_count = 0;

    //-----------------
    public ListenerService() {
        // Names the IntentService worker thread on which onHandleIntent and its polling loop run.
        super("KvdAntiSpyService");
    }



    /**
     * Local binder handing out the service instance itself, so clients in the same process call
     * its package-private control methods directly.
     */
    public class ListenerBinder extends Binder {
        ListenerService getService() {        // Return this service instance so clients can call its methods
            return ListenerService.this;
        }
    }



    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context kvdContext =  getApplicationContext();
        setting = new Setting();
        setting.Open(kvdContext);

        accessInfo = new AccessInfo(kvdContext);
        accessInfo.Open(kvdContext);

        ActualizeWhiteList();

        // Counts continue from the totals stored in accessInfo, so the notification keeps its
        // numbers across service restarts.
        number_of_camera_access=accessInfo.getCAMCount();
        number_of_microphone_access=accessInfo.getMICCount();
        number_of_gps_access=accessInfo.getGPSCount();
        number_of_net_access=accessInfo.getNETCount();

        run_service=true;

        try {

            cam_manager=(CameraManager)getSystemService(Context.CAMERA_SERVICE);
            // The callback is registered only when at least one camera id exists. A
            // CameraAccessException during the lookup skips camera monitoring entirely.
            if (cam_manager != null && cam_manager.getCameraIdList() != null && cam_manager.getCameraIdList().length > 0) {

                cam_callback = new CameraManager.AvailabilityCallback() {

                    public void onCameraAvailable (String cameraId)
                    {
                        super.onCameraAvailable(cameraId);
                    }


                    // Called when some client opens the camera, including this service's own use
                    // if it has any. Counting requires camera monitoring to be enabled, the
                    // monitor to be started, and the event to be attributed to a non-whitelisted
                    // app or the unknown fallback.
                    public void onCameraUnavailable (String cameraId)
                    {
                        if(setting.getCAMcheck() && setting.GetStartStatus())
                        {
                            if(getAppInfoFromForegroundTasks(GroupInfo.CAM_TYPE)) {
                                number_of_camera_access++;
                                m_cam_plus=true;
                                message_turn_on=true;
                            }
                        }

                        super.onCameraUnavailable(cameraId);
                    }
                };

                // A null handler makes the callbacks run on the looper of the calling thread, here
                // the main thread, not the worker loop thread.
                cam_manager.registerAvailabilityCallback(cam_callback,null);

            }
        }
        catch (CameraAccessException e) {
            //Exception are ignored
        }

        // From Android Q the system reports recording changes through a callback. Older versions
        // fall back to polling availability in onHandleIntent, which needs feature_mic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            audio_manager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
            mic_callback =  new AudioManager.AudioRecordingCallback() {
                @Override
                public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                    super.onRecordingConfigChanged(configs);

                    // The callback also fires when recording stops. An empty configuration list
                    // means nothing is recording, so only non-empty lists count as an access.
                    if(configs.size()!=0) {
                        if(setting.getMICcheck() && setting.GetStartStatus() && getAppInfoFromForegroundTasks(GroupInfo.MIC_TYPE)) {  //1 --> Ton  2--> Bild  3-->Standort
                            number_of_microphone_access++;
                            message_turn_on=true;
                            m_mic_plus=true;
                        }
                    }
                }
            };
            audio_manager.registerAudioRecordingCallback(mic_callback,null);
        }
        else
        {
            // Only used by the pre-Q polling. When there is no microphone feature, the polling
            // branch always resets its counter and never records anything.
            feature_mic =getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
        }

        // From Android N, GNSS start events come through GnssStatus.Callback. Older versions use
        // the deprecated GpsStatus listener and react only to GPS_EVENT_STARTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(gnssStatusCallback==null)
            {
                gnssStatusCallback = new android.location.GnssStatus.Callback() {

                    @Override
                    public void onStarted() {

                        if(setting.getGPScheck() && setting.GetStartStatus()) {
                            if(getAppInfoFromForegroundTasks(GroupInfo.GPS_TYPE)) {
                                number_of_gps_access++;
                                m_gps_plus=true;
                                message_turn_on=true;
                            }
                        }
                    }
                };
                // Registration may fail here if the fine-location permission is not yet granted.
                // The gnnsRegistriert flag lets the method be called again later without double
                // registration.
                RegisterGnnsCalback();
            }
        }
        else {

            if(gpsStatusListener==null)
            {
                gpsStatusListener=new android.location.GpsStatus.Listener() {

                    @Override
                    public void onGpsStatusChanged(int event) {
                        if (event == android.location.GpsStatus.GPS_EVENT_STARTED){

                            if(setting.getGPScheck() && setting.GetStartStatus()) {
                                if(getAppInfoFromForegroundTasks(GroupInfo.GPS_TYPE)) {

                                    number_of_gps_access++;
                                    m_gps_plus=true;
                                    message_turn_on=true;
                                }
                            }
                        }
                    }

                };


                // Without fine-location permission the legacy listener is created but never
                // registered, so no location starts are counted below Android N.
                if(ActivityCompat.checkSelfPermission(kvdContext, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED)
                {
                    if(gpsStatusListener!=null) {
                        LocationManager manager=((LocationManager) getSystemService(Context.LOCATION_SERVICE));
                        manager.addGpsStatusListener(gpsStatusListener);
                    }
                }
            }
        }

        // Reads the subscriber id once at startup for the mobile traffic query. On Q and later it
        // stays empty, and a NullPointerException from a missing telephony manager also leaves it
        // empty.
        if(ActivityCompat.checkSelfPermission(kvdContext, Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = ((TelephonyManager)kvdContext.getSystemService(Context.TELEPHONY_SERVICE));
            try {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
                    subscriberId ="";
                else
                    subscriberId = telephonyManager.getSubscriberId();

            }
            catch (NullPointerException e)
            {
                subscriberId="";
            }
        }
    }

    void RegisterGnnsCalback()
    {

        // All three conditions must hold: not yet registered, Android N or later, and fine
        // location granted. Otherwise the call does nothing.
        if(!gnnsRegistriert && Build.VERSION.SDK_INT>= Build.VERSION_CODES.N && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED)
            if(gnssStatusCallback!=null) {
                LocationManager manager=((LocationManager) getSystemService(Context.LOCATION_SERVICE));
                // The stored result is the platform's success flag, so a failed registration
                // leaves the flag false and a later call tries again.
                gnnsRegistriert=manager.registerGnssStatusCallback(gnssStatusCallback);
            }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        int pass_count=0;
        int mic_first_count=1;
        // Example: if the loop last stamped run_task_time at T and a queued intent is handled at
        // T+300 ms, T > T+300-2000 holds and the intent is dropped.
        if(run_task_time>(System.currentTimeMillis()-2000)) return;


        try {

            //Erzeugen einer NotificationsichtbarerBenutzer
            NotificationManager mNotificationManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The builder is kept in a field and mutated on every redraw. Action relies on the
            // placeholder actions this method adds.
            notification = buildForegroundNotification();
            startForeground(FOREGROUND_ID, notification.build());



            while (run_service) {

                // Everything in one pass happens after this 500 ms sleep, so the first
                // notification draw comes about half a second after start.
                TimeUnit.MILLISECONDS.sleep(500);
                run_task_time=System.currentTimeMillis();
                // While monitoring is stopped, pass_count stays frozen and no polling happens, but
                // the notification can still be redrawn to show the stopped state.
                if (setting.GetStartStatus()) {
                    // checks run on every third pass
                    if (pass_count > 1) {
                        // pass_count goes 0→1→2 on two skipped passes, and the third pass runs the
                        // checks and resets it. That gives roughly one check every 1500 ms.
                        pass_count=0;
                        Microphone mic = new Microphone();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {


                            // A free microphone, or no microphone feature, resets mic_first_count
                            // to 1. A busy microphone records one access and drops the count to 0,
                            // so a single long recording is counted once until the microphone is
                            // free again.
                            if(!setting.getMICtotalblock() &&(!feature_mic || mic.IsMicrophoneAvailable()))
                            {
                                mic_first_count=1;
                            }
                            else
                            {
                                // A total block keeps the microphone unavailable, so this check
                                // excludes that case to avoid counting the block itself as an
                                // access.
                                if(!setting.getMICtotalblock() && mic_first_count!=0 && setting.getMICcheck())
                                {
                                    if(getAppInfoFromForegroundTasks(GroupInfo.MIC_TYPE)) {
                                        number_of_microphone_access++;
                                        message_turn_on = true;
                                        m_mic_plus = true;
                                    }
                                    mic_first_count--;
                                }
                            }
                        }
                        if(setting.getNETcheck())
                        {
                            // Returns how many new non-whitelisted traffic entries were logged
                            // since the previous snapshot. A result of 0 leaves the count and
                            // flags untouched.
                            int gns=GetNetworkStats();
                            if(gns>0)
                            {
                                number_of_net_access+=gns;
                                message_turn_on=true;
                                m_net_plus=true;
                            }
                        }
                    }
                    else
                        pass_count++;
                }

                if (message_turn_on || message_actualize) {

                    Context context = getApplicationContext();
                    // The text is built by appending segments. Each *_plus index is the string
                    // length just before its "+" is appended, so it points at that single
                    // character. Example: a 6-character camera segment gives cam_plus = 6 and the
                    // red span [6, 7).
                    String cam_message = context.getResources().getString(R.string.str_cam_listener) + String.valueOf(number_of_camera_access);
                    int cam_plus=-1;
                    if(m_cam_plus)
                    {
                        cam_plus=cam_message.length();
                        cam_message+="+";
                    }

                    String mic_message =cam_message + "   " + context.getResources().getString(R.string.str_mic_listener) + String.valueOf(number_of_microphone_access);
                    int mic_plus=-1;
                    if(m_mic_plus)
                    {
                        mic_plus=mic_message.length();
                        mic_message+="+";
                    }
                    String gps_message =mic_message + "   " + context.getResources().getString(R.string.str_gps_listener) + String.valueOf(number_of_gps_access);
                    int gps_plus=-1;
                    if(m_gps_plus)
                    {
                        gps_plus=gps_message.length();
                        gps_message+="+";
                    }
                    String net_message =gps_message + "   " + context.getResources().getString(R.string.str_net_listener) + String.valueOf(number_of_net_access);
                    int net_plus=-1;
                    if(m_net_plus)
                    {
                        net_plus=net_message.length();
                        net_message+="+";
                    }


                    String str_status="";
                    boolean stopped=false;
                    str_status=net_message +"   ";
                    // start_bunt marks where the running or stopped status word begins, so that
                    // only this tail is colored: red when stopped, blue when running.
                    int start_bunt = str_status.length();
                    if(setting.GetStartStatus())
                    {
                        str_status+=getResources().getString(R.string.str_running_listener);
                    }
                    else
                    {
                        str_status+=getResources().getString(R.string.str_stopped_listener);

                        stopped=true;
                    }

                    SpannableString message =new SpannableString(str_status);

                    // An index of -1 means no "+" was appended for that category, so no span is
                    // set.
                    if(cam_plus>-1)
                        message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateRed)),cam_plus,cam_plus+1,0);
                    if(mic_plus>-1)
                        message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateRed)),mic_plus,mic_plus+1,0);
                    if(gps_plus>-1)
                        message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateRed)),gps_plus,gps_plus+1,0);
                    if(net_plus>-1)
                        message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateRed)),net_plus,net_plus+1,0);

                    if(stopped)
                        message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateRed)),start_bunt,str_status.length(),0);
                    else
                        message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateBlue)),start_bunt,str_status.length(),0);

                    if(message_turn_on || message_actualize) {


                        // Below Android O the LED is set on the builder; from O it belongs to the
                        // channel, which has lights disabled. A plain refresh turns the LED off
                        // (0, 0), and a new detection flashes yellow 1000 ms on and 1000 ms off
                        // when the LED option is set.
                        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O)
                        {
                            if(message_actualize)
                                notification.setLights(Color.YELLOW, 0, 0);
                            else {
                                if (setting.getLEDcheck())
                                    notification.setLights(Color.YELLOW, 1000, 1000);
                            }
                        }


                    }







                    notification.setContentText(message);
                    // Action is called on every redraw so the block buttons reflect the current
                    // block settings.
                    Action(notification,setting.getMICtotalblock(),setting.getCAMtotalblock());



                    // Icon choice: alarm/yellow for a new detection, normal/green when idle,
                    // danger/orange when monitoring is stopped. Android P and later use a separate
                    // icon set tinted with setColor.
                    if(setting.GetStartStatus())
                    {
                        if(message_turn_on)
                        {
                            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.P) {
                                notification.setSmallIcon(R.drawable.smlu_uni_alarm);
                                notification.setColor(Color.YELLOW);
                            }
                            else
                                notification.setSmallIcon(R.drawable.smlu_yellow);
                        }
                        else {
                            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.P) {
                                notification.setSmallIcon(R.drawable.smlu_uni);
                                notification.setColor(Color.GREEN);
                            }
                            else
                                notification.setSmallIcon(R.drawable.smlu);
                        }

                    }
                    else {
                        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.P) {
                            notification.setSmallIcon(R.drawable.smlu_uni_danger);
                            notification.setColor(getResources().getColor(R.color.colorCorporateRed));
                        }
                        else
                            notification.setSmallIcon(R.drawable.smlu_orange);
                    }

                    // Reposting with the same id updates the foreground notification in place.
                    mNotificationManager.notify(FOREGROUND_ID, notification.build());

                    // Both flags are cleared only after a successful post, so a detection during
                    // the redraw that sets message_turn_on again can be lost when it is cleared
                    // here.
                    message_turn_on=false;
                    message_actualize=false;
                }
            }



            // Reached after StopService. The notification is cancelled and the foreground state
            // dropped before the service stops itself.
            mNotificationManager.cancel(FOREGROUND_ID);
            stopForeground( true);
            stopSelf();
        } catch (InterruptedException ie) {
        }
    }

    private void Action(NotificationCompat.Builder n,boolean micblock,boolean camblock)
    {

        Context kvdContext =  getApplicationContext();

        if(Build.VERSION.SDK_INT <Build.VERSION_CODES.Q) {
            if (micblock) {

                Intent RStartIntent = new Intent(kvdContext, ServiceFromNotification.class);
                RStartIntent.setAction("MIC_UNBLOCK");
                // All service PendingIntents share request code 0 but differ in their intent
                // action, so each button gets its own PendingIntent. FLAG_UPDATE_CURRENT refreshes
                // an existing one.
                PendingIntent micIntent = PendingIntent.getService(kvdContext, 0, RStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // The label and action show the current state and the toggle it triggers: when
                // blocked, the button sends MIC_UNBLOCK.
                NotificationCompat.Action mic = new NotificationCompat.Action.Builder(R.drawable.buttonblockmic_blue_72, "MIC BLOCKED", micIntent).build();
                n.mActions.set(0, mic);
            } else {
                Intent RStartIntent = new Intent(kvdContext, ServiceFromNotification.class);
                RStartIntent.setAction("MIC_BLOCK");
                PendingIntent micIntent = PendingIntent.getService(kvdContext, 0, RStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Action mic = new NotificationCompat.Action.Builder(R.drawable.buttonblockmic_grey_72, "MIC UNBLOCKED", micIntent).build();
                n.mActions.set(0, mic);
            }


            // The camera button follows the same pattern, except that offering CAM_BLOCK may need
            // device-admin rights.
            if (camblock) {

                Intent RStartIntent = new Intent(kvdContext, ServiceFromNotification.class);
                RStartIntent.setAction("CAM_UNBLOCK");
                PendingIntent camIntent = PendingIntent.getService(kvdContext, 0, RStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Action cam = new NotificationCompat.Action.Builder(R.drawable.buttonblockcam_blue_72, "CAM BLOCKED", camIntent).build();
                n.mActions.set(1, cam);
            } else {
                PendingIntent camIntent;

                NotificationCompat.Action cam;

                // Either a zero result here or an active device admin leads to the CAM_BLOCK
                // action. Otherwise the button opens DialogForAdminSetting, whose label still
                // reads as unblocked.
                int recieve_on=MainActivity.IsFunctionAvailable(getApplicationContext(), "timestamp1.txt",true);
                DevicePolicyManager mDPM;
                mDPM = (DevicePolicyManager)getSystemService( Context.DEVICE_POLICY_SERVICE);
                ComponentName deviceAdmin = new ComponentName(getApplicationContext(), MyDevicePolicyReceiver.class);

                // without an active device admin the button leads to the admin setting dialog
                if((recieve_on==0) || mDPM.isAdminActive (deviceAdmin))

                {

                    Intent RStartIntent = new Intent(kvdContext, ServiceFromNotification.class);
                    RStartIntent.setAction("CAM_BLOCK");
                    camIntent = PendingIntent.getService(kvdContext, 0, RStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    cam = new NotificationCompat.Action.Builder(R.drawable.buttonblockcam_grey_72, "CAM UNBLOCKED", camIntent).build();

                }
                else
                {
                        Intent RStartIntent=new Intent(kvdContext, DialogForAdminSetting.class);
                        camIntent = PendingIntent.getActivity(kvdContext, 0, RStartIntent,PendingIntent.FLAG_IMMUTABLE);
                        cam = new NotificationCompat.Action.Builder(R.drawable.buttonblockcam_grey_72, "CAM UNBLOCKED", camIntent).build();
                }

                n.mActions.set(1, cam);
            }
        }

        // The end button is added on every version and sits at index 2 below Q and at index 0 from
        // Q, matching the placeholder layout.
        Intent RStartIntent = new Intent(kvdContext, ServiceFromNotification.class);
        RStartIntent.setAction("END");
        PendingIntent EndIntent= PendingIntent.getService(kvdContext, 0, RStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action EndButton = new NotificationCompat.Action.Builder(0, "END", EndIntent).build();
        if(Build.VERSION.SDK_INT <Build.VERSION_CODES.Q)
            n.mActions.set(2, EndButton);
        else
            n.mActions.set(0, EndButton);
    }



    private NotificationCompat.Builder buildForegroundNotification() {

        Context kvdContext =  getApplicationContext();
        PendingIntent p_Intent = PendingIntent.getActivity(kvdContext, 0, new Intent(kvdContext, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder;
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager;
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            String KvdChanelId="1313";
            CharSequence KvdChanelName = "KvdAntiSpy Channel";
            // Low importance keeps the ongoing notification silent. Creating a channel with an
            // existing id again does not override settings the user has changed, so repeated calls
            // are harmless.
            int KvdChanelImportance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel KvdChannel = new NotificationChannel(KvdChanelId, KvdChanelName,KvdChanelImportance);

            // Configure the notification channel.
            KvdChannel.setDescription("mic,cam,gps access monitoring");
            KvdChannel.enableLights(false);
            KvdChannel.enableVibration(true);
            KvdChannel.setVibrationPattern(new long[]{0});
            KvdChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(KvdChannel);

            builder = new NotificationCompat.Builder(this,KvdChanelId);
        }
        else
        {
            // Android < 8.0 --> no Channel
            builder = new NotificationCompat.Builder(this);
            }

        builder
                .setOngoing(true) //schwer zu löschen
                .setContentTitle(kvdContext.getResources().getString(R.string.str_kvd_status))
                .setTicker(kvdContext.getResources().getString(R.string.str_kvd_status))
                .setContentIntent(p_Intent)
                .setContentText("");// wird durch den Task überschrieben
        // Below Q there are three empty placeholders (microphone, camera, end); from Q only one
        // (end), because the block buttons are not offered there.
        if(Build.VERSION.SDK_INT <Build.VERSION_CODES.Q) {
            builder
                    .addAction(R.drawable.buttonblockmic_grey_72,"",null)
                    .addAction(R.drawable.buttonblockcam_grey_72,"",null)
                    .addAction(0,"",null)
                    .setShowWhen(false);
        }
        else
            builder
                    .addAction(0,"",null)
                    .setShowWhen(false);

        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.P) {
            builder .setSmallIcon(R.drawable.smlu_uni);
        }
        else
            builder .setSmallIcon(R.drawable.smlu);

        return builder ;
    }

    //Holen der Information welche App gerade im Vordergrund ist, benötigt in neueren Android Version den
    //Zugriff auf "accsess to usage"
    boolean getAppInfoFromForegroundTasks(int category)
    //App im Vordergrund wurde ermittel und es wird versucht zu bestimmen ob mit CAM oder MIC Feature
    //gearbeitet wird
    {
        // Attributes the current event to the most recently used app that holds a granted
        // permission for the category and logs it in accessInfo. Returns false only when that app
        // is whitelisted for the category or accessInfo is null. When no such app is found, it
        // logs an unknown entry and returns true.
        Context kvdContext =  getBaseContext();
        PackageManager pm=kvdContext.getPackageManager();
        long time = System.currentTimeMillis();
        String unknowen="";


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            UsageStatsManager mUsageStatsManager = (UsageStatsManager)getSystemService(Context.USAGE_STATS_SERVICE);
            // The query window is 1000L*60*60*1000 = 3,600,000,000 ms, i.e. 1000 hours back from
            // now.
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time-1000L*60*60*1000, time);
            if (stats != null) {

                if (!stats.isEmpty()) {
                    // newest usage first
                    Collections.sort(stats, new Comparator<UsageStats>()
                    {
                        // The comparator returns -1 when left is newer, so the loop below visits
                        // apps from newest to oldest last use and the first matching app decides
                        // the result.
                        public int compare(UsageStats left, UsageStats right) {
                            int result=0;

                            if (left.getLastTimeStamp() == right.getLastTimeStamp()) {
                                result=0;
                            }
                            else
                            {
                                if (left.getLastTimeStamp() > right.getLastTimeStamp()) {
                                    result=-1;
                                } else {
                                    result=1;
                                }
                            }
                            return result;

                        }
                    });

                    //Für alle in Activity kommenden Apps bestimmen ob CAM oder MIC im Vordergrund gebraucht werden
                    // benötigt in neueren Androidversionen Activity im Vordergrund von UsageStats
                    for (UsageStats usagedetail : stats) {


                        try {
                            // Skipping the own package keeps this service from blaming itself for
                            // the accesses it observes.
                            if (usagedetail.getPackageName().equals(getPackageName())) continue; //eigene Anwendung wird nicht Überwacht

                            PackageInfo pi = pm.getPackageInfo(usagedetail.getPackageName(), PackageManager.GET_PERMISSIONS);

                            if (pi.requestedPermissions != null) {

                                for (int i = 0; i < pi.requestedPermissions.length; i++) {

                                    // requestedPermissionsFlags is indexed in parallel with
                                    // requestedPermissions, so a permission is only considered
                                    // when it is actually granted, not merely requested.
                                    if ((pi.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {

                                        if (category == GroupInfo.CAM_TYPE) { // Bild
                                            if (pi.requestedPermissions[i].equalsIgnoreCase("android.permission.CAMERA")) {
                                                if(accessInfo!=null)
                                                {
                                                    boolean whitelised=true;
                                                    WhiteAppInfo wai=null;
                                                    if(whiteList!=null)
                                                        //GetWhiteAppInfo und Whitelist und unterscheidung wohin
                                                        wai=whiteList.GetWhiteAppInfo(usagedetail.getPackageName());
                                                    // An app with no whitelist entry counts as not
                                                    // whitelisted. With an entry, the per-category flag
                                                    // decides.
                                                    if(wai!=null)
                                                        whitelised=wai.getWhiteList_CAM();
                                                    else
                                                        whitelised=false;



                                                    if(!whitelised) {
                                                        accessInfo.AddNewAccess(usagedetail.getPackageName(),GroupInfo.CAM_TYPE,time,kvdContext);
                                                        return true;
                                                    }
                                                }
                                                // A whitelisted match stops the search and returns
                                                // false, so the caller neither counts nor flags this
                                                // event.
                                                return false;
                                            }
                                        }

                                        if (category == GroupInfo.MIC_TYPE) {

                                            if (pi.requestedPermissions[i].equalsIgnoreCase("android.permission.RECORD_AUDIO")) {

                                                if(accessInfo!=null)
                                                {
                                                    boolean whitelised=true;
                                                    WhiteAppInfo wai=null;
                                                    if(whiteList!=null)
                                                        //GetWhiteAppInfo und Whitelist und unterscheidung wohin
                                                        wai=whiteList.GetWhiteAppInfo(usagedetail.getPackageName());
                                                    if(wai!=null)
                                                        whitelised=wai.getWhiteList_MIC();
                                                    else
                                                        whitelised=false;


                                                    if(!whitelised) {
                                                        accessInfo.AddNewAccess(usagedetail.getPackageName(),GroupInfo.MIC_TYPE,time,kvdContext);
                                                        return true;
                                                    }
                                                }

                                                return false;
                                            }

                                        }

                                        if (category == GroupInfo.GPS_TYPE) {

                                            if (pi.requestedPermissions[i].equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION") ||
                                                    pi.requestedPermissions[i].equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION")) {

                                                if(accessInfo!=null) {
                                                    boolean whitelised = true;
                                                    WhiteAppInfo wai = null;
                                                    if (whiteList != null)
                                                        //GetWhiteAppInfo und Whitelist und unterscheidung wohin
                                                        wai = whiteList.GetWhiteAppInfo(usagedetail.getPackageName());
                                                    if (wai != null)
                                                        whitelised = wai.getWhiteList_GPS();
                                                    else
                                                        whitelised = false;


                                                    if (!whitelised) {
                                                        accessInfo.AddNewAccess(usagedetail.getPackageName(), GroupInfo.GPS_TYPE, time, kvdContext);
                                                        return true;
                                                    }
                                                }

                                                return false;
                                            }

                                            // One specific package is remembered during the
                                            // location search when it holds any granted
                                            // permission. The fallback below logs it by name
                                            // instead of the generic unknown label.
                                            if (usagedetail.getPackageName().equalsIgnoreCase("com.sec.android.app.clockpackage"))
                                            {
                                                unknowen=usagedetail.getPackageName();

                                            }
                                        }
                                    }
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                }
            }
        }


        //Ohne eindeutige Zuordnung BilD, TON, Standort UNTERSCHEIDEN!
        String unknown_name=kvdContext.getResources().getString(R.string.str_unknown );
        // Fallback when no app matched, for example with empty usage stats or without usage
        // access: the event is logged under the unknown label plus a category suffix.
        if(category == GroupInfo.CAM_TYPE )
        {
            if(accessInfo!=null)
                accessInfo.AddNewAccess(unknown_name+"_CAM",GroupInfo.CAM_TYPE,time,kvdContext);
        }
        else if(category == GroupInfo.MIC_TYPE )
        {
            if(accessInfo!=null)
                accessInfo.AddNewAccess(unknown_name+"_MIC",GroupInfo.MIC_TYPE,time,kvdContext);
        }
        else if(category == GroupInfo.GPS_TYPE)
        {
            if(accessInfo!=null) {
                if(unknowen!="")
                    accessInfo.AddNewAccess(unknowen,GroupInfo.GPS_TYPE,time,kvdContext);
                else
                    accessInfo.AddNewAccess(unknown_name+"_GPS",GroupInfo.GPS_TYPE,time,kvdContext);
            }
        }

        //unbekannte apps können natürlich auch mit zu den
        //themen beigetragen haben
        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if(cam_manager != null && cam_callback != null)
            cam_manager.unregisterAvailabilityCallback(cam_callback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(gnssStatusCallback!=null)
            {
                LocationManager manager=((LocationManager) getSystemService(Context.LOCATION_SERVICE));
                manager.unregisterGnssStatusCallback(gnssStatusCallback);
            }
            if(audio_manager!=null && mic_callback!=null)
                audio_manager.unregisterAudioRecordingCallback(mic_callback);
        }
        else if(gpsStatusListener!=null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeGpsStatusListener(gpsStatusListener);
    }

    void ClearStatus()
    {
        number_of_camera_access=0;
        number_of_microphone_access=0;
        number_of_gps_access=0;
        number_of_net_access=0;

        if(accessInfo!=null)
        {
            accessInfo.InitNull(getApplicationContext());
        }
        message_actualize=true;

    }

    void StopService()
    {
        run_service=false;
    }

    void ActualizeSetting(Setting changesetting)
    {
        if(setting!=null) {
            setting.SetCAMcheck(changesetting.getCAMcheck());
            setting.SetMICcheck(changesetting.getMICcheck());

            setting.SetGPScheck(changesetting.getGPScheck());
            setting.SetNETcheck(changesetting.getNETcheck());

            setting.SetLEDcheck(changesetting.getLEDcheck());
            setting.SetNOTIFICATIONcheck(changesetting.getNOTIFICATIONcheck());

            setting.SetStartStatus(changesetting.GetStartStatus());

            setting.SetMICtotalblock(changesetting.getMICtotalblock());
            setting.SetCAMtotalblock(changesetting.getCAMtotalblock());

            // A settings change, such as starting or stopping monitoring, only becomes visible
            // after this forced redraw.
            message_actualize=true;
        }



    }



    void MessageActualize()
    {
        message_actualize=true;
        m_mic_plus=false;
        m_gps_plus=false;
        m_cam_plus=false;
        m_net_plus=false;
        //Alle noch ungesehenen Ereignisse werden bestätigt
    }

    void ActualizeWhiteList()
    {
        Context kvdContext =  getApplicationContext();
        // The whitelist object is created once. Open is called on every call to reload its
        // content.
        if(whiteList==null)
        {
            whiteList = new WhiteList(kvdContext);
        }
        if(whiteList!=null)
            whiteList.Open(kvdContext);
    }


    int GetNetworkStats()
    {
        //UID_REMOVED -4
        //TETHERING -5


        Context kvdContext =  getApplicationContext();
        int ret=0;
        String APPNAME="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(kvdContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {

            ArrayList<NetworkItem> tmp_network_liste = new ArrayList();

            boolean is_wifi=false;
            boolean is_mobile=false;

            ConnectivityManager CM = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            // Both flags are OR-ed over all networks, so either stays true once any network of
            // that type reports connected.
            for(Network network : CM.getAllNetworks()) {
                NetworkInfo networkInfo = CM.getNetworkInfo(network);

                if(networkInfo!=null) {
                    if(networkInfo.getType() == CM.TYPE_WIFI) {
                        is_wifi |= networkInfo.isConnected();
                    }
                    if(networkInfo.getType() == CM.TYPE_MOBILE) {
                        is_mobile |= networkInfo.isConnected();
                    }
                }
            }

            // From Android Q, when neither type is detected as connected, the Wi-Fi query is used
            // anyway.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q && !is_wifi && !is_mobile)
                is_wifi = true;



            if(!is_wifi && !is_mobile)
                return ret;



            Context kvdContext_a =  getBaseContext();
            PackageManager pm=kvdContext_a.getPackageManager();

            NetworkStatsManager nsm = (NetworkStatsManager) getApplicationContext().getSystemService(Context.NETWORK_STATS_SERVICE);
            try
            {
            NetworkStats ns = null;
            if (is_wifi) {
                try {
                    // The summary covers time 0 to now, so each bucket holds a UID's cumulative
                    // totals and changes show up as non-matching entries against the previous
                    // snapshot.
                    ns = nsm.querySummary(ConnectivityManager.TYPE_WIFI, "", 0, System.currentTimeMillis());
                }
                catch (NullPointerException ne) {return ret;}

                if(last_connection_type!=1)
                    //Neue Verbindung -> init
                    network_liste_init=true;
                last_connection_type=1;
            }
            else {
                // Retries reading the subscriber id while it is still empty; on Q and later it
                // stays empty.
                if(subscriberId.equals("") && ActivityCompat.checkSelfPermission(kvdContext_a, Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager = ((TelephonyManager)kvdContext_a.getSystemService(Context.TELEPHONY_SERVICE));
                    try {
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
                            subscriberId ="";
                        else
                            subscriberId = telephonyManager.getSubscriberId();
                    }
                    catch (NullPointerException e)
                    {
                        subscriberId="";
                    }
                }

                //NullPointerException kann ich  abfangen
                try {
                    ns = nsm.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId, 0, System.currentTimeMillis());
                }
                catch (NullPointerException ne) {return ret;}

                if(last_connection_type!=2)
                    //Neue Verbindung -> init
                    network_liste_init=true;
                last_connection_type=2;

            }
            while (ns != null && ns.hasNextBucket()) {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                ns.getNextBucket(bucket);
                // Buckets of removed UIDs are dropped because they can no longer be mapped to an
                // app.
                if(bucket.getUid()!=NetworkStats.Bucket.UID_REMOVED)
                    tmp_network_liste.add(new NetworkItem(bucket.getUid(),bucket.getRxPackets(),bucket.getTxPackets(),bucket.getEndTimeStamp()));
            }


            // On the first call after start or after a network type change, the new snapshot only
            // becomes the baseline and 0 is returned.
            if(!network_liste_init)
            {
                for(int tsize=0; tsize<tmp_network_liste.size(); tsize++) {
                    int t=0;
                    // The loop stops at the first Equals match. If it reaches the end of the list,
                    // t equals the list size and the block below treats the entry as new.
                    for(t=0; ((t<network_liste.size())&&(!network_liste.get(t).Equals(tmp_network_liste.get(tsize)))); t++);
                    {
                        if(t==network_liste.size()) // nicht gefunden
                        {
                            APPNAME="";
                            APPNAME=pm.getNameForUid(tmp_network_liste.get(tsize).GetUid());
                            // UIDs without a package name get fixed labels: 0 and -1 become
                            // "System", the tethering UID becomes "TETHERING", and any other UID
                            // such as 10123 becomes "UNDEFINED(UID:10123)".
                            if(APPNAME==null)
                            {
                               switch (tmp_network_liste.get(tsize).GetUid())
                               {
                                   case 0:
                                   case -1: APPNAME="System";
                                            break;
                                   case NetworkStats.Bucket.UID_TETHERING:APPNAME="TETHERING"; break;
                                   default:APPNAME="UNDEFINED(UID:"+String.valueOf(tmp_network_liste.get(tsize).GetUid())+")";

                               }

                            }

                            if(!APPNAME.equals(getPackageName())) {    //Eigene App gilt als Whitelist
                                WhiteAppInfo wai=null;
                                if(whiteList!=null)
                                    wai=whiteList.GetWhiteAppInfo(APPNAME);

                                if(wai==null || !wai.getWhiteList_NET()) {

                                    // The access time logged is the bucket's end time stamp, not
                                    // the current time.
                                    accessInfo.AddNewAccess(APPNAME,GroupInfo.NET_TYPE,tmp_network_liste.get(tsize).GetTime(),kvdContext_a);
                                    ret++;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                ret=0;
            }



            // Copies the new snapshot into network_liste for the next comparison, then clears the
            // init flag so the next call reports differences.
            network_liste.clear();
            for(int t=0; t<tmp_network_liste.size(); t++)
            {
                network_liste.add(new NetworkItem(
                                tmp_network_liste.get(t))
                );
            }

            network_liste_init=false;
            tmp_network_liste.clear();
        }
        catch (RemoteException re)
        {}


        }

        return ret;
    }

    public class CSBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            // The extra holds the package name and a time in milliseconds separated by ";". A
            // value without ";" is ignored.
            String tmp=intent.getStringExtra("foregroundvalue");
            //tmp steht in der Form PACKAGENAME und Zeit in Milisekunden
            int i = tmp.indexOf(";");
            if(i>-1)
            {
                String package_name=tmp.substring(0,i);
                long time=0;
                try {
                    // An empty time part after ";" would not raise IndexOutOfBoundsException here,
                    // so only the substring call itself is guarded and the time stays 0 on that
                    // exception.
                    time=Long.parseLong(tmp.substring(i+1,tmp.length()));
                }
                catch(IndexOutOfBoundsException indexe)
                {
                }
                AppInfo fgt = new AppInfo(package_name,time);
                // New entries go to the front. When the list grows to 101 the entry at index 100,
                // the oldest one, is removed, so at most 100 are kept.
                window_change_service_list.add(0,fgt);
                if(window_change_service_list.size()>100)
                    window_change_service_list.remove(100);

            }
        }
    }

}
