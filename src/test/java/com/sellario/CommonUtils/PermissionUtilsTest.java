/*
 * Drives PermissionUtils through a camera permission request under Robolectric and checks which
 * callback fires. request() starts the flow, and when the permission is not yet held, the utility
 * launches its PermissionActivity. answer() builds that activity from the launched intent and
 * feeds it the user's choice. Each callback appends to one buffer, so the tests also see that
 * nothing fired early and nothing fired twice.
 */
package com.sellario.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionUtilsTest {

    private Application app;
    private final StringBuilder result = new StringBuilder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
    }

    private void request(String permission) {
        PermissionUtils.permission(permission).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                result.append("granted");
            }

            @Override
            public void onDenied() {
                result.append("denied");
            }
        }).request();
    }

    /** Starts the request screen Android would show and answers it. */
    private void answer(boolean grant) {
        // This takes the intent that request() launched, so answer() must follow a request that
        // found the permission missing.
        Intent intent = shadowOf(app).getNextStartedActivity();
        PermissionUtils.PermissionActivity activity = Robolectric
                .buildActivity(PermissionUtils.PermissionActivity.class, intent).setup().get();
        // The activity asks Android for the permissions itself, so the shadow's record shows
        // exactly what it requested.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        if (grant) {
            // Granting in the shadow first keeps any later permission check consistent with the
            // granted result delivered below.
            shadowOf(app).grantPermissions(asked);
        }
        // The result is delivered with request code 1 and one entry for the single permission
        // asked.
        activity.onRequestPermissionsResult(1, asked, new int[]{grant
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void alreadyGrantedNeedsNoQuestion() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        request(Manifest.permission.CAMERA);
        assertEquals("granted", result.toString());
        // A permission that is already held reports granted at once and launches no request
        // screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionIsReportedDenied() {
        request(Manifest.permission.CAMERA);
        // Nothing is reported until the request screen is answered.
        assertEquals("", result.toString());
        answer(false);
        assertEquals("denied", result.toString());
    }

    @Test
    public void permissionGrantedWhenAskedIsReportedGranted() {
        request(Manifest.permission.CAMERA);
        answer(true);
        assertEquals("granted", result.toString());
    }
}
