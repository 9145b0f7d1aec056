/*
 * Builds a portrait screen in code with a mic toggle, a camera toggle, a checkbox for device-admin
 * rights and a button to app settings. The mic toggle starts or stops blockservice. The static
 * flag running records whether the mic is muted; blockservice and MyDevicePolicyReceiver also set
 * it, and onCreate picks the mic icon from it. Below API 28 the camera toggle calls
 * DevicePolicyManager.setCameraDisabled, with MyDevicePolicyReceiver as the admin component, and
 * tracks the result in camerarunning. From API 28 the camera toggle opens system settings instead.
 * The checkbox state is kept in shared preferences under "cb"; checking it asks for admin rights
 * and unchecking it removes them.
 */
package com.brilelor.micmute;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    LinearLayout lin;
    RelativeLayout rel;
    CheckBox cb;
    Button mute;
    /**
     * Static, so it outlives this activity; true only after setCameraDisabled(..., true) returned
     * without throwing, and cleared when the camera toggle re-enables the camera or the checkbox
     * is unchecked.
     */
    public static boolean camerarunning = false;
    ComponentName devicePolicyAdmin;
    DevicePolicyManager devicePolicyManager;
    private TextView sysInfo;
    private LinearLayout linButtons;

    SharedPreferences settings;
    /**
     * Written by blockservice: "unmute" when it is created and "Mute" when it is destroyed
     * normally.
     */
    public static String ButtonText = "mute";
    /**
     * True while blockservice holds the mic muted. blockservice.onCreate sets it; stopService
     * here, MyDevicePolicyReceiver.onReceive and blockservice.onDestroy clear it.
     */
    public static boolean running = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Private preferences file; in this class it holds only the boolean "cb" for the checkbox.
        settings = getSharedPreferences("micmutesettings",MODE_PRIVATE);

        lin = new LinearLayout(this);
        rel = new RelativeLayout(this);

        rel.setBackground( ContextCompat.getDrawable(this, R.drawable.background ));
        lin.setOrientation(LinearLayout.VERTICAL);

        linButtons = new LinearLayout(this);
        linButtons.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linButtons.setOrientation(LinearLayout.HORIZONTAL);
        // This call replaces the MATCH_PARENT params set two lines above, so the button row wraps
        // its content.
        linButtons.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        // Admin component used in setCameraDisabled, in removeActiveAdmin and in the add-admin
        // request; it names MyDevicePolicyReceiver.
        devicePolicyAdmin = new ComponentName(this, MyDevicePolicyReceiver.class);

        mute = new Button(this);

        // The icon comes from the static flag, so an activity recreated while the service is still
        // marked running shows newmicoff at once.
        if(running == false) {
            mute.setBackgroundResource(R.drawable.newmicon);
        }else if(running == true){
            mute.setBackgroundResource(R.drawable.newmicoff);
        }

        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("mute button clicked --- " + running);
                // The icon switches to newmicoff before the permission check. With RECORD_AUDIO
                // granted, the service starts and sets running itself in its onCreate. Without it,
                // the icon is reset and the permission is requested.
                if (running == false) {
                    System.out.println("running should be false");
                    YoYo.with(Techniques.Wobble).duration(200).playOn(mute);
                    mute.setBackgroundResource(R.drawable.newmicoff);
                    if(ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
                        startService();
                    }else {
                        Toast.makeText(getApplicationContext(), "Please grant audio permissions", Toast.LENGTH_SHORT).show();
                        mute.setBackgroundResource(R.drawable.newmicon);
                        permissionCrap();
                        // running stays false, so the next tap goes through this branch again and
                        // retries the start.
                        running = false;
                    }
                } else if (running == true) {
                    System.out.println("running should be true");
                    stopService();
                    YoYo.with(Techniques.Pulse).duration(200).playOn(mute);
                    mute.setBackgroundResource(R.drawable.newmicon);
                }
            }
        });
        System.out.println("cammera boolean isrunning==   " + camerarunning);

        mute.setPadding(50,0, 50,0);

        Button camera = new Button(this);

        if(camerarunning == false) {
            camera.setBackgroundResource(R.drawable.newcamon);
        }else if(camerarunning == true){
            camera.setBackgroundResource(R.drawable.newcamoff);
        }


        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("version is " + Build.VERSION.SDK_INT);

                //from p
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                        Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    try {
                        Toast.makeText(getApplicationContext(), "Since Pie this use device settings", Toast.LENGTH_LONG).show();
                        System.out.println("launching signal settings must be P");


                        Intent intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    try {
                        Toast.makeText(getApplicationContext(), "Since Q use camera settings", Toast.LENGTH_LONG).show();
                        System.out.println("launching signal settings ABOVE R");

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else //regular
                {
                    try {
                        if (camerarunning == false) {
                            YoYo.with(Techniques.Wobble).duration(200).playOn(camera);
                            camera.setBackgroundResource(R.drawable.newcamoff);
                            // Throws SecurityException while the receiver is not an active admin.
                            // camerarunning is set only after this call returns, so on failure it
                            // stays false.
                            devicePolicyManager.setCameraDisabled(devicePolicyAdmin, true);

                            camerarunning = true;
                        } else {
                            if (camerarunning == true) {
                                YoYo.with(Techniques.Pulse).duration(200).playOn(camera);
                                camera.setBackgroundResource(R.drawable.newcamon);
                                devicePolicyManager.setCameraDisabled(devicePolicyAdmin, false);
                                camerarunning = false;
                                System.out.println("cam blocker off");
                            }
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        camera.setBackgroundResource(R.drawable.newcamon);
                        System.out.println("tried to block camera but no permission");
                        YoYo.with(Techniques.ZoomInLeft).duration(1000).playOn(cb);
                        Toast.makeText(getApplicationContext(), "Please enable permission", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        camera.setPadding(0, 0, 500,0);


        //camera dpm

        cb = new CheckBox(this);
        cb.setText(" Camera blocking permission");
        cb.setTextColor(Color.WHITE);
        cb.setTextSize(20);

        // Creates a new ColorStateList using the newly created states
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{} // unchecked
        };

        // Creates a new array of colors for the above states. Here color green
        // is set for selected state i.e. state_checked
        final int[] colors = new int[]{
                Color.GREEN,
                Color.WHITE
        };

        final ColorStateList colorStateList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(cb, colorStateList);

        // This one editor is shared by both branches of the checkbox listener, and each branch
        // commits synchronously.
        SharedPreferences.Editor editor = settings.edit();
        // The saved state is restored before the listener is attached, so startup does not fire
        // the add-admin request or removeActiveAdmin.
        cb.setChecked(settings.getBoolean("cb", false));

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    cb.setText(" Camera blocking enabled");
                    System.out.println("cb oischecked");
                    // "cb" is saved as true only when checkpermissioncamera started an activity.
                    // The add-admin request for devicePolicyAdmin is then sent in any case, with
                    // request code 1.
                    boolean launched = checkpermissioncamera();
                    if(launched){
                        System.out.println("checkpermissioncamera()" + launched);
                        editor.putBoolean("cb", true);
                        editor.commit();
                    }
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, devicePolicyAdmin);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Select ACTIVATE to allow Disabling of cameras. This permission can be removed by deselecting toggle.");

                    startActivityForResult(intent, 1);

                }else{
                    cb.setText(" Camera blocking dissabled");
                    System.out.println("cb oisUNchecked");
                    // Turning admin off also drops the camera icon to its enabled look, so the
                    // toggle's next tap starts from camerarunning false.
                    camera.setBackgroundResource(R.drawable.newcamon);
                    camerarunning = false;
                    // Dropping device admin also ends this app's right to call setCameraDisabled.
                    // The camera icon and camerarunning are reset to match.
                    devicePolicyManager.removeActiveAdmin(devicePolicyAdmin);
                    // Saving false makes the next onCreate restore the box unchecked.
                    editor.putBoolean("cb", false);
                    editor.commit();
                }
            }
        });

        Button permissions = new Button(this);
        permissions.setText("  Revoke app permissions  ");
        permissions.setTextColor(Color.WHITE);
        permissions.setBackgroundColor(Color.LTGRAY);
        permissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("launching settings");

                // The same settings screen the camera toggle opens from API 30; it lists apps so
                // the user can revoke this app's permissions.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent);
            }
        });
        permissions.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        // One params object is shared by sysInfo and cb, and both wrap their content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // add TextView for API version
        sysInfo = new TextView(this);
        sysInfo.setTextColor(Color.WHITE);
        sysInfo.setText("SDK Number " + Build.VERSION.SDK_INT
                + " Version " + Build.VERSION.RELEASE
                + " Codenamed " + Build.VERSION.CODENAME);

        linButtons.setPadding(20,0,20,100);
        linButtons.addView(mute);
        linButtons.addView(camera);

        sysInfo.setLayoutParams(params);
        sysInfo.setGravity(Gravity.CENTER_HORIZONTAL);
        sysInfo.setPadding(0, 30, 0, 20);
        lin.addView(sysInfo);

        lin.addView(linButtons);
        cb.setLayoutParams(params);
        cb.setGravity(Gravity.CENTER_HORIZONTAL);
        // The checkbox is added only below API 28, the only versions on which the camera toggle
        // uses device admin.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            lin.addView(cb);
        }
        lin.addView(permissions);
        lin.setGravity(Gravity.CENTER_HORIZONTAL);

        rel.addView(lin);
        setContentView(rel);
    }

    private void listapps(){

    }

    /**
     * Returns true only if some activity answers ACTION_ADD_DEVICE_ADMIN and starting the first
     * match by explicit component did not throw. A null or empty query result returns false
     * without starting anything.
     */
    private boolean checkpermissioncamera() {

        Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        final PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
        if (list == null || list.isEmpty()) {
            return false;
        }
        try {
            System.out.println("appd with admin permission " + list.size()+ " -- " + list.get(0).resolvePackageName);

            ResolveInfo resolveInfo = list.get(0);

            Intent intent = new Intent();
            intent.setComponent( new ComponentName( resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name ) );
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, "MicMute");
            startActivity( intent );
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requests RECORD_AUDIO with request code 0 when it is missing. When it is already granted,
     * the service starts at once.
     */
    private void permissionCrap(){
    // request the audio permission if it is not granted yet
    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 0);
        System.out.println("requesting permission");
    }else{
        System.out.println("Audio permission granted");
        startService();
    }
}

    /**
     * From API 26 the service is started as a foreground service, which obliges blockservice to
     * call startForeground shortly after; its onCreate does this. Older versions use a plain
     * startService.
     */
    private void startService(){
        System.out.println("newer than o from mainactivity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            System.out.println("SHOULD NOT ENTER HERE IF TRUE");
            try{
                Intent intent = new Intent(getApplicationContext(), blockservice.class);
                getApplicationContext().startForegroundService(intent);
            }catch (Exception e){
                System.out.println("error in mainactivity startservice");
                e.printStackTrace();}
        }else {
            System.out.println("older than o from mainactivity");
            Intent intent = new Intent(getApplicationContext(), blockservice.class);
            startService(intent);
        }
    }
    /**
     * Clears the flag and the icon before asking the system to stop blockservice, whose onDestroy
     * unmutes the mic.
     */
    public void stopService() {
        running = false;
        mute.setBackgroundResource(R.drawable.newmicon);
        stopService(new Intent(this, blockservice.class));
    }
}
