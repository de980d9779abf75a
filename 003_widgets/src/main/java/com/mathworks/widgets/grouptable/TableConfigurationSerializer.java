package com.mathworks.widgets.grouptable;

/** Keeps a table configuration's state: loads it into a new configuration, saves it on each change. */
public interface TableConfigurationSerializer<T> {
    void load(GroupingTableConfiguration<T> configuration);

    void save(GroupingTableConfiguration<T> configuration);
}
