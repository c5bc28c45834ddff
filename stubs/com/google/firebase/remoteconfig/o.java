// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (not served here), under the name the app's code uses.
package com.google.firebase.remoteconfig;

public class o {

    /** FirebaseRemoteConfigSettings.Builder; c() is build(). */
    public static class b_2 {
        public o c() {
            return new o();
        }
    }
}
