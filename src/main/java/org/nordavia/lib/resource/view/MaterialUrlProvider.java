/*
 * Supplies a single url string, the material url, on request.
 */
package org.nordavia.lib.resource.view;

public interface MaterialUrlProvider {
    String getMaterialUrl();
}
