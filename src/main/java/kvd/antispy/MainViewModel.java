/*
 * Holds the main screen's shared state: the settings, access info, whitelist and app-permission
 * list as LiveData, plus in-memory SafetyNet timing counters. The constructor starts LoadData,
 * which builds each object on a background thread and publishes it with postValue, so observers
 * get values some time after construction. While loading, an enabled network-check setting is
 * switched off and saved if the timestamp function check returns 0 or READ_PHONE_STATE is not
 * granted, and NetworkOff records that this happened. RefreshAccessInfo and RefreshWhiteListInfo
 * reload a single item the same way.
 */
package kvd.antispy;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class MainViewModel extends AndroidViewModel
{
    /**
     * Reset to false at the start of every LoadData run, so it only reflects the latest load; read
     * through getNetworkSetStatus.
     */
    private boolean NetworkOff = false; // сетевая проверка была принудительно выключена при загрузке настроек
    private long curTime_safetynet = 0; // последний момент времени, когда была проверка ф-кцией safetynet,  curTime_SafetyNet
    /**
     * Changed only through the setters and addCurCheck_SafetyNet by callers; nothing here saves
     * it, so it lives as long as this view model.
     */
    private int curCheck_safetynet = 0; // отсчет проверок по safetynet после открытия приложения

    /**
     * Written false at the start of each background job and true in onPostExecute on the main
     * thread.
     */
    private boolean loaded = false; // завершена ли загрузка? Её в принципе и не требуется ждать, но для порядка это потребуется
    /**
     * Exposed only as read-only LiveData through the getters, so new values come only from this
     * class; each holds no value until the first load posts one.
     */
    private MutableLiveData<Setting> setting = new MutableLiveData<Setting>();
    private MutableLiveData<AccessInfo> accessInfo = new MutableLiveData<AccessInfo>();
    private MutableLiveData<WhiteList> whiteList = new MutableLiveData<WhiteList>();
    private MutableLiveData<ListOfAppPermission> listAppPermission = new MutableLiveData<ListOfAppPermission>();

    public MainViewModel(@NonNull Application application) {
        super(application);

        // Runs in the background, so the LiveData getters may still return empty holders right
        // after construction.
        LoadData();
    }

    public long getCurTime_SafetyNet()
    {
        return curTime_safetynet;
    }

    public void setCurTime_SafetyNet(long curtime)
    {
        curTime_safetynet = curtime;
    }

    public int getCurCheck_SafetyNet() {
        return curCheck_safetynet;
    }
    public void setCurCheck_SafetyNet(int curcheck_SafetyNet) {
        curCheck_safetynet = curcheck_SafetyNet;
    }
    public void addCurCheck_SafetyNet(){
        curCheck_safetynet++;
    }

    public LiveData<AccessInfo> getAccessInfo(){
        return accessInfo;
    }
    public LiveData<Setting> getSettingInfo() {
        return setting;
    }
    public LiveData<WhiteList> getWhiteList(){
        return whiteList;
    }
    public boolean getNetworkSetStatus(){
        return NetworkOff;
    }

    public void setNetworkSetStatus(boolean NetworkOff)
    {
        this.NetworkOff = NetworkOff;
    }

    public LiveData<ListOfAppPermission> getListOfAppPermission() {
        return  listAppPermission;
    }

    /**
     * Each call starts a new AsyncTask that rebuilds all four objects and posts new instances, so
     * observers always receive fresh objects.
     */
    void LoadData()
    {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                NetworkOff = false;

                loaded = false;

                Setting Setting = new Setting();
                // Loaded before the network check because that check reads getNETcheck from the
                // stored settings.
                Setting.Open(getApplication());    // загрузка настроечной информации

                // если есть включенная группа настроек по сети, то устанавливаем её в выкл, если не удается выполнить safetynet functions/ net permissions
                if(Setting.getNETcheck() && (MainActivity.IsFunctionAvailable(getApplication(), "timestamp2.txt", false)== 0
                        || ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                    Setting.SetNETcheck(false);
                    // The disabled flag is saved so the stored settings match what is posted;
                    // NetworkOff lets the UI tell the user it was switched off.
                    Setting.Save(getApplication()); // сохраняем выключенную группу сетевых настроек
                    NetworkOff = true;
                }
                // postValue is used because doInBackground runs off the main thread, where
                // setValue would throw.
                setting.postValue(Setting);

                AccessInfo AccessInfo = new AccessInfo(getApplication());
                AccessInfo.Open(getApplication());
                accessInfo.postValue(AccessInfo);

                WhiteList WhiteList = new WhiteList(getApplication());
                WhiteList.Open(getApplication());
                whiteList.postValue(WhiteList);

                // Unlike the other three objects, this one is posted straight after construction,
                // with no Open call.
                ListOfAppPermission listOfAppPermission = new ListOfAppPermission(getApplication());

                listAppPermission.postValue(listOfAppPermission);

                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                super.onPostExecute(none);

                loaded = true;
            } // #end onPostExecute()

        }.execute();
    }

    /**
     * Reloads only AccessInfo; the other LiveData keep their current values.
     */
    void RefreshAccessInfo()
    {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                loaded = false;

                AccessInfo AccessInfo = new AccessInfo(getApplication());
                AccessInfo.Open(getApplication());
                accessInfo.postValue(AccessInfo);

                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                super.onPostExecute(none);

                loaded = true;
            } // #end onPostExecute()

        }.execute();
    }

    /**
     * Reloads only the whitelist, with the same background-then-post pattern as RefreshAccessInfo.
     */
    void RefreshWhiteListInfo()
    {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                loaded = false;

                WhiteList WhiteList = new WhiteList(getApplication());
                WhiteList.Open(getApplication());
                whiteList.postValue(WhiteList);

                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                super.onPostExecute(none);

                loaded = true;
            } // #end onPostExecute()

        }.execute();
    }

}
