/*
 * Holds one installed app's entry in a permission list: its label, package, icon and whether that
 * permission is granted, plus a counter and a last access time. ListOfAppPermission builds each
 * entry with the six-argument constructor, passing count and time as zero.
 */
package kvd.antispy;

import android.graphics.drawable.Drawable;

public class AppInfo {

    String package_name;
    String app_name;
    Drawable app_icon;
    int count;
    boolean permission_granted;
    long lastAccessTime;

    AppInfo(String app_name, String package_name, Drawable app_icon, int count, long lastAccessTime, boolean granted) {
        this.package_name = package_name;
        this.app_name = app_name;
        this.app_icon = app_icon;
        this.count = count;
        this.lastAccessTime = lastAccessTime;
        this.permission_granted = granted;
    }

    /**
     * Leaves name and icon null, count zero and granted false, by Java field defaults.
     */
    AppInfo(String package_name, long lastAccessTime) {
        this.package_name = package_name;
        this.lastAccessTime = lastAccessTime;
    }

    String getAppName() { return app_name; }

    String getPackageName() { return package_name; }

    Drawable getIcon() { return app_icon; }

    int getCount() { return count; }

    void setCount(int cnt) { count = cnt; }

    long getLastAccessTime() { return lastAccessTime; }

    void setLastAccessTime(long t) { lastAccessTime = t; }

    /**
     * Builds a label such as "Maps - 3" from the name and the current count.
     */
    String getAppNameAndCounter() { return (app_name + " - " + String.valueOf(count)); }

    boolean getPermissionStatus() { return permission_granted; }

}
