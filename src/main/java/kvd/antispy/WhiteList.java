/*
 * Keeps an in-memory list of whitelisted apps, each with four access flags, and persists it to a
 * private text file with one "package{mask}" line per app. Open rebuilds the list from that file,
 * looking up each package's label and icon and which of the four flags the app could use at all,
 * then sorts it by name. AddWhiteApp and SetWhiteApp change flags and rewrite the whole file
 * through Save after each change. getData and the two GetWhiteAppInfo lookups read the same shared
 * list, so Open is expected to run before them.
 */
package kvd.antispy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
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

public class WhiteList {
    /**
     * Shared by every method; it is replaced only in InitNull and cleared and refilled by Open.
     */
    List<WhiteAppInfo> Whitelist = null; //белый список приложений
    /**
     * Used for any package the package manager cannot find, both when loading and when adding.
     */
    Drawable default_icon;

    /**
     * File name inside the app's private storage, used by Open, Save and deleteWhiteListFile.
     */
    static final String path = "whitelist.txt";
    boolean busy=false;

    public WhiteList (Context context) {
        InitNull(context);
        default_icon = ContextCompat.getDrawable(context, R.drawable.ic_unknown_black_24dp);
    }
    void InitNull(Context context) {
        //сбрасываем белый список
        Whitelist = new ArrayList<>();
    }
    void deleteWhiteListFile (Context context) {
        context.deleteFile(path);
    }

    //обновляет приложение в белом списке или добавляет его, если есть разрешения
    boolean AddWhiteApp(String packagename, Context context, boolean[] whiteList) {
        // The label falls back to the package name when the lookup below fails.
        PackageManager packageManager = context.getPackageManager();
        String name = packagename;
        Drawable icon;
        // True when at least one of the four flags is set.
        boolean permission = whiteList[0] | whiteList[1] | whiteList[2] | whiteList[3];

        int i;
        int size= Whitelist.size();
        // An existing entry gets its flags replaced and the file rewritten, even when all four
        // flags are now false; Save then leaves it out of the file, though it stays in memory
        // until the next Open.
        for (i=0; i < size; i++)
            //найден в списке => обновляем флаги
            if(Whitelist.get(i).getPackageName().equals(packagename)) {
                Whitelist.get(i).setWhiteList(whiteList);
                Save(context);
                return permission;
            }

        // A package that is not listed and has no flag set is not added, and the call reports
        // true.
        if(permission == false) return true;

        //приложение не найдено => добавляем
        try {
            icon = packageManager.getApplicationIcon(packagename);
            ApplicationInfo applicationInformation = packageManager.getApplicationInfo(packagename, 0);
            name = packageManager.getApplicationLabel(applicationInformation).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // If only the second lookup fails, the icon already found is dropped here too.
            icon=default_icon;
        }
        // The disabled status comes from the app's requested permissions, so flags it cannot use
        // are marked for display.
        AddWhiteAppInfo(name,packagename,icon,0,0,0,whiteList,WhiteList.getPermission_DisabledStatus(packagename,context));

        Save(context);
        return true;
    }
    //сортируем список в алфавитном порядке
    void sort(List<WhiteAppInfo> Whitelist) {
        // Orders by String.compareTo on the app name, which is case-sensitive, so upper-case names
        // come before lower-case ones.
        Collections.sort(Whitelist, new Comparator<WhiteAppInfo>() {
            @Override
            public int compare(WhiteAppInfo o1, WhiteAppInfo o2) {
                return o1.getAppName().compareTo(o2.getAppName());
            }
        });
    }
    void AddWhiteAppInfo(String name, String packagename, Drawable icon, int oldState, int fixed_counting, long lastuse, boolean  whiteList[],boolean whiteListDisabled[]) {
        WhiteAppInfo applicationInfo = new WhiteAppInfo(name,packagename,icon,fixed_counting,lastuse,true, whiteList,whiteListDisabled);

        //добавляем в список
        Whitelist.add(applicationInfo);
        return;
    }

