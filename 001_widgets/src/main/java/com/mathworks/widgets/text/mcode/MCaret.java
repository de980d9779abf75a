package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.MWCaret;

/**
 * The caret of the M kit: the MW caret, whose delimiter matching goes through the document's M
 * syntax support.
 */
public class MCaret extends MWCaret {
}
