package com.mathworks.widgets.text.mcode;

import com.mathworks.util.Log;
import com.mathworks.widgets.text.BlockFormatLayer;
import com.mathworks.widgets.text.BlockFormatSupport;
import com.mathworks.widgets.text.SmartFormatter;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.AbstractFormatLayer;
import org.netbeans.editor.ext.ExtFormatter;
import org.netbeans.editor.ext.FormatSupport;
import org.netbeans.editor.ext.FormatTokenPosition;
import org.netbeans.editor.ext.FormatWriter;

/**
 * This class is the M-specific subclass of <code>ExtFormatter</code> implementing <code>SmartFormatter</code>.
 * 
 */
public class MFormatter extends ExtFormatter implements SmartFormatter {
	// *** Fields ***
	private String fFormattingType;
	private String fFunctionIndentingType;
    
    static final String CLASSIC_FUNCTION_INDENT = "ClassicFunctionIndent";
    static final String MIXED_FUNCTION_INDENT = "MixedFunctionIndent";
    static final String ALL_FUNCTION_INDENT = "AllFunctionIndent";
    
    /**
     * Maps the last typed character to the keywords ending with it. When one of
     * these keywords is completed at the start of a row, that row is reformatted.
     */
    private static final Map<String, String[]> TOKEN_MAP = new HashMap<String, String[]>();
    
    static {
        // Keys are the last letter of each keyword. Keywords sharing a letter are tried in array
        // order, and the first match wins.
        addTokens("e", new String []{"else", "case", "otherwise"});
        addTokens("f", new String []{"elseif"});
        addTokens("n", new String []{"function"});
        addTokens("h", new String []{"catch"});
        addTokens("d", new String []{"end"});
    }
    
    private static void addTokens(String first, String[] second){
        TOKEN_MAP.put(first, second);
    }
    
	public MFormatter(Class kitClass) {
		super(kitClass);
	}

	/**
	 * Determines whether the syntax is correct for this formatter.
	 */
	protected boolean acceptSyntax(Syntax syntax) {
		return syntax instanceof MSyntax;
	}
	
	/**
	 * Sets the formatting type.
	 */
	public void setFormattingType(String type) {
		fFormattingType = type;

		// replaceFormatLayer swaps the indenting layer by name, so the name must be that of the
		// layer installed now. Other types, such as NoIndent, leave the layers as they are.
		if ("BlockIndent".equals(fFormattingType)) {
			replaceFormatLayer(MLayer.sName, new BlockLayer());
		} else if ("SmartIndent".equals(fFormattingType)) {
			replaceFormatLayer("block-indent-layer", new MLayer());
		}
	}

	/**
	 * Retrieves the current formatting type.
	 */
	public String getFormattingType() {
		return fFormattingType;
	}
	
	
	/**
	 * Returns the function indenting type
	 */
	String getFunctionIndentingType() {
	    return fFunctionIndentingType;
	}
	
	/**
	 * Handles changes in settings.
	 */
	public void settingsChange(SettingsChangeEvent evt) {
		super.settingsChange(evt);

		String settingName = evt != null ? evt.getSettingName() : null;

		if ((settingName != null) && settingName.equals("indenting-type")) {
			// This reads the stored setting, not the event value, and a null result keeps the
			// current type.
			String type = (String) SettingsUtil.getString(getKitClass(), settingName, null);
			if (type != null) {
				setFormattingType(type);
			}
		}
		
		if ((settingName != null) && settingName.equals("function-indenting-type")) {
		    // The event value is stored as is, so it can be null.
		    fFunctionIndentingType = (String) evt.getNewValue();
		}
	}
	
	/**
	 * Returns whether the formatting type is simple.
	 */
	public boolean isSimple() {
		return "NoIndent".equals(fFormattingType);
	}

	/** 
	 * Returns the reformatted block.
	 */
	public int[] getReformatBlock(JTextComponent target, String typedText) {
	    try{
	        int[] block = null;
	        // Only SmartIndent computes a keyword-triggered block. Every other type returns null.
	        if ("SmartIndent".equals(getFormattingType())) {
	            block = computeReformatBlock(target, typedText);
	        }
	        return block;
	    } catch(BadLocationException ble) {
	        // A bad offset yields no block, and the assertion fires only when assertions are
	        // enabled.
	        assert(false): "Internal error: " + ble;
	        return null;
	    }
	}
	
