/*
 * Drives MainActivity under Robolectric by opening it from the app's launch intent and clicking
 * its mute, camera, revoke and checkbox controls. The tests then check toasts, started services
 * and activities, the drawable resources behind the icons, device admin state and the
 * "micmutesettings" preferences. Version-dependent branches are reached by overwriting
 * Build.VERSION.SDK_INT through reflection, and the level read when each test instance is built is
 * put back after every test. The static running and camerarunning flags are cleared before each
 * test so that no test sees a value left by another.
 */
package com.brilelor.micmute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this is read before that test changes SDK_INT.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private final ComponentName admin = new ComponentName(app, MyDevicePolicyReceiver.class);

    @Before
    public void reset() {
        MainActivity.running = false;
        MainActivity.camerarunning = false;
    }

    @After
    public void restoreSdk() {
        setSdk(sdk);
    }

    private static void setSdk(int level) {
        // SDK_INT is static final, but ReflectionHelpers overwrites it anyway, so activity code
        // that reads it at call time takes the branch for the chosen level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
    }

    private MainActivity open() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This confirms the launcher entry is MainActivity, so every test enters through the same
        // intent a launcher would send.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static int icon(View view) {
        // Icons are compared by the resource id the shadow records for a drawable loaded from a
        // resource, not by pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static Button camera(MainActivity activity) {
        // The camera button is found as the second child of the mute button's parent, so this
        // depends on the order of views in that container.
        return (Button) ((ViewGroup) activity.mute.getParent()).getChildAt(1);
    }

    private static Button revoke(MainActivity activity) {
        // The revoke button is found as the last child of lin.
        return (Button) activity.lin.getChildAt(activity.lin.getChildCount() - 1);
    }

    private SharedPreferences settings() {
        // Mode 0 is MODE_PRIVATE. The name must be the same file the activity writes its "cb" key
        // to, or the preference assertions would read an empty file.
        return app.getSharedPreferences("micmutesettings", 0);
    }

    private DevicePolicyManager policy() {
        return (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    @Test
    public void openShowsTheMainScreen() {
        MainActivity activity = open();
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The literal 35 means this test expects the runner's default SDK level to be 35.
        assertEquals("SDK Number 35 Version " + Build.VERSION.RELEASE + " Codenamed " + Build.VERSION.CODENAME,
                ((TextView) activity.lin.getChildAt(0)).getText().toString());
        assertEquals(R.drawable.newmicon, icon(activity.mute));
        assertEquals(R.drawable.newcamon, icon(camera(activity)));
        assertEquals("  Revoke app permissions  ", revoke(activity).getText().toString());
        // A checkbox with no parent was never added to the screen at this level.
        assertNull(activity.cb.getParent());
    }

    @Test
    public void openBelowPieRestoresCheckboxAndIconsFromState() {
        // Level 27 is just below Pie (28), where the checkbox appears and the icons are restored
        // from saved state.
        setSdk(27);
        // commit() writes synchronously, so the value is stored before the activity is created and
        // reads it.
        settings().edit().putBoolean("cb", true).commit();
        MainActivity.running = true;
        MainActivity.camerarunning = true;
        MainActivity activity = open();
        assertSame(activity.lin, activity.cb.getParent());
        assertTrue(activity.cb.isChecked());
        assertEquals(R.drawable.newmicoff, icon(activity.mute));
        assertEquals(R.drawable.newcamoff, icon(camera(activity)));
    }

    @Test
    public void muteWithoutAudioPermissionAsksForIt() {
        MainActivity activity = open();
        activity.mute.performClick();
        assertEquals("Please grant audio permissions", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.newmicon, icon(activity.mute));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // When permission is missing, no service may be started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void muteStartsTheServiceAndUnmuteStopsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = open();
        activity.mute.performClick();
        assertEquals(blockservice.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.newmicoff, icon(activity.mute));

        // The service was only recorded as started, not created, so nothing else would set the
        // flag. The test sets it to reach the unmute branch, which must clear it.
        MainActivity.running = true;
        activity.mute.performClick();
        assertEquals(blockservice.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(MainActivity.running);
        assertEquals(R.drawable.newmicon, icon(activity.mute));
    }

    @Test
    public void cameraOpensSettingsFromPie() {
        MainActivity activity = open();
        camera(activity).performClick();
        // The default level is Q or later, so the first click opens the application settings list.
        assertEquals("Since Q use camera settings", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The same activity is reused with the level lowered to exactly 28. This works because the
        // branch reads SDK_INT at click time.
        setSdk(28);
        camera(activity).performClick();
        assertEquals("Since Pie this use device settings", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_PRIVACY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraBelowPieTogglesTheCameraAsAdmin() {
        setSdk(27);
        // Making the receiver an active admin lets the click pass the activity's admin check.
        // Without it, the test below expects only a toast.
        shadowOf(policy()).setActiveAdmin(admin);
        Button camera = camera(open());
        camera.performClick();
        assertTrue(policy().getCameraDisabled(admin));
        assertTrue(MainActivity.camerarunning);
        assertEquals(R.drawable.newcamoff, icon(camera));

        // A second click reverses the first, and both the flag and the icon follow the policy.
        camera.performClick();
        assertFalse(policy().getCameraDisabled(admin));
        assertFalse(MainActivity.camerarunning);
        assertEquals(R.drawable.newcamon, icon(camera));
    }

    @Test
    public void cameraBelowPieWithoutAdminKeepsTheState() {
        setSdk(27);
        Button camera = camera(open());
        camera.performClick();
        assertFalse(MainActivity.camerarunning);
        assertEquals(R.drawable.newcamon, icon(camera));
        assertEquals("Please enable permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkingTheBoxAsksForDeviceAdmin() {
        setSdk(27);
        // A resolvable ACTION_ADD_DEVICE_ADMIN handler is registered. Compared with the test
        // below, only when one exists is "cb" saved and the settings component launched.
        ResolveInfo addAdmin = new ResolveInfo();
        addAdmin.activityInfo = new ActivityInfo();
        addAdmin.activityInfo.packageName = "com.android.settings";
        addAdmin.activityInfo.name = "com.android.settings.DeviceAdminAdd";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN), addAdmin);
        MainActivity activity = open();
        activity.cb.performClick();
        assertEquals(" Camera blocking enabled", activity.cb.getText().toString());
        assertTrue(settings().getBoolean("cb", false));
        assertAdminRequested(activity);
        shadowOf(activity).getNextStartedActivity(); // the request itself, started last
        // Next comes the explicit launch of the component named in the resolve info, and after it
        // nothing else was started.
        assertEquals(addAdmin.activityInfo.name,
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkingWithoutAddAdminActivitySavesNothing() {
        setSdk(27);
        MainActivity activity = open();
        activity.cb.performClick();
        // contains is used rather than getBoolean so that a missing key is told apart from a
        // stored false.
        assertFalse(settings().contains("cb"));
        assertAdminRequested(activity);
    }

    private void assertAdminRequested(MainActivity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The admin request uses code 1, distinct from the 0 used when asking for audio
        // permission.
        assertEquals(1, request.requestCode);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        // The extra must be this app's receiver component, the same value as the admin field.
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
    }

    @Test
    public void uncheckingTheBoxRemovesTheAdmin() {
        setSdk(27);
        settings().edit().putBoolean("cb", true).commit();
        shadowOf(policy()).setActiveAdmin(admin);
        // With camerarunning true the camera icon opens as the off drawable, so the final check
        // shows that unchecking resets it to newcamon.
        MainActivity.camerarunning = true;
        MainActivity activity = open();
        activity.cb.performClick();
        assertEquals(" Camera blocking dissabled", activity.cb.getText().toString());
        assertFalse(policy().isAdminActive(admin));
        assertFalse(settings().getBoolean("cb", true));
        assertEquals(R.drawable.newcamon, icon(camera(activity)));
    }

    @Test
    public void revokeOpensTheApplicationSettings() {
        MainActivity activity = open();
        revoke(activity).performClick();
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
