// Stand-in for Google Play services tasks (not served here), as far as Firebase Remote Config's stand-in needs it.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
