package com.common.app;

import android.content.Context;

/**
 * The application context, set once by the Application class at start-up.
 */
public class AppContextHolder {
    /**
     * Null until it is assigned, so reading it before start-up gives null.
     */
    public static Context context;
}
