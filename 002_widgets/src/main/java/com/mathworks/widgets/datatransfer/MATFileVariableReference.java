package com.mathworks.widgets.datatransfer;

/** A variable stored in a MAT file, as the MAT reference list flavor carries it. */
public class MATFileVariableReference {
}