    //считываем данные из файла и добавляем в список с именем приложения
    void Open(Context context) {
        // Each line is "package{mask}", where bits 1, 2, 4 and 8 map to the four flags; for
        // example "a.b{5}" gives flags 1 and 3 set and flags 2 and 4 clear.
        FileInputStream fin;
        String packagename;
        boolean whiteListDisabled[];
        int   numberWhiteApps=0;
        //массив белого списка приложений
        boolean[] whiteList;

        // Entries are rebuilt from the file, so any unsaved in-memory state is lost.
        Whitelist.clear();
        try {
            //открываем поток для чтения
            fin = context.openFileInput(path);
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(fin));
                PackageManager packageManager = context.getPackageManager();

                //читаем имена пакетов
                while ((packagename = br.readLine()) != null) {
                    // ищем фигурные скобки формата { }
                    int start = packagename.indexOf("{");
                    // The closing brace is searched only after the opening one, so "}" before "{"
                    // is not taken as a pair.
                    int stop = packagename.indexOf("}", start + 1);
                    //найдены?
                    if ((start > -1) && (stop > start)) {
                        try {
                            // An unparsable mask counts as zero, which drops the line below.
                            numberWhiteApps = Integer.parseInt(packagename.substring(start + 1, stop));
                        } catch (IndexOutOfBoundsException e) {
                            numberWhiteApps = 0;
                        } catch (NumberFormatException f) {
                            numberWhiteApps = 0;
                        }
                        //сохраняем только значащую часть строки - имя пакета
                        try {
                            // Everything before the opening brace is taken as the package name.
                            packagename = packagename.substring(0, start);
                        } catch (IndexOutOfBoundsException e) {
                            packagename = context.getResources().getString(R.string.str_unknown);
                        }
                    } else
                        numberWhiteApps = 0;

                    // Lines without braces or with a zero mask add no entry.
                    if (numberWhiteApps != 0) {
                        String name = null;
                        Drawable icon;
                        try { //название пакета
                            icon=packageManager.getApplicationIcon(packagename);
                            ApplicationInfo applicationInformation = packageManager.getApplicationInfo(packagename, 0);
                            name = packageManager.getApplicationLabel(applicationInformation).toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            // An uninstalled package still gets an entry, shown under its package
                            // name with the default icon.
                            name = packagename;
                            icon=default_icon;
                        }


                        //добавляем в список

                            //белый список приложений
                            whiteList = new boolean[]{(numberWhiteApps & 1) == 1, (numberWhiteApps & 2) == 2, (numberWhiteApps & 4) == 4,(numberWhiteApps & 8) == 8};
                            whiteListDisabled = WhiteList.getPermission_DisabledStatus(packagename, context);
                            AddWhiteAppInfo(name, packagename, icon, 0, 0, 0, whiteList,whiteListDisabled);

                    }
                }
                br.close();
                fin.close(); //закрываем файл

            } catch (IOException e) {}
        } catch (FileNotFoundException e) {
            // With no file yet, the current (just cleared) list is saved, which creates an empty
            // file.
            Save(context);
        }
        sort(Whitelist);
    }
    //определяет, какие элементы белого списка отключены (приложение не запрашивает разрешение)
    static boolean[] getPermission_DisabledStatus(String packagename, Context context) {
        // Every flag starts disabled; each recognised requested permission enables one slot, and
        // names are compared ignoring case.
        boolean[] whiteDisabled={true, true, true ,true};
        PackageManager packageManager = context.getPackageManager();

        //читаем все внешние элементы приложения, требующие разрешения
        try {
            PackageInfo info =packageManager.getPackageInfo(packagename, PackageManager.GET_PERMISSIONS);
            // An app that requests no permissions has all four flags disabled.
            if (info.requestedPermissions == null) return whiteDisabled;
            for (int i=0; i < info.requestedPermissions.length; i++) {
                if (info.requestedPermissions[i].equalsIgnoreCase("android.permission.CAMERA"))
                    whiteDisabled[WhiteAppInfo.CAM] =false;
                else
                if (info.requestedPermissions[i].equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")
                        || info.requestedPermissions[i].equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION"))
                    whiteDisabled[WhiteAppInfo.GPS] =false;
                else
                if (info.requestedPermissions[i].equalsIgnoreCase("android.permission.RECORD_AUDIO"))
                    whiteDisabled[WhiteAppInfo.MIC] =false;
                else
                if (info.requestedPermissions[i].equalsIgnoreCase("android.permission.INTERNET")
                        || info.requestedPermissions[i].equalsIgnoreCase("android.permission.ACCESS_NETWORK_STATE"))
                    whiteDisabled[WhiteAppInfo.NET] =false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // For a package the manager cannot find, only the network slot is enabled and the
            // other three stay disabled.
            whiteDisabled[WhiteAppInfo.NET] =false;
        }
        return whiteDisabled;
    }

    void Save(Context context) {
        //сохраняем список
        FileOutputStream fos = null;
        //флаги
        int permissions;
        try {
            // MODE_PRIVATE replaces the previous file contents rather than appending.
            fos = context.openFileOutput(path, Context.MODE_PRIVATE);

            int size=Whitelist.size();
            for (int i = 0; i < size; i++) {
                permissions=0;

                // Builds the mask Open decodes; for example the first and fourth flags set give 1
                // | 8 = 9, written as "package{9}".
                permissions|=(Whitelist.get(i).getWhiteList_CAM()? 1 : 0);
                permissions|=(Whitelist.get(i).getWhiteList_GPS()? 2 : 0);
                permissions|=(Whitelist.get(i).getWhiteList_MIC()? 4 : 0);
                permissions|=(Whitelist.get(i).getWhiteList_NET()? 8 : 0);
                if (permissions!=0) {
                    //есть хотя бы одно разрешение?
                    fos.write((Whitelist.get(i).package_name + "{" + String.valueOf(permissions) + "}\n").getBytes());
                }
            }
            fos.close();
        } catch (IOException e) {
            // On a write failure the stream is closed and the error is not reported, so the file
            // may hold only the lines written so far.
            if (fos != null) try { fos.close(); } catch (IOException ee) { }
        }
    }
    WhiteAppInfo GetWhiteAppInfo(String name) {
        int size= Whitelist.size();
        for (int i=0; i < size; i++) {
            // Package names are matched ignoring case here, while AddWhiteApp matches them
            // exactly.
            if (Whitelist.get(i).getPackageName().equalsIgnoreCase(name)) {
                return Whitelist.get(i);
            }
        }

        return null;
    }

    WhiteAppInfo GetWhiteAppInfo(int number) {
        // Indexes at or beyond the list size give null; only the upper bound is checked.
        if (number < Whitelist.size())
            return Whitelist.get(number);

        return null;
    }
    //возвращается список белого списка
    public TreeMap<WhiteAppInfo, List<WhiteType>> getData() {
        Comparator<WhiteAppInfo> comparator=new Comparator<WhiteAppInfo>() {
            @Override
            public int compare(WhiteAppInfo o1, WhiteAppInfo o2) {
                // apps with the same name are told apart by their packages
                int c = o1.getAppName().compareTo(o2.getAppName());
                // Two entries with the same app name and package become one key, and the later put
                // replaces the earlier value.
                return c != 0 ? c : o1.getPackageName().compareTo(o2.getPackageName());
            }
        };

        // Each key maps to the entry's own whiteTypes list.
        TreeMap<WhiteAppInfo, List<WhiteType>> whitelist=new TreeMap<>(comparator);

        int size=Whitelist.size();
        for (int i = 0; i < size; i++) {
            //добавляем приложение и его элементы белого списка
            whitelist.put(Whitelist.get(i),Whitelist.get(i).whiteTypes);
        }
        return whitelist;
    }
    boolean SetWhiteApp(int group, int child, boolean value, Context context) {
        int size= Whitelist.size();
        // Out-of-range group or flag indexes change nothing and report true.
        if (group>=size)
            return true;
        if (child>=4)
            return true;
        Whitelist.get(group).setWhiteList(child,value);
        // The entry already exists, so AddWhiteApp only stores its flags, saves, and returns false
        // when the change cleared the last set flag.
        return AddWhiteApp(Whitelist.get(group).getPackageName(),context, Whitelist.get(group).getWhiteList());
    }

}
