package kvd.antispy;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    /**
     * Time stamp files in the app's private files directory, read by IsFunctionAvailable and
     * written by SaveTimeStamp.
     */
    static final String pathTS_MIC = "timestamp.txt";
    static final String pathTS_CAM = "timestamp1.txt";
    static final String pathTS_NET = "timestamp2.txt";
    static final String pathTS_SAFETYNET = "timestamp3.txt";
    /**
     * The existence of this file marks the rating prompt as already shown.
     */
    static final String pathRating = "rating.txt";
    /**
     * Request codes must stay distinct, because onActivityResult switches on them.
     */
    static final int REQUEST_USAGE = 13;
    static final int REQUEST_KVD_PERMISSION = 1331;
    static final int RESULT_APP_SETTING = 18331;
    static final int RESULT_AFTER_APPINFO = 129;
    /**
     * Seitenleiste (drawer) Konfiguration:
     */
    private AppBarConfiguration mAppBarConfiguration;

    MainViewModel mainviewmodel = null;
    int start = 0;

    /**
     * Dienste:
     */
    private ListenerService mBoundListenerService;
    private MicrophoneBlockService mBoundMicrophoneBlockService;
    private boolean mIsBound = false;
    private boolean mIsMicBound = false;


    private int mainPermissionError = 0;
    Context context_;

    boolean need_usage_call = true;


    /**
     * Empfänger für eine Kommunikation mit dem Dienst ListenerService:
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the value 1152318 triggers a reload. Other values and a missing extra (-1) are
            // ignored.
            int message = intent.getIntExtra("MessageToKvdActivity", -1);

            // Aufforderung zum Neuladen der Daten:
            if(message == 1152318)
                LoadData();
        }
    };



    /**
     * Verbindung zum Dienst ListenerService herstellen.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.
            mBoundListenerService = ((ListenerService.ListenerBinder)service).getService();

            // The cast assumes ListenerService returns a ListenerBinder from onBind.
            if(mBoundListenerService != null)
                mBoundListenerService.MessageActualize();

            if(mBoundListenerService != null)
                mBoundListenerService.RegisterGnnsCalback();
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            mBoundListenerService = null;
        }
    };


    /**
     * Verbindung zum Dienst MicrophoneBlockService herstellen.
     */
    private ServiceConnection mMicBlockConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mBoundMicrophoneBlockService = ((MicrophoneBlockService.ListenerBinderMic)service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            mBoundMicrophoneBlockService = null;
        }
    };


    /**
     *  Ergebnislauscher
     *  Wird ausgeführt, nach dem der Benutzer die Zugriffsrechten erteilt.
     * @param requestCode Zugriffscode
     * @param permissions welche Zugriffe
     * @param grantResults Erlaubt oder nicht
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,  String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_KVD_PERMISSION: {

                // Any refused permission shows the app info dialog. The break only leaves the for
                // loop, so the GNSS callback and the usage access check below still run. An empty
                // grantResults array shows nothing.
                for (int result : grantResults)
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Message_Need_MicCamGpsPermission();
                        break;
                    }

                // After the user answers, the GNSS callback is registered again, in case location
                // was just granted.
                if(mIsBound && mBoundListenerService != null)
                    mBoundListenerService.RegisterGnnsCalback();

                // This runs whatever the grant results, so the usage access dialog may follow the
                // app info dialog.
                Message_Need_Permission();

                break;
            }
        }
    }


    void LoadData()
    {
        mainviewmodel.LoadData();
    }

    void RefreshAccessInfo()
    {
        mainviewmodel.RefreshAccessInfo();

        Start();
    }

    /**
     * Erstelle eine Liste von fehlenden Zugriffsrechten
     * @return Liste von fehlenden Zugriffsrechten
     */
    List<String> GetListOfNeededPermission()
    {
        List<String> permissions = new ArrayList<>();

        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            permissions.add(android.Manifest.permission.RECORD_AUDIO);

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.CAMERA);

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        Setting s = new Setting();

        // READ_PHONE_STATE is requested only when the network check is enabled in the settings.
        if(s.getNETcheck())
        {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        return permissions;
    }



    /**
     * Hauptmethode
     * @param savedInstanceState gespeicherter Zustand der Activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Objekt, das den benötigten Kontext erzeugt:
        context_ = this;
        // Mit Hilfe vom MainViewModel können die gespeicherten Daten mit der Hauptaktivität ausgetauscht werden:
        mainviewmodel = new ViewModelProvider(this).get(MainViewModel.class);

        // 800 ms warten, bevor das eigentliche Theme gesetzt wird:
        try {
            // This sleep blocks the main thread for 800 ms during every creation of the activity.
            TimeUnit.MILLISECONDS.sleep(300+500);
        } catch (InterruptedException e) {}

        // Theme ohne ActionBar setzen, die Toolbar übernimmt diese Rolle:
        this.setTheme(R.style.AppTheme_NoActionBar);

        // setTheme must come before super.onCreate and setContentView so the layout is inflated
        // with this theme.
        super.onCreate(savedInstanceState);

        // Die Ansicht dieses Objekts wird aus activity_main.xml geladen:
        setContentView(R.layout.activity_main);

        // toolbar (Erscheint in der obersten Reihe) hernehmen:
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Für die Toolbar wird der Text vom String (in strings.xml gespeichert,
        // resources) herangezogen:
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        // Den Rahmen für die Fragmente finden und später verwenden um die Seitenleiste zu gestalten:
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);


        // Konfigurieren der einzelnen Verknüpfungen der Seitenleiste:
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_statistic, R.id.nav_setting, R.id.nav_blocking, R.id.nav_scanning, R.id.nav_share, R.id.nav_send).setDrawerLayout(drawer).build();

        // Wird für das Navigieren verwendet:
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);


        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);


        // Bei dem Klicken auf dem Menüpunkt wird dieser Aktion ausgeführt:
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        // Prüfung auf die Menüpunkt ID für Reviews and Teilen:
                        if(menuItem.getItemId() ==  R.id.nav_send)
                            SendReview();
                        else if(menuItem.getItemId() ==  R.id.nav_share)
                            ShareApp();

                        // This runs for every item, including send and share, after their own
                        // action.
                        NavigationUI.onNavDestinationSelected(menuItem, navController);

                        drawer.closeDrawer(GravityCompat.START);
                        // Signalisiere, dass ein Menüpunkt selektiert wurde:
                        return true;
                    }
                }
        );


        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) // > 21
        {
            List<String> permissionsNeeded = GetListOfNeededPermission();

            if(permissionsNeeded.size() > 0)
            {
                // The runtime permission dialog is already open, so the Start() call from the
                // settings observer must not put the usage access dialog on top of it.
                // onRequestPermissionsResult shows that dialog afterwards, and Start() sets the
                // flag back to true.
                need_usage_call = false; // Kein Call von Message_Need_Permission
                ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_KVD_PERMISSION);
            }
        }


        // Verbindung mit den Diensten herstellen:
        doBindService();

        IsRatingSubmitted(this, pathRating);

        // The observer calls Start() on every settings change, and on the first observe if a value
        // is already set. Start() is what launches the services, which then complete the bindings
        // requested above.
        mainviewmodel.getSettingInfo().observe(this, new Observer<Setting>() {
            @Override
            public void onChanged(Setting settings) {

                Start();

            }
        });
    }


    /**
     * Klicken auf den Zurück-Button:
     * @return ob die Navigation nach oben erfolgt ist
     */
    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }


    /**
     * Review im Play Store abgeben:
     */
    public void SendReview() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvd.antispy")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=kvd.antispy")));
        }
    }

    /**
     * App teilen:
     */
    public void ShareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.str_share) + "\n" + "https://play.google.com/store/apps/details?id=kvd.antispy");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, null));
    }


    /**
     * Aktiviere alle Modulen und implementiere Einstellungen:
     * 1. Microphone basierte Angriffsschutz
     * 2. Generell alle Modulen
     * 3. Neue Einstellungen für WLAN, Bluethooth etc. anwenden
     * 4. Die Berechtigungen von der App aus der App Informationen seiten nachträglich bekommen
     */
    void Start()
    {
        // getValue() must not be null here, because GetStartStatus is called on it without a
        // check.
        Setting settings = mainviewmodel.getSettingInfo().getValue();

        if(settings.GetStartStatus()){
            // 2. Generell alle Modulen aktivieren
            StartListenerService();
        }

        // Der Mikrofon-Dienst wird nur für Versionen < 29 gestartet:
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            // 1. Mikrofon-Dienst starten:
            if(settings.getMICtotalblock()) {
                StartMicrophoneService();
            }
        }

        // 3. Neue Einstellungen für WLAN, Bluethooth etc. anwenden
        if(mainviewmodel.getNetworkSetStatus())
        {
            SendSettingToListenerServise();

            // The flag is cleared so the network settings are pushed once for each change.
            mainviewmodel.setNetworkSetStatus(false);
        }

        // onServiceConnected makes the same two calls. Whichever happens later, Start() or the
        // connection, delivers them once the service is bound.
        if(mIsBound && mBoundListenerService != null)
            mBoundListenerService.MessageActualize();

        if(mIsBound && mBoundListenerService != null)
            mBoundListenerService.RegisterGnnsCalback();

        // 4. Die Berechtigungen von der App aus der App Informationen seiten nachträglich bekommen
        if(need_usage_call)
        {
            //Nachfrage eines Usage-Zugriffes nur, wenn Monitor gestartet!
            if(settings.GetStartStatus())
                Message_Need_Permission();
        }

        need_usage_call = true;

        // Enables the refresh in onStart from now on.
        start = 1;
    }


    /**
     * Signalisiere zum Abgeben einer Bewertung im Play Store:
     * 1. Prüfe, ob die Datei existiert (bei Ja wird nichts getan)
     * 2. Installationszeitpunkt der App bestimmen
     * 3. Sind seit der Installierung mindestens 24 Stunden vergangen
     * 4. Soll eine Message angezeigt werden mit einem Button zur Abgabe der Bewertung
     * 4.1 Die Datei wird gespeichert, damit diese Bewertung Message nur einmal angezeigt wird!
     */
    void IsRatingSubmitted(Context _context, String path)
    {
        File file = new File(_context.getFilesDir(), path);

        // The file is written when the prompt is shown, so its existence means the prompt was
        // already shown.
        if(file.exists())
            return; // 1. Ja, die Meldung wurde schon angezeigt.

        // If the package is not found, the exception below is swallowed and no prompt appears.
        PackageManager pm = getBaseContext().getPackageManager();

        try {

            // 2. Informationen über die installierte App:
            PackageInfo pinfo = pm.getPackageInfo(_context.getPackageName(), PackageManager.GET_PERMISSIONS);

            // 3. Mit System.currentTimeMillis() bekommen wir die Zeit in Millisekunden seit 1970 :
            long mills = System.currentTimeMillis();

            long delta = mills - pinfo.firstInstallTime;
            // Whole hours since the first install. Example: 108,000,000 ms / 3,600,000 = 30 hours,
            // enough for the prompt.
            long duration = delta / ( 60 * 60 * 1000 );

            if(duration >= 24) {
                // 4. Eine Hilfe anbieten:

                // 4.1 Datei speichern, damit die Meldung nicht erneut erscheint:
                SaveTimeStamp(_context, path);

                new AlertDialog.Builder(context_, android.R.style.Theme_Material_Dialog_Alert )
                        .setTitle(  getResources().getString(R.string.str_rating))
                        .setMessage(    getResources().getString(R.string.str_please_rate) )

                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvd.antispy")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=kvd.antispy")));
                                }
                            }
                        })

                        .setCancelable(false)
                        .setIcon(R.drawable.ic_launcher)
                        .show();
            }

        }
        catch(PackageManager.NameNotFoundException exc)
        {
        }
    }



    /**
     * Prüft anhand des gespeicherten Zeitstempels, ob die Funktion verfügbar ist.
     * @param _context Context der App
     * @param fname Datei mit dem Zeitstempel
     * @param start_trial_time Zeitstempel speichern, falls keiner gelesen werden konnte
     * @return 0 - nein; 1 - trial_yes; 2 - yes
     */
    static int IsFunctionAvailable(Context _context, String fname, boolean start_trial_time)
    {
        // Results: a missing file with start_trial_time set stores the current time and returns 2.
        // A missing file without it returns 1. A readable file starts at 0 and becomes 1 only
        // while its window is open. An empty file stays 0. A read error returns 2 and stores the
        // current time if start_trial_time is set.
        int available_status = 2; // 0-No; 1 - trial_yes; 2-yes
        int need_save_time = 0;
        // Window length in days: 7, or 2 for pathTS_SAFETYNET.
        int to_days_count = 7;

        // The file name is compared by reference, so this matches when the caller passes the
        // pathTS_SAFETYNET constant itself.
        if(fname == pathTS_SAFETYNET)
            to_days_count = 2;

        try {
            FileInputStream f_input = _context.openFileInput(fname);

            try {

                BufferedReader buf_reader = new BufferedReader( new InputStreamReader(f_input) );
                String file_content = buf_reader.readLine();
                long time_stamp = 0;

                available_status = 0;

                if(file_content != null) {
                    try {
                        time_stamp = Long.parseLong(file_content);
                    }
                    catch (IndexOutOfBoundsException exc) {
                        time_stamp = 0;
                    }

                    // Whole hours since the stored time, compared with the window in hours.
                    // Example: a 7-day window is 168 hours, so 100 elapsed hours gives 1. A stored
                    // value of 0 counts as long expired and gives 0.
                    if( (long)( (System.currentTimeMillis() - time_stamp) / (long)( 60 * 60 * 1000 ) ) < 24*to_days_count)
                        available_status = 1; // Zeitraum noch nicht abgelaufen
                }

                buf_reader.close();
                f_input.close();
            } catch (IOException e) {
                available_status = 2;
                need_save_time = 1;
            }

        } catch (FileNotFoundException e) {
            need_save_time = 1;
        }


        if(need_save_time == 1)
        {
            if(start_trial_time)
                SaveTimeStamp(_context, fname);
            else
                available_status = 1; // trial_yes;
        }

        return available_status;
    }


    /**
     * Speichern der Zahl die 'verstrichener' Milisekunden anzeigt
     * @param _context Die App Context
     */
    static void SaveTimeStamp(Context _context, String path)
    {

        FileOutputStream outputStream;
            /*
                Context.MODE_PRIVATE 0
                Context.MODE_APPEND 32768
             */
        try {
            // MODE_PRIVATE overwrites the file. It then holds only the decimal milliseconds with
            // no line break, which readLine reads back whole.
            outputStream = _context.openFileOutput(path, Context.MODE_PRIVATE);
            // Mit System.currentTimeMillis() bekommen wir die Zeit in Millisekunden seit 1970 :
            long mills = System.currentTimeMillis();
            outputStream.write(String.valueOf(mills).getBytes());
            outputStream.close();
        }
        catch(IOException exc){}
    }


    /**
     * Prüfung auf den Zugriff auf Nutzungsdaten
     * @return ob der Zugriff auf Nutzungsdaten erlaubt ist
     */
    public boolean hasPermissionUsageStats() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }


    /**
     * Wird nach dem Zurückkehr von den Intents innerhalb der App ausgeführt.
     * @param requestCode Zugriffscode, zu dem erwartet wurde
     * @param resultCode Ausführungsstatus der Vergangenheit
     * @param data Nachgereichte Daten in einem Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The usage access settings screen is handled whatever result code it returns. All other
        // request codes need RESULT_OK.
        if(resultCode == RESULT_OK || requestCode == REQUEST_USAGE)
        {
            switch (requestCode)
            {
                case REQUEST_USAGE: {

                    Fragment ma_fragnent = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

                    if (ma_fragnent != null) {
                        //Die erste Kidfragment stellt NavigationFragment_Statistic dar:
                        List<Fragment> all_child_frags = ma_fragnent.getChildFragmentManager().getFragments();

                        // Only the first child of the nav host is examined. The status text is
                        // refreshed only if that child is NavigationFragment_Statistic.
                        NavigationFragment_Statistic frag_statistic = all_child_frags.get(0) instanceof NavigationFragment_Statistic ? (NavigationFragment_Statistic) all_child_frags.get(0) : null;

                        // Skipped when the first child is not the statistics fragment.
                        if (frag_statistic != null)
                            frag_statistic.MonitoringStatusText();
                    }
                    break;
                }
                case RESULT_AFTER_APPINFO: {
                    RefreshAccessInfo();
                    break;
                }
                case RESULT_APP_SETTING: {
                    if(mIsBound && mBoundListenerService != null)
                        mBoundListenerService.RegisterGnnsCalback();
                    break;
                }
            }
        }
        else if(resultCode == -1313 && requestCode == RESULT_AFTER_APPINFO)
        {
            mainviewmodel.RefreshWhiteListInfo();
        }
    }



    /**
     * Nachfrage der Berechtigung für den Zugriff auf Nutzungsdaten:
     * 1. Eine Erklärung wird je nach Sprache als html-Seite angezeigt.
     * 2. Button 'OK' wird gedrückt, dieser führt zu den Einstellungen/Zugriffen.
     * 3. Im Fehlerfall wird die Fehlermeldung angezeigt und die Nachfrage nicht wiederholt.
     */
    void Message_Need_Permission()
    {
        // Once a SecurityException has set mainPermissionError to 1, this dialog is never shown
        // again for this activity instance.
        if(!hasPermissionUsageStats() && mainPermissionError == 0)
        {
            WebView wbvw_message;
            // Nachdem wir den Namen der nativen Sprache des Devices bekommen, können wir je nach dem
            // unterschiedliche html-Seiten anzeigen. Solche wie Deutsch, usage.html, etc.:
            wbvw_message = new WebView(context_);
            // getDisplayLanguage names the language in the default locale itself, so German,
            // Russian and Spanish devices match the native names below. Every other language gets
            // the English page.
            String lang = Locale.getDefault().getDisplayLanguage();

            if (lang.equalsIgnoreCase("Deutsch"))
                wbvw_message.loadUrl("file:///android_asset/HTML/Deutsch/usage.html");
            else if (lang.equalsIgnoreCase("русский"))
                wbvw_message.loadUrl("file:///android_asset/HTML/Russisch/usage.html");
            else if (lang.equalsIgnoreCase("español"))
                wbvw_message.loadUrl("file:///android_asset/HTML/Spain/usage.html");
            else wbvw_message.loadUrl("file:///android_asset/HTML/Englisch/usage.html");

            // Wir aktivieren die Schaltflächen für einen möglichen ZoomModus:
            wbvw_message.getSettings().setBuiltInZoomControls(true);

            new AlertDialog.Builder(context_)
                    .setTitle(  getResources().getString(R.string.str_permission2))
                    .setView( wbvw_message )
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            try {
                                // 2. Einstellungen für den Zugriff auf Nutzungsdaten öffnen:
                                Intent in = new Intent( android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS );

                                ((MainActivity)context_).startActivityForResult(in, REQUEST_USAGE);
                            }
                            catch(SecurityException exc)
                            {
                                // 3. Fehlermeldung anzeigen:
                                new AlertDialog.Builder(context_, android.R.style.Theme_Material_Dialog_Alert )
                                        .setTitle(getResources().getString(R.string.str_permission2) )
                                        .setMessage( exc.getMessage() )
                                        .setCancelable(true)
                                        .setIcon(R.drawable.ic_launcher)
                                        .show();

                                // This latches the error, so later calls to this method show
                                // nothing.
                                mainPermissionError = 1; // Die Nachfrage wird danach nicht mehr angezeigt
                            }
                        }
                    })
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_launcher)
                    .show();
        }
    }


    private void Message_Need_MicCamGpsPermission()
    {
        // One line per missing group is appended. Example: refused camera and microphone give
        // ":\n\nCAM\nMIC".
        String miss_permits = ":\n";

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            miss_permits += "\nCAM" ;

        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            miss_permits += "\nMIC" ;

        // Location counts as missing if either the fine or the coarse permission is refused.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            miss_permits += "\nGPS" ;

        // READ_PHONE_STATE is listed here whether or not the network check is enabled.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            miss_permits += "\nNET" ;

        new AlertDialog.Builder(context_, android.R.style.Theme_Material_Dialog_Alert )
                .setTitle(getResources().getString(R.string.str_permission2))
                .setMessage( getResources().getString(R.string.str_need_permission) + miss_permits)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // App-Informationen in den Einstellungen öffnen:
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        ((MainActivity) context_).startActivityForResult(intent, RESULT_APP_SETTING);
                    }
                })
                .setCancelable(false)
                .setIcon(R.drawable.ic_launcher)
                .show();
    }



    /**
     * Eine Meldung als ein kleines Popup
     * @param message Inhalt der Meldung
     */
    void ToastMessage(String message)
    {
        MyToast myToast = new MyToast(context_);
        myToast.ShowToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * Callback, nachdem die Activity dem Benutzer präsentiert wird.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered only between onResume and onPause, so messages sent while the
        // activity is paused are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("MessageToKvdActivity") );
    }

    /**
     * Callback nachdem der Benutzer von der Activity scheidet.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        super.onPause();
    }

    /**
     * Callback, nachdem die Activity gegenüber dem Benutzer sichtbar wird.
     */
    @Override
    public void onStart(){
        super.onStart();

        // start is 1 only after Start() has run once, so the first onStart skips the refresh and
        // later returns to the activity redo it. RefreshAccessInfo also calls Start().
        if(start == 1)
            RefreshAccessInfo();
    }

    /**
     * Verbindung mit dem Dienst ListenerService herstellen
     */
    void doBindListenerService() {
        if( !mIsBound ) {
            // Flags of 0 mean no BIND_AUTO_CREATE, so the connection only comes up once the
            // service has been started, for example by StartListenerService. mIsBound therefore
            // means "bind requested", not "connected", and every caller also checks
            // mBoundListenerService for null.
            bindService(new Intent(MainActivity.this, ListenerService.class), mConnection, 0);
            mIsBound = true;
        }
    }

    /**
     * Verbindung mit dem Dienst MicrophoneBlockService herstellen
     */
    void doBindMicrophoneService() {
        if( !mIsMicBound ) {
            // Same as for ListenerService: without BIND_AUTO_CREATE, mBoundMicrophoneBlockService
            // stays null until the service is running, so callers check both the flag and the
            // reference.
            bindService(new Intent(MainActivity.this, MicrophoneBlockService.class), mMicBlockConnection, 0);
            mIsMicBound = true;
        }
    }

    /**
     * Die Verbindung mit dem Dienst ListenerService entkoppeln
     */
    void doUnbindListenerService() {
        // The flags are reset on unbind, so repeated calls to these unbind methods are harmless.
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * Die Verbindung mit dem Dienst MicrophoneBlockService entkoppeln
     */
    void doUnbindMicrophoneService() {
        if (mIsMicBound) {
            // Detach our existing connection.
            unbindService(mMicBlockConnection);
            mIsMicBound = false;
        }
    }

    /**
     * Die Verbindungen mit den Diensten herstellen
     */
    void doBindService() {
        doBindListenerService();
        doBindMicrophoneService();
    }

    /**
     * Die Verbindungen mit den Diensten entkoppeln
     */
    void doUnbindService() {
        doUnbindListenerService();
        doUnbindMicrophoneService();
    }

    /**
     *
     * @return Prüfung auf Verbindung mit dem Dienst ListenerService
     */
    boolean GetBindStatusOfListenerService()
    {
        // True only after the connection has delivered the service, not merely after bindService
        // was called.
        return (mIsBound == true && mBoundListenerService != null);
    }


    /**
     * Diese Methode wird ausgeführt, bevor die Activity zerstört wird.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases both connections requested in onCreate. The started services are not
        // stopped here.
        doUnbindService();
    }

    /**
     * Eine Kontrolleinheit mit allen wichtigen Einstellungen aktualisieren
     */
    void SendSettingToListenerServise()
    {
        if(mIsBound && mBoundListenerService != null)
            mBoundListenerService.ActualizeSetting(mainviewmodel.getSettingInfo().getValue());
    }

    /**
     * Laufstatus an den Dienst MicrophoneBlockService übergeben
     * @param status neuer Laufstatus
     */
    void SendRunStatusToMicrophoneBlockService(boolean status)
    {
        if(mIsMicBound && mBoundMicrophoneBlockService != null)
            mBoundMicrophoneBlockService.ActualizeRunStatus(status);
    }

    /**
     * Die White Liste im Dienst ListenerService aktualisieren
     */
    void SendWhiteListToListenerService()
    {
        if(mIsBound && mBoundListenerService != null)
            mBoundListenerService.ActualizeWhiteList();
    }

    /**
     * Cleart den ServiceStatuses
     */
    void SendClearStatusToListenerService()
    {
        if(mIsBound && mBoundListenerService != null)
            mBoundListenerService.ClearStatus();
    }


    /**
     * Dienst ListenerService starten (ab Version 28 als Vordergrunddienst)
     */
    void StartListenerService()
    {
        // Foreground start from Android 9 (API 28); plain startService below that.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
        {
            try {
                // If the system refuses the start with IllegalStateException, a short toast is
                // shown instead of the activity crashing.
                startForegroundService(new Intent(context_, ListenerService.class));
            }
            catch (IllegalStateException exc)
            {
                ToastMessage("err13");
            }
        }
        else
            startService(new Intent(context_, ListenerService.class));
    }

    /**
     * Dienst MicrophoneBlockService starten
     */
    void StartMicrophoneService()
    {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
        {
            // The start is posted to the main thread's queue, so it runs after the current
            // callback has finished.
            new Handler().post(new Runnable() {
                public void run() {
                    startService(new Intent(context_, MicrophoneBlockService.class));
                }
            });
        }
        else
            startService(new Intent(context_, MicrophoneBlockService.class));
    }
}
