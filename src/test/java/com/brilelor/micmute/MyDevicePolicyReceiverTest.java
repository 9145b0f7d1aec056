/*
 * Checks how the device admin receiver and the service's older notification stop the blocking
 * service. A device-admin-enabled broadcast and the content intent of a notification built at SDK
 * 25 must each lead to the service being stopped and MainActivity.running being cleared. The
 * disabled broadcast must show its own toast, and a disable request must return its message text.
 */
package com.brilelor.micmute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyDevicePolicyReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        MainActivity.running = false;
    }

    private void assertServiceStopped() {
        // Broadcasts and pending intents are delivered through the main looper, so idling it runs
        // the handlers before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(blockservice.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(MainActivity.running);
    }

    @Test
    public void turnOffFromTheOldNotificationStopsTheService() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // At level 25 the service builds the notification this test needs. The finally block
        // restores the level even if creation throws, so later tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        Notification notification;
        try {
            blockservice service = Robolectric.buildService(blockservice.class).create().get();
            notification = shadowOf(service).getLastForegroundNotification();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(MainActivity.running);
        // send() fires the content intent as a tap would, and assertServiceStopped then idles the
        // looper to deliver it.
        notification.contentIntent.send();
        assertServiceStopped();
    }

    @Test
    public void adminBroadcastsToastAndStopTheService() {
        MainActivity.running = true;
        // setPackage limits delivery to this app, so the receiver is reached through its declared
        // intent filter.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app.getPackageName()));
        assertServiceStopped();
        assertEquals("Device Admin is now enabled", ShadowToast.getTextOfLatestToast());

        // The disabled broadcast is addressed to the receiver class directly, so delivery does not
        // depend on any filter.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
                .setClass(app, MyDevicePolicyReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Device Admin Disabled", ShadowToast.getTextOfLatestToast());

        // onDisableRequested is called directly, and its return value is the text shown before the
        // admin is disabled.
        assertEquals("Requesting to disable Device Admin",
                new MyDevicePolicyReceiver().onDisableRequested(app, new Intent()));
    }
}
