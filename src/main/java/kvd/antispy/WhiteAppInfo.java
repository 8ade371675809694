/*
 * Extends AppInfo with four WhiteType entries labelled CAM, GPS, MIC and NET, each holding a value
 * and a disable flag. Both constructors add the entries in that order, so the index constants at
 * the bottom address the list directly, and every accessor here relies on that order. The bulk
 * methods exchange four-element boolean arrays indexed by the same constants.
 */
package kvd.antispy;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class WhiteAppInfo extends AppInfo {

    /**
     * Holds four entries after either constructor; a list index equals the matching CAM, GPS, MIC
     * or NET constant.
     */
    List<WhiteType> whiteTypes;

    WhiteAppInfo (String app_name, String package_name, Drawable icon, int count, long last_use_time, boolean  granted,
                  boolean cam, boolean gps, boolean mic, boolean net, boolean o_cam, boolean o_gps, boolean o_mic, boolean o_net) {
        super(app_name, package_name, icon, count, last_use_time, granted);
        whiteTypes = null;
        // Each o_ flag goes into the WhiteType's disable slot, which getWhiteList_DisableStatus
        // returns.
        WhiteType wCam = new WhiteType("CAM", cam, o_cam);
        WhiteType wGps = new WhiteType("GPS", gps, o_gps);
        WhiteType wMic = new WhiteType("MIC", mic, o_mic);
        WhiteType wNet = new WhiteType("NET", net, o_net);
        whiteTypes = new ArrayList<WhiteType>();
        whiteTypes.add(wCam);
        whiteTypes.add(wGps);
        whiteTypes.add(wMic);
        whiteTypes.add(wNet);
    }

    WhiteAppInfo (String app_name, String package_name, Drawable icon, int count, long last_use_time, boolean  granted,
                  boolean[] values, boolean[] disabled) {
        super(app_name, package_name, icon, count, last_use_time, granted);
        whiteTypes = null;
        // Both arrays are indexed by the constants and must hold at least four elements, or this
        // throws.
        WhiteType wCam = new WhiteType("CAM", values[CAM], disabled[CAM]);
        WhiteType wGps = new WhiteType("GPS", values[GPS], disabled[GPS]);
        WhiteType wMic = new WhiteType("MIC", values[MIC], disabled[MIC]);
        WhiteType wNet = new WhiteType("NET", values[NET], disabled[NET]);
        whiteTypes = new ArrayList<WhiteType>();
        whiteTypes.add(wCam);
        whiteTypes.add(wGps);
        whiteTypes.add(wMic);
        whiteTypes.add(wNet);
    }

    void setWhiteList(boolean[] values) {
        // values must hold at least four elements; only the values change and the disable flags
        // are kept.
        whiteTypes.get(CAM).setValue(values[CAM]);
        whiteTypes.get(GPS).setValue(values[GPS]);
        whiteTypes.get(MIC).setValue(values[MIC]);
        whiteTypes.get(NET).setValue(values[NET]);
    }

    //түзөтүү үчүн
    void setWhiteList(int type, boolean value) {
        // Only an upper bound is checked: a type of 4 or more is ignored, and a negative type
        // throws.
        if (type < 4)
            whiteTypes.get(type).setValue(value);
    }

    boolean[] getWhiteList() {
        // Starts as all false and is returned that way if the list does not hold exactly four
        // entries.
        boolean[] result = {false, false, false, false};
        if (whiteTypes.size() == 4) {
            result[CAM] = whiteTypes.get(CAM).getValue();
            result[GPS] = whiteTypes.get(GPS).getValue();
            result[MIC] = whiteTypes.get(MIC).getValue();
            result[NET] = whiteTypes.get(NET).getValue();
        }
        return result;
    }

    boolean[] getWhiteList_DisableStatus() {
        boolean[] result = {false, false, false, false};
        if (whiteTypes.size() == 4) {
            result[CAM] = whiteTypes.get(CAM).getDisable();
            result[GPS] = whiteTypes.get(GPS).getDisable();
            result[MIC] = whiteTypes.get(MIC).getDisable();
            result[NET] = whiteTypes.get(NET).getDisable();
        }
        return result;
    }

    boolean getWhiteList(int type) {//берүү үчүн
        // Same bound as the setter: a type of 4 or more gives false.
        if (type < 4)
            return whiteTypes.get(type).getValue();
        return false;
    }

    void setWhiteList_CAM(boolean b) {
        whiteTypes.get(CAM).setValue(b);
    }
    void setWhiteList_GPS(boolean b) {
        whiteTypes.get(GPS).setValue(b);
    }
    void setWhiteList_MIC(boolean b) {
        whiteTypes.get(MIC).setValue(b);
    }
    void setWhiteList_NET(boolean b) { whiteTypes.get(NET).setValue(b); }

    boolean getWhiteList_CAM() {
        return whiteTypes.get(CAM).getValue();
    }
    boolean getWhiteList_GPS() {
        return whiteTypes.get(GPS).getValue();
    }
    boolean getWhiteList_MIC() {
        return whiteTypes.get(MIC).getValue();
    }
    boolean getWhiteList_NET() { return whiteTypes.get(NET).getValue(); }

    /**
     * Index both whiteTypes and the arrays passed in and returned; they must match the order in
     * which the constructors add entries.
     */
    final static int CAM = 0;
    final static int GPS = 1;
    final static int MIC = 2;
    final static int NET = 3;
}
