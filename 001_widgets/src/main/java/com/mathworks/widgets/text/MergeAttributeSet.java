package com.mathworks.widgets.text;

import javax.swing.text.SimpleAttributeSet;

/**
 * Attributes that mark an edit as part of the edit before it: an MWDocumentEvent carrying them
 * always merges with its predecessor into one undo step.
 */
public class MergeAttributeSet extends SimpleAttributeSet {
}
