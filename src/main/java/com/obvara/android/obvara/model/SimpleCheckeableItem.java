package com.obvara.android.obvara.model;

/**
 * A page, board or blog row that can be checked: id, name, image URL and checked state.
 */
public class SimpleCheckeableItem {
    private String id;
    private String name;
    private String url;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
