package base.lib.core;

import com.common.app.AppContextHolder;

/**
 * App.context is the field of AppContextHolder, so both names read the one value.
 */
public class App extends AppContextHolder {
}
