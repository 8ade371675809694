/*
 * Tracks which installed apps have used the microphone, camera, location or network, keeping one
 * list of app entries and one running total per resource. AddNewAccess bumps an existing entry for
 * the package or resolves a new one through the PackageManager, and every such change rewrites the
 * statistics file in full through Save. Open rebuilds the lists from that file, one line per
 * entry, and sorts each list newest first. The constructor runs InitNull, which must happen before
 * any other call, because every method reads the four lists and four groups it creates.
 */
package kvd.antispy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class AccessInfo {

    /**
     * Shown for any package the PackageManager cannot resolve, both for new accesses and for
     * entries read back from the file.
     */
    Drawable default_icon;
    GroupInfo MIC_ai_group, GPS_ai_group, CAM_ai_group, NET_ai_group;
    boolean busy = false;
    List<AppInfo> MIC_list, CAM_list, GPS_list, NET_list;
    /**
     * Name of the file inside the app's private files directory, read through openFileInput and
     * overwritten through openFileOutput.
     */
    static final String path = "accessinfo.txt";

    public AccessInfo(Context c) {
        InitNull(c);
        default_icon = ContextCompat.getDrawable(c, R.drawable.ic_unknown_black_24dp);
    }

    /**
     * Resets the four groups to a title ending in " - 0" with a count of 0, and replaces each list
     * with a new empty one.
     */
    void InitNull(Context c) {
        MIC_ai_group = new GroupInfo(c.getResources().getString(R.string.str_microphone) + " - 0", GroupInfo.MIC_TYPE, 0);
        GPS_ai_group = new GroupInfo(c.getResources().getString(R.string.str_gps) + " - 0", GroupInfo.GPS_TYPE, 0);
        CAM_ai_group = new GroupInfo(c.getResources().getString(R.string.str_camera) + " - 0", GroupInfo.CAM_TYPE, 0);
        NET_ai_group = new GroupInfo(c.getResources().getString(R.string.str_net) + " - 0", GroupInfo.NET_TYPE, 0);
        MIC_list = new ArrayList<>();
        CAM_list = new ArrayList<>();
        GPS_list = new ArrayList<>();
        NET_list = new ArrayList<>();
    }

    /**
     * Removes files whose names contain one of the four per-resource suffixes; accessinfo.txt
     * matches none of them and is kept.
     */
    void deleteAllStatisticFiles(Context context) {
        // удалим ВСЕ файлы статистики
        File path = context.getFilesDir();
        if (path.isDirectory()) {
            String[] filesList = path.list();
            for (int i = 0; i < filesList.length; i++)
                if (filesList[i].contains("_mic.txt") || filesList[i].contains("_cam.txt") || filesList[i].contains("_gps.txt") || filesList[i].contains("_net.txt")) {
                    context.deleteFile(filesList[i]);
                }
        }
        return;
    }

    // обработка нового обращения к ресурсу
    void AddNewAccess(String app, int type, long lastTime, Context context) {
        // Looks for the package in the list for this type only, so one app can hold separate
        // entries under different resources.
        int i, e;
        String app_name = app;

        switch (type) {
            case GroupInfo.MIC_TYPE:
                for (i = 0, e = MIC_list.size(); i < e; i++) {
                    if (MIC_list.get(i).getPackageName().equals(app)) {
                        // On a match, the entry and its group both grow by exactly 1 and take the
                        // new time, and the file is saved at once so a crash loses at most this
                        // access.
                        MIC_list.get(i).setCount(MIC_list.get(i).getCount() + 1);
                        MIC_list.get(i).setLastAccessTime(lastTime);
                        MIC_ai_group.setCount(MIC_ai_group.getCount() + 1);
                        MIC_ai_group.SetLastTime(lastTime);
                        Save(context);
                        return;
                    }
                }
                break;
            case GroupInfo.CAM_TYPE:
                for (i = 0, e = CAM_list.size(); i < e; i++) {
                    if (CAM_list.get(i).getPackageName().equals(app)) {
                        CAM_list.get(i).setCount(CAM_list.get(i).getCount() + 1);
                        CAM_list.get(i).setLastAccessTime(lastTime);
                        CAM_ai_group.setCount(CAM_ai_group.getCount() + 1);
                        CAM_ai_group.SetLastTime(lastTime);
                        Save(context);
                        return;
                    }
                }
                break;

            case GroupInfo.GPS_TYPE:
                for (i = 0, e = GPS_list.size(); i < e; i++) {
                    if (GPS_list.get(i).getPackageName().equals(app)) {
                        GPS_list.get(i).setCount(GPS_list.get(i).getCount() + 1);
                        GPS_list.get(i).setLastAccessTime(lastTime);
                        GPS_ai_group.setCount(GPS_ai_group.getCount() + 1);
                        GPS_ai_group.SetLastTime(lastTime);
                        Save(context);
                        return;
                    }
                }
                break;

            case GroupInfo.NET_TYPE:
                for (i = 0, e = NET_list.size(); i < e; i++) {
                    if (NET_list.get(i).getPackageName().equals(app)) {
                        NET_list.get(i).setCount(NET_list.get(i).getCount() + 1);
                        NET_list.get(i).setLastAccessTime(lastTime);
                        NET_ai_group.setCount(NET_ai_group.getCount() + 1);
                        NET_ai_group.SetLastTime(lastTime);
                        Save(context);
                        return;
                    }
                }
                break;

        }
        // Reached when no entry matched, or when type is none of the four constants; in that case
        // AddApp stores nothing but the file is still rewritten.
        Drawable icon;
        PackageManager pm = context.getPackageManager();
        // получаем иконку из системы по имени пакета, затем метку (имя в виде строки)
        try {
            // The icon and label are looked up by package name; if the package is gone, the entry
            // keeps the default icon and the raw package name as its label.
            icon = pm.getApplicationIcon(app);
            ApplicationInfo ai = pm.getApplicationInfo(app, 0);
            app_name = pm.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e1) {
            icon = default_icon;
            app_name = app;
        }
        // New entries are appended at the end of the list; within this class, only Open sorts the
        // lists.
        AddApp(app_name, app, icon, type, 1, lastTime);
        Save(context);
        return ;
    }

    // сортировка по дате обращения, от новых к старым
    void sort(List<AppInfo> groupList) {
        // Compares times directly instead of subtracting them, so large long values cannot
        // overflow the int result; Collections.sort is stable, so entries with equal times keep
        // their order.
        Collections.sort(groupList, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo g1, AppInfo g2) {
                if (g1.getLastAccessTime() < g2.getLastAccessTime())
                    return 1;
                else if (g1.getLastAccessTime() > g2.getLastAccessTime())
                    return -1;
                return 0;
            }
        });
        return;
    }

    // добавление новой записи в список, в том числе из файла статистики
    void AddApp(String package_label, String package_name, Drawable package_icon, int TYPE, int count, long lastTime) {
        // The count is added to the group total as given, so a count of 0 read from a broken line
        // adds an entry without raising the total.
        AppInfo app = new AppInfo(package_label, package_name, package_icon, count, lastTime, true);
        switch (TYPE) {
            case GroupInfo.MIC_TYPE:
                MIC_list.add(app);
                MIC_ai_group.setCount(MIC_ai_group.getCount() + count);
                MIC_ai_group.SetLastTime(lastTime);
                break;

            case GroupInfo.CAM_TYPE:
                CAM_list.add(app);
                CAM_ai_group.setCount(CAM_ai_group.getCount() + count);
                CAM_ai_group.SetLastTime(lastTime);
                break;

            case GroupInfo.GPS_TYPE:
                GPS_list.add(app);
                GPS_ai_group.setCount(GPS_ai_group.getCount() + count);
                GPS_ai_group.SetLastTime(lastTime);
                break;

            case GroupInfo.NET_TYPE:
                NET_list.add(app);
                NET_ai_group.setCount(NET_ai_group.getCount() + count);
                NET_ai_group.SetLastTime(lastTime);
                break;

        }
        return;
    }

    // пакуем данные по группам и списками приложений
    public TreeMap<GroupInfo, List<AppInfo>> getData() {
        // сортировка групп будет идти по алфавиту
        TreeMap<GroupInfo, List<AppInfo>> result = new TreeMap<>(new Comparator<GroupInfo>() {
            @Override
            public int compare(GroupInfo o1, GroupInfo o2) {
                return o1.GetGroupName().compareTo(o2.GetGroupName());
            }
        });

        // The live lists are stored, not copies, so later changes through AddNewAccess or Open
        // show up in a map already returned.
        result.put(CAM_ai_group, CAM_list);
        result.put(MIC_ai_group, MIC_list);
        result.put(GPS_ai_group, GPS_list);
        result.put(NET_ai_group, NET_list);

        return result;
    }

    // читаем файл с данными
    void Open(Context c) {

        // Only the lists are cleared here; group totals are left as they are.
        MIC_list.clear();
        CAM_list.clear();
        GPS_list.clear();
        NET_list.clear();

        String line = "", app_name = "";
        String app_label;
        FileInputStream fis;
        BufferedReader reader;
        PackageManager packageManager;
        String tmp;
        int SBstart, SBend, RBstart, RBend;
        String app_count;
        int count = 0;
        int TYPE = 0;
        int countToAction = 24; // счетчик строк, сбрасывается каждые 24 строки
        Drawable icons;
        long lTime = 0;

        try {
            // If the file does not exist yet, Save writes the just-cleared lists, creating an
            // empty file, and nothing is sorted.
            fis = c.openFileInput(path);
        } catch (FileNotFoundException e) {
            Save(c);
            return;
        }

        try {
            // Each line has the form Save writes, e.g. "[GPS]com.example.maps{3}(12345)": the
            // first five characters give the type, the text between index 5 and "{" the package,
            // the braces the count and the parentheses the time.
            reader = new BufferedReader(new InputStreamReader(fis));
            packageManager = c.getPackageManager();
            app_name = c.getResources().getString(R.string.str_unknown);
            while ((line = reader.readLine()) != null) {
                if (--countToAction == 0) {
                    countToAction = 24;
                }
                // ищем позиции скобок в строке
                SBstart = line.indexOf("{");
                // Each search starts after the previous bracket; when a bracket is missing its
                // index is -1, so the next search starts from index 0.
                SBend = line.indexOf("}", SBstart + 1);
                RBstart = line.indexOf("(", SBend + 1);
                RBend = line.indexOf(")", RBstart + 1);
                // With the example line, SBstart is 21 and SBend is 23, giving count 3 and package
                // name line.substring(5, 21), "com.example.maps".
                if (SBstart > -1 && SBend > SBstart) {
                    // в строке нашлись скобки, должно быть количество обращений между ними, пытаемся взять значение
                    try {
                        app_count = line.substring(SBstart + 1, SBend);
                    } catch (IndexOutOfBoundsException ioobe) {
                        app_count = "0";
                    }
                    // если число не разбирается, количество будет 0
                    try {
                        count = Integer.parseInt(app_count);
                    } catch (NumberFormatException nfe) {
                        count = 0;
                    }
                    // обрезаем название приложения так же с блоком try
                    try {
                        app_name = line.substring(5, SBstart);
                    } catch (IndexOutOfBoundsException ioobe) {
                        app_name = c.getResources().getString(R.string.str_unknown);
                    }
                } else {
                    // A line without a valid pair of braces still yields an entry, with count 0
                    // and a placeholder name that gets a type suffix below, e.g. "_MIC".
                    count = 0;
                    app_name = c.getResources().getString(R.string.str_unknown);
                }
                // проверяем тип обращения к ресурсу
                try {
                    // A line shorter than five characters is treated as a network entry.
                    tmp = line.substring(0, 5);
                } catch (IndexOutOfBoundsException ioobe) {
                    tmp = "[NET]";
                }
                switch (tmp) {
                    case "[MIC]":
                        TYPE = GroupInfo.MIC_TYPE;
                        if (app_name.equals(c.getResources().getString(R.string.str_unknown)))
                            app_name += "_MIC";
                        break;
                    case "[CAM]":
                        TYPE = GroupInfo.CAM_TYPE;
                        if (app_name.equals(c.getResources().getString(R.string.str_unknown)))
                            app_name += "_CAM";
                        break;
                    case "[GPS]":
                        TYPE = GroupInfo.GPS_TYPE;
                        if (app_name.equals(c.getResources().getString(R.string.str_unknown)))
                            app_name += "_GPS";
                        break;
                    case "[NET]":
                        TYPE = GroupInfo.NET_TYPE;
                        if (app_name.equals(c.getResources().getString(R.string.str_unknown)))
                            app_name += "_NET";
                        break;
                    default:
                        // Any other prefix stops reading at once: lines after it are skipped and
                        // the lists are returned unsorted.
                        reader.close();
                        fis.close();
                        return;

                }
                // это если есть в скобках число для времени доступа, иначе остается время предыдущей строки
                if (RBstart > -1 && RBend > RBstart) {
                    try {
                        // The time comes from the text inside the parentheses; a value that does
                        // not parse as a long becomes 0.
                        line = line.substring(RBstart + 1, RBend);
                    } catch (IndexOutOfBoundsException ioobe) {
                        line = "0";
                    }
                    try {
                        lTime = Long.parseLong(line);
                    } catch (NumberFormatException nfe) {
                        lTime = 0;
                    }
                }
                try {
                    // The saved file stores package names, not labels, so icon and label are
                    // looked up again on each load.
                    icons = packageManager.getApplicationIcon(app_name);
                    app_label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(app_name, 0)).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    icons = default_icon;
                    // если иконка не найдена, останется название пакета
                    app_label = app_name;
                }
                AddApp(app_label, app_name, icons, TYPE, count, lTime);
            }
            // An IOException while reading is ignored; lines read before it stay in the lists and
            // are still sorted below.
            reader.close();
            fis.close();
        } catch (IOException ie) {

        }
        // Sorting happens only after all lines are added, so each list comes out newest first
        // regardless of file order.
        sort(MIC_list);
        sort(CAM_list);
        sort(GPS_list);
        sort(NET_list);
        return;
    }

    // сохраняем данные в файл
    void Save(Context c) {
        FileOutputStream fos;
        String saveingData;

        try {
            // MODE_PRIVATE replaces the old file, so each call writes the whole state: all MIC
            // lines first, then CAM, GPS and NET, each in its list's current order.
            fos = c.openFileOutput(path, Context.MODE_PRIVATE);

            for (int i = 0, e = MIC_list.size(); i < e; i++) {
                // The package name goes in, not the label, so that Open can look up the icon and
                // label again; this is the exact format Open parses.
                saveingData = "[MIC]" + MIC_list.get(i).package_name + "{" + String.valueOf(MIC_list.get(i).getCount()) + "}(" + String.valueOf(MIC_list.get(i).getLastAccessTime()) + ")\n";
                // getBytes uses the platform default charset, which the InputStreamReader in Open
                // also uses when reading the file back.
                fos.write(saveingData.getBytes());
            }
            for (int i = 0, e = CAM_list.size(); i < e; i++) {
                saveingData = "[CAM]" + CAM_list.get(i).package_name + "{" + String.valueOf(CAM_list.get(i).getCount()) + "}(" + String.valueOf(CAM_list.get(i).getLastAccessTime()) + ")\n";
                fos.write(saveingData.getBytes());
            }
            for (int i = 0, e = GPS_list.size(); i < e; i++) {
                saveingData = "[GPS]" + GPS_list.get(i).package_name + "{" + String.valueOf(GPS_list.get(i).getCount()) + "}(" + String.valueOf(GPS_list.get(i).getLastAccessTime()) + ")\n";
                fos.write(saveingData.getBytes());
            }
            for (int i = 0, e = NET_list.size(); i < e; i++) {
                saveingData = "[NET]" + NET_list.get(i).package_name + "{" + String.valueOf(NET_list.get(i).getCount()) + "}(" + String.valueOf(NET_list.get(i).getLastAccessTime()) + ")\n";
                fos.write(saveingData.getBytes());
            }

            // If a write fails, the exception is ignored and the stream is not closed, so the file
            // may hold only part of the lines.
            fos.close();
        } catch (IOException e) {
        }
        return;
    }

    /**
     * Group totals include counts loaded from the file plus every access recorded since; the four
     * getters differ only in which group they read.
     */
    int getMICCount() {
        return MIC_ai_group.getCount();
    }

    int getGPSCount() {
        return GPS_ai_group.getCount();
    }

    int getCAMCount() {
        return CAM_ai_group.getCount();
    }

    int getNETCount() {
        return NET_ai_group.getCount();
    }
}
