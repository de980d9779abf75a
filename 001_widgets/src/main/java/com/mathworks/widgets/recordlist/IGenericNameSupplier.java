package com.mathworks.widgets.recordlist;

/** Names what the records are, such as "file" and "files". */
public interface IGenericNameSupplier
{
    String getGenericNameSingular();

    String getGenericNamePlural();
}
