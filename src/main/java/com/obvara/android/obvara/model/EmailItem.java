package com.obvara.android.obvara.model;

/**
 * One e-mail sender account of the group: address, sender name, its network kind, the network's
 * display order and whether it is the active sender.
 */
public class EmailItem {
    private String email;
    private String name;
    private String network;
    private int order;
    private boolean selected;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
