package com.bravimex.smartassist.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Test
    public void checkAndRecordChecksAndRequestsPermissionsAndPassesEvents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertFalse(AppHelper.checkAndRecord(activity, AppHelper.STORAGE_PERMISSION));
        assertArrayEquals(new String[]{AppHelper.STORAGE_PERMISSION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(AppHelper.STORAGE_PERMISSION);
        assertTrue(AppHelper.checkAndRecord(activity, AppHelper.STORAGE_PERMISSION));
        assertTrue(AppHelper.checkAndRecord(activity, "PUSH_SPACE_FEW"));
        assertFalse(AppHelper.checkAndRecord(activity, null));
    }
}
