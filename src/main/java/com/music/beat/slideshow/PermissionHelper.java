/*
 * Lets a theme tap open the rhythm screen only when the audio-recording and storage permissions
 * are all held. If any is missing, the tap is stored as a single static pending action and a
 * request with code 0 is made; MainActivity forwards the result to onPermissionsResult, which runs
 * the stored action only when every permission was granted. The pending action holds the activity
 * weakly, so the static field does not keep a destroyed activity alive.
 */
package com.music.beat.slideshow;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.GrantableRequest;

final class PermissionHelper {

    private static final String[] permissions = new String[] {"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Holds one request only; a second tap before the result arrives replaces the first, so only
     * the latest tap runs.
     */
    private static GrantableRequest pendingRequest;

    static void startRhythmWithPermission(MainActivity activity, int categoryIndex, int styleIndex) {
        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.openRhythmPhoto(categoryIndex, styleIndex);
            return;
        }
        pendingRequest = new PendingRhythmAction(activity, categoryIndex, styleIndex);
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    static void onPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    GrantableRequest request = pendingRequest;
                    if (request != null) {
                        request.grant();
                    }
                }
                // Cleared even when a permission was denied, so a denied tap never runs later.
                pendingRequest = null;
            }
        }
    }

    private static final class PendingRhythmAction implements GrantableRequest {

        private final WeakReference<MainActivity> activityRef;
        private final int categoryIndex;
        private final int styleIndex;

        private PendingRhythmAction(MainActivity activity, int categoryIndex, int styleIndex) {
            this.activityRef = new WeakReference<>(activity);
            this.categoryIndex = categoryIndex;
            this.styleIndex = styleIndex;
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, permissions, 0);
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            // The activity has been collected, so there is nowhere to open the screen and the
            // grant is dropped.
            if (activity == null) {
                return;
            }
            activity.openRhythmPhoto(categoryIndex, styleIndex);
        }
    }
}
