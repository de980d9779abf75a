/*
 * An immutable one-based line range for a cell, with a flag telling whether the cell was started
 * implicitly rather than by a title. CellUtils creates Cell objects and sorts them with compareTo.
 */
package com.mathworks.widgets.text.mcode.cell;

public class Cell
    implements Comparable<Cell>
{
    private final int     fStartLine;
    private final int     fEndLine;
    private final boolean fIsImplicit;

    Cell(int startLine, int endLine, boolean isImplicit)
    {
        fStartLine = startLine;
        fEndLine = endLine;
        fIsImplicit = isImplicit;
    }

    public int getStartLine()
    {
        return fStartLine;
    }

    public int getEndLine()
    {
        return fEndLine;
    }

    public boolean isStartImplicit()
    {
        return fIsImplicit;
    }

    /**
     * Orders by ascending start line, then by descending end line, so [3,10] sorts before [3,5].
     * The implicit flag is ignored, so two cells with different flags can compare equal.
     */
    @Override
    public int compareTo(Cell that)
    {
        // Start line overrules when different
        if (fStartLine != that.getStartLine()) {
            return fStartLine < that.getStartLine() ? -1 : 1;
        }

        // Same start line. Cell with furthest end line wins.
        if (fEndLine > that.getEndLine()) {
            return -1;
        } else if (fEndLine == that.getEndLine()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public String toString()
    {
        return "Cell [" + fStartLine + ", " + fEndLine + "], isImplicit="
                + fIsImplicit;
    }
}
