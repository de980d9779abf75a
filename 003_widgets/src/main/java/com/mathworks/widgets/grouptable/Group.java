package com.mathworks.widgets.grouptable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * One group of items, shown as a header row with its name and icon. Groups are equal when their
 * keys are, so a group's expansion state outlives the group object.
 */
public final class Group<T> {
    private final String fKey;
    private final String fName;
    private final Icon fIcon;
    private final List<T> fItems = new ArrayList<T>();

    public Group(String key, String name, Icon icon) {
        fKey = key;
        fName = name;
        fIcon = icon;
    }

    public String getKey() {
        return fKey;
    }

    public String getName() {
        return fName;
    }

    public Icon getIcon() {
        return fIcon;
    }

    public void addItem(T item) {
        fItems.add(item);
    }

    public List<T> getItems() {
        return new ArrayList<T>(fItems);
    }

    public int size() {
        return fItems.size();
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof Group && fKey.equals(((Group<?>) object).fKey);
    }

    @Override
    public int hashCode() {
        return fKey.hashCode();
    }

    @Override
    public String toString() {
        return fName;
    }
}
