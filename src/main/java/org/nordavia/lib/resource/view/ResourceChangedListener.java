/*
 * Callback told which resource was chosen, with its category, list size and position.
 */
package org.nordavia.lib.resource.view;

import org.nordavia.lib.res.ResourceItem;

public interface ResourceChangedListener {
    void onResourceChanged(ResourceItem resource, String category, int itemsCount, int showSelectOrder);
}
