/*
 * Describes one permission category with a type code from the constants below, a count and the
 * latest time recorded for it; ListOfAppPermission uses it as a map key ordered by name.
 */
package kvd.antispy;

public class GroupInfo {

    public static final int MIC_TYPE = 1;
    public static final int CAM_TYPE = 2;
    public static final int GPS_TYPE = 3;
    public static final int NET_TYPE = 4;

    String groupname;
    int type;
    int count;
    long lasttime;

    GroupInfo(String name, int t, int cnt)
    {
        groupname=name;
        type=t;
        count=cnt;
        lasttime = 0;
    }

    String GetGroupName()
    {
        return groupname;
    }

    int getType()
    {
        return type;
    }




    int getCount()
    {
        return count;
    }

    /**
     * Keeps a count suffix in the name in step, e.g. "Camera - 2" becomes "Camera - 5"; a name
     * without " - " is left unchanged.
     */
    void setCount(int cnt){
        count = cnt;
        int spos = groupname.indexOf(" - ");
        if (spos > -1)
            groupname = groupname.substring(0, spos) + " - " + String.valueOf(count);
    }

    /**
     * Keeps the largest time passed in, so an older value never overwrites a newer one.
     */
    void SetLastTime(long t)
    {
        if(lasttime < t)
            lasttime = t;
    }
    long GetLastTime()
    {
        return lasttime;
    }
}