    private int[] computeReformatBlock(JTextComponent target, String typedText) throws BadLocationException {
        int[] block = null;
        BaseDocument doc = (BaseDocument) Utilities.getDocument(target);	    

        int dotPos = target.getCaret().getDot();
        int startOffset = -1;
        if (doc!=null){
            /*
             * A newline typed in a non-blank row extends the block past the caret.
             */
            if (typedText.length() == 1 && typedText.charAt(0) == '\n'
                    && !Utilities.isRowWhite(doc, dotPos)) {
                startOffset = dotPos + 1;
            }
            
            // Check for the tokens
            block = MFormatter.checkTokens(dotPos, typedText, doc);
            
            // If that doesn't work, check the previous
            // non-whitespace char as well
            if (block == null && typedText.length() == 1) {
                block = MFormatter.checkPreviousChar(dotPos, typedText, doc);
            }
            
            if (block == null) {
                // When no keyword matched, the decision falls back to the superclass.
                block = super.getReformatBlock(target, typedText);
            } else {
                // A newline in a non-blank row pushes the block end to at least the row after the
                // caret, so the new line is reformatted with the keyword. When startOffset stays
                // -1, the block end is unchanged.
                block[1] = Math.max(block[1], startOffset);
            }
        }
        return block;
    }

    /**
     * If the typed text is whitespace, this method goes back until it finds a
     * non-whitespace character; then it checks for a matching token.
     * @param dotPos The caret position
     * @param typedText The typed text.
     * @param doc Document
     * @return Formatting block
     * @throws BadLocationException
     */
    private static int[] checkPreviousChar(int dotPos, String typedText,
            BaseDocument doc) throws BadLocationException {
        int[] block = null;
        char prevChar = typedText.charAt(0);
        if (doc.isWhitespace(prevChar)){
            // This walks back over typed whitespace, so a space or newline after "end" still
            // checks the keyword. It stops at offset 1 so that dotPos - 1 stays in the document.
            while(doc.isWhitespace(prevChar) && dotPos > 1){
                dotPos--;
                prevChar = doc.getChars(dotPos - 1, 1)[0];
            }
            block = MFormatter.checkTokens(dotPos, String.valueOf(prevChar), doc);
        } else if (dotPos >0 && !doc.getText(dotPos - 1, 1).equals(typedText)) {
            block = MFormatter.checkTokens(dotPos, doc.getText(dotPos - 1, 1),
                    doc);
        } else if (dotPos >1){
            // The pre-decrement runs before getText evaluates its argument, so this reads the
            // character before the typed one.
            block = 
                MFormatter.checkTokens(--dotPos,
                    doc.getText(dotPos - 1, 1), doc);
        }
        return block;
    }

    private static int[] checkTokens(int dotPos, String typedText, BaseDocument doc)
            throws BadLocationException {
        int[] block = null;
        if (MFormatter.TOKEN_MAP.keySet().contains(typedText)) {
            int rowStartPos = Utilities.getRowFirstNonWhite(doc, dotPos);
            
            // Get the keywords that could end with the typed text
            String[] tokens = MFormatter.TOKEN_MAP.get(typedText);
            
            // Now try to find one of them at the start of the current row
            int ii = 0;
            // A null block means no keyword in the list matched, so the next one is tried.
            while(block == null && ii < tokens.length){
                block = checkForToken(rowStartPos, dotPos, tokens[ii++], doc);
            }
        }
        return block;
    }
	
    /**
     * Checks whether the row begins with the given keyword ending exactly at
     * the caret. If it does, it returns that formatting block.
     * @param rowStartPos Where the line begins.
     * @param dotPos The caret position
     * @param keyword The string to look for.
     * @param doc The Document
     * @return The formatting block
     * @throws BadLocationException
     */
    private static int[] checkForToken(int rowStartPos, int dotPos, String keyword, Document doc) throws BadLocationException {
        int[] block = null;
        // The keyword must start at the row's first non-white character and end exactly at the
        // caret, so "x end" or a longer word does not match. A negative rowStartPos never matches.
        if(rowStartPos >= 0 
                && rowStartPos + keyword.length() == dotPos 
                        && keyword.equals(
                doc.getText(rowStartPos, keyword.length()))) {
            // The block covers only the keyword. For example, "else" starting at 10 with the caret
            // at 14 gives {10, 14}.
            block = new int[]{rowStartPos, rowStartPos + keyword.length()};
        }
        return block;
    }

	/**
	 * Initializes the Format Layers.
	 */
	protected void initFormatLayers() {
		// Both branches of setFormattingType replace only the indenting layer, so this layer stays
		// installed.
		addFormatLayer(new StripEndWhitespaceLayer());

		String type = (String) SettingsUtil.getString(getKitClass(), "indenting-type", null);
		if (type != null) {
			fFormattingType = type;
		} else {
			// SmartIndent is the default when no indenting type is set.
			fFormattingType = "SmartIndent";
		}

		// Any type other than BlockIndent, NoIndent included, gets MLayer here.
		if (fFormattingType.equals("BlockIndent")) {
			addFormatLayer(new BlockLayer());
		} else {
			addFormatLayer(new MLayer());
		}
		
		Object functionIndentingType = Settings.getValue(getKitClass(), "function-indenting-type");
		fFunctionIndentingType = (String) functionIndentingType;
	}

