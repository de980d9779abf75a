package com.mathworks.widgets.text.java;

import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.MWKit;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseAction;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.SyntaxUpdateTokens;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtKit;
import org.netbeans.editor.ext.java.JavaDrawLayerFactory;
import org.netbeans.editor.ext.java.JavaSyntax;
import org.netbeans.editor.ext.java.JavaTokenContext;

/**
 * Creates the syntax, formatter, draw layer and editing actions used for Java documents.
 */
public abstract class JavaKit extends MWKit {
	public static final String JAVA_MIME_TYPE = "text/java-MATLAB";

    private static final String[] getSetIsPrefixes = {"get", "set", "is"};

    // Custom actions defined by the Java kits
    public static final String makeGetterAction = "make-getter";
    public static final String makeSetterAction = "make-setter";
    public static final String makeIsAction = "make-is";
    public static final String abbrevDebugLineAction = "abbrev-debug-line";

    static final long serialVersionUID = -5445829962533684922L;
	
	private static final Settings.Initializer[] sInitializers = new Settings.Initializer[] {
		new MWJavaSettingsInitializer(JavaKit.class)
	};
	
	public static List<Settings.Initializer> getInitializers() {
		return Collections.unmodifiableList(Arrays.asList(sInitializers));
	}
	
	/**
	 * Creates the Java syntax for the language level of the running platform.
	 * @return the Java syntax.
	 */
    public Syntax createSyntax(Document doc) {
    	// Defaults to the 1.4 language level; the 1.5 level is used only when PlatformInfo reports
    	// a 1.5 platform.
    	String javaVersionStr = "1.4";
    	if (PlatformInfo.isVersion15()){
    		javaVersionStr = "1.5";
    	}
    	return new JavaSyntax(javaVersionStr);
    }

    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new MWJavaSyntaxSupport(doc);
    }

    public Formatter createFormatter() {
        return new MWJavaFormatter(getClass());
    }

    
    protected void initDocument(BaseDocument doc) {
        // Install the Java draw layer
        doc.addLayer(new JavaDrawLayerFactory.JavaLayer(),
                     1010);
        doc.addDocumentListener(new JavaDrawLayerFactory.LParenWatcher());
        // Collects only line-comment tokens during a syntax update. The same list is returned from
        // syntaxUpdateEnd and cleared at the next syntaxUpdateStart, so callers must read it
        // before another update begins.
        doc.putProperty(SyntaxUpdateTokens.class, new SyntaxUpdateTokens() {
                private List tokenList = new ArrayList();
                
                public void syntaxUpdateStart() {
                    tokenList.clear();
                }
                
                public List syntaxUpdateEnd() {
                    return tokenList;
                }
                
                public void syntaxUpdateToken(TokenID id, TokenContextPath tcp, int tokenOffset, int tokenLength) {
            		if ((JavaTokenContext.LINE_COMMENT == id)) 
            			tokenList.add(new TokenInfo(this, id, tcp, tokenOffset, tokenLength));
                }
            });
    }

    @Override
    protected Action[] createActions() {
    	Action[] javaActions = new Action[] {
            new JavaDefaultKeyTypedAction(),
			new ExtKit.PrefixMakerAction(makeGetterAction, "get", getSetIsPrefixes),
			new ExtKit.PrefixMakerAction(makeSetterAction, "set", getSetIsPrefixes),
			new ExtKit.PrefixMakerAction(makeIsAction, "is", getSetIsPrefixes),
            new MWCommentAction("// "),
            new MWUncommentAction("// ", "//"),
            new JavaInsertBreakAction(),
            new JavaDeleteCharAction(deletePrevCharAction, false),
            new AbbrevDebugLineAction(),
        };
    	// augmentList gives the second list precedence, so these actions replace any inherited
    	// action registered under the same name.
    	return TextAction.augmentList(super.createActions(), javaActions);
    }
        
    /** Deciding what text to insert into a Java document, deals with
     *  auto-completion of characters with ", ', {, (, and [ and jumping
     *  over these completed characters.
     */
    public static class JavaDefaultKeyTypedAction extends MWDefaultKeyTypedAction {
        
        /** Inserts the content into the document. Deals with auto-completion
         *  of characters with ", ', {, (, and [ and jumping over these
         *  completed characters. This method may be overriden in order to modify
         *  inserted text.
         *  @param doc document into which the text will be inserted.
         *  @param dotPos position at which the text will be inserted.
         *  @param caret caret used for the insertion.
         *  @param str string to insert.
         */
        @Override
        protected void insertString(BaseDocument doc, int dotPos,
        Caret caret, String str, boolean overwrite) throws BadLocationException {
            // Only the first character decides the handling; str must be non-empty or charAt
            // throws.
            char ch = str.charAt(0);
            if (ch == '"' || ch == '\'') {
                // When completeQuote returns true, nothing is inserted here and the caret just
                // moves one past dotPos. Quotes never reach charInserted.
                if (BracketCompletion.completeQuote(doc, dotPos, caret, ch)) {
                    caret.setDot(dotPos+1);
                } else {
                    super.insertString(doc, dotPos, caret, str, overwrite);
                }
                return;
            }
            super.insertString(doc, dotPos, caret, str, overwrite);
            // Runs after the insert so bracket completion sees the typed character already at
            // dotPos.
            BracketCompletion.charInserted(doc, dotPos, caret, ch);
        }
        
        /** Replaces the text selection with the content. Deals with
         *  auto-completion of characters with ", ', {, (, and [ and jumping
         *  over these completed characters. This method may be overriden in order to modify
         *  inserted text.
         *  @param target target component used for replacing selection
         *  @param dotPos position at which the replace occurs
         *  @param caret caret used for replacing selection
         *  @param str string to replace selection with
         */

        @Override
        protected void replaceSelection(JTextComponent target,
                    int dotPos, Caret caret, String str, boolean overwrite)
                throws BadLocationException {
            char ch = str.charAt(0);
            Document bdoc = target.getDocument();
            
            if (ch == '"' || ch == '\'') {
                if (bdoc != null) {
                    try {
                        boolean completed = false;

                        // Remove between dot and mark but do NOT remove
                        // any added opposite bracket as if in insertString()
                        // by purpose.
                        int p0 = Math.min(caret.getDot(), caret.getMark());
                        int p1 = Math.max(caret.getDot(), caret.getMark());
                        if (p0 != p1) {
                            bdoc.remove(p0, p1-p0);
                        }
                        dotPos = caret.getDot();
                        if (bdoc instanceof BaseDocument) {
                            completed = BracketCompletion.completeQuote((BaseDocument)bdoc, dotPos, caret, ch);
                        }
                        if (completed) {
                            caret.setDot(dotPos + 1); // skip char
                        } else {
                            if (str != null && str.length() > 0) {
                                bdoc.insertString(p0, str, null);
                            }
                        }
                    } catch (BadLocationException e) {
                        e.printStackTrace();
                    }
                }
            } else { // not stopping char
                super.replaceSelection(target, dotPos, caret, str, overwrite);
                if (bdoc instanceof BaseDocument) {
                    // super leaves the caret just after the inserted text, so a single typed
                    // character sits at dot - 1. For example, replacing selection 10..15 with "("
                    // gives dot 11 and position 10.
                    BracketCompletion.charInserted((BaseDocument)bdoc, caret.getDot() - 1, caret, ch);
                }
            }
        }        
        
    }
    

    /** Inserts the start of a debug print statement containing the
     *  document title and the current line number.
     */
    public static class AbbrevDebugLineAction extends BaseAction {
	
        public AbbrevDebugLineAction() {
            super(abbrevDebugLineAction);
            putValue("no-keybinding", Boolean.TRUE);
        }
        
	@Override
	public void actionPerformed(ActionEvent evt, JTextComponent target) {
	    if (target != null) {
        		// A read-only or disabled component only beeps and gets no text.
        		if (!target.isEditable() || !target.isEnabled()) {
        		    target.getToolkit().beep();
        		    return;
        		}
        		BaseDocument doc = (BaseDocument)target.getDocument();
        		// Builds an unterminated call such as System.out.println("Foo.java:12 for title
        		// "Foo.java" and the caret on line 12. The title part is left out when there is no
        		// title, and the number when the line lookup fails.
        		StringBuffer sb = new StringBuffer("System.out.println(\"");
        		String title = (String)doc.getProperty(Document.TitleProperty);
        		if (title != null) {
        		    sb.append(title);
        		    sb.append(':');
        		}
        		try {
        		    // getLineOffset is zero-based; the +1 gives the one-based line number.
        		    int line = Utilities.getLineOffset(doc, target.getCaret().getDot()) + 1;
        		    sb.append(line);
        		} catch (BadLocationException e) {
        		}
        		sb.append(' ');
        		// Now insert the argument
        		BaseKit kit = Utilities.getKit(target);
        		if (kit == null) {
        		    return;
        		}
        		// The text is passed as the command string of the kit's insert-content action
        		// instead of being put into the document here. Nothing is inserted when the kit or
        		// the action is missing.
        		Action a = kit.getActionByName(insertContentAction);
        		if (a != null) {
        		    Utilities.performAction(a, new ActionEvent(target, ActionEvent.ACTION_PERFORMED, sb.toString()), target);
        		}
	    }
	}
    }

    public static class JavaInsertBreakAction extends BaseKit.InsertBreakAction {

        static final long serialVersionUID = -1506173310438326380L;

        /** Called before inserting line break.
        * This implementation splits a string literal at the caret
        * or completes the right brace.
        * @return Integer with the new caret position if a string was split,
        * Boolean.TRUE if a right brace was added, otherwise null.
        */
        protected Object beforeBreak(JTextComponent target,
        BaseDocument doc, Caret caret) {
            // Both branches swallow BadLocationException and leave ret null, in which case
            // afterBreak does nothing.
            Object ret = null;
            int dotPos = caret.getDot();

            if (BracketCompletion.posWithinString(doc, dotPos)) {
                try {
                // Splits the string literal at the caret. For "ab|cd" this gives "ab" + "cd" with
                // the dot moved 3 to just after the +, so the break falls between the + and the
                // reopened literal. afterBreak then moves one further.
                doc.insertString(dotPos, "\" + \"", null); // NOI18N
                dotPos += 3;
                caret.setDot(dotPos);
                // The Integer cookie marks a split string; afterBreak checks only its type, not
                // its value.
                ret = new Integer(dotPos);
                } catch (BadLocationException e) {
                }
            } else {
                try {
                    // Check whether a right brace should be added
                    if (BracketCompletion.isAddRightBrace(doc, dotPos)) {
                        // The closing brace goes at the row or block end and its line is indented.
                        // The dot is then put back so the break lands before the brace. afterBreak
                        // ignores the Boolean.TRUE cookie.
                        int p = BracketCompletion.getRowOrBlockEnd(doc, dotPos);
                        doc.insertString(p, "}", null);
                        Formatter f = doc.getFormatter();
                        f.indentNewLine(doc,p);
                        caret.setDot(dotPos); // move dot before closing  brace
                        ret = Boolean.TRUE;
                    }
                } catch (BadLocationException e){
                }
            }
            return ret;
        }

        /** Called after inserting line break.
        * Moves the caret forward by one when a string literal was split.
        */
        protected void afterBreak(JTextComponent target, BaseDocument doc, Caret caret, Object cookie) {
            if (cookie != null) {
                if (cookie instanceof Integer) {
                    caret.setDot(caret.getDot()+1);
                }
            }
        }
    }

    public static class JavaDeleteCharAction extends ExtKit.ExtDeleteCharAction {

        public JavaDeleteCharAction(String nm, boolean nextChar) {
            super(nm, nextChar);
        }

        /** Called after character was backspace deleted
        * by this action from the document. In this case the matching
        * is removed when backspacing e.g. the left parenthesis.
        * @param doc document in which the backspace occurred
        * @param dotPos position where the backspace occurred
        * @param caret caret
        * @param ch character that was backspaced
        */
        protected void charBackspaced(BaseDocument doc, int dotPos, Caret caret, char ch) throws BadLocationException {
            // Removing the matching partner on backspace is left entirely to BracketCompletion.
            BracketCompletion.charBackspaced(doc, dotPos, caret, ch);
        }
    }





 }
