/*
 * Builds the screen that turns a total block of the microphone and the camera on or off, using the
 * shared MainViewModel settings as the single source of switch state. onCreateView inflates the
 * layout and observes the setting; each change reruns LoadBlocking, which rebinds every view and
 * listener from the current values. From Android 10 (API 29) on, the screen shows only a localized
 * HTML page and gives up device admin rights. Below that, the switches save the setting, notify
 * MainActivity's services and drive DevicePolicyManager. Every switch change ends in
 * ActualiseBlockingImage, which repaints the two status icons.
 */
package kvd.antispy;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NavigationFragment_Blocking extends Fragment {

    /**
     * Fetched from the activity in each LoadBlocking run and reused by the listeners and by
     * onActivityResult.
     */
    private DevicePolicyManager mDPM;
    /**
     * Stays null until LoadBlocking first runs, so the null checks below also guard calls made
     * before that.
     */
    private ComponentName mDeviceAdmin=null;
    /**
     * Request code passed by RequestAdminRights and matched in onActivityResult to find the
     * admin-rights reply.
     */
    final int RESULT_DPM=17;

    private MainViewModel mainviewmodel ;

    /**
     * The inflated layout; every other method finds its views through it, so it must be set in
     * onCreateView first.
     */
    View root;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Scoped to the activity, so this fragment and other users of the same activity share one
        // Setting instance.
        mainviewmodel =
                new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        root = inflater.inflate(R.layout.fragment_blocking, container, false);
        // Tied to the view lifecycle, so LoadBlocking runs only while the view exists, including
        // once for the current value if one is already set.
        mainviewmodel.getSettingInfo().observe(getViewLifecycleOwner(), new Observer<Setting>() {
            @Override
            public void onChanged(Setting setting) {
                LoadBlocking();

            }
        });


        return  root;
    }

    /**
     * Safe to call repeatedly: each run finds the views again, sets their state from the settings,
     * then replaces their listeners.
     */
    public void   LoadBlocking() {
        final WebView w=root.findViewById(R.id.webview);

        // API 29 and up uses the web page instead of the switches; below that the page is hidden
        // and the switch panel stays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
          {

            w.setVisibility(View.GONE);
          }
        else
        {
            final ScrollView w1=root.findViewById(R.id.scroll_total_block);
            w1.setVisibility(View.GONE);

             // getDisplayLanguage returns the name in the device's own language, so each name is
             // compared in its native spelling, ignoring case; any other language gets the English
             // page.
             String language = Locale.getDefault().getDisplayLanguage();

            if (language.equalsIgnoreCase("Deutsch"))
                w.loadUrl("file:///android_asset/HTML/Deutsch/block.html");
      else if (language.equalsIgnoreCase("русский"))
             w.loadUrl("file:///android_asset/HTML/Russisch/block.html");
        else   if (language.equalsIgnoreCase("español"))
            w.loadUrl("file:///android_asset/HTML/Spain/block.html");
      else  w.loadUrl("file:///android_asset/HTML/Englisch/block.html");

       WebSettings webSettings = w.getSettings();
       webSettings.setBuiltInZoomControls(true);
        }



        // Only pre-Q devices offer the microphone switch; the null check covers layouts that omit
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            Switch onOffSwitch = root.findViewById(R.id.mic_on_off_switch);
            if (onOffSwitch != null) {
                // The checked state is set before this run's listener is attached, so restoring it
                // does not trigger the new listener.
                onOffSwitch.setChecked(mainviewmodel.getSettingInfo().getValue().getMICtotalblock());

                onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Unblocking: save first, notify the service of the new run status, wait
                        // half a second, then unbind and push the full settings.
                        if (!isChecked) {

                            mainviewmodel.getSettingInfo().getValue().SetMICtotalblock(isChecked);
                            mainviewmodel.getSettingInfo().getValue().Save(getActivity());

                            // Repaints the icon from the value just saved.
                            ActualiseBlockingImage();
                            ((MainActivity) getActivity()).SendRunStatusToMicrophoneBlockService(isChecked);
                            try {
                                TimeUnit.MILLISECONDS.sleep(500);
                            } catch (InterruptedException e) {
                            }
                            ((MainActivity) getActivity()).doUnbindMicrophoneService();

                            ((MainActivity) getActivity()).SendSettingToListenerServise();
                            ToastMessage(getResources().getString(R.string.str_mic_unblocked_toast));
                        } else {
                            // The result is read as three cases: 0 refuses the feature, 2 warns
                            // but still continues, and any other value continues without a dialog.
                            int Betaenabled = MainActivity.IsFunctionAvailable(getActivity(), "timestamp.txt", true);
                            if (Betaenabled == 0)
                            {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert)

                                .setTitle(getResources().getString(R.string.str_blocking))
                                .setMessage(getResources().getString(R.string.str_function_not_available))


                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                            try
                            {

                                // Tries the store app's URI first; if no activity handles it, the
                                // same page opens by web URL.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=kvd.antispypro")));
                            } catch (ActivityNotFoundException e) {

                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=kvd.antispypro")));

                               }

                    }

                });
                // Not cancelable, so the OK button is the only way to close the dialog.
                builder.setCancelable(false);
                builder.setIcon(R.drawable.ic_launcher).show();

                // Unchecking fires this same listener with false, which runs the unblock branch
                // and saves false.
                buttonView.setChecked(false);


                // Stops here so the block is never saved when the feature is refused.
                return;

            }
                            else if(Betaenabled == 2)
                                    {

                                        // Only informs; after this dialog the code falls through
                                        // and still turns the block on.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert)

                                                .setTitle(getResources().getString(R.string.str_blocking))
                                                .setMessage(getResources().getString(R.string.str_function_availability))


                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {



                                                    }

                                                });
                                        builder.setCancelable(false);
                                        builder.setIcon(R.drawable.ic_launcher).show();



                                    }

                            // Saved and sent to the listener service before the dialog, so the
                            // setting is already on while the dialog is open.
                            mainviewmodel.getSettingInfo().getValue().SetMICtotalblock(isChecked);
                            mainviewmodel.getSettingInfo().getValue().Save(getActivity());

                            ((MainActivity)getActivity()).SendSettingToListenerServise();




                            try
                            {
                                TimeUnit.MILLISECONDS.sleep(500);}
                            catch(InterruptedException e){}

                            ActualiseBlockingImage();


                            // The microphone service is bound and started only after OK; since the
                            // dialog cannot be cancelled, OK is the only exit.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert)

                                    .setTitle(getResources().getString(R.string.str_blocking))
                                    .setMessage(getResources().getString(R.string.str_tel_not_block))


                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                                    ((MainActivity) getActivity()).doBindMicrophoneService();
                                                    ((MainActivity) getActivity()).StartMicrophoneService();


                                        }
                                    });
                            builder.setCancelable(false);
                            builder.setIcon(R.drawable.ic_launcher).show();
                        }
                    }
                });
            }
        }
        // Runs on every Android version: on API 29 and up it is needed to drop admin rights; below
        // that it backs the admin and camera switches.
        mDPM = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDeviceAdmin = new ComponentName(getActivity(), MyDevicePolicyReceiver.class);

        // On Android 10 and newer the admin rights are given up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Removal happens only when this app's admin is active, so reruns of LoadBlocking do
            // nothing once it is gone.
            if (mDeviceAdmin != null && mDPM.isAdminActive(mDeviceAdmin)) {
                mDPM.removeActiveAdmin(mDeviceAdmin);

            }
       }
       else
            {
           // The camera block needs admin rights, so this switch both shows and changes whether
           // they are held.
           Switch admin = root.findViewById(R.id.check_admin_rights);
           final TextView checktv = root.findViewById(R.id.text_admin_rights);


           if (admin != null) {
               // The switch and text are set from the real admin state, not from a saved setting.
               if (mDeviceAdmin != null && mDPM.isAdminActive(mDeviceAdmin))
               {
                   checktv.setText(getResources().getString(R.string.str_checkin_admin_rights));
                   admin.setChecked(true);

               }
               else {
                   // Without admin the camera cannot be disabled, so a saved camera block is
                   // cleared and saved to match.
                   if (mainviewmodel.getSettingInfo().getValue().getCAMtotalblock())
                   {
                       mainviewmodel.getSettingInfo().getValue().SetCAMtotalblock(false);
                       mainviewmodel.getSettingInfo().getValue().Save(getActivity());

                   }

                   checktv.setText(getResources().getString(R.string.str_checkout_admin_rights));
                   admin.setChecked(false);


               }


               // Turning on does not set admin rights here; it starts the system request, whose
               // reply arrives in onActivityResult.
               admin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                   @Override
                   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                       if (isChecked) {
                           if (mDeviceAdmin != null && !mDPM.isAdminActive(mDeviceAdmin))
                               RequestAdminRights(RESULT_DPM);

                       } else {
                           // Turning off drops the rights at once and locks the camera switch,
                           // since the camera block cannot work without them.
                           if (mDeviceAdmin != null && mDPM.isAdminActive(mDeviceAdmin))
                               mDPM.removeActiveAdmin(mDeviceAdmin);
                           checktv.setText(getResources().getString(R.string.str_checkout_admin_rights));
                           Switch on = root.findViewById(R.id.cam_on_off_switch);

                           if (on != null) {
                               // If the camera switch was checked, this fires its listener with
                               // false, which saves the cleared block.
                               on.setChecked(false);
                               on.setEnabled(false);
                           }

                       }

                       ((MainActivity) getActivity()).SendSettingToListenerServise();

                   }
               });
           }

           Switch onOffSwitch = root.findViewById(R.id.cam_on_off_switch);
           if (onOffSwitch != null) {


               // The camera switch can be used only while admin rights are active.
               if (mDeviceAdmin != null && mDPM.isAdminActive(mDeviceAdmin))

                   onOffSwitch.setEnabled(true);
               else
                   onOffSwitch.setEnabled(false);

               onOffSwitch.setChecked(mainviewmodel.getSettingInfo().getValue().getCAMtotalblock());

               onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                   @Override
                   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                       // Saved before any check, so the refusal and no-admin paths below must
                       // write false again.
                       mainviewmodel.getSettingInfo().getValue().SetCAMtotalblock(isChecked);
                       mainviewmodel.getSettingInfo().getValue().Save(getActivity());

                       ActualiseBlockingImage();
                       Switch admin = root.findViewById(R.id.check_admin_rights);

                           if (isChecked) {
                              // Same three-way result as the microphone check, but it reads a
                              // different file name.
                              int Betaenabled = MainActivity.IsFunctionAvailable(getActivity(), "timestamp1.txt", true);
                              if (Betaenabled == 0)
                              {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert)

                                    .setTitle(getResources().getString(R.string.str_blocking))
                                    .setMessage(getResources().getString(R.string.str_function_not_available))

                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                try
                                {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=kvd.antispypro")));
                                } catch (ActivityNotFoundException e) {

                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=kvd.antispypro")));

                                  }

                        }

                    });
                    builder.setCancelable(false);
                    builder.setIcon(R.drawable.ic_launcher).show();

                    // Both set calls may fire listeners: this one reruns the camera listener with
                    // false, and unchecking a checked admin switch removes admin rights.
                    buttonView.setChecked(false);
                     admin.setChecked(false);
                     ((Setting) mainviewmodel.getSettingInfo().getValue()).SetCAMtotalblock(false);
                    ((Setting) mainviewmodel.getSettingInfo().getValue()).Save(getActivity());

                    ActualiseBlockingImage();
                    ((MainActivity) getActivity()).SendSettingToListenerServise();
                        // Leaves before setCameraDisabled, so a refused feature never changes the
                        // camera policy.
                        return;

              }
                              else if(Betaenabled == 2)
                              {

                                  // Only a notice; execution continues to the admin check and the
                                  // block is still applied.
                                  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert)

                                          .setTitle(getResources().getString(R.string.str_blocking))
                                          .setMessage(getResources().getString(R.string.str_function_availability))


                                          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {



                                              }

                                          });
                                  builder.setCancelable(false);
                                  builder.setIcon(R.drawable.ic_launcher).show();



                              }

                           // setCameraDisabled needs an active admin; without it the saved setting
                           // and the switch are rolled back to off.
                           if (mDeviceAdmin != null && mDPM.isAdminActive(mDeviceAdmin))

                               mDPM.setCameraDisabled(mDeviceAdmin, true);
                           else {
                               mainviewmodel.getSettingInfo().getValue().SetCAMtotalblock(false);
                               mainviewmodel.getSettingInfo().getValue().Save(getActivity());

                               ActualiseBlockingImage();
                               // This fires the listener again with false, so the unblock branch
                               // also runs.
                               buttonView.setChecked(false);
                           }

                           // Checked again because the line above may have unchecked the switch;
                           // the blocked toast shows only if the block stuck.
                           if (buttonView.isChecked()) ToastMessage(getResources().getString(R.string.str_cam_blocked_toast));
                       } else {
                           // Lifting the policy also needs admin rights; the setting is already
                           // saved as false either way.
                           if (mDeviceAdmin != null && mDPM.isAdminActive(mDeviceAdmin))
                           mDPM.setCameraDisabled(mDeviceAdmin, false);


                           ToastMessage(getResources().getString(R.string.str_cam_unblocked_toast));

                       }

                       ((MainActivity) getActivity()).SendSettingToListenerServise();
                   }
               });
           }


           // Runs once after binding so the icons match the saved settings even if no switch
           // changes.
           ActualiseBlockingImage();


       }


    }




    /**
     * Reads only the saved settings: blue means the block is on and grey means off, and a missing
     * image view is skipped.
     */
    void ActualiseBlockingImage()
    {

            final ImageView imageView = root.findViewById(R.id.imageMicBlock);
            if (imageView != null) {
                if (mainviewmodel.getSettingInfo().getValue().getMICtotalblock())
                  imageView.setImageDrawable(getResources().getDrawable(R.drawable.buttonblockmic_blue));
               else
                  imageView.setImageDrawable(getResources().getDrawable(R.drawable.buttonblockmic_grey));

               }

            final ImageView imageView1 = root.findViewById(R.id.imageCamBlock);
            if (imageView1 != null) {
                if (mainviewmodel.getSettingInfo().getValue().getCAMtotalblock())
                  imageView1.setImageDrawable(getResources().getDrawable(R.drawable.buttonblockcam_blue));
                else
                   imageView1.setImageDrawable(getResources().getDrawable(R.drawable.buttonblockcam_grey));


            }


    }

    /**
     * Shows the message with the short duration through MyToast.
     */
    void  ToastMessage(String Message)
    {
        MyToast toast=new MyToast(getActivity());
        toast.ShowToast(Message,Toast.LENGTH_SHORT);

    }

    /**
     * Opens the system screen that asks the user to make this app a device admin; the reply comes
     * back with resultcode.
     */
    void RequestAdminRights(int resultcode)
    {


        // Does nothing if LoadBlocking has not yet built the admin component.
        if (mDeviceAdmin != null) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);

            startActivityForResult(intent, resultcode);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are left to the superclass call above.
        if (requestCode == RESULT_DPM) {
            // Even after RESULT_OK the camera switch is enabled only if isAdminActive confirms the
            // rights.
            if (resultCode == Activity.RESULT_OK)

            {
                TextView text = root.findViewById(R.id.text_admin_rights);
                if (text != null )
                  text.setText(getResources().getString(R.string.str_checkin_admin_rights));

                Switch on = root.findViewById(R.id.cam_on_off_switch);

                if (on != null)
                    if (mDeviceAdmin != null && mDPM.isAdminActive(mDeviceAdmin))

                      on.setEnabled(true);
                  else
                    on.setEnabled(false);


            } else {

                // Unchecking fires the admin listener with false, which resets the text, locks the
                // camera switch and sends the settings.
                Switch admin = root.findViewById(R.id.check_admin_rights);
                if (admin != null) admin.setChecked(false);

            }


        }
    }

}
