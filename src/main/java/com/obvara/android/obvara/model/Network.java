/*
 * Plain value holder for one network entry: the kind, name and icon id passed to the constructor
 * are final, while the display data and sort order stay mutable through setters. Nothing validates
 * input, so nulls and any int are stored and returned as given.
 */
package com.obvara.android.obvara.model;

public class Network {
    private final String kind;
    private final String name;
    private final int icon;
    private String pageDisplayName;
    private String pageIconURI;
    private String displayName;
    /**
     * False until setHasAssociatedItem(true) is called.
     */
    private boolean hasAssociatedItem;
    private int defaultImageIcon;
    /**
     * Defaults to 0 until setOrder is called; nothing in this class sorts by it.
     */
    private int order;

    public Network(String aPluginKind,String aNetworkName, int anIcon, String aDisplayName){
        kind = aPluginKind;
        name = aNetworkName;
        icon = anIcon;
        displayName = aDisplayName;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Whatever the parameter is called, this replaces the display name given to the constructor.
     */
    public void setDisplayName(String mUserName) {
        this.displayName = mUserName;
    }

    public String getKind() {
        return kind;
    }

    /**
     * Returns the value stored by setPageIconURI; the getter and setter names differ but share one
     * field.
     */
    public String getAssociatedItemIconURI() {
        return pageIconURI;
    }

    public void setPageIconURI(String pageIcon) {
        this.pageIconURI = pageIcon;
    }

    public String getPageDisplayName() {
        return pageDisplayName;
    }

    public void setPageDisplayName(String pageDisplayName) {
        this.pageDisplayName = pageDisplayName;
    }

    public boolean hasAssociatedItem() {
        return hasAssociatedItem;
    }

    public void setHasAssociatedItem(boolean hasAssociatedItem) {
        this.hasAssociatedItem = hasAssociatedItem;
    }

    public int getDefaultImageIcon() {
        return defaultImageIcon;
    }

    public void setDefaultImageIcon(int defaultImageIcon) {
        this.defaultImageIcon = defaultImageIcon;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

}
