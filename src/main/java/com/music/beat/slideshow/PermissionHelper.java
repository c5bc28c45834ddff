package com.music.beat.slideshow;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.a_2;

/**
 * Gates a theme launch behind a runtime request for audio and storage permissions, holding the
 * launch until the result arrives.
 */
final class PermissionHelper {

    private static final String[] permissions = new String[] {"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Only one pending launch is kept. A second tap before the result arrives replaces the first.
     */
    private static a_2 pendingRequest;

    static void startRhythmWithPermission(MainActivity activity, int categoryIndex, int styleIndex) {
        if (PermissionUtils.c(activity, permissions)) {
            activity.openRhythmPhoto(categoryIndex, styleIndex);
            return;
        }
        pendingRequest = new PendingRhythmAction(activity, categoryIndex, styleIndex);
        // Request code 0 must match the case handled in onPermissionsResult.
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    static void onPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    a_2 request = pendingRequest;
                    if (request != null) {
                        request.a();
                    }
                }
                // Cleared on denial as well, so a later grant never replays an old tap.
                pendingRequest = null;
            }
        }
    }

    private static final class PendingRhythmAction implements a_2 {

        /**
         * Weak so a pending request does not keep a destroyed activity alive. The launch is
         * dropped if the activity was collected.
         */
        private final WeakReference<MainActivity> activityRef;
        private final int categoryIndex;
        private final int styleIndex;

        private PendingRhythmAction(MainActivity activity, int categoryIndex, int styleIndex) {
            this.activityRef = new WeakReference<>(activity);
            this.categoryIndex = categoryIndex;
            this.styleIndex = styleIndex;
        }

        @Override
        public void a() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.openRhythmPhoto(categoryIndex, styleIndex);
        }
    }
}
