/*
 * Gives a picker positional access to its ResourceItems: a count and the item at each position.
 */
package org.nordavia.lib.res.source;

import org.nordavia.lib.res.ResourceItem;

public interface ResourceDataSource {
    int getCount();

    ResourceItem getItem(int position);
}