	/**
	 * MLayer subclass.
	 */
	public static class MLayer extends AbstractFormatLayer {
		// *** Public final fields ***
		public static final String sName = "m-layer";

		/**
		 * Constructs MLayer.
		 */
		public MLayer() {
			super("m-layer");
		}

		/**
		 * Creates the format support.
		 */
		protected FormatSupport createFormatSupport(FormatWriter fw) {
			return new MFormatSupport(fw);
		}

		/**
		 * Does the formatting.
		 */
		public void format(FormatWriter fw) {
			try {
				MFormatSupport fs = (MFormatSupport) createFormatSupport(fw);

				FormatTokenPosition ftp = fs.getFormatStartPosition();
				int offset = fw.getOffset();

				// In indent-only mode only the start line is indented.
				if (fs.isIndentOnly()) {
					/**
					 * See if the position is inside block comment
					 */
					if(ftp.getToken() == null || !fs.isInsideBlockComment(ftp.getToken())){
						fs.indentLine(ftp, offset);
					}

				} else {
					int lineOffset;

					try {
						lineOffset = Utilities.getLineOffset((BaseDocument) fw.getDocument(), offset);

						while (ftp != null) {
							/**
							 * See if the position is inside block comment
							 */
							if(ftp.getToken() == null || !fs.isInsideBlockComment(ftp.getToken())){
								fs.indentLine(ftp, offset);
							}

							FormatTokenPosition newLine = fs.findLineEnd(ftp);
							// The loop ends at the end of the writer's content or when the next
							// position does not move.
							if ((newLine == null) || (newLine.getToken() == null)) {
								break;
							}

							FormatTokenPosition nextElem = fs.getNextPosition(newLine, Position.Bias.Forward);
							if ((nextElem == newLine) || (nextElem == null) || (nextElem.getToken() == null)) {
								break;
							}

							// lineOffset advances with ftp, so offset is always the start of the
							// row being indented.
							lineOffset++;

							FormatTokenPosition firstNonWhite = fs.findLineFirstNonWhitespace(nextElem);
							if (firstNonWhite != null) {
								ftp = firstNonWhite;
							} else {
								ftp = fs.findLineStart(nextElem);
							}

							offset = Utilities.getRowStartFromLineOffset((BaseDocument) fw.getDocument(), lineOffset);
						}
					} catch (BadLocationException e) {
					}
				}
			} catch (IllegalStateException ise) {
				// A failure is logged and the rest of the lines are left unformatted.
				Log.logException(ise);
			}
		}
	}

	/**
	 * BlockLayer subclass.
	 */
	public static class BlockLayer extends BlockFormatLayer {

		/**
		 * Creates the format support subclass.
		 */
		protected FormatSupport createFormatSupport(FormatWriter fw) {
			return new BlockFormatSupport(fw, MTokenContext.contextPath) {
				public TokenID getWhitespaceTokenID() {
					return MTokenContext.WHITESPACE;
				}
			};
		}
	}

	/**
	 * StripEndWhitespaceLayer subclass.
	 */
	public static class StripEndWhitespaceLayer extends AbstractFormatLayer {
		// *** Methods ***
		public StripEndWhitespaceLayer() {
			super("m-strip-whitespace-at-line-end");
		}

		protected FormatSupport createFormatSupport(FormatWriter fw) {
			return new MFormatSupport(fw);
		}

		public void format(FormatWriter fw) {
			MFormatSupport fs = (MFormatSupport)createFormatSupport(fw);

			FormatTokenPosition ftp = fs.getFormatStartPosition();
            // In indent-only mode no trailing whitespace is removed.
            if (fs.isIndentOnly()) return;
			while (true) {
				if (ftp.getToken() == null) return;
				
				FormatTokenPosition prev = ftp;
				// Blank lines are skipped to their end without being changed.
				if (fs.isLineWhite(ftp)) {
					ftp = fs.findLineEnd(ftp);
				} else {
					ftp = fs.removeLineEndWhitespace(ftp);
				}
				
				if (ftp.getToken() != null) {
					ftp = fs.getNextPosition(ftp);
				}

				// If the position did not advance, the loop stops here instead of repeating
				// forever.
				if (prev.equals(ftp)) return;
	        } // while
	    }
	}
}
