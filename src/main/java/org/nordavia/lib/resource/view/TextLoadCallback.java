/*
 * Receives a text load's outcome: either the loaded text or the failure's exception.
 */
package org.nordavia.lib.resource.view;

public interface TextLoadCallback {
    void onTextLoaded(String text);

    void onTextLoadFailed(Exception exception);
}
