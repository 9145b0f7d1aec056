/*
 * Device-admin receiver that shows a toast when admin rights are granted or removed. Before
 * dispatching any broadcast it gets, it clears MainActivity.running and stops blockservice. So
 * below API 26, the "TurnOff" broadcast from blockservice's notification unmutes the mic, and so
 * does any admin event.
 */
package com.brilelor.micmute;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyDevicePolicyReceiver extends DeviceAdminReceiver {

    @Override
    public void onDisabled(Context context, Intent intent) {
        Toast.makeText(context, "Device Admin Disabled",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        Toast.makeText(context, "Device Admin is now enabled",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        int count = 0;
        while (count < 10 ){
            count ++;
            System.out.println("oooooooooooooooooooooooooooooooooooooooooooooooooooooooo");
        }
        // The returned text is shown to the user as a warning when they ask to remove this app's
        // admin rights.
        return "Requesting to disable Device Admin";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.running = false;
        context.stopService(new Intent(context, blockservice.class));
        String action = intent.getAction();
        System.out.println("MyDevicePolicyReciever Received: " + action);
        super.onReceive(context, intent);
    }
}
