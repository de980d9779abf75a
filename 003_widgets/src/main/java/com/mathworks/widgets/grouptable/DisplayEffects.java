package com.mathworks.widgets.grouptable;

import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.ClosableToolTipData;

/**
 * A collection of cosmetic effects which can be applied to a cell display. This includes tooltip data, as
 * well as whatever other information is needed to affect the appearance.
 *
 */
public final class DisplayEffects<T> {

    /**
     * The text, data and generator constructors each set exactly one of fToolTipText and
     * fToolTipGenerator.
     */
    private final String fToolTipText;
    private final ReturnRunnable<ClosableToolTipData> fToolTipGenerator;
    private final ColorStyle fColorStyle;

    /**
     * Create a new set of display effects.
     * @param toolTipText the desired tooltip text
     * @param colorStyle the desired color style
     */
    public DisplayEffects(String toolTipText, ColorStyle colorStyle) {
        fToolTipText = toolTipText;
        fToolTipGenerator = null;
        fColorStyle = colorStyle;
    }

    /**
     * Create a new set of display effects.
     * @param data the desired tooltip data
     * @param colorStyle the desired color style
     */
    public DisplayEffects(final ClosableToolTipData data, ColorStyle colorStyle) {
        // Fixed data is wrapped in a generator that always returns the same instance.
        this(new ReturnRunnable<ClosableToolTipData>() {
            public ClosableToolTipData run() {
                return data;
            }
        }, colorStyle);
    }

    /**
     * Create a new set of display effects.
     * @param toolTipGenerator generates the desired tooltip data.
     * @param colorStyle the desired color style
     */
    public DisplayEffects(ReturnRunnable<ClosableToolTipData> toolTipGenerator, ColorStyle colorStyle) {
        fToolTipGenerator = toolTipGenerator;
        fToolTipText = null;
        fColorStyle = colorStyle;
    }

    /**
     * Create a new set of display effects.  Instances passed to this constructor
     * stack up - the most-recently specified effects take priority over the
     * less-recently-specified ones.
     * @param items a sequence of items to compose together in order of increasing priority.
     */
    public DisplayEffects(DisplayEffects...items) {
        ColorStyle colorStyle = null;
        
        CombinedToolTipGenerator generator = new CombinedToolTipGenerator();

        // Items are applied in order, so a later item's colour style replaces an earlier one, and
        // its tooltip source is tried first.
        for (DisplayEffects effects : items) {
            // A text takes precedence over a generator within one item. An item with neither adds
            // no tooltip source.
            if (effects.fToolTipText != null) {
                generator.add(effects.fToolTipText);
            } else if (effects.fToolTipGenerator != null) {
                generator.add(effects.fToolTipGenerator);
            }
            
            if (effects.fColorStyle != null) {
                colorStyle = effects.fColorStyle;
            }
        }
        
        fToolTipText = null;
        fColorStyle = colorStyle;
        fToolTipGenerator = generator;
    }

    /**
     * Gets the tooltip data for this cell display.
     *
     * @return the tooltip data, or {@code null}
     */
    public ClosableToolTipData getToolTipData() {
        // Without a generator, the plain text, possibly null, is wrapped in new data on every
        // call.
        return fToolTipGenerator != null ? fToolTipGenerator.run() : new ClosableToolTipData(fToolTipText);
    }

    /**
     * Gets the color style for this cell display.
     *
     * @return the color style, or {@link ColorStyle#NORMAL} if none is specified
     */
    public ColorStyle getColorStyle() {
        return fColorStyle == null ? ColorStyle.NORMAL : fColorStyle;
    }

    /**
     * A generator for useful ClosableToolTipData objects.
     * The accruing text data items stack up -- the most-recently specified effects take priority over the
     * less-recently-specified ones.
     * 
     */
    private static class CombinedToolTipGenerator implements ReturnRunnable<ClosableToolTipData> {
        
        /**
         * Null until the first add. Entries are in add order, which is increasing priority.
         */
        private ReturnRunnable<ClosableToolTipData>[] fGenerators;
    
        @SuppressWarnings("unchecked")
        void add(final String text) {
            add(new ReturnRunnable<ClosableToolTipData>() {
                public ClosableToolTipData run() {
                    return new ClosableToolTipData(text);
                }
            });            
        }

        @SuppressWarnings("unchecked")
        void add(ReturnRunnable<ClosableToolTipData> generator) {
        	if (fGenerators == null) {
        		fGenerators = new ReturnRunnable[]{ generator };
        	} else {
        		// Grows by exactly one per add. For example, a length of 2 becomes 3, and the new
        		// generator lands at index 2.
        		ReturnRunnable[] newArray = new ReturnRunnable[fGenerators.length + 1];
        		System.arraycopy(fGenerators, 0, newArray, 0, fGenerators.length);
        		newArray[newArray.length - 1] = generator;
        	
        		fGenerators = newArray;
        	}
        }
        
        public ClosableToolTipData run() {
            // The newest generator is tried first. Null results and data the user has chosen to
            // close are skipped. Null is returned if none qualifies.
            if (fGenerators == null) {
                return null;
            }
            for (int idx = fGenerators.length - 1; idx >= 0; idx--) {  // Search backwards
                ClosableToolTipData data = fGenerators[idx].run();
                
            	if (data != null && !data.isPreferenceSetToClose()) {
            		return data;
            	}
            	
            	// That item wasn't user-closeable or eligible
            }
            
            return null;
        }
    }
}
