package com.mathworks.widgets.text.mcode;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.messagepanel.AbstractMessageModel;
import com.mathworks.widgets.messagepanel.DefaultMessagePanelPainter;
import com.mathworks.widgets.messagepanel.MessageModel;
import com.mathworks.widgets.messagepanel.MessageModelListener;
import com.mathworks.widgets.messagepanel.MessagePanel;
import com.mathworks.widgets.messagepanel.MessagePanelListener;
import com.mathworks.widgets.messagepanel.MessagePanelPainter;
import com.mathworks.widgets.text.ColoringDrawLayer;
import com.mathworks.widgets.text.MarkPair;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.ViewHierarchyChangeEvent;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;
import com.mathworks.widgets.tooltip.BalloonToolTip;
import com.mathworks.widgets.tooltip.ToolTipAndComponentAWTListener;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.InvalidMarkException;
import org.netbeans.editor.Utilities;

/**
 * This is a helper class that decorates an STPBaseInterface, and provides MLint support.
 */
public final class MLintDecorator {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");
    private static final int MAX_SQUIGGLE_LENGTH = 150;
    private static final int DELAY_AFTER_TYPING = 1500; // 1.5 seconds

    /** When this setting is in effect, lint underlines will not be displayed. */
    public static final int UNDERLINE_NONE = 0;
    /** When this setting is in effect, "message-level" wavy-underlines will be displayed for errors only. */
    public static final int UNDERLINE_ERRORS_ONLY = 1;
    /** When this setting is in effect, "message-level" wavy-underlines will be displayed for warnings
     * and errors. */
    public static final int UNDERLINE_ALL = 2;
    
    private boolean fShowEmlMessages;
    
    private ToolTipAndComponentAWTListener fAWTListener;
    
    private boolean fMessagesOutOfSync;

    static {
        MLintTip.preInit();
    }

    /**
     * MLint message model which allows retrieval of <code>Message</code> objects of class <code>MLint.Message</code>.
     */
    private static class MLintMessageModel extends AbstractMessageModel {

        private MLint.Message getMLintMessageAt(int index) {
            // Every message in this model must be an MLint.Message.
            return (MLint.Message) getMessageAt(index);
        }

        public String getTextAt(int index) {
            String message = getMLintMessageAt(index).getMessage();
            // The bundle pattern takes the line number as argument 0 and the message text as
            // argument 1.
            return MessageFormat.format(BUNDLE.getString("mlint.barMessage"),
                    String.valueOf(getLineNumberAt(index)), message);
        }

        public int getLineNumberAt(int index) {
            return getMLintMessageAt(index).getLineNumber();
        }

        public int getPriorityAt(int index) {
            return getMLintMessageAt(index).getSeverity();
        }
    }

    /**
     * Provide visual differentiation if any errors, besides inferring
     * severity by color.
     */
    private static class MLintMessagePainter implements MessagePanelPainter {

        /**
         * GradientPaint is acyclic by default. It fades from light red at (0,0) to the error color
         * at (15,15) and stays solid beyond that.
         */
        private static final Paint HIGH_SEVERITY_PAINT = new GradientPaint(0, 0, new Color(255, 128, 128),
                15, 15, MLintUtils.getErrorColor());

        public Paint getPaintForMessage(Object message) {
            return MLintUtils.getColorForSeverity(((MLint.Message) message).getSeverity());
        }

        public Paint getPaintForSummary(MessageModel model) {
            // search the messages for an error
            if(model.getMessageCount() != 0) {
	            // The cast holds because this painter is only given fModel.
	            MLintMessageModel mlintModel = (MLintMessageModel) model;
	            Paint paint = DefaultMessagePanelPainter.MESSAGES_PAINT;
	            
	            for (int i = 0; i < mlintModel.getMessageCount(); i++) {
	            	if (MLintUtils.isError(mlintModel.getMLintMessageAt(i))) {
	            		return HIGH_SEVERITY_PAINT;
	            	}
	            }
	            
	            return paint;
            }
            else {
            	return DefaultMessagePanelPainter.NO_MESSAGES_PAINT;
            }
        }
    }

    private static class MLintLayer extends ColoringDrawLayer {
        MLintLayer(String name, Coloring coloring) {
            super(name, coloring);
        }
    }

    private final STPBaseInterface fSyntaxPane;
    private final MLintMessageModel fModel;
    private final MLintLayer fMLintWarningLayer;
    private final MLintLayer fMLintErrorLayer;
    private final MLintLayer fMLintAutoFixLayer;
    private final List<MarkPair> fMarks;
    private final DocumentListener fModificationListener;
    private final Timer fLintingTimer;
    private final MessagePanel fPanel;
    private final Object fLock;
    private boolean fLintPending; // guarded by fLock
    private final ChangeListener fMLintConfigListener;
    private final PrefListener fColorPrefListener;
    private final PrefListener fUseAutofixListener;
    private MLintConfiguration fConfiguration;
    private boolean fEnabled;
    private int fUnderlineMode;
    private ViewHierarchyChangeListener fViewListener;

