/*
 * Reads the record list's singular and plural words for a record from its resource bundle, which
 * is loaded once when the class is first used.
 */
package com.mathworks.widgets.recordlist;

import java.util.ResourceBundle;

/** The record list's texts, from its resource bundle. */
public final class RecordlistResources
{
    /**
     * A missing bundle makes getBundle throw here, so the class fails to initialize.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.recordlist.resources.RES_recordlist");

    private RecordlistResources()
    {
    }

    public static String getRecordSingular()
    {
        return sRes.getString("record.singular");
    }

    public static String getRecordPlural()
    {
        return sRes.getString("record.plural");
    }
}
