/*
 * Lists every recorded access time for one package and access type, newest first. The "info" and
 * "type" extras name a private file "<package>_<type>.txt" whose lines are epoch milliseconds.
 * Each parseable line becomes a formatted date row, and a "..." row closes the list. The header
 * shows the type in capitals, and the icon falls back to a default when the package cannot be
 * found.
 */
package kvd.antispy;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ActivityAppStatistic extends AppCompatActivity {
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.numberofaccessdialog);

        Intent intent = getIntent();
        String packagename = intent.getStringExtra("info");
        String type = intent.getStringExtra("type");
        // Upper-casing is for the header only; the file name below uses type exactly as passed.
        String type_cap = type.toUpperCase();

        TextView infoC = findViewById(R.id.app_info_st);
        if (infoC != null) {
            infoC.setText(type_cap + ", " + getResources().getString(R.string.str_access_status));
        }

        Drawable icon;
        icon = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_unknown_black_24dp);

        PackageManager pm = getBaseContext().getPackageManager();
        try {
            icon = pm.getApplicationIcon(packagename);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // an uninstalled app keeps the default icon and its recorded times
        {
            ImageView iv1 = findViewById(R.id.info_icon_st);
            iv1.setImageDrawable(icon);

            // Any I/O failure, including a missing file, abandons the whole block, so no adapter
            // is set and the list stays empty.
            try {
                List<String> group_str = new ArrayList<>();
                // For example, package com.a with type mic reads com.a_mic.txt from the app's
                // private files directory.
                FileInputStream fin = openFileInput(packagename + "_" + type + ".txt");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fin));
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss , yyyy-MM-dd", Locale.getDefault());
                while (true) {
                    String str = bufferedReader.readLine();
                    if (str == null) break;
                    // Blank lines are skipped, and lines that are not numbers are dropped without
                    // a row.
                    if ((!str.isEmpty()) && (!str.equals("\n"))) {
                        long time = 0;
                        try {
                            time = Long.parseLong(str);
                            group_str.add(formatter.format(new Date(time)));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
                bufferedReader.close();
                fin.close();

                // обратный порядок записей
                Collections.reverse(group_str);
                // Added after the reversal so the "..." row always stays last.
                group_str.add("...");
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                        R.layout.listview_app_info_item, R.id.list_item_app_info_textview, group_str);
                ListView lv1 = findViewById(R.id.listview_app_statistic);
                lv1.setAdapter(arrayAdapter);

            } catch (FileNotFoundException ignored) {
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
