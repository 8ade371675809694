/*
 * Shows a detail screen for one recorded access by another app, built from a semicolon-separated
 * "info" extra holding last access time, access count, package name and access type. onCreate
 * parses that string, looks the package up through PackageManager, and fills a list of styled rows
 * for the inner adapter: status, name, package, count, last access, install and update times, then
 * the requested permissions. The action buttons open dialogs. The whitelist dialog writes to a
 * WhiteList opened in onCreate and, when the service is bound, asks ListenerService to reload it.
 * The service binding made in onCreate is released in onDestroy.
 */
package kvd.antispy;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityAccessInfo extends AppCompatActivity {
    /**
     * Package parsed from the third field. It stays empty if the extra lacks three semicolons, and
     * the count-row click checks for that before acting.
     */
    private String packagename = "";
    /**
     * Access type code from the fourth field. It is compared against the GroupInfo constants to
     * pick the header label and to decide which granted permissions turn red.
     */
    int type = 0;
    /**
     * Access count from the second field, or 0 when that field cannot be parsed. Only counts above
     * 1 make the count row clickable.
     */
    int count = 0;
    Context context;
    /**
     * Cleared when PackageManager cannot find the package. MenuButton then hides the uninstall,
     * revoke and whitelist buttons, so this must be settled before MenuButton runs.
     */
    boolean installed = true;

    WhiteList whiteList = null;
    /**
     * Set asynchronously by the connection callback. It stays null until the bind completes, or
     * for good if the bind never connects, so callers check it for null.
     */
    private ListenerService mBoundListenerService = null;

    ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The binder is cast to ListenerService's local binder type to reach the service
            // instance directly.
            mBoundListenerService = ((ListenerService.ListenerBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundListenerService = null;
        }
    };

    /**
     * Flags 0 means no BIND_AUTO_CREATE. The connection only comes up if ListenerService is
     * already running; otherwise mBoundListenerService stays null.
     */
    void doBindService() {
        if (mConnection != null)
            bindService(new Intent(this, ListenerService.class),
                    mConnection, 0);
    }

    /**
     * Paired with doBindService through onDestroy.
     */
    void doUnbindService() {
        if (mConnection != null)
            unbindService(mConnection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.accessinfodialog);

        Intent intent = getIntent();
        // Expects "lastAccessMillis;count;package;type". For example, "1000;3;com.a;1" gives i1=4,
        // i2=6 and i3=12.
        String data = intent.getStringExtra("info");
        context = this;

        int i1 = data.indexOf(";");
        int i2 = data.indexOf(";", i1 + 1);
        int i3 = data.indexOf(";", i2 + 1);
        // All three separators must be present and in order. Otherwise the whole detail section is
        // skipped, which leaves the list unset while the buttons below are still wired.
        if ((i1 > -1) && (i2 > i1) && (i3 > i2)) {
            String lastaccesstime_string = "0";
            long lastaccesstime = 0;
            String count_string = "0";
            count = 0;
            try {
                lastaccesstime_string = data.substring(0, i1);
            } catch (IndexOutOfBoundsException ignored) {
            }
            try {
                // An unparsable time leaves 0, which the last-access row later formats as the
                // epoch start in local time.
                lastaccesstime = Long.parseLong(lastaccesstime_string);
            } catch (NumberFormatException ignored) {
            }

            try {
                count_string = data.substring(i1 + 1, i2);
            } catch (IndexOutOfBoundsException ignored) {
            }
            try {
                count = Integer.parseInt(count_string);
            } catch (NumberFormatException ignored) {
                count = 0;
            }

            try {
                // In the example above, this yields "com.a".
                packagename = data.substring(i2 + 1, i3);
            } catch (IndexOutOfBoundsException ignored) {
            }

            String str_type = "4";
            try {
                // Takes everything after the third separator. A trailing field that is not a plain
                // integer fails to parse and falls back to NET_TYPE below.
                str_type = data.substring(i3 + 1);
            } catch (IndexOutOfBoundsException ignored) {
            }
            try {
                type = Integer.parseInt(str_type);
            } catch (NumberFormatException ignored) {
                type = GroupInfo.NET_TYPE;
            }
            TextView infoC = findViewById(R.id._app_info_access_type);
            if (infoC != null) {
                // An unknown code leaves the header text as the layout set it.
                if (type == GroupInfo.MIC_TYPE) infoC.setText("MIC");
                else if (type == GroupInfo.CAM_TYPE) infoC.setText("CAM");
                else if (type == GroupInfo.GPS_TYPE) infoC.setText("GPS");
                else if (type == GroupInfo.NET_TYPE) infoC.setText("NET");
            }

            Drawable icon;
            // Fallback icon, replaced below when the package is found.
            icon = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_unknown_black_24dp);

            PackageManager pm = getBaseContext().getPackageManager();

            // Shared by every date row: time first, then date, in the device locale.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss , yyyy-MM-dd", Locale.getDefault());

            List<SpannableString> group_str = new ArrayList<>();
            // Reserves seven fixed slots so that rows 0 to 6 can be filled by index in any order.
            // Permission rows are appended after them, starting at index 7.
            for (i1 = 0; i1 < 7; i1++)
                group_str.add(new SpannableString(""));

            ForegroundColorSpan BlueSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateBlue));
            ForegroundColorSpan RedSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateRed));

            String status;

            PackageInfo pi = null;
            String[] array = null;
            String appname = "";

            try {
                // If any of these lookups throws NameNotFoundException, control jumps to the
                // uninstalled branch. The icon may already be replaced at that point, while pi
                // stays null.
                icon = pm.getApplicationIcon(packagename);

                appname = pm.getApplicationLabel(pm.getApplicationInfo(packagename, 0)).toString();
                pi = pm.getPackageInfo(packagename, PackageManager.GET_PERMISSIONS);
                array = pi.requestedPermissions;
                SpannableString ss = new SpannableString(getResources().getString(R.string.str_first_install_time) + formatter.format(new Date(pi.firstInstallTime)));
                // The label runs through the first colon, and +1 includes the colon in the blue
                // span. With no colon, indexOf gives -1, so the blue span is empty and the whole
                // string goes italic.
                int i = ss.toString().indexOf(':') + 1;
                ss.setSpan(BlueSpan, 0, i, 0);
                ss.setSpan(new StyleSpan(Typeface.ITALIC), i, ss.length(), 0);
                // Slot 5 holds the first install time and slot 6 the last update time.
                group_str.set(5, ss);
                ss = new SpannableString(getResources().getString(R.string.str_last_update_time) + formatter.format(new Date(pi.lastUpdateTime)));
                i = ss.toString().indexOf(':') + 1;
                ss.setSpan(BlueSpan, 0, i, 0);
                ss.setSpan(new StyleSpan(Typeface.ITALIC), i, ss.length(), 0);
                group_str.set(6, ss);
                status = getResources().getString(R.string.str_st_install);
            } catch (PackageManager.NameNotFoundException e) {
                // Without a label from PackageManager, the package name stands in as the app name.
                appname = packagename;
                SpannableString ss = new SpannableString(getResources().getString(R.string.str_first_install_time) + "???");
                int i = ss.toString().indexOf(':') + 1;
                ss.setSpan(BlueSpan, 0, i, 0);
                ss.setSpan(new StyleSpan(Typeface.ITALIC), i, ss.length(), 0);
                group_str.set(5, ss);
                ss = new SpannableString(getResources().getString(R.string.str_last_update_time) + "???");
                i = ss.toString().indexOf(':') + 1;
                ss.setSpan(BlueSpan, 0, i, 0);
                ss.setSpan(new StyleSpan(Typeface.ITALIC), i, ss.length(), 0);
                group_str.set(6, ss);
                // For network access, a missing package shows "???" rather than the uninstalled
                // status.
                if (this.type == GroupInfo.NET_TYPE) status = "???";
                else status = getResources().getString(R.string.str_st_uninstall);
                installed = false;
            }
            // Slot 0 is the status row, styled like the install-time rows: blue label, italic
            // value.
            SpannableString status_string = new SpannableString(getResources().getString(R.string.str_status_info) + status);
            i1 = status_string.toString().indexOf(':') + 1;
            status_string.setSpan(BlueSpan, 0, i1, 0);
            status_string.setSpan(new StyleSpan(Typeface.ITALIC), i1, status_string.length(), 0);
            group_str.set(0, status_string);

            SpannableString appname_string = new SpannableString(getResources().getString(R.string.str_app_name) + appname);
            i1 = appname_string.toString().indexOf(':') + 1;
            appname_string.setSpan(BlueSpan, 0, i1, 0);
            appname_string.setSpan(new StyleSpan(Typeface.ITALIC), i1, appname_string.length(), 0);
            group_str.set(1, appname_string);

            // Slot 2 is the package row; slot 1 above holds the app name.
            SpannableString pack = new SpannableString(getResources().getString(R.string.str_package) + packagename);
            i1 = pack.toString().indexOf(':') + 1;
            pack.setSpan(BlueSpan, 0, i1, 0);
            pack.setSpan(new StyleSpan(Typeface.ITALIC), i1, pack.length(), 0);
            group_str.set(2, pack);

            SpannableString ss;
            // The trailing space for a count of exactly 1 lets the adapter's ":1 " test spot that
            // row and hide its arrow.
            if (count == 1)
                ss = new SpannableString(getResources().getString(R.string.str_count_of_access) + String.valueOf(count) + " ");
            else
                ss = new SpannableString(getResources().getString(R.string.str_count_of_access) + String.valueOf(count));
            i1 = ss.toString().indexOf(':') + 1;
            // Only the label of the count row is red; the number carries no italic span.
            ss.setSpan(RedSpan, 0, i1, 0);
            group_str.set(3, ss);

            // Slot 4 is the last access time, taken from the first field of the extra.
            ss = new SpannableString(getResources().getString(R.string.str_last_access_time) + formatter.format(new Date(lastaccesstime)));
            i1 = ss.toString().indexOf(':') + 1;
            ss.setSpan(RedSpan, 0, i1, 0);
            ss.setSpan(new StyleSpan(Typeface.ITALIC), i1, ss.length(), 0);
            group_str.set(4, ss);

            // The permission section is added only when package info was read and the package
            // requests at least one permission array.
            if ((pi != null) && (array != null)) {
                SpannableString permission_str = new SpannableString(getResources().getString(R.string.str_permission));
                permission_str.setSpan(BlueSpan, 0, permission_str.length(), 0);
                group_str.add(permission_str);

                for (int k = 0; k < array.length; k++) {
                    // The leading tab and the 0.6 relative size mark these rows as entries under
                    // the permission header.
                    SpannableString str = new SpannableString("\t" + array[k]);
                    str.setSpan(new StyleSpan(Typeface.ITALIC), 0, str.length(), 0);
                    str.setSpan(new RelativeSizeSpan((float) 0.6), 0, str.length(), 0);
                    // Bit 2 is the platform's REQUESTED_PERMISSION_GRANTED flag.
                    // requestedPermissionsFlags runs parallel to requestedPermissions, so index k
                    // refers to the same permission in both.
                    int FLAG_GRANTED = 2;
                    if ((pi.requestedPermissionsFlags[k] & FLAG_GRANTED) != 0) {
                        // A granted permission that matches the current type turns red:
                        // RECORD_AUDIO for MIC, CAMERA for CAM, INTERNET or ACCESS_NETWORK_STATE
                        // for NET, fine or coarse location for GPS. Other granted permissions keep
                        // the default text color.
                        if (((this.type == GroupInfo.MIC_TYPE) && (pi.requestedPermissions[k].equalsIgnoreCase("android.permission.RECORD_AUDIO"))) ||
                                ((this.type == GroupInfo.CAM_TYPE) && (pi.requestedPermissions[k].equalsIgnoreCase("android.permission.CAMERA"))) ||
                                ((this.type == GroupInfo.NET_TYPE) && (pi.requestedPermissions[k].equalsIgnoreCase("android.permission.INTERNET") || pi.requestedPermissions[k].equalsIgnoreCase("android.permission.ACCESS_NETWORK_STATE"))) ||
                                ((this.type == GroupInfo.GPS_TYPE) && (pi.requestedPermissions[k].equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION") || pi.requestedPermissions[k].equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION")))
                        )
                            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateRed)), 0, str.length(), 0);
                    } else {
                        // Requested but not granted permissions are shown in gray.
                        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateGray)), 0, str.length(), 0);
                    }
                    group_str.add(str);
                }
            }

            ImageView iv1 = findViewById(R.id.info_icon);
            iv1.setImageDrawable(icon);
            // The adapter holds this same list, so the slot indices above are the list positions.
            InfoAppListeAdapter adapter = new InfoAppListeAdapter(this, R.layout.listview_app_info_with_arrow, group_str);
            ListView lv1 = findViewById(R.id.listview_app_info);
            lv1.setAdapter(adapter);
            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // For an ArrayAdapter the row id equals the position, so 3 is the count row.
                    // The dialog opens only for counts above 1 with a known package.
                    if (l == 3)
                        if ((count > 1) && (!packagename.isEmpty())) {
                            // The dialog cannot be dismissed by back or an outside touch; OK leads
                            // to a store details page.
                            new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                                    .setTitle(getResources().getString(R.string.str_access_status))
                                    .setMessage(getResources().getString(R.string.str_function_not_available))
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                // Tries a market: URI first. If no app handles it,
                                                // the ActivityNotFoundException path opens the https
                                                // details page instead.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvd.antispypro")));
                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=kvd.antispypro")));
                                            }
                                        }
                                    })
                                    .setCancelable(false)
                                    .setIcon(R.drawable.ic_launcher)
                                    .show();
                        }
                }
            });
        }

        // Shadows the field with the application context, which the WhiteList keeps beyond this
        // activity.
        Context context = getApplicationContext();
        whiteList = new WhiteList(context);
        // The list must be open before OnWhiteList reads from it.
        whiteList.Open(context);

        // Runs after parsing so that installed reflects the package lookup.
        MenuButton();
        doBindService();
    }

    /**
     * Wires the four action buttons. Uninstall, revoke and clear only show a not-available dialog
     * that leads to a store page, while whitelist opens OnWhiteList. Uninstall, revoke and
     * whitelist are hidden when the package was not found.
     */
    private void MenuButton() {
        // Кнопка удаляющая приложение
        Button bt = findViewById(R.id.butuninstall);
        if (installed)
            bt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                            .setTitle(getResources().getString(R.string.str_button_remove_package))
                            .setMessage(getResources().getString(R.string.str_function_not_available))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvd.antispypro")));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=kvd.antispypro")));
                                    }
                                }
                            })
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_launcher)
                            .show();
                }
            });
        else bt.setVisibility(View.GONE);

        // Кнопка отзывающая разрешение
        bt = findViewById(R.id.butblock);
        if (installed)
            bt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                            .setTitle(getResources().getString(R.string.str_button_revoke))
                            .setMessage(getResources().getString(R.string.str_function_not_available))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvd.antispypro")));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=kvd.antispypro")));
                                    }
                                }
                            })
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_launcher)
                            .show();
                }
            });
        else bt.setVisibility(View.GONE);
        // Кнопка очищающая книгу записи
        bt = findViewById(R.id.butclear_by_info);
        // The clear button is wired whether or not the package is installed.
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(getResources().getString(R.string.str_clear_all_statuses_ver1))
                        .setMessage(getResources().getString(R.string.str_function_not_available))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvd.antispypro")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=kvd.antispypro")));
                                }
                            }
                        })
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_launcher)
                        .show();
            }
        });

        // Кнопка добавляя в белый список
        bt = findViewById(R.id.butwhitelist);
        if (installed)
            bt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    OnWhiteList();
                }
            });
        else bt.setVisibility(View.GONE);
    }

    /**
     * Shows a multi-choice dialog of the four access types for packagename, prefilled from the
     * stored whitelist entry. Types whose permission is reported disabled are greyed out as their
     * rows appear.
     */
    void OnWhiteList() {
        // The order is CAM, GPS, MIC, NET. white_set indices 0 to 3 follow this order, while
        // dis_set is indexed by the WhiteAppInfo constants.
        final String[] whiteTypeNames = {"CAM", "GPS", "MIC", "NET"};

        // Given to the dialog as the initial checked state, then updated in place by the checkbox
        // listener and read by OK.
        final boolean[] white_set = {false, false, false, false};

        WhiteAppInfo whiteAppInfo = whiteList.GetWhiteAppInfo(packagename);
        final boolean[] dis_set;
        if (whiteAppInfo != null) {
            white_set[0] = whiteAppInfo.getWhiteList_CAM();
            white_set[1] = whiteAppInfo.getWhiteList_GPS();
            white_set[2] = whiteAppInfo.getWhiteList_MIC();
            white_set[3] = whiteAppInfo.getWhiteList_NET();

            // With a stored entry, the disabled flags come from it; otherwise they are computed
            // for the package through getPermission_DisabledStatus.
            dis_set = whiteAppInfo.getWhiteList_DisableStatus();
        } else {
            dis_set = WhiteList.getPermission_DisabledStatus(packagename, getApplicationContext());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.str_whitelist)
                .setMultiChoiceItems(whiteTypeNames, white_set,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                if (isChecked) {
                                    // Если выбранный элемент добавлен во множество,
                                    // добавляем его в массив
                                    white_set[which] = true;
                                } else {
                                    white_set[which] = false;
                                }
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If an existing entry's selection is unchanged, this returns
                                // without writing, without refreshing the service and without
                                // setting a result.
                                if ((whiteAppInfo != null) && (white_set[2] == whiteAppInfo.getWhiteList_MIC()) && (white_set[0] == whiteAppInfo.getWhiteList_CAM()) && (white_set[1] == whiteAppInfo.getWhiteList_GPS()) && (white_set[3] == whiteAppInfo.getWhiteList_NET()))
                                    return;
                                // Saved even when every box is unchecked. For an existing entry,
                                // that case is reported to the user with the removal toast below.
                                whiteList.AddWhiteApp(packagename, ActivityAccessInfo.this.getApplicationContext(), white_set);
                                if ((whiteAppInfo != null) && (!white_set[0]) && (!white_set[1]) && (!white_set[2]) && (!white_set[3])) {
                                    MyToast myToast = new MyToast(ActivityAccessInfo.this.getApplicationContext());
                                    myToast.ShowToast(getResources().getString(R.string.str_delete_from_whitelist), Toast.LENGTH_SHORT);
                                }
                                // The service reloads the list only if the binding has completed.
                                if (mBoundListenerService != null) {
                                    mBoundListenerService.ActualizeWhiteList();
                                }
                                // Result code -1313 is set only on this path, after a change was
                                // saved.
                                ActivityAccessInfo.this.setResult(-1313);
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

        // The dialog must be created before getListView returns its list. The listener must be
        // attached before show() adds the rows.
        AlertDialog dlg = builder.create();

        dlg.getListView().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Maps each row to a WhiteAppInfo index by its label text; unmatched text falls
                // back to CAM.
                String str = ((TextView) child).getText().toString();
                int index = WhiteAppInfo.CAM;
                if (str.equalsIgnoreCase("CAM")) index = WhiteAppInfo.CAM;
                else if (str.equalsIgnoreCase("GPS")) index = WhiteAppInfo.GPS;
                else if (str.equalsIgnoreCase("MIC")) index = WhiteAppInfo.MIC;
                else if (str.equalsIgnoreCase("NET")) index = WhiteAppInfo.NET;
                // A row whose type is flagged in dis_set is disabled and loses its click listener.
                if (dis_set[index]) {
                    child.setEnabled(false);
                    child.setOnClickListener(null);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        dlg.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate before the activity goes away.
        doUnbindService();
        super.onDestroy();
    }

    /**
     * Renders the styled rows into a layout with a text view and an arrow image. Only the count
     * row can show the arrow.
     */
    private class InfoAppListeAdapter extends ArrayAdapter<SpannableString> {
        List<SpannableString> items;
        int layoutId;

        InfoAppListeAdapter(Context context, int layoutId,
                            List<SpannableString> items) {
            super(context, layoutId, items);
            this.items = items;
            this.layoutId = layoutId;
        }

        @SuppressWarnings("deprecation")
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates a new row only when the list offers no view to recycle.
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(
                        layoutId, parent, false);
            TextView tc = view
                    .findViewById(R.id.list_item_app_info_with_arrow_textview);
            // Passes the SpannableString itself, so its colors, italics and sizes are kept.
            tc.setText(items.get(position));


            ImageView iv = view
                    .findViewById(R.id.list_item_app_info_with_arrow_arrow);
            // Row 3 gets the arrow unless its text contains ":1 ", the form produced for a count
            // of exactly one. Every other row clears the image, because a recycled view may still
            // show one.
            if (position == 3) {
                if (!items.get(position).toString().contains(":1 "))
                    iv.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
                else iv.setImageDrawable(null);
            } else iv.setImageDrawable(null);

            return view;
        }
    }
}
