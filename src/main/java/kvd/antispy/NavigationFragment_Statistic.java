/*
 * Shows the monitoring status screen. It reads shared access and setting data from the
 * activity-scoped MainViewModel and renders access records as an expandable list of groups and
 * their apps. It also lets the user start, stop, refresh or clear monitoring. Two LiveData
 * observers drive the view: new access info swaps the progress panel for the list and buttons, and
 * new settings redraw the status line and may prompt to start. Button handlers change settings or
 * data and then call into MainActivity to reach the listener service; refresh and clear show the
 * progress panel again until the access-info observer next fires.
 */
package kvd.antispy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class NavigationFragment_Statistic extends Fragment {

    /**
     * Obtained with the activity as owner, so any caller using the same activity-scoped provider
     * gets this instance; its LiveData values are read with getValue() throughout, so handlers
     * expect them to be loaded already.
     */
    MainViewModel mainviewmodel;
    View root;

    /**
     * Progress panel shown while data loads, always toggled opposite to tab1_hlp and
     * button_layout.
     */
    LinearLayout progress1_layout;

    LinearLayout tab1_hlp;
    LinearLayout button_layout;

    /**
     * Holds the access list; CreateList installs a fresh adapter on it each time access info
     * arrives.
     */
    ExpandableListView new_ExpandableListView;

    /**
     * Fields are assigned and buttons wired before the observers are registered, because both
     * observer callbacks use these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainviewmodel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        root = inflater.inflate(R.layout.fragment_statistic, container, false);

        progress1_layout = root.findViewById(R.id.tab1_hlp_prb);

        tab1_hlp = root.findViewById(R.id.tab1_hlp);
        button_layout = root.findViewById(R.id.button_layout);

        new_ExpandableListView = root.findViewById(R.id.ListAccessApp);

        MenuButton();

        // Observing with getViewLifecycleOwner ties each subscription to this view, so it ends
        // when the view is destroyed and is not doubled when the view is recreated.
        mainviewmodel.getAccessInfo().observe(getViewLifecycleOwner(), new Observer<AccessInfo>() {
            @Override
            public void onChanged(AccessInfo value) {
                // Loading is done: hide the progress panel, show the help text and buttons, and
                // rebuild the list from the group-to-apps map.
                progress1_layout.setVisibility(View.GONE);
                tab1_hlp.setVisibility(View.VISIBLE);
                button_layout.setVisibility(View.VISIBLE);
                CreateList(value.getData());
            }
        });

        // Every settings update redraws the status line and, while monitoring is stopped, opens
        // the start prompt again.
        mainviewmodel.getSettingInfo().observe(getViewLifecycleOwner(), new Observer<Setting>() {
            @Override
            public void onChanged(Setting value) {
                MonitoringStatusText();
                Message_Please_Start();
            }
        });

        return root;
    }

    /**
     * Builds the status line from two resource strings and colors it by character offsets, using
     * the first string's length as the boundary where the second part starts. Does nothing if the
     * status view is absent, and expects the settings LiveData to hold a value.
     */
    public void MonitoringStatusText()
    {
        TextView textView_Monitoring_status = root.findViewById(R.id.monitoring_status);

        if (textView_Monitoring_status != null) {

            SpannableString spannable;

            if(mainviewmodel.getSettingInfo().getValue().GetStartStatus()) {
                String str1 = getResources().getString(R.string.str_monitoring_is_running);
                int srt1_length = str1.length();

                // When running but MainActivity reports no usage-stats permission, a hint is
                // appended; for example, a 20-char first part and a 50-char total give blue over
                // 0–20 and red, 60%-size text over 20–50.
                if(!(((MainActivity) getActivity()).hasPermissionUsageStats()))
                {
                    String str2 = str1 + getResources().getString(R.string.str_please_again_click_start);
                    int str2_length = str2.length();

                    spannable = new SpannableString(str2);

                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateBlue)), 0, srt1_length, 0);
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateRed)), srt1_length, str2_length, 0);
                    spannable.setSpan(new RelativeSizeSpan(0.6f), srt1_length, str2_length, 0);

                } else {
                    spannable = new SpannableString(str1);
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateBlue)), 0, srt1_length, 0);
                }

                // Drawable tint lists need API 23, so older devices keep the default icon colors;
                // while running, play is tinted blue and pause gray.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Button startBut = root.findViewById(R.id.butplay);
                    startBut.setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.colorCorporateBlue)));

                    Button stopBut = root.findViewById(R.id.butpause);
                    stopBut.setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.colorCorporateDarkGray)));
                }

            } else {
                // Stopped: red status text followed by a blue start hint at 80% size, with the
                // button tints reversed compared with the running case.
                String str1 = getResources().getString(R.string.str_monitoring_is_stopped);
                int srt1_length = str1.length();
                String str2 = str1 + getResources().getString(R.string.str_click_start);
                int str2_length = str2.length();

                spannable = new SpannableString(str2);

                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateRed)), 0, srt1_length, 0);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorCorporateBlue)), srt1_length, str2_length, 0);
                spannable.setSpan(new RelativeSizeSpan(0.8f), srt1_length, str2_length, 0);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Button startBut = root.findViewById(R.id.butplay);
                    startBut.setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.colorCorporateDarkGray)));

                    Button stopBut = root.findViewById(R.id.butpause);
                    stopBut.setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.colorCorporateBlue)));
                }
            }
            textView_Monitoring_status.setText(spannable);
        }
    }

    /**
     * Starts monitoring. Asks MainActivity to show its permission message and start the listener
     * service, then sets and saves the start flag before sending the settings to the service.
     * Finally it redraws the status line and shows a toast. Shared by the play button and the
     * start prompt.
     */
    void ClickStart()
    {
        ((MainActivity) getActivity()).Message_Need_Permission();
        ((MainActivity) getActivity()).StartListenerService();
        mainviewmodel.getSettingInfo().getValue().SetStartStatus(true);
        mainviewmodel.getSettingInfo().getValue().Save(getActivity());
        ((MainActivity) getActivity()).SendSettingToListenerServise();
        MonitoringStatusText();
        ToastMessage(getResources().getString(R.string.str_start_monitoring));
    }

    /**
     * Opens a non-cancelable yes/no prompt only while monitoring is stopped; yes runs ClickStart
     * and no just closes. Because it runs on every settings update, it can reappear after any
     * settings change made while stopped.
     */
    private void Message_Please_Start()
    {
        if (!mainviewmodel.getSettingInfo().getValue().GetStartStatus()) {
            new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle(getResources().getString(R.string.str_attention))
                    .setMessage(getResources().getString(R.string.str_stop_monitoring_info_button))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ClickStart();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_launcher)
                    .show();
        }
    }

    /**
     * Wires the play, pause, refresh and clear buttons once per view creation; each lookup expects
     * its id to exist in the layout.
     */
    private void MenuButton()
    {
        Button bplay = root.findViewById(R.id.butplay);
        bplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickStart();
            }
        });

        Button bpause = root.findViewById(R.id.butpause);
        bpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping is confirmed first; yes clears and saves the start flag, pushes the
                // settings to the service and redraws the status line, while no just closes the
                // dialog.
                new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(getResources().getString(R.string.str_stop_monitoring))
                        .setMessage(getResources().getString(R.string.str_stop_monitoring_info))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                mainviewmodel.getSettingInfo().getValue().SetStartStatus(false);
                                mainviewmodel.getSettingInfo().getValue().Save(getActivity());

                                ((MainActivity) getActivity()).SendSettingToListenerServise();

                                MonitoringStatusText();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_launcher)
                        .show();
            }
        });

        Button brefresh = root.findViewById(R.id.butrefresh);
        brefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the list and buttons behind the progress panel. Only the access-info
                // observer makes them visible again, so the screen stays on progress until
                // RefreshAccessInfo leads to a new AccessInfo value.
                progress1_layout.setVisibility(View.VISIBLE);
                tab1_hlp.setVisibility(View.GONE);
                button_layout.setVisibility(View.GONE);

                ToastMessage(getResources().getString(R.string.str_refresh_status));

                ((MainActivity) getActivity()).RefreshAccessInfo();
            }
        });

        Button bclear = root.findViewById(R.id.butclear);
        bclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing is offered only while MainActivity reports the listener service as
                // bound; otherwise a toast says it cannot be cleared.
                if(((MainActivity) getActivity()).GetBindStatusOfListenerService()) {

                    // The first option joins two strings, and the second part is drawn light gray.
                    String str1 = getResources().getString(R.string.str_clear_all_statuses_ver1);
                    int srt1_length = str1.length();
                    String str2 = str1 + getResources().getString(R.string.str_clear_all_statuses_ver2);
                    int str2_length = str2.length();
                    SpannableString modifiedLines = new SpannableString(str2);
                    modifiedLines.setSpan(new ForegroundColorSpan(Color.LTGRAY), srt1_length, str2_length, 0);

                    final SpannableString[] itemsName = {
                            modifiedLines,
                            new SpannableString(getResources().getString(R.string.str_clear_whitelist_ver1))
                    };
                    // Arrays let the anonymous listeners write into them. Indexes match itemsName:
                    // statuses start checked and the whitelist starts unchecked.
                    final boolean[] checkedItems = {true, false};

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder
                        .setTitle(R.string.str_statuses_whitelist_ver1)
                            .setMultiChoiceItems(itemsName,
                                checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                            // Records each toggle so the OK handler sees the final
                                            // choices.
                                            if (isChecked) {
                                                checkedItems[which] = true;
                                            } else {
                                                checkedItems[which] = false;
                                            }
                                    }
                                })
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    // Clearing statuses deletes the stored statistics files,
                                    // resets the in-memory access info, saves it and notifies the
                                    // service; the reset comes before the save, so the reset state
                                    // is what gets saved.
                                    if(checkedItems[0]) {

                                        mainviewmodel.getAccessInfo().getValue().deleteAllStatisticFiles(getActivity());

                                        mainviewmodel.getAccessInfo().getValue().InitNull(getActivity());
                                        mainviewmodel.getAccessInfo().getValue().Save(getActivity());
                                        ((MainActivity) getActivity()).SendClearStatusToListenerService();
                                    }

                                    // Clearing the whitelist deletes its file and then sends the
                                    // whitelist to the service.
                                    if(checkedItems[1]){

                                        mainviewmodel.getWhiteList().getValue().deleteWhiteListFile(getActivity());

                                        ((MainActivity) getActivity()).SendWhiteListToListenerService();
                                    }

                                    // If either option was checked, show progress and reload all
                                    // data; with nothing checked, OK changes nothing.
                                    if(checkedItems[0] || checkedItems[1]) {

                                        progress1_layout.setVisibility(View.VISIBLE);
                                        tab1_hlp.setVisibility(View.GONE);
                                        button_layout.setVisibility(View.GONE);

                                        mainviewmodel.LoadData();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    ToastMessage(getResources().getString(R.string.str_cant_clear_status));
                }
            }
        });
    }

    /**
     * Shows a short toast through MyToast, bound to the current activity.
     */
    void ToastMessage(String message)
    {
        MyToast mToast = new MyToast(getActivity());

        mToast.ShowToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * Builds a new adapter over the given map, installs it on the list and attaches the listeners;
     * returns the same list view it configured.
     */
    public ExpandableListView CreateList(TreeMap<GroupInfo, List<AppInfo>> expandableListDetail)
    {
        final CustomExpandableListAdapter expandableListAdapter = new CustomExpandableListAdapter(expandableListDetail);

        new_ExpandableListView.setAdapter(expandableListAdapter);

        // The expand and collapse listeners are empty, so the list's default toggling applies
        // unchanged.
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

        new_ExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                Intent new_activity = new Intent(getActivity(), ActivityAccessInfo.class);//создаем объект класса Intent - как раз и является мостом между активити, т.е. он запускает новое

                AppInfo item = expandableListAdapter.getChild(groupPosition, childPosition);

                // Passes the child as one semicolon-joined string in the order last access time,
                // count, package name, group type; for example, time 123, count 4, package
                // some.pkg and type 2 give "123;4;some.pkg;2", and the receiver has to split it in
                // that order.
                new_activity.putExtra("info", (String.valueOf(item.getLastAccessTime())
                        + ";" + String.valueOf(item.getCount())
                        + ";" + item.getPackageName()
                        + ";" + String.valueOf(expandableListAdapter.getGroup(groupPosition).getType())));

                // Started through the activity, so the result is delivered to MainActivity under
                // RESULT_AFTER_APPINFO rather than to this fragment.
                getActivity().startActivityForResult(new_activity, MainActivity.RESULT_AFTER_APPINFO);

                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });

        return new_ExpandableListView;
    }

    /**
     * Maps the sorted map to list positions. Group positions follow the TreeMap key order captured
     * at construction, and child positions index each group's list.
     */
    private class CustomExpandableListAdapter extends BaseExpandableListAdapter {

        private TreeMap<GroupInfo, List<AppInfo>> expandableListDetail;
        private List<GroupInfo> expandableListTitle;

        public CustomExpandableListAdapter(TreeMap<GroupInfo, List<AppInfo>> expandableListDetail) {
            this.expandableListDetail = expandableListDetail;
            // Snapshot of the keys in the map's sort order; keys added to or removed from the map
            // later do not change these positions.
            this.expandableListTitle = new ArrayList<>(this.expandableListDetail.keySet());
        }

        @Override
        public AppInfo getChild(int listPosition, int expandedListPosition) {
            // Looks up the group key by position and then the child by index; an out-of-range
            // index throws from the lists.
            return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .get(expandedListPosition);
        }

        @Override
        public long getChildId(int listPosition, int expandedListPosition) {
            // Ids are just positions, so they are not stable, which matches hasStableIds returning
            // false.
            return expandedListPosition;
        }

        @Override
        public View getChildView(int listPosition, final int expandedListPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            AppInfo item = getChild(listPosition, expandedListPosition);
            long laccTime = item.getLastAccessTime();
            int type = getGroup(listPosition).getType();
            // A child is marked latest when its last access time equals the latest time of its own
            // type's group in the view model's AccessInfo; several children with that same time
            // are all marked.
            boolean latest = false;

            SpannableString modifiedLines_latest = null;
            String appNameAndCounter = item.getAppNameAndCounter();

            // group types: 1 - microphone, 2 - camera, 3 - location, 4 - network
            if((type == GroupInfo.CAM_TYPE) && (laccTime == mainviewmodel.getAccessInfo().getValue().CAM_ai_group.GetLastTime())
                    || (type == GroupInfo.MIC_TYPE) && (laccTime == mainviewmodel.getAccessInfo().getValue().MIC_ai_group.GetLastTime())
                    || (type == GroupInfo.GPS_TYPE) && (laccTime == mainviewmodel.getAccessInfo().getValue().GPS_ai_group.GetLastTime())
                    || (type == GroupInfo.NET_TYPE) && (laccTime == mainviewmodel.getAccessInfo().getValue().NET_ai_group.GetLastTime()) )
            {
                latest = true;
                // Appends three spaces and the latest label, styled red and italic from the end of
                // the name; for example, a 12-char name puts the spans from 12 to the end.
                int srt1_length = appNameAndCounter.length();
                String str2 = appNameAndCounter + "   " + getResources().getString(R.string.str_latest);
                int str2_length = str2.length();

                modifiedLines_latest = new SpannableString(str2);
                modifiedLines_latest.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(R.color.colorCorporateRed)), srt1_length, str2_length, 0);
                modifiedLines_latest.setSpan(new StyleSpan(Typeface.ITALIC), srt1_length, str2_length, 0);
            }

            Drawable image = item.getIcon();

            // Rows are inflated only when no recycled view is passed; text and icon are set on
            // every call, so a reused row never keeps old content.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_item, null);
            }

            TextView expandedListTextView = convertView
                    .findViewById(R.id.expandedListItem);

            if(latest && (modifiedLines_latest != null))
            {
                expandedListTextView.setText(modifiedLines_latest);
            } else {
                expandedListTextView.setText(appNameAndCounter);
            }

            ImageView image_view = convertView.findViewById(R.id.image_item);
            image_view.setImageDrawable(image);

            return convertView;
        }

        @Override
        public int getChildrenCount(int listPosition) {
            // A group's child count is the size of its app list.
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

        /**
         * Finds the adapter currently installed on the list and asks it to redraw, which may not
         * be this instance. Does nothing when the list or its adapter is null.
         */
        void ActulizeListAccessInfo()
        {
            if(new_ExpandableListView != null) {
                CustomExpandableListAdapter list_adapter = (CustomExpandableListAdapter) new_ExpandableListView.getExpandableListAdapter();
                if (list_adapter != null) {
                    list_adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public long getGroupId(int i) { return i; }

        @Override
        public View getGroupView(int listPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // The header text comes from three cases checked in order: the type is switched off in
            // settings, the group has any accesses, or neither.
            String listTitle = getGroup(listPosition).GetGroupName();

            int type = getGroup(listPosition).getType();
            boolean not_monitored = false;
            // A group counts as not monitored when the check for its type is off in the current
            // settings.
            if((type == GroupInfo.CAM_TYPE) && (mainviewmodel.getSettingInfo().getValue().getCAMcheck() == false)
                    || (type == GroupInfo.MIC_TYPE) && (mainviewmodel.getSettingInfo().getValue().getMICcheck() == false)
                    || (type == GroupInfo.GPS_TYPE) && (mainviewmodel.getSettingInfo().getValue().getGPScheck() == false)
                    || (type == GroupInfo.NET_TYPE) && (mainviewmodel.getSettingInfo().getValue().getNETcheck() == false) )
            {
                not_monitored = true;
            }

            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_group_a, null);
            }
            TextView listTitleTextView = convertView
                    .findViewById(R.id.listTitle);
            // Bold is applied on every bind, including reused rows.
            listTitleTextView.setTypeface(null, Typeface.BOLD);

            String text;
            int colorS;
            int colorE;
            SpannableString modifiedLines;

            if(not_monitored)
            {
                // Title, then three spaces, then the not-monitored label in red italics at 80%
                // size.
                int srt1_length = listTitle.length();
                text = listTitle + "   " + getResources().getString(R.string.str_not_monitored);
                colorS = srt1_length;
                colorE = text.length();
                modifiedLines = new SpannableString(text);
                modifiedLines.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(R.color.colorCorporateRed)), colorS, colorE, 0);
                modifiedLines.setSpan(new StyleSpan(Typeface.ITALIC), colorS, colorE, 0);
                modifiedLines.setSpan(new RelativeSizeSpan(0.8f), colorS, colorE, 0);
            }
            else if(getGroup(listPosition).getCount() != 0) {

                // With accesses, a new line carries the latest label and the last time, formatted
                // in the default locale as hours:minutes:seconds , year-month-day. Red covers only
                // the label, while italics and half size run to the end; for example, a 6-char
                // title and 6-char label give red over 6–16.
                long lastTime = getGroup(listPosition).GetLastTime();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss , yyyy-MM-dd", Locale.getDefault());

                int srt1_length = listTitle.length();

                colorS = srt1_length;
                text = listTitle + "\n + " + getResources().getString(R.string.str_latest);
                colorE = text.length();

                // java.sql.Date serves here only as a millisecond Date for the formatter.
                String path_result = sdf.format(new Date(lastTime));
                text += " " + path_result;

                modifiedLines = new SpannableString(text);
                modifiedLines.setSpan(new ForegroundColorSpan(getResources()
                        .getColor(R.color.colorCorporateRed)), colorS, colorE, 0);
                modifiedLines.setSpan(new StyleSpan(Typeface.ITALIC), colorS, text.length(), 0);
                modifiedLines.setSpan(new RelativeSizeSpan(0.5f), colorS, text.length(), 0);

            } else {
                // No accesses and monitored: plain title with no spans.
                text = listTitle;
                modifiedLines = null;
            }

            if(modifiedLines != null)
                listTitleTextView.setText(modifiedLines);
            else
                listTitleTextView.setText(text);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int listPosition, int expandedListPosition) {
            // Every child is selectable, which lets the child click listener fire.
            return true;
        }
    }
}