    private static final String MLINT_ERROR_LAYER_NAME = "mlint-error-layer"; //$NON-NLS-1$
    private static final String MLINT_WARNING_LAYER_NAME = "mlint-warning-layer"; //$NON-NLS-1$
    private static final String MLINT_AUTOFIX_LAYER_NAME = "mlint-autofix-layer"; //$NON-NLS-1$
    
    // Sorts messages by line number, so that the panel can step through them in order.
    private static final Comparator<MLint.Message> LINE_NUMBER_COMPARATOR = new Comparator<MLint.Message>() {
		public int compare(MLint.Message m1, MLint.Message m2) {
			return m1.getLineNumber() < m2.getLineNumber() ? -1 : (m1.getLineNumber() > m2.getLineNumber() ? 1 : 0);
		}
	};
	
    /**
     * Creates a MLintDecorator that by default displays "message-level" wavy-underlines for errors and warnings.
     *
     * @param syntaxPane The SyntaxTextPane to be decorated with MLint.
     */
    public MLintDecorator(STPBaseInterface syntaxPane) {
        this(syntaxPane, UNDERLINE_ALL);
    }

    /**
     * Creates a MLintDecorator and displays the specified "message-level" underlining.
     *
     * @param syntaxPane The SyntaxTextPane to be decorated with MLint.
     * @param underlineMode the type of underlining that MLint will show.
     */
    public MLintDecorator(STPBaseInterface syntaxPane, int underlineMode) {
        if (syntaxPane == null) {
            throw new IllegalArgumentException("'syntaxTextPane' cannot be null"); //$NON-NLS-1$
        }

        checkUnderlineMode(underlineMode);
        fLock = new Object();
        fSyntaxPane = syntaxPane;
        fModel = createMessageModel();
        fMarks = new ArrayList<MarkPair>();
        fUnderlineMode = underlineMode;

        fLintingTimer = new Timer(DELAY_AFTER_TYPING, new ActionListener() {
            public void actionPerformed(ActionEvent ignore) {
                // The timer fires on the event thread. It only wakes the lint thread, so the
                // native lint work never runs on the event thread.
                notifyMLintThread();
            }
        });
        fLintingTimer.setRepeats(false);

        fMLintConfigListener = new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                // update panel summary tooltip to reflect active MLint configuration
                updatePanelMessages();
                // The order matters: the summary tooltips are updated first, then lint is rerun
                // with the new configuration, then the marks are rebuilt.
                notifyMLintThread();
                repositionMarks();
            }
        };

        fModificationListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
            	handleDocumentModified();
            }

            public void removeUpdate(DocumentEvent e) {
            	handleDocumentModified();
            }
            
            // Attribute-only changes do not alter the text, so they do not trigger lint.
            public void changedUpdate(DocumentEvent e) {
            	// ignored
            }
        };

        // The panel must exist before updatePanelMessages, which sets its tooltips. fModel must
        // exist before this call because the panel is built on it.
        fPanel = createPanel();
        updatePanelMessages();
        fMLintErrorLayer = new MLintLayer(MLINT_ERROR_LAYER_NAME, initWavyUnderline(MLintUtils.getErrorColor()));
        fMLintAutoFixLayer = new MLintLayer(MLINT_AUTOFIX_LAYER_NAME, createAutoFixColoring());

        fColorPrefListener = new PrefListener() {
            public void prefChanged(PrefEvent e) {
                if (fEnabled) {
                    updateColors(e);
                }
            }
        };
        
        fUseAutofixListener = new PrefListener(){
        	public void prefChanged(PrefEvent prefEvent) {
        		if (fEnabled) {
        			updateMLintAutoFixLayer();
        		}
			}};

        fMLintWarningLayer = new MLintLayer(MLINT_WARNING_LAYER_NAME, initWavyUnderline(MLintUtils.getWarningColor()));
        // The view listener is registered from construction. The null check in
        // registerViewHierarchyListener stops enable() from adding it twice.
        registerViewHierarchyListener();
    }

    private void handleDocumentModified() {
    	fMessagesOutOfSync = true;
         
        /* The current messages no longer match the document; they are not shown as tooltips or marks
           until lint has run again after the typing delay.  */
        restartTimer();
    }
    
    private void registerViewHierarchyListener() {
    	if (fViewListener == null) {
    		fViewListener = new ViewHierarchyChangeListener() {
    			public void viewHierarchyChanged(ViewHierarchyChangeEvent e) {
    				fPanel.repaint();
    			}
    		};
    		fSyntaxPane.addViewHierarchyChangeListener(fViewListener);    		
    	}    	
    }
    
    private void cleanUpViewHierarchyListener() {
    	if (fViewListener != null && fSyntaxPane != null) {
    		fSyntaxPane.removeViewHierarchyChangeListener(fViewListener);
    		fViewListener = null; 
    	}    	
    }

    /**
     * Sets whether the %#eml pragma is appended to the text before it is linted.
     * @param showEml true to show %#eml messages, false to hide.
     */
    public void setShowEmlMessages(boolean showEml) {
        fShowEmlMessages = showEml;
    }

    public MessagePanel getPanel() {
        return fPanel;
    }

    /**
     * Sets the type of "message-level" underlining that MLint will show.
     * @param underlineMode the type of underlining to be shown. This value must be one of {@link #UNDERLINE_NONE}, {@link #UNDERLINE_ALL} or {@link #UNDERLINE_ERRORS_ONLY}
     * @throws IllegalArgumentException if the <code>underlineMode</code> is not one of the above values.
     */
    public synchronized void setUnderlines(int underlineMode) {
        checkUnderlineMode(underlineMode);

        if (underlineMode != fUnderlineMode) {
            fUnderlineMode = underlineMode;
            // Marks are dropped before the layers because each mark names the layer it draws on.
            removeAllMarks();
            removeUnderliningLayers();

            // In NONE mode, marks can still be added afterwards for the autofix layer.
            if (fUnderlineMode != UNDERLINE_NONE) {
                addUnderliningLayers();
            }

            repositionMarks();
            repaintAll();
        }
    }

    private void repaintAll() {
    	(fSyntaxPane.getEditorUI().getComponent()).repaint();
    }

    private static void checkUnderlineMode(int underlineMode) {
        if (underlineMode != UNDERLINE_NONE && underlineMode != UNDERLINE_ERRORS_ONLY
                && underlineMode != UNDERLINE_ALL) {
            // The only accepted values are 0, 1 and 2.
            throw new IllegalArgumentException("'underlineMode' must be one of UNDERLINE_NONE, UNDERLINE_ERRORS_ONLY, UNDERLINE_ALL"); //$NON-NLS-1$
        }
    }
    
    /**
     * Set the MLintConfiguration files to use with this MLintDecorator.  Setting this value to <code>null</code> will result in the 
     * active mlint configuration from the preferences being used.
     * 
     * @param configuration
     */
    public void setConfiguration(MLintConfiguration configuration){
    	this.fConfiguration = configuration;
    }

    private void restartTimer() {
        // The panel shows as invalid until the next lint result. Restarting the single-shot timer
        // means lint runs 1.5 seconds after the last edit.
        fPanel.setValid(false);

        if (fLintingTimer.isRunning()) {
            fLintingTimer.restart();
        }
        else {
            fLintingTimer.start();
        }
    }

    /**
     * Enables M-Lint handling for this decorator's text pane
     */
    public void enable() {
        fEnabled = true;
        MLintPrefsUtils.addConfigurationListener(fMLintConfigListener);
       
        final Thread thread = new Thread(new MLintRunnable());
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();

        addUnderliningLayers();
        addAutoFixLayer();

        // The first lint runs after the typing delay, once restartTimer below fires.
        fSyntaxPane.getDocument().addDocumentListener(fModificationListener);
        registerViewHierarchyListener();
        restartTimer();
        ColorPrefs.addColorListener("Colors_M_", fColorPrefListener);
        ColorPrefs.addColorListener("ColorsMLintAutoFixBackground", fColorPrefListener);
        ColorPrefs.addUseMLintAutoFixBackgroundListener(fUseAutofixListener);
    }

    /**
     * Disables M-Lint handling for this decorator's text pane.
     */
    public void disable() {
        fEnabled = false;

        ColorPrefs.removeColorListener("Colors_M_", fColorPrefListener);
        ColorPrefs.removeColorListener("ColorsMLintAutoFixBackground", fColorPrefListener);
        ColorPrefs.removeUseMLintAutoFixBackgroundListener(fUseAutofixListener);
        MLintPrefsUtils.removeConfigurationListener(fMLintConfigListener);
        cleanUpViewHierarchyListener();

        fLintingTimer.stop();
        removeAllMarks();
        removeUnderliningLayers();
        removeAutoFixLayer();
        fSyntaxPane.getDocument().removeDocumentListener(fModificationListener);
        fAWTListener.uninstall();
        // This must come after fEnabled is set to false so the woken lint thread exits instead of
        // linting.
        notifyMLintThread();
    }

    private void updateColors(PrefEvent e) {
        // Only these two keys are registered with this listener in enable().
        assert fEnabled : "MLintDecorator not enabled"; //$NON-NLS-1$
        assert e.getPrefKey().equals("Colors_M_")
          || e.getPrefKey().equals("ColorsMLintAutoFixBackground");

        if (e.getPrefKey().equals("Colors_M_")) {
            fMLintErrorLayer.setColoring(initWavyUnderline(MLintUtils.getErrorColor()));
            fMLintWarningLayer.setColoring(initWavyUnderline(MLintUtils.getWarningColor()));
        }
        else if (e.getPrefKey().equals("ColorsMLintAutoFixBackground")) {
            updateMLintAutoFixLayer();
        }
    }
    
    private static Coloring createAutoFixColoring() {
        return new Coloring(null, null, MLintUtils.getAutofixBackgroundColor());
    }
    
    private synchronized void addUnderliningLayers () {
        // The warning layer is added only in ALL mode. The error layer is added in both ALL and
        // ERRORS_ONLY.
        if (fUnderlineMode == UNDERLINE_ALL) {
            fSyntaxPane.getEditorUI().addLayer(fMLintWarningLayer, 500000);
        }
        if (fUnderlineMode == UNDERLINE_ALL || fUnderlineMode == UNDERLINE_ERRORS_ONLY) {
            fSyntaxPane.getEditorUI().addLayer(fMLintErrorLayer, 500000);
        }        
    }
    
    private void removeUnderliningLayers () {
        fSyntaxPane.getEditorUI().removeLayer(MLINT_ERROR_LAYER_NAME);
        fSyntaxPane.getEditorUI().removeLayer(MLINT_WARNING_LAYER_NAME);
    }
    
    private void updateMLintAutoFixLayer () {
        // Removed and re-added so that the fresh coloring and the current preference take effect.
        // The marks are then rebuilt, because autofix marks depend on that preference.
        removeAutoFixLayer();
        addAutoFixLayer();
        repositionMarks();
    }

    private void addAutoFixLayer() {
        // The coloring is recreated on every add, so a color preference change is picked up here.
        if (fEnabled && ColorPrefs.isMLintAutoFixBackgroundEnabled()) {
            fMLintAutoFixLayer.setColoring(createAutoFixColoring());
            fSyntaxPane.getEditorUI().addLayer(fMLintAutoFixLayer, 9999);
        }
    }

    private void removeAutoFixLayer() {
        fSyntaxPane.getEditorUI().removeLayer(MLINT_AUTOFIX_LAYER_NAME);
    }

    private void notifyMLintThread() {
        synchronized (fLock) {
            fLintPending = true;
            fLock.notifyAll();
        }
    }

    public void updateDocuments(Document oldDoc, Document newDoc) {
        if (oldDoc != null) {
            oldDoc.removeDocumentListener(fModificationListener);
        }
        
        if (newDoc != null) {
            newDoc.addDocumentListener(fModificationListener);
        }
    }

    /**
     * Forces AsyncMLint on a background thread.
     */
    public void refresh() {
        notifyMLintThread();
    }

    /**
     * Runs MLint synchronously on the calling thread.
     */
    public void refreshSynchronously() {
    	doMLint();
	}
    
    
    /**
     * Returns whether the SyntaxTextPane's current selection is within an MLint warning.
     */
    public boolean selectionWithinWarning () {
    	int selStart = fSyntaxPane.getSelectionStart();
    	int selEnd = fSyntaxPane.getSelectionEnd();
    	// All marks are checked, including autofix marks. A caret with no selection counts when it
    	// lies inside a mark.
    	for (MarkPair mark : fMarks) {
    		try {
    			if (selStart >= mark.getStartOffset() && selEnd <= mark.getEndOffset()) {
    				return true;   				
    			}    				    			
    		}
    		catch (InvalidMarkException e) {    			
    			assert(false) : e;
    		}
    	}  
    	return false;
    }

    /**
     * Returns a List containing 0 or more <code>MLint.Message</code> objects describing any lint problems 
     * that occurred in the area in the syntax text pane containing the specified syntax text pane offset.  If there are no
     * problems, the List will be empty.
     *
     * @param pos position (usually a mouse over event) within the SyntaxTextPane.
     * @return the messages.
     */
    public List<MLint.Message> getTooltipMessagesAt (int pos) {
    	return getTooltipMessagesAt(pos, pos);
    }
    
    /**
     * Returns a List containing 0 or more <code>MLint.Message</code> objects describing any lint problems 
     * that occurred in the area in the syntax text pane between the start and end offset.  If there are no
     * problems, the List will be empty.
     *
     * @param posStart position  within the SyntaxTextPane.
     * @param posEnd position within the SyntaxTextPane.
     * @return the messages.
     */
    public List<MLint.Message> getTooltipMessagesAt (int posStart, int posEnd) {
    	// When nothing qualifies, the returned list is the immutable empty list, so callers must
    	// not add to it.
    	List<MLint.Message> messages = Collections.emptyList();
    	 try {
    		 // While the document has changed since the last lint, no messages are returned.
    		 if (!fMessagesOutOfSync && isMLintShowing()) { // otherwise, messages are out of sync with doc, better not show them
    			 for (int i = 0; i < fModel.getMessageCount(); i++) {
    				 MLint.Message next = fModel.getMLintMessageAt(i);
    				 int start = MLintUtils.getStartPosition(fSyntaxPane, next);
    				 // Overlap test with an exclusive end. For a message spanning 10..15, position
    				 // 10 matches and position 15 does not.
    				 if (posStart < MLintUtils.getEndPosition(fSyntaxPane, next) && posEnd >= start) {
    					 if (isShowingMessage(next)) {
    						 if (messages.isEmpty()) {
    							 // only allocate a list once a message qualifies
    							 messages = new ArrayList<MLint.Message>();
    						 }
    						 messages.add(next);
    					 }
    				 }
    			 }
    		 }
    	 }
    	 catch (BadLocationException badLoc) {
    		 // On a bad offset the scan stops, and the messages collected so far are returned.
    		 if (Boolean.getBoolean("netbeans.debug.exceptions")) {
    			 badLoc.printStackTrace();
    		 }
    	 }

    	 // return the messages collected (or empty, if none qualified)
    	 return messages;
    }
    
    /**
     * This mirrors the conditions repositionMarks uses, so a tooltip appears only for messages
     * that are underlined or autofix-highlighted.
     */
    private synchronized boolean isShowingMessage(MLint.Message message) {
    	boolean showMessage = false;
		if (fUnderlineMode == UNDERLINE_ALL) {
			showMessage = true;
		}
		else if (fUnderlineMode == UNDERLINE_ERRORS_ONLY && MLintUtils.isError(message)){
			showMessage = true;
		}
		else if (ColorPrefs.isMLintAutoFixBackgroundEnabled() && message.hasAutoFix()) { 
			showMessage = true;
		} 
		return showMessage;
    }
    
    /**
     * This is the MLint tip strategy specific for mlint underlines in the syntax text pane.
     */
	private static class MLintDecoratorTipStrategy implements MLintTip.MLintTipStrategy {
		public String formatMessage(MLint.Message thisMessage, String messageText) {
			return MessageFormat.format(BUNDLE.getString("mlint.barMessage"),
	                String.valueOf(thisMessage.getLineNumber()), messageText);			
		}
		
		public List<BalloonToolTip.ArrowDirection> getPossiblePositions() {
			return BalloonToolTip.WEST_EAST;
		}		
	}
    
    private ToolTipAndComponentAWTListener createMouseAWTListener(MessagePanel panel) {
        return new ToolTipAndComponentAWTListener(panel, 0) {
        	private MLintTip iTip;
        	private List<MLint.Message> iMessageList = Collections.emptyList();

			@Override
        	protected boolean shouldStartHideTimer() {
        		// The tip is not hidden while it is scrolling.
        		return iTip != null && !iTip.isScrolling();
        	}
        	
        	@Override
        	protected boolean isTipShowing() {
        		return iTip != null;
        	} 
        	   	
        	@Override
        	protected void hideTip() {
        		cleanupTip();
        	}

			@Override
			protected void movedInsideSource(final MouseEvent e) {
				final List<MLint.Message> messagesUnderPanel = fPanel.getMessagesUnder(e);
				if (!messagesUnderPanel.isEmpty()) {
					// When the pointer moves over the same messages, the current tip is kept and
					// its hide timer is cancelled. Any other non-empty list replaces the tip.
					if (isSameList(messagesUnderPanel) && isTipShowing()) {
						stopHideTimer();
					}
					else { // new message list
						if (isTipShowing()) {
							cleanupTip();				
						}
						
						assert iTip == null : "We should only have one tip at a time";
						// show the newly triggered tip, and cache its messages to compare later
                        iTip = new MLintTip(new MLintDecoratorTipStrategy(), fSyntaxPane, messagesUnderPanel, getStripe(e));  
                        iTip.show();
					}
				}
				// This is also updated with an empty list, so returning to the same messages after
				// leaving them creates a new tip.
				iMessageList = messagesUnderPanel;
			}

			private boolean isSameList(List<MLint.Message> messagesUnderPanel) {
				return messagesUnderPanel.equals(iMessageList);
			}
			
			@Override
			public boolean doesTipContainScreenCoordinates(Point screenPoint) {
				return iTip != null && iTip.containsScreenPoint(screenPoint);
			}

			@Override
			protected void mouseWheeledInsideTip(MouseWheelEvent e) {
				iTip.notifyMouseWheelListeners(e);
			}

			@Override	
			protected void mouseClickedInsideTip(MouseEvent e) {
				iTip.clickedInside(e);
			}
 
			private void cleanupTip() {
				// Precondition: a tip is currently showing.
				assert iTip != null : "Trying to clean up a null tip";
				stopHideTimer();
				iTip.cleanup();
				iTip = null;
			}
			
			/**
			 * This method gets a stripe porition of the panel that is *just* enough to make it seem
			 * like the tooltip is pointing to just a single spot on th panel.  This is used to more consistently place
			 * the tooltip for dynamically comupted/shortened messages in the panel.
			 * 
			 * @param	mouseEvent which contains this mouse stripe
			 * @return a part of the mouseEvent source panel which is *just* enough to position the mlint message
			 */
			private Rectangle getStripe(MouseEvent mouseEvent) {
				// *trying* little horizontal stripe
				// current version is *just* tall enough to produce the desired results
				Rectangle stripe = new Rectangle(fPanel.getX(), mouseEvent.getY(), 15, 2);
				
				// The stripe is 15 by 2 pixels at the mouse y and is converted to screen
				// coordinates, which is what MLintTip receives.
				Point stripeScreenLocation = stripe.getLocation();
				SwingUtilities.convertPointToScreen(stripeScreenLocation, fPanel);
				stripe.x = stripeScreenLocation.x;
				stripe.y = stripeScreenLocation.y;
				return stripe;				
			}
        };
    }

    private MessagePanel createPanel() {
        final MessagePanel panel = new MessagePanel(fModel, new MLintMessagePainter(), false);
        fAWTListener = createMouseAWTListener(panel);
        
        panel.setName("MLintMessagePanel");
        panel.setTextAlignmentProvider(new MessagePanel.TextAlignmentProvider() {
            public Rectangle getRectangleAtLine(int lineNumber) throws BadLocationException {
                // lineNumber is 1-based. In a 10-line document, line 11 gives index 10, which is
                // not below 10, so null is returned.
                if ((lineNumber - 1) >= fSyntaxPane.getNumLines()) {
                    return null;
                }

                return fSyntaxPane.modelToView(fSyntaxPane.getLineStart(lineNumber - 1));
            }

            public boolean isFullTextShowing() {
                JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, fSyntaxPane.getActiveTextComponent());
                // This is false when the pane has no scroll pane. It is true only when the whole
                // document fits in the vertical scrollbar's visible amount.
                return scrollPane != null 
                    && scrollPane.getVerticalScrollBar() != null 
                    && scrollPane.getVerticalScrollBar().getVisibleAmount() == scrollPane.getVerticalScrollBar().getMaximum();
            }
        });
        panel.addListener(createPanelListener());
        panel.addMouseListener(new PopupListener() {
            protected void showPopup(MouseEvent e) {
                showPopupMenu(e);
            }
        });

        return panel;
    }

    private void updatePanelMessages() {
    	String configTitle = MLintPrefsUtils.isDefaultConfiguration() ? MLintPrefsUtils.DEFAULT_SETTINGS : 
    						FileUtils.truncatePathname(MLintPrefsUtils.getActiveConfiguration().getFile().getAbsolutePath());
        String title = MessageFormat.format(BUNDLE.getString("mlint.warningsFound"), configTitle);
        String titleWhenNoWarnings = MessageFormat.format(BUNDLE.getString("mlint.noWarningsFound"), configTitle);
        fPanel.setSummaryToolTipWithMessages(title);
        fPanel.setSummaryToolTipNoMessages(titleWhenNoWarnings);
    }

    private MLintMessageModel createMessageModel() {
        MLintMessageModel model = new MLintMessageModel();

        model.addListener(new MessageModelListener() {
            public void messagesUpdated() {
                repositionMarks();
            }
        });

        return model;
    }

    private synchronized List<MarkPair> getMarks() {
        return fMarks;
    }

    private int getLayerCount() {
        int count = 0;
        
        if (fSyntaxPane.getEditorUI().findLayer(MLINT_WARNING_LAYER_NAME) != null) {
           count++;
        }
        if (fSyntaxPane.getEditorUI().findLayer(MLINT_ERROR_LAYER_NAME) != null) {
            count++;
        }
        if (fSyntaxPane.getEditorUI().findLayer(MLINT_AUTOFIX_LAYER_NAME) != null) {
            count++;
        }
        
        return count;
    }
    
    private void repositionMarks() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Locks the decorator because setUnderlines, addMark and removeAllMarks also
                // synchronize on it.
                synchronized (MLintDecorator.this) {
                	// if lint is deemed out of sync, don't add marks
                	// the marks will be added when messages are put back in sync with current document/when the model
                	// is updated;
                	if (fMessagesOutOfSync) {
                		return;
                	}
                	
                	removeAllMarks();
                	
                    if (!isMLintShowing()) {
                        return;
                    }
                        
                    for (int i = 0; i < fModel.getMessageCount(); i++) {
                        final MLint.Message message = fModel.getMLintMessageAt(i);
                        try {
                            final int start = MLintUtils.getStartPosition(fSyntaxPane, message);
                            int end = MLintUtils.getEndPosition(fSyntaxPane, message);

                            // Caps long spans. For example, start 1000 and end 1400 become 1000 to
                            // 1150.
                            if ((end - start) > MAX_SQUIGGLE_LENGTH) {
                                end = start + MAX_SQUIGGLE_LENGTH;
                            }
                            
                            boolean isError = MLintUtils.isError(message);
                            // Errors are underlined in any mode except NONE. Warnings are
                            // underlined only in ALL mode.
                            if ((isError && fUnderlineMode != UNDERLINE_NONE) || fUnderlineMode == UNDERLINE_ALL) { 
                            	String errorLayerName = isError ? MLINT_ERROR_LAYER_NAME : MLINT_WARNING_LAYER_NAME;                            	
                            	MarkPair markPair = new MarkPair(errorLayerName, fSyntaxPane.getEditorUI(), (BaseDocument) fSyntaxPane.getDocument());
                            	addMark(markPair, start, end);
                            } 
                            // Autofix highlighting depends only on the preference, not on the
                            // underline mode.
                            if (ColorPrefs.isMLintAutoFixBackgroundEnabled() && message.hasAutoFix()) {
                            	MarkPair autofixMarkPair = new MarkPair(MLINT_AUTOFIX_LAYER_NAME, fSyntaxPane.getEditorUI(), (BaseDocument) fSyntaxPane.getDocument());
                            	addMark(autofixMarkPair, start, end);
                            }
                        }
                        catch (BadLocationException badLoc) {
                            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                                badLoc.printStackTrace();
                            }
                        }
                        catch (Exception x) {
                            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                                x.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    private synchronized void removeAllMarks() {
    	for (MarkPair mark : fMarks) {
    		mark.remove();
    	}
    	fMarks.clear();
    	repaintAll();
    }
    
    synchronized boolean isMLintShowing () {    
    	return fUnderlineMode != UNDERLINE_NONE || ColorPrefs.isMLintAutoFixBackgroundEnabled();
    }

    private synchronized void addMark(MarkPair markPair, int startPos, int endPos) throws InvalidMarkException, BadLocationException {
    	// we want back-filled squiggles for consecutive squiggles of the same type,
    	// need to go through end offset of current marks and match with start offset
    	// of next mark, starting at the end and coming back, so that the algorithm is more efficient of large sets of squigglies
    	for (int i = fMarks.size() - 1; i >= 0; i--) {
    		MarkPair mark = fMarks.get(i);
    		// A mark on the same layer that ends exactly where the new one starts gets its end
    		// mark activated, so adjacent underlines join without a gap.
    		if (mark.getLayerName().equals(markPair.getLayerName()) && mark.getEndOffset() == startPos) {
    			mark.setEndMarkActive();
    		}
    		else if (mark.getEndOffset() < startPos) { // no need to check, no more consecutive markers
    			break;
    		}
    	}
        fMarks.add(markPair);
        markPair.moveAndRepaint(fSyntaxPane.getEditorUI(), startPos, endPos);
    }

    private MessagePanelListener createPanelListener() {
        return new MessagePanelListener() {
            public void messageClicked(Object message) {
                goToMessage((MLint.Message) message);
            }
            
            public void summarySquareClicked(boolean isLeftButton) {
                // With no messages, clicking the summary square does nothing. The left button
                // moves forward and any other button moves backward.
                if (fModel.getMessageCount() > 0) {
                    if (isLeftButton) {
                        goForward();
                    }
                    else {
                        goBackward();
                    }
                }
            }
        };
    }

    private void showPopupMenu(MouseEvent e) {
        MJPopupMenu popup = new MJPopupMenu();
        List<JMenuItem> items = MLintUtils.createConfigurationMenuItems();
        for (JMenuItem item : items) {
            popup.add(item);
        }
        popup.show(fPanel, e.getX(), e.getY());
    }

    private void goForward() {
        try {
            final int dot = fSyntaxPane.getCaretPosition();
            boolean done = false;

            // start from beginning, this could potentially be an expensive operation
            // if this turns out to be the case, implement a binary search algorithm 
            for (int i = 0; i < fModel.getMessageCount(); i++) {
                MLint.Message message = fModel.getMLintMessageAt(i);
                // Strictly after the caret, so repeated clicks move past a message the caret
                // already sits on. If no message qualifies, the search wraps to the first message.
                if (MLintUtils.getStartPosition(fSyntaxPane, message) > dot) {
                    goToMessage(message);
                    done = true;
                    break;
                }
            }
            
            // need to wrap around
            if (!done && fModel.getMessageCount() > 0) {
                goToMessage(fModel.getMLintMessageAt(0));
            }
        }
        catch (BadLocationException badLoc) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                badLoc.printStackTrace();
            }
        }
    }

    private void goBackward() {
        try {
            final int dot = fSyntaxPane.getCaretPosition();
            boolean done = false;
            MLint.Message lastMessage = null;
            
            for (int i = 0; i < fModel.getMessageCount(); i++) {
                MLint.Message message = fModel.getMLintMessageAt(i);

                // Strictly before the caret. If even the first message is at or after the caret,
                // the search wraps to the last message.
                if (MLintUtils.getStartPosition(fSyntaxPane, message) < dot) {
                    lastMessage = message;
                }
                else {
                    if (lastMessage != null) {
                        goToMessage(lastMessage);
                        done = true;
                    }
                    break;
                }
            }

            // need to wrap around
            if (!done && fModel.getMessageCount() > 0) {
                goToMessage(fModel.getMLintMessageAt(fModel.getMessageCount() - 1));
            }
        }
        catch (BadLocationException badLoc) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                badLoc.printStackTrace();
            }
        }
    }

    private void goToMessage(MLint.Message message) {
        try {
            fSyntaxPane.requestFocus();
            int startOffset = MLintUtils.getStartPosition(fSyntaxPane, message);
            // Start and end are equal, so this places the caret at the message start without
            // selecting text.
            fSyntaxPane.selectAndCenterIfNotVisible(startOffset, startOffset);
        }
        catch (Exception x) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                x.printStackTrace();
            }
        }
    }

    private static Coloring initWavyUnderline(Color color) {
        // Only the wave underline color is set; the other coloring attributes are null.
        return new Coloring(null, 0, null, null, (Color) null, (Color) null, color);
    }

    private void doMLint() {
        assert MLint.nativeLibraryExists() : "MLint native library wasn't loaded"; //$NON-NLS-1$

        try {
            String text = fSyntaxPane.getDocument().getText(0, fSyntaxPane.getDocument().getLength());
            final List<MLint.Message> messages;

            // An empty document skips the native lint. An empty result is still published, which
            // clears the out-of-sync flag.
            if (text.length() > 0) {
                if (fShowEmlMessages) {
                    text += "\n%#eml"; //$NON-NLS-1$
                }
                
                MLintConfiguration config = fConfiguration == null ? MLintPrefsUtils.getActiveConfiguration() : fConfiguration;  
                messages = MLint.getMessages(text, getFilename(fSyntaxPane.getDocument()), config);
                // Adjusted before sorting because setToLastNonWhite can move a message to another
                // line, and the sort must see the final line numbers.
                for (MLint.Message msg : messages) {
                	modifyMessage(msg);
                }
                // goForward and goBackward scan the model in this order. Collections.sort is
                // stable, so messages on the same line keep the order lint returned them in.
                Collections.sort(messages, LINE_NUMBER_COMPARATOR);
            }
            else {
                messages = Collections.emptyList();
            }

            // The model update is posted to the event thread, so a synchronous refresh still
            // returns before the panel and marks change.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                	// Cleared before the model update so that the mark rebuild fired by
                	// messagesUpdated finds the messages in sync; if it were still set,
                	// repositionMarks would return without adding marks.
                	fMessagesOutOfSync = false;
                    // The model receives its own mutable copy; messages may be the immutable empty
                    // list.
                    fModel.update(new ArrayList<MLint.Message>(messages), fSyntaxPane.getNumLines());
                }
            });
        }
        catch (Exception x) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                x.printStackTrace();
            }
        }
    }
    
    /**
     * Moves messages whose offsets point at end-of-line characters back onto
     * the preceding non-whitespace character.
     * @param message
     * @throws BadLocationException
     */
    private void modifyMessage(MLint.Message message) throws BadLocationException {
    	 BaseDocument doc = (BaseDocument) fSyntaxPane.getDocument();
         // A column of 0 moves the message to the last non-white character of the whole document,
         // not of its own line.
         if (message.getStartColumn() == 0) {
         	setToLastNonWhite(message, doc.getLength());
         }
         else if (message.getStartColumn() > message.getEndColumn()) {
            int pos = MLintUtils.getEndPosition(fSyntaxPane, message);
             // Reads the character at the end position. A BadLocationException here leaves doMLint
             // through its catch, so that lint run publishes no messages.
             char c = doc.getChars(pos, 1)[0];
             if (Character.isWhitespace(c)) {
             	setToLastNonWhite(message, pos);
             } else {
             	// When the end character is not whitespace, the message collapses to zero width at
             	// the larger of the two columns.
             	int col = Math.max(message.getStartColumn(), message.getEndColumn());
             	message.setStartColumn(col);
             	message.setEndColumn(col);
         	}
         }
         else if (message.getStartColumn() == message.getEndColumn()) { // a zero-width message on a newline is moved back
         	int pos = MLintUtils.getStartPosition(fSyntaxPane, message);
         	char c = doc.getChars(pos, 1)[0];
         	// Only a zero-width message sitting on a newline is moved; zero-width messages
         	// elsewhere keep their place.
         	if (c == '\n') {
         		setToLastNonWhite(message, MLintUtils.getEndPosition(fSyntaxPane, message));
         	}
         }
    }
    
    private void setToLastNonWhite(MLint.Message message, int offset) throws BadLocationException {
    	BaseDocument doc = (BaseDocument) fSyntaxPane.getDocument();
    	int pos = Utilities.getFirstNonWhiteBwd(doc, offset);
        // getLineOffset is 0-based, while message lines and columns are 1-based. For example, a
        // row starting at offset 100 with pos 104 gives column 5.
        message.setLineNumber(Utilities.getLineOffset(doc, pos) + 1);                        
        int col = pos - Utilities.getRowStart(doc, pos) + 1;
    	message.setStartColumn(col);
    	message.setEndColumn(col);
    }

    static String getFilename(Document document) {
    	// Documents that are not PrintableDocument pass a null filename to lint.
    	return document instanceof PrintableDocument ? ((PrintableDocument) document).getFilename() : null;
    }
    

    /**
     * Each notifyAll on fLock wakes this loop for one lint pass. The timer, refresh, the
     * configuration listener and disable all wake it this way.
     */
    private class MLintRunnable implements Runnable {
        public void run() {
            // enable() starts this thread and disable() ends it, so each enable/disable cycle uses
            // a new thread.
            while (fEnabled) {
                synchronized (fLock) {
                    try {
                        if (!fLintPending) {
                            fLock.wait();
                        }
                    }
                    catch (InterruptedException ex) {
                    	// An interrupt does not end the loop. It is logged, and lint still runs if
                    	// the decorator is enabled.
                    	Log.logException(ex);
                    }
                    fLintPending = false;
                }

                // disable() sets fEnabled to false and then notifies so this thread can exit.
                // Without this check, disabling would trigger one more lint pass.
                if (fEnabled) { // check again in case we get disabled
                    doMLint();
                }
            }
        }
    }
}
