package org.nordavia.lib.res;

/**
 * One entry of a resource picker: a name and where its content comes from.
 */
public class ResourceItem {

    public enum ResourceType {
        ONLINE, ASSET
    }

    private final String name;
    private final ResourceType resType;

    /**
     * Name and type are fixed at construction; RemoteResource always passes ONLINE.
     */
    public ResourceItem(String name, ResourceType resType) {
        this.name = name;
        this.resType = resType;
    }

    public String getName() {
        return name;
    }

    public ResourceType getResType() {
        return resType;
    }
}
