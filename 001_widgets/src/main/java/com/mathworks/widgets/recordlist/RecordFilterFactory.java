package com.mathworks.widgets.recordlist;

/** Makes record filters. */
public final class RecordFilterFactory
{
    private RecordFilterFactory()
    {
    }

    /** A filter that accepts every value, or none. */
    public static IRecordFilter getConstantFilter(final boolean accept)
    {
        return new IRecordFilter()
        {
            public boolean accept(Object value)
            {
                return accept;
            }
        };
    }
}
