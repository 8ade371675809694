/*
 * Scans installed packages and sorts those requesting camera, microphone, location or network
 * permissions into four lists of AppInfo. CreateList clears and refills all four lists, so calling
 * it again refreshes them; the getters return these same list objects, not copies. getData wraps
 * the four lists in a map keyed by GroupInfo, ordered by localized group name.
 */
package kvd.antispy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class ListOfAppPermission {

    /**
     * Filled only by CreateList and kept sorted by app label.
     */
    List<AppInfo> CAM = new ArrayList<AppInfo>();
    List<AppInfo> MIC = new ArrayList<AppInfo>();
    List<AppInfo> GPS = new ArrayList<AppInfo>();
    List<AppInfo> NET = new ArrayList<AppInfo>();

    public ListOfAppPermission(Context ctx)
    {
        CreateList(ctx);
    }

    public void CreateList(Context ctx)
    {
        // Used as the icon when a package has no applicationInfo.
        Drawable default_icon =  ContextCompat.getDrawable(ctx, R.drawable.ic_unknown_black_24dp);

        CAM.clear();
        MIC.clear();
        GPS.clear();
        NET.clear();

        PackageManager pm = ctx.getPackageManager();
        // GET_PERMISSIONS is needed so requestedPermissions and requestedPermissionsFlags are
        // filled in.
        List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        // Used as both label and package name when a package has no applicationInfo.
        final String unknown_name = ctx.getResources().getString(R.string.str_unknown_1);

        for(PackageInfo p : packs) {
            String permissions[] = p.requestedPermissions;
            if(permissions == null) continue;
            // The scanning app itself is left out of every list.
            if(p.packageName.equals(ctx.getPackageName())) continue;
            // location and network are listed at most once per package
            boolean found_gps = false;
            boolean found_net = false;
            // requestedPermissionsFlags lines up with requestedPermissions by index, so the grant
            // state is read again for each entry.
            boolean permission_granted = false;
            for(int i=0, l=permissions.length; i<l; i++)
            {

                permission_granted = ((p.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0);
                // The branches are tested in order and each permission lands in at most one list;
                // names match case-insensitively.
                if(permissions[i].equalsIgnoreCase("android.permission.CAMERA"))
                {
                    // Count and last access time start at zero.
                    CAM.add(new AppInfo(String.valueOf((p.applicationInfo!=null) ? pm.getApplicationLabel(p.applicationInfo) : unknown_name), ((p.applicationInfo!=null) ? p.packageName : unknown_name), ((p.applicationInfo!=null) ? pm.getApplicationIcon(p.applicationInfo) : default_icon), 0, 0, permission_granted));
                }
                else
                if(permissions[i].equalsIgnoreCase("android.permission.RECORD_AUDIO"))
                {
                    MIC.add(new AppInfo(String.valueOf((p.applicationInfo!=null) ? pm.getApplicationLabel(p.applicationInfo) : unknown_name), ((p.applicationInfo!=null) ? p.packageName : unknown_name), ((p.applicationInfo!=null) ? pm.getApplicationIcon(p.applicationInfo) : default_icon), 0, 0, permission_granted));
                }
                else
                if(permissions[i].equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION") || permissions[i].equalsIgnoreCase("android.permission.ACCESS_COARSE_LOCATION"))
                {
                    // either location permission granted gives the app location access
                    if(found_gps)
                        GPS.get(GPS.size() - 1).permission_granted |= permission_granted;
                    else
                        GPS.add(new AppInfo(String.valueOf((p.applicationInfo!=null) ? pm.getApplicationLabel(p.applicationInfo) : unknown_name), ((p.applicationInfo!=null) ? p.packageName : unknown_name), ((p.applicationInfo!=null) ? pm.getApplicationIcon(p.applicationInfo) : default_icon), 0, 0, permission_granted));
                    // With FINE denied and COARSE granted, the entry added for FINE becomes
                    // granted; this relies on GPS's last element being this package's entry, which
                    // holds because nothing else is appended to GPS within the loop.
                    found_gps = true;
                }
                else
                if(!found_net && (permissions[i].equalsIgnoreCase("android.permission.INTERNET") || permissions[i].equalsIgnoreCase("android.permission.ACCESS_NETWORK_STATE")))
                {
                    // Only the first of INTERNET or ACCESS_NETWORK_STATE is recorded, with that
                    // permission's grant state alone; a later grant is not merged in as it is for
                    // location.
                    NET.add(new AppInfo(String.valueOf((p.applicationInfo!=null) ? pm.getApplicationLabel(p.applicationInfo) : unknown_name), ((p.applicationInfo!=null) ? p.packageName : unknown_name), ((p.applicationInfo!=null) ? pm.getApplicationIcon(p.applicationInfo) : default_icon), 0, 0, permission_granted));
                    found_net = true;
                }
            }

        }
        sort(CAM);
        sort(MIC);
        sort(GPS);
        sort(NET);

    }

    void sort(List<AppInfo> list){
        Collections.sort(list, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                // String.compareTo compares character codes, so "Zoom" sorts before "alarm"
                // because 'Z' (90) is below 'a' (97).
                return o1.getAppName().compareTo(o2.getAppName());
            }
        });
    }

    public List<AppInfo> getGPS_List()
    {
        return GPS;
    }

    public List<AppInfo> getMIC_List()
    {
        return MIC;
    }

    public List<AppInfo> getCAM_List()
    {
        return CAM;
    }

    public List<AppInfo> getNET_List() { return NET; }

    public TreeMap<GroupInfo, List<AppInfo>> getData(Context ctx)
    {
        Comparator<GroupInfo> comparator = new Comparator<GroupInfo>() {
            @Override
            public int compare(GroupInfo o1, GroupInfo o2) {
                return o1 .GetGroupName().compareTo(o2.GetGroupName());
            }
        };

        // Keys are ordered by their localized names, so group order follows the device language;
        // two groups with equal names would share one key.
        TreeMap<GroupInfo, List<AppInfo>> data = new TreeMap<GroupInfo, List<AppInfo>>(comparator);

        // Each value is the live list, so a later CreateList call is reflected in this map.
        data.put(new GroupInfo(ctx.getResources().getString(R.string.str_camera), GroupInfo.CAM_TYPE, 0), CAM);
        data.put(new GroupInfo(ctx.getResources().getString(R.string.str_gps), GroupInfo.GPS_TYPE, 0), GPS);
        data.put(new GroupInfo(ctx.getResources().getString(R.string.str_microphone), GroupInfo.MIC_TYPE, 0), MIC);
        data.put(new GroupInfo(ctx.getResources().getString(R.string.str_net), GroupInfo.NET_TYPE, 0), NET);
        return data;
    }

}
