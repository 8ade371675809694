/*
 * Shows the settings screen: a switch for status-bar notifications and an expandable list that
 * groups apps under four monitored types (CAM, MIC, GPS, NET). Data arrives from an
 * activity-scoped MainViewModel through three LiveData observers, and the permission list rebuilds
 * the adapter each time it changes. Group rows carry a switch that turns a type's monitoring on or
 * off in the shared Setting, saves it and pushes it to the listener service through MainActivity.
 * Child rows carry a checkbox that edits the per-app WhiteList and pushes that as well. The group
 * switches never let all four types be off at once.
 */
package kvd.antispy;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class NavigationFragment_Setting extends Fragment {
    /**
     * Inflated layout, kept so the views looked up from it stay reachable after onCreateView
     * returns.
     */
    View root;
    private MainViewModel mainviewmodel;
    /**
     * Held as a field so CreateList and the adapter's refresh helper can reach the same list view.
     */
    ExpandableListView new_ExpandableListView;
    Switch ckbox_ntf;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoping the provider to the activity gives this fragment the same MainViewModel instance
        // as other users of that activity, so Setting and WhiteList edits made here are visible to
        // them.
        mainviewmodel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        root = inflater.inflate(R.layout.fragment_setting, container, false);

        // The progress layout stays visible until the first permission list arrives; the observer
        // below then swaps it for the help layout.
        final LinearLayout progress1_layout = root.findViewById(R.id.tab2_hlp_prb);
        final LinearLayout tab1_hlp = root.findViewById(R.id.tab2_hlp);

        new_ExpandableListView = root.findViewById(R.id.ListPermissionApp);
        ckbox_ntf = root.findViewById(R.id.notifications_in_status_bar);
        ckbox_ntf.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });


        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and a
        // recreated view attaches fresh ones.
        mainviewmodel.getListOfAppPermission().observe(getViewLifecycleOwner(), new Observer<ListOfAppPermission>() {
            @Override
            public void onChanged(ListOfAppPermission appInfo) {
                // Each new permission list hides the progress indicator, shows the help layout and
                // replaces the whole adapter, so group switch and checkbox states are rebuilt from
                // the current Setting and WhiteList.
                progress1_layout.setVisibility(View.GONE);
                tab1_hlp.setVisibility(View.VISIBLE);
                CreateList(appInfo.getData(getActivity()));
            }
        });

        mainviewmodel.getSettingInfo().observe(getViewLifecycleOwner(), new Observer<Setting>() {
            @Override
            public void onChanged(Setting setting) {
                // Only mirrors the stored notification flag onto the switch; the switch's own
                // listener does nothing, so this write is not echoed back.
                ckbox_ntf.setChecked(setting.getNOTIFICATIONcheck());
            }
        });

        mainviewmodel.getWhiteList().observe(getViewLifecycleOwner(), new Observer<WhiteList>() {
            @Override
            public void onChanged(WhiteList whiteList) {
                mainviewmodel.getListOfAppPermission().getValue();
            }
        });

        return  root;
    }


    /**
     * Builds a fresh adapter from the grouped map and installs it, replacing any earlier one, then
     * wires the list's listeners and returns the same list view that was passed in through the
     * field.
     */
    public ExpandableListView CreateList(TreeMap<GroupInfo, List<AppInfo>> treeMap){
        final CustomExpandableListAdapter expandableListAdapter = new CustomExpandableListAdapter(treeMap, mainviewmodel.getSettingInfo().getValue());
        new_ExpandableListView.setAdapter(expandableListAdapter);
        new_ExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        new_ExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
        // Tapping an app row does not open details; it shows a dialog whose OK button opens the
        // store listing of another package.
        new_ExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, final View v, final int groupPosition, final int childPosition, long id) {
                new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(getResources().getString(R.string.str_app_info))
                        .setMessage(getResources().getString(R.string.str_function_not_available))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                try {
                                    // Tries the market: scheme first; if no installed activity
                                    // handles it, ActivityNotFoundException is caught and the same
                                    // listing is opened as a web URL.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvd.antispypro")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=kvd.antispypro")));
                                }

                            }
                        })
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_launcher)
                        .show();
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
        return new_ExpandableListView;
    }

    /**
     * Shown when the user tries to switch off the only group that is still enabled; the OK button
     * just closes the dialog, since the caller has already restored the switch.
     */
    void AllertByNullItem(){
        new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(getResources().getString(R.string.str_turn_off_item))
                .setMessage(getResources().getString(R.string.str_not_useful_item))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
                .setCancelable(false)
                .setIcon(R.drawable.ic_launcher)
                .show();
    }


    /**
     * Adapts the TreeMap from GroupInfo to apps into groups and children; group positions index a
     * key list copied once in the constructor, so it reflects the map as it was at construction.
     */
    private class CustomExpandableListAdapter extends BaseExpandableListAdapter {
        private List<GroupInfo> expandableListTitle;
        private TreeMap<GroupInfo, List<AppInfo>> expandableListDetail;

        public CustomExpandableListAdapter(TreeMap<GroupInfo, List<AppInfo>> expandableListDetail, Setting setting) {
            this.expandableListDetail = expandableListDetail;
            // Copying keySet keeps TreeMap order, so group position 0 is the first key in the
            // map's ordering, and getGroup, getChild and getChildrenCount all resolve positions
            // through this list.
            this.expandableListTitle = new ArrayList<>(this.expandableListDetail.keySet());
        }


        @Override
        public AppInfo getChild(int listPosition, int expandedListPosition) {
            // Looks the group's key up again in the map and indexes its app list; a position
            // beyond that list's size throws IndexOutOfBoundsException.
            return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .get(expandedListPosition);
        }

        @Override
        public long getChildId(int listPosition, int expandedListPosition) {
            // The id is unique only within a group; hasStableIds returns false, so the list does
            // not treat these ids as stable across data changes.
            return expandedListPosition;
        }

        @Override
        public View getChildView(int listPosition, int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            AppInfo appInfo = getChild(listPosition, expandedListPosition);
            String expandedListText =  appInfo.getAppName();
            boolean availabilityOfAccess = appInfo.getPermissionStatus();
            Drawable icon = appInfo.getIcon();
            // Recycled rows are reused as they are; only a null convertView causes a new inflate,
            // so every field below must be reset on each call.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_item_wl, null);
            }
            TextView expandedListTextView = convertView.findViewById(R.id.expandedListItem);
            expandedListTextView.setText(expandedListText);

            ImageView expandedListImageView = convertView.findViewById(R.id.image_item);
            expandedListImageView.setImageDrawable(icon);

            // Apps whose getPermissionStatus is false get a translucent black overlay (alpha 48 of
            // 255); the else branch must reset to transparent, or a recycled row would keep the
            // grey from a previous app.
            if (availabilityOfAccess == false) {
                convertView.setBackgroundColor(Color.argb(48, 0, 0, 0));
            }
            else {
                convertView.setBackgroundColor(Color.TRANSPARENT);

            }


            final CheckBox cbx = convertView.findViewById(R.id.cbx_item_wl);
            final  ImageView miniicon = convertView.findViewById(R.id.image_item);



            // Rows whose layout has no checkbox skip the white-list handling entirely and only
            // show name and icon.
            if (cbx != null) {
                //проверка включения групы в настройках
                final int type = getGroup(listPosition).getType();
                // wai is null for a package with no white-list entry; that case is treated as not
                // white-listed for any type.
                final WhiteAppInfo wai = mainviewmodel.getWhiteList().getValue().GetWhiteAppInfo(appInfo.getPackageName());


                // && binds tighter than ||, so each line pairs one group type with its Setting
                // flag; the checkbox is hidden when the group's monitoring is switched off, for
                // example every CAM row when getCAMcheck is false.
                if (type == GroupInfo.CAM_TYPE && mainviewmodel.getSettingInfo().getValue().getCAMcheck() == false ||
                        type == GroupInfo.MIC_TYPE && mainviewmodel.getSettingInfo().getValue().getMICcheck() == false ||
                        type == GroupInfo.GPS_TYPE && mainviewmodel.getSettingInfo().getValue().getGPScheck() == false ||
                        type == GroupInfo.NET_TYPE && mainviewmodel.getSettingInfo().getValue().getNETcheck() == false){
                    cbx.setVisibility(View.GONE);
                }
                else {
                    cbx.setVisibility(View.VISIBLE);
                }

                // checked unless the app is white-listed for this group's type
                boolean checked = true;

                // A row is unchecked only when the entry's flag matches this row's group type, so
                // the same app can be checked under MIC and unchecked under CAM.
                if (wai != null){
                    if((wai.getWhiteList_CAM() && type == GroupInfo.CAM_TYPE)||
                            (wai.getWhiteList_MIC() && type == GroupInfo.MIC_TYPE) ||
                            (wai.getWhiteList_GPS() && type == GroupInfo.GPS_TYPE) ||
                            (wai.getWhiteList_NET() && type == GroupInfo.NET_TYPE))
                    {
                        checked = false;
                    }
                }


                // Detaching the old listener before setChecked matters for recycled rows:
                // otherwise the listener bound to the previous app would fire and write that app's
                // white-list with this row's state.
                cbx.setOnCheckedChangeListener(null);
                cbx.setChecked( checked );

                cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Re-reads the entry at click time instead of using the one captured when
                        // the row was bound, since it may have changed since then.
                        WhiteAppInfo wai = mainviewmodel.getWhiteList().getValue().GetWhiteAppInfo(appInfo.getPackageName());
                        // Checked means monitored, so the white-list flag stored for this type is
                        // the inverse of the checkbox state.
                        boolean APP_PERMISION_IN_TABEL = !isChecked;
                        // index of the group's type in the white-list array
                        int TYPE_WHITE_LIST=WhiteAppInfo.NET;
                        if (type == GroupInfo.CAM_TYPE){
                            TYPE_WHITE_LIST = WhiteAppInfo.CAM;
                        }
                        if (type == GroupInfo.GPS_TYPE){
                            TYPE_WHITE_LIST = WhiteAppInfo.GPS;
                        }
                        if (type == GroupInfo.MIC_TYPE){
                            TYPE_WHITE_LIST = WhiteAppInfo.MIC;
                        }
                        if (type == GroupInfo.NET_TYPE){
                            TYPE_WHITE_LIST = WhiteAppInfo.NET;
                        }

                        // Writes only when there is no entry yet or the stored flag differs.
                        // Example: an app white-listed for CAM (flag true) is checked, so the new
                        // flag is false, differs from true, and gets saved; a repeat event with
                        // the same state is skipped.
                        if (wai==null || APP_PERMISION_IN_TABEL!=wai.getWhiteList(TYPE_WHITE_LIST)){
                            // Starts from four false flags for a new entry, or a copy of all four
                            // existing flags, so changing one type keeps the app's other types as
                            // they were.
                            boolean newWPArray[] =new boolean[]{false,false,false,false};
                            if(wai!=null){
                                newWPArray[0]=wai.getWhiteList(0);
                                newWPArray[1]=wai.getWhiteList(1);
                                newWPArray[2]=wai.getWhiteList(2);
                                newWPArray[3]=wai.getWhiteList(3);
                            }
                            newWPArray[TYPE_WHITE_LIST]=APP_PERMISION_IN_TABEL;
                            // Saves the whole four-flag array for the package through the shared
                            // WhiteList, then asks MainActivity to send the updated list to the
                            // listener service.
                            mainviewmodel.getWhiteList().getValue().AddWhiteApp(appInfo.getPackageName(),NavigationFragment_Setting.this.getActivity(),newWPArray);
                            ((MainActivity) NavigationFragment_Setting.this.getActivity()).SendWhiteListToListenerService();
                        }
                    }
                });
            }
            // The same row view is returned whether it was inflated here or recycled.
            return convertView;
        }



        @Override
        public int getChildrenCount(int listPosition) {
            // Counts apps under the group's key; a group whose key maps to no list would throw
            // NullPointerException here.
            return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .size();
        }

        @Override
        public GroupInfo getGroup(int listPosition) {
            return this.expandableListTitle.get(listPosition);
        }

        @Override
        public int getGroupCount() {
            return this.expandableListTitle.size();
        }

        @Override
        public long getGroupId(int listPosition) {
            return listPosition;
        }

        /**
         * Fetches the adapter currently installed on the list view, which may be a newer instance
         * than this one after CreateList ran again, and asks it to redraw so child checkboxes pick
         * up a changed group setting.
         */
        void ActulizeListAccessInfo(){
            if(new_ExpandableListView !=null){
                final CustomExpandableListAdapter adapter = (CustomExpandableListAdapter) new_ExpandableListView.getExpandableListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();

            }

        }

        @Override
        public View getGroupView(int listPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Both name and type come from the GroupInfo at this position in the key list copied
            // in the constructor.
            String listTitle = getGroup(listPosition).GetGroupName();
            int type = getGroup(listPosition).getType();

            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_group, null);
            }
            TextView listTitleTextView = convertView
                    .findViewById(R.id.listTitle);
            // Applies bold to the recycled title each time, since the row may be reused from any
            // group.
            listTitleTextView.setTypeface(null, Typeface.BOLD);
            listTitleTextView.setText(listTitle);

            final Switch cbx = convertView.findViewById(R.id.cbx_group);
            // Clears the listener before setChecked so a recycled switch does not fire the
            // previous group's handler, which would save and broadcast a change the user never
            // made.
            cbx.setOnCheckedChangeListener(null);

            // One branch per type; each loads that type's flag into the switch and installs a
            // handler bound to the same type.
            if (type == GroupInfo.CAM_TYPE) {
                cbx.setChecked(mainviewmodel.getSettingInfo().getValue().getCAMcheck());
                cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Blocks turning CAM off while the other three types are already off: the
                        // alert is shown and the switch is set back to true, which re-enters this
                        // handler with isChecked true and stores true again.
                        if(isChecked == false && mainviewmodel.getSettingInfo().getValue().getGPScheck() == false
                                && mainviewmodel.getSettingInfo().getValue().getMICcheck() == false
                                && mainviewmodel.getSettingInfo().getValue().getNETcheck() == false
                        ){
                            AllertByNullItem();
                            cbx.setChecked(true);
                            return;
                        }
                        // Changes the shared Setting in place, saves it, tells the listener
                        // service, then refreshes the list so CAM rows show or hide their
                        // checkboxes.
                        mainviewmodel.getSettingInfo().getValue().SetCAMcheck(isChecked);
                        mainviewmodel.getSettingInfo().getValue().Save(getActivity());
                        ((MainActivity) getActivity()).SendSettingToListenerServise();
                        ActulizeListAccessInfo();

                    }
                });
            }
            if (type == GroupInfo.MIC_TYPE) {
                cbx.setChecked(mainviewmodel.getSettingInfo().getValue().getMICcheck());
                cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Same guard as CAM, checking the other three flags so MIC cannot be the
                        // last type switched off.
                        if(isChecked == false && mainviewmodel.getSettingInfo().getValue().getGPScheck() == false
                                && mainviewmodel.getSettingInfo().getValue().getCAMcheck() == false
                                && mainviewmodel.getSettingInfo().getValue().getNETcheck() == false
                        ){
                            AllertByNullItem();
                            cbx.setChecked(true);
                            return;
                        }
                        // Same save, send and refresh sequence as CAM, applied to the MIC flag.
                        mainviewmodel.getSettingInfo().getValue().SetMICcheck(isChecked);
                        mainviewmodel.getSettingInfo().getValue().Save(getActivity());
                        ((MainActivity) getActivity()).SendSettingToListenerServise();
                        ActulizeListAccessInfo();
                    }
                });
            }
            if (type == GroupInfo.GPS_TYPE) {
                cbx.setChecked(mainviewmodel.getSettingInfo().getValue().getGPScheck());
                cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Same guard, so GPS cannot be turned off while MIC, CAM and NET are all
                        // off.
                        if(isChecked == false && mainviewmodel.getSettingInfo().getValue().getMICcheck() == false
                                && mainviewmodel.getSettingInfo().getValue().getCAMcheck() == false
                                && mainviewmodel.getSettingInfo().getValue().getNETcheck() == false
                        ){
                            AllertByNullItem();
                            cbx.setChecked(true);
                            return;
                        }
                        // Same save, send and refresh sequence, applied to the GPS flag.
                        mainviewmodel.getSettingInfo().getValue().SetGPScheck(isChecked);
                        mainviewmodel.getSettingInfo().getValue().Save(getActivity());
                        ((MainActivity) getActivity()).SendSettingToListenerServise();
                        ActulizeListAccessInfo();
                    }
                });
            }
            if (type == GroupInfo.NET_TYPE) {
                cbx.setChecked(mainviewmodel.getSettingInfo().getValue().getNETcheck());
                cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Switching NET off uses the same last-enabled-group guard; switching it
                        // on runs the availability check and permission request below first.
                        if(isChecked == false) {
                            if (mainviewmodel.getSettingInfo().getValue().getMICcheck() == false
                                    && mainviewmodel.getSettingInfo().getValue().getCAMcheck() == false
                                    && mainviewmodel.getSettingInfo().getValue().getGPScheck() == false
                            ) {
                                AllertByNullItem();
                                cbx.setChecked(true);
                                return;
                            }
                        }
                        else{
                            // The availability result decides the path: 0 refuses the change, 2
                            // shows a notice and goes on, and any other value goes on silently.
                            int temp_val = MainActivity.IsFunctionAvailable(getActivity(), "timestamp2.txt", true);
                            if (temp_val == 0) {
                                new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert)
                                        .setTitle(getResources().getString(R.string.str_net))
                                        .setMessage(getResources().getString(R.string.str_function_not_available))
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvd.antispypro")));
                                                } catch (ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=kvd.antispypro")));
                                                }

                                            }
                                        })
                                        .setCancelable(false)
                                        .setIcon(R.drawable.ic_launcher)
                                        .show();
                                // Setting the switch back to false fires this handler again with
                                // isChecked false, so that nested call takes the off path; the
                                // return keeps this call from saving true afterwards.
                                buttonView.setChecked(false);
                                return;
                            }
                            else {
                                // With result 2 the dialog is only informational; its OK does
                                // nothing and enabling continues past it.
                                if (temp_val == 2) {
                                    new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert)
                                            .setTitle(getResources().getString(R.string.str_net))
                                            .setMessage(getResources().getString(R.string.str_function_availability))
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .setCancelable(false)
                                            .setIcon(R.drawable.ic_launcher)
                                            .show();
                                }

                            }
                            // Asks for READ_PHONE_STATE only when it is not yet granted; the
                            // request's result comes back to the activity, and the NET flag below
                            // is saved either way.
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                                ActivityCompat.requestPermissions(getActivity(), permissions, MainActivity.REQUEST_KVD_PERMISSION);
                            }
                        }
                        // Reached when switching off passes the guard or switching on is not
                        // refused; saves the NET flag, sends the Setting and refreshes the child
                        // rows.
                        mainviewmodel.getSettingInfo().getValue().SetNETcheck(isChecked);
                        mainviewmodel.getSettingInfo().getValue().Save(getActivity());
                        ((MainActivity) getActivity()).SendSettingToListenerServise();
                        ActulizeListAccessInfo();
                    }
                });
            }
            // Groups of a type matching none of the four branches keep the recycled switch's old
            // checked state and get no listener.
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int listPosition, int expandedListPosition) {
            return true;
        }


    }

}
