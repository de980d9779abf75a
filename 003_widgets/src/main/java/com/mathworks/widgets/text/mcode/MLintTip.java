package com.mathworks.widgets.text.mcode;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.Log;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.LightButton;
import com.mathworks.widgets.LightScrollPane;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.tooltip.BalloonToolTip;
import com.mathworks.widgets.tooltip.TooltipUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

import org.apache.commons.lang.StringEscapeUtils;

public class MLintTip
{
    /** Vertical padding, in dialog units, between message rows. */
    private static final int MESSAGE_ROW_PADDING = 2;

	/** Columns are (1) left border, (2) severity icon, (3) gap, (4) message, (5) gap, (6) fix button, (7) right border */
	private static final String TIP_COL_SPEC = "2dlu p 2dlu p:grow 2dlu p 2dlu";

	/** Rows are (1) Just enough to hold short message, (2) border between short messages */
	private static final String SHORT_ROW_SPEC = "p" + " " + MESSAGE_ROW_PADDING + "dlu ";

	/** Rows are (1) spacing after the short messages, (2) separator, (3) extended message */
	private static final String EXTENDED_MESSAGE_ROW_SPEC = MESSAGE_ROW_PADDING + "dlu p p:grow";

	/**	The last row in the layout is just a single short message. */
	private static final String LAST_SHORT_ROW_SPEC = "p";

	// Column, not row, positions.
	private static final int BULLET_COLUMN = 2;
	private static final int MESSAGE_COLUMN = 4;
    private static final int FIX_BUTTON_COLUMN = 6;
	private static final int NUMBER_OF_COLUMNS = 7;

	/** Hyperlink command prefix that shrinks an expanded tip. */
	private static final String SHRINK_COMMAND = "shrink";

	/** Maximum size of the tip content. */
	private static final Dimension MAX_CONTENT_SIZE = new JTextArea("", 20, 80).getPreferredSize();

    /**
     * Amount of buffer to keep the pop-up from closing unless you
     * are really far away from it.  This is "all the way around" so
     * if you're four pixels left you don't lose all the code hints
     * to the left.
     */
    private static final int WINDOW_MOUSE_MOVE_BUFFER = 8;

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");
	public static final String MLINT_TIP_EXPANDED_MESSAGE_PANE_NAME = "MLintTipExpandedMessagePane";

	/**
	 * A static reference to a class used to check if we have
	 * more information about shown messages.
	 */
	private static DocHelper sDocHelper;

	// MEMBERS

	private BalloonToolTip fBalloon;
	private final List<MLint.Message> fMessages;
	private final ExpandedMLintHyperlinkHelper fHHandler = new ExpandedMLintHyperlinkHelper();
	private final Rectangle fTargetBounds;
	private HyperlinkTextLabel fExpandedMessageContainer;
	private boolean fShowKeyboardExpander;
	private final STPBaseInterface fText;
	private final MLintTipStrategy fStrategy;
    private final Point fToolTipCornerLocation;

    private Dimension fPreviousSize;
    private Integer fSelectedMessage;
	private boolean fButtonDown;

	private PanelBuilder fWholeTipContentPanelBuilder;
	public static final String AUTO_FIX_BUTTON = "AutoFixButton";

	// MLint tip types
	public interface MLintTipStrategy
	{
		String formatMessage(MLint.Message message, String pattern);

		List<BalloonToolTip.ArrowDirection> getPossiblePositions();
	}

    // PUBLIC
	public MLintTip(final MLintTipStrategy aStrategy,
                    final STPBaseInterface aText,
                    final List<MLint.Message> aMessages,
                    final Rectangle aTargetBounds)
	{
		this(aStrategy, aText, aMessages, aTargetBounds, null, false);
	}

	public MLintTip(final MLintTipStrategy aStrategy,
                    final STPBaseInterface aText,
                    final List<MLint.Message> aMessages,
                    final Rectangle aTargetBounds,
                    final Point aToolTipCornerLocation,
                    final boolean aShowKeyboardExpander)
	{
		super();
		if (aStrategy == null)
        {
			throw new IllegalArgumentException("MLintTip strategy cannot be null.");
		}

		if (aText == null)
        {
			throw new IllegalArgumentException("MLintTip text pane cannot be null.");
		}

		if (aTargetBounds == null)
        {
			throw new IllegalArgumentException("MLintTip target bounds cannot be null.");
		}

		if (aMessages == null)
        {
			throw new IllegalArgumentException("MLintTip messages cannot be null.");
		}

		fStrategy = aStrategy;
		fText = aText;
		fTargetBounds = aTargetBounds;
		// An unmodifiable view; changes made through the caller's list still show through.
		fMessages = Collections.unmodifiableList(aMessages);
        // May be null, as the four-argument constructor passes.
        fToolTipCornerLocation = aToolTipCornerLocation;
		fShowKeyboardExpander = aShowKeyboardExpander;
	}

	private void setupBallonTip()
	{
		assert fBalloon == null : "Only one ballon per tip.";

		Component component = makeWholeTipComponentWithoutExtendedMessage();
        // Built from the collapsed content; expanding later replaces the balloon's content rather
        // than making a new balloon.
        fBalloon = new BalloonToolTip((Frame) null, component, fStrategy.getPossiblePositions(), MAX_CONTENT_SIZE, fTargetBounds, fToolTipCornerLocation)
        {
			@Override
            public void cleanup()
			{
				super.cleanup();
				// Cleared before calling the outer cleanup, whose null check then skips calling
				// back into this balloon, so the two cleanups do not recurse.
				MLintTip.this.fBalloon = null; // GC can now collect me.
				MLintTip.this.cleanup();
			}
		};
		fBalloon.getDialog().setName("MLintTip.Dialog");
	}

	private Component makeWholeTipComponentWithoutExtendedMessage()
	{
		final boolean makeExpandedMessageBox = false;
		final Component component = makeWholeTipComponent(makeExpandedMessageBox);
		// Recorded from the collapsed layout; addExtendedMessage sizes the extended message from
		// this width and height.
		fPreviousSize = component.getPreferredSize();
		return component;
	}

	private Component makeWholeTipComponent(final boolean makeExpandedMessageBox)
	{
		assert fMessages.size() >= 1 : "Can't build a M-Lint message box with no messages.";

        final JPanel panel = new MJPanel();
		panel.setOpaque(false);

		final FormLayout layout = makeFormLayoutForTip();
		fWholeTipContentPanelBuilder = new PanelBuilder(layout, panel);
		fWholeTipContentPanelBuilder.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		addShortMessageComponentsToPanel();

		if (makeExpandedMessageBox)
		{
			addExtendedMessageComponentsToPanel(panel);
		}
		panel.setOpaque(true);
		panel.setBackground(TooltipUtils.getTooltipBackground());
		return panel;
	}

	private void addShortMessageComponentsToPanel()
	{
		int numOfMessages = fMessages.size();
		for (int i = 0; i < numOfMessages; i++)
		{
			addShortMessageToPanel(i);
		}
	}

	private FormLayout makeFormLayoutForTip()
	{
		String rowSpec;
		// The extra rows exist only while a message is selected, so the row spec follows
		// fSelectedMessage.
		if (fSelectedMessage != null)
		{
			rowSpec = makeRowSpecWithExtendedMessage();
		}
		else
		{
			rowSpec = makeRowSpecForShortMessages();
		}

		return new FormLayout(TIP_COL_SPEC, rowSpec);
	}

	private String makeRowSpecWithExtendedMessage()
	{
		return makeRowSpecForShortMessages() + ' ' + EXTENDED_MESSAGE_ROW_SPEC;
	}

	private String makeRowSpecForShortMessages()
	{
		int numOfMessages = fMessages.size();

		StringBuilder buf = new StringBuilder();
		// SHORT_ROW_SPEC ends in a space, so the repeats stay separated; three messages give "p
		// 2dlu p 2dlu p", five rows. At least one message is required.
		buf.append(StringUtils.repeat(SHORT_ROW_SPEC, numOfMessages - 1));
		buf.append(LAST_SHORT_ROW_SPEC);
		return buf.toString();
	}

	private void addShortMessageToPanel(int aMsgNum)
	{
		MLint.Message msg = fMessages.get(aMsgNum);
		// FormLayout rows are 1-based and each message but the last is followed by a padding row,
		// so message i sits on row 2i+1: rows 1, 3 and 5 for three messages.
		int rowNum = (aMsgNum * 2) + 1;
		makeSingleMessageRow(msg, rowNum, makeMessageBox(msg, aMsgNum));
		if (isSelectedMessage(aMsgNum) && hasMultipleMessages())
		{
			// Added after the row's own components, so Swing paints it beneath them. A lone
			// message is never highlighted.
			highlightSelectedRow(rowNum);
		}
	}

	private void addExtendedMessageComponentsToPanel(JPanel aPanel)
	{
		int numOfMessages = fMessages.size();
		// With n messages the short rows end at 2n-1, followed by padding, separator and extended
		// message rows; for three messages the separator is on row 7 and the message on row 8,
		// matching EXTENDED_MESSAGE_ROW_SPEC.
		int rowIndex = 2 + (numOfMessages * 2);
		addSeparator(rowIndex - 1);
		addExtendedMessage(aPanel, rowIndex);
	}

	private void highlightSelectedRow(int rowNum)
	{
		JLabel highlightHolder = new MJLabel();
		highlightHolder.setOpaque(true);
		highlightHolder.setBackground(UIManager.getColor("Table.selectionBackground"));
		CellConstraints cc = new CellConstraints();
		fWholeTipContentPanelBuilder.add(highlightHolder, cc.xyw(1,rowNum,NUMBER_OF_COLUMNS,"fill,fill"));
	}

	private boolean isSelectedMessage(int msgNum)
	{
		return fSelectedMessage != null && fSelectedMessage.equals(msgNum);
	}

	private void addExtendedMessage(JPanel aPanel, int aRowNum)
	{
		assert isExpanded() : "The hyperlink text label should be non-null to display";
        // Subtracts the two 2dlu border columns from the collapsed width. The height left is what
        // MAX_CONTENT_SIZE allows beyond the collapsed content, so the whole tip stays within that
        // maximum.
        int horizontalUsed = fPreviousSize.width - (Sizes.dialogUnitXAsPixel(2, aPanel) * 2);

        int verticalUsed = fPreviousSize.height;
		int verticalAllowed = MAX_CONTENT_SIZE.height - verticalUsed;

		fExpandedMessageContainer.constrainSize(horizontalUsed, verticalAllowed);

		CellConstraints cc = new CellConstraints();
		fWholeTipContentPanelBuilder.add(fExpandedMessageContainer.getComponent(), cc.xyw(1,aRowNum,NUMBER_OF_COLUMNS,"fill, fill"));
    }

	private void addSeparator(int aRowNum)
	{
        final JSeparator separator = new JSeparator();
		CellConstraints cc = new CellConstraints();
		fWholeTipContentPanelBuilder.add(separator, cc.xyw(1,aRowNum,NUMBER_OF_COLUMNS,"fill, fill"));
    }

	private void makeSingleMessageRow(MLint.Message aMsg, int aRowNum, JComponent aMessageComponent)
	{
		Font f = TooltipUtils.getToolTipFont();
		Icon icon = MLintUtils.getSeverityIcon(aMsg, f.getSize());
		JLabel label = new JLabel(icon);
		FontMetrics fm = label.getFontMetrics(f);
		// One line of tooltip text high, so the icon lines up with the first line of a wrapped
		// message; the fix button panel below is sized the same way.
		label.setPreferredSize(new Dimension(label.getPreferredSize().width, fm.getHeight()));
		CellConstraints cc = new CellConstraints();
		fWholeTipContentPanelBuilder.add(label, cc.xy(BULLET_COLUMN,aRowNum,"fill,top"));
		fWholeTipContentPanelBuilder.add(aMessageComponent, cc.xy(MESSAGE_COLUMN,aRowNum,"fill,fill"));

		if (aMsg.hasAutoFix())
		{
			final JComponent button = getAutoFixButton(aMsg, aRowNum);
			final JPanel comp = new MJPanel(new BorderLayout());
			comp.add(button, BorderLayout.CENTER);
			comp.setOpaque(false);
			comp.setPreferredSize(new Dimension(button.getPreferredSize().width, fm.getHeight()));

			fWholeTipContentPanelBuilder.add(comp, cc.xy(FIX_BUTTON_COLUMN, aRowNum, "right, top"));
		}
	}

	public static void preInit()
	{
		// Preload AWT and Swing classes before they are needed.
		final MJFrame frame = new MJFrame();
		frame.setPreferredSize(new Dimension(100,100));
		// A throwaway tooltip on a throwaway frame is shown to load the classes up front; the
		// frame is disposed straight after.
		final BalloonToolTip toolTip = new BalloonToolTip(frame, new MJLabel(""), BalloonToolTip.EAST_WEST, new Dimension(10,10), frame.getBounds());
		toolTip.show();
		frame.dispose();
	}

	private JComponent getAutoFixButton(MLint.Message aMsg, int aRowNum)
	{
		JButton autoFixButton = new LightButton(new MLintFixAction(aMsg));
		autoFixButton.setFont(TooltipUtils.getToolTipFont());
		autoFixButton.setName(AUTO_FIX_BUTTON+aRowNum);
		return autoFixButton;
	}

	private JComponent makeMessageBox(MLint.Message aMsg, int aMsgIndex)
	{
		final boolean selectedMessage = isSelectedMessage(aMsgIndex);
        // Only messages with extended help get a link; the others use the plain "{0}" pattern.
        final String pattern = hasExtendedHelp(aMsg) ? makeExpandCommandHyperlink(aMsgIndex, selectedMessage) : "{0}";
        // Escaped before it goes into the HTML pattern, so the message's characters display as
        // text rather than markup.
        String formattedMessage = StringEscapeUtils.escapeHtml(aMsg.getMessage());
        formattedMessage = MessageFormat.format(pattern, formattedMessage);
		formattedMessage = fStrategy.formatMessage(aMsg, formattedMessage);

		HyperlinkTextLabel htl = new HyperlinkTextLabel(formattedMessage, fHHandler);
		htl.setFont(TooltipUtils.getToolTipFont());

		final boolean shouldHighlight = selectedMessage && hasMultipleMessages();
		if (shouldHighlight)
		{
			htl.setHyperlinkColor(UIManager.getColor("Table.selectionForeground"));
		}
		else
		{
			htl.resetHyperlinkColorToDefault();
		}
		Color color = (shouldHighlight) ? (UIManager.getColor("Table.selectionForeground")) : (TooltipUtils.getTooltipFontColor());
		htl.setFontColor(color);

		return htl.getComponent();
	}

	private String makeExpandCommandHyperlink(int aMsgIndex, boolean selectedMessage)
	{
		String hint = "";
		if(fShowKeyboardExpander)
		{
			// Cleared on first use, so the keyboard hint is added only to the first expandable
			// message of the first build of this tip.
			fShowKeyboardExpander = false;
			final KeyBindingManager man = MatlabKeyBindings.getManager();
			final List<KeyStrokeList> keyBindings = man.getCurrentKeyBindingSet().getKeyBindings(man.getContext("MATLABEditor"), man.getActionData("open-mlint-message"));
			if(!keyBindings.isEmpty())
			{
				// Only the first key binding is shown; there is no hint when the action has no
				// binding.
				hint += " (" + KeyStrokeUtils.translateKeyStrokes( keyBindings.get(0) ) + " " + BUNDLE.getString("exmlint.toExpandDirection") + ")";
			}
		}
		// The selected message's link shrinks instead of expanding, so clicking it again collapses
		// the tip.
		final String commandPrefix = (selectedMessage) ? SHRINK_COMMAND + ":" : "";
		final String hRef = "<a class='msg' href='" + commandPrefix + aMsgIndex + "'>";
		return hRef + "{0}" + "</a>" + hint;
	}

	private boolean hasMultipleMessages()
	{
		return fMessages.size() > 1;
	}

	public static void setDocHelper(DocHelper aHelper)
	{
		sDocHelper = aHelper;
	}

	private static boolean hasExtendedHelp(MLint.Message aMessage)
	{
		// Without a doc helper no message counts as having extended help, so no expand links are
		// made.
		return sDocHelper != null && sDocHelper.hasExtendedHelp(aMessage);
	}

	public void show()
	{
		setupBallonTip();
		assert fBalloon != null : "Once again, the tip should be valid";
		// Call once per tip; a second call trips the assertion in setupBallonTip.
		fBalloon.show();
	}

	public void cleanup()
	{
		// The balloon's own cleanup calls back here after clearing fBalloon, so this then does
		// nothing.
		if (fBalloon != null)
        {
            fBalloon.cleanup();
        }
    }

	/**
	 * This returns true, if the screen point represented
	 * by the coordinates is within the buffer zone.
	 * This buffer allows a tool tip to not cleanup if
	 * a user strays just outside the tooltip.
	 *
	 * @param aPoint The x and y positions, on the screen, of a certain point.
	 * @return True, if the point is within the buffer zone.
	 */
	public boolean containsScreenPoint(Point aPoint) {
		boolean containsScreenPoint = false;

		if (fBalloon != null) {
			final Rectangle windowBounds = fBalloon.getBounds();

			// Expand the window a bit (X pixels in every direction) to
			// allow the user to move away within the X margin without hiding
			// the tooltip.
			windowBounds.x -= WINDOW_MOUSE_MOVE_BUFFER;
			windowBounds.y -= WINDOW_MOUSE_MOVE_BUFFER;
			windowBounds.height += 2 * WINDOW_MOUSE_MOVE_BUFFER;
			windowBounds.width += 2 * WINDOW_MOUSE_MOVE_BUFFER;

			// With the 8-pixel buffer, a 100x50 window at (200,300) accepts x from 192 to 307 and
			// y from 292 to 357.
			containsScreenPoint = windowBounds.contains(aPoint);
		}

		return containsScreenPoint;
	}

    public void expand()
	{
		if (!isExpanded())
		{
			// Expands only the first message with extended help; does nothing if no message has
			// any or the tip is already expanded.
			for (int i = 0; i < fMessages.size(); i++)
			{
				if (hasExtendedHelp(fMessages.get(i)))
                {
                    fHHandler.processHyperlink(Integer.toString(i));
                    break;
                }
			}
		}
	}

	public void shrink()
	{
		if (isExpanded())
		{
			fHHandler.shrink();
		}
		else
		{
			// Calling this on a collapsed tip is an error, not a no-op.
			throw new IllegalStateException("Tip must be expanded before shrinking");
		}
	}

	/**
	 * Forward the up and down actions to the editor pane in the
	 * expanded tip as page-up and page-down, so the user can
	 * scroll the expanded message when the pane does not have the focus.
	 */
	public void forwardStroke(final ActionEvent aEvent, final String aAction)
	{
		if (isExpanded())
		{
			final JComponent htmlPane = fExpandedMessageContainer.getHTMLPane();
			String action = aAction;
			// Other action names pass through unchanged; an action the pane does not map is
			// dropped.
			if (action.equals("caret-up")) action = "page-up";
			if (action.equals("caret-down")) action = "page-down";
			// Retargeted so the pane's action works on the pane rather than on the original
			// source.
			aEvent.setSource(htmlPane);
			final Action a = htmlPane.getActionMap().get(action);
			if (a != null)
            {
				a.actionPerformed(aEvent);
            }
        }
	}

	/**
	 * Return true, if this tip has been expanded to show an extended
	 * message about the MLint message selected.
	 * @return true, if the tip is expanded.
	 */
	public boolean isExpanded()
	{
		return fSelectedMessage != null;
	}

	public void applyAutoFix()
	{
		assert !fMessages.isEmpty() : "There are no messages dispalyed, cannot autofix no messages";
		// The returned message need not have a fix, so it is checked before applying.
		MLint.Message msg = MLintUtils.getFirstOrFirstAutoFixableMessage(fMessages);
		if (msg.hasAutoFix())
		{
			new MLintFixAction(msg).actionPerformed(null);
		}
	}

	public Window getTipFrame()
	{
		// Only valid between show and cleanup; fBalloon is null otherwise.
		return fBalloon.getDialog();
	}

	/**
	 * Tracks whether the mouse button is held down on the scroll bar
	 * of the expanded message.
	 * @return True, if the expanded message scroll bar has a mouse press
	 * that has not yet been released.
	 */
	public boolean isScrolling() {
		return fButtonDown;
	}

	/**
	 * The ExpandedMLintHyperlinkHelper class has these responsibilities:
	 *
	 * <li> It will be notified when the user clicks one of the short message hyperlinks or the fix option in the extended message.
	 * In the first case, it will expand the tip to show the extended information; in the second, it will apply the fix.
	 *
	 * <li> After the tip has been expanded, this class also will be notified when the user clicks on the "shrink"
	 * hyperlink. In that case, it will remove the extended message from the tip.
	 */
	private class ExpandedMLintHyperlinkHelper implements HyperlinkTextLabel.HyperlinkHandler
	{
		private static final String AUTOFIX_COMMAND = "autofix";
		private static final String MATLAB_COMMAND = "matlab";
		private static final int INSET_TO_MATCH_FUNCTION_BROWSER = 3;

		public void processHyperlink(String aURL)
		{
			// Link forms: "N" expands message N, "shrink:N" collapses, "autofix:N" applies message
			// N's fix, and "matlab:..." runs the rest of the link. Unknown commands are ignored.
			String[] urlSplit = aURL.split(":");
			if (urlSplit.length > 1)
			{
				// Links of the form command:argument.
				final String command = urlSplit[0];
				if (command.equals(AUTOFIX_COMMAND))
				{
					MLint.Message msg = fMessages.get(whichSelectedMessage(urlSplit[1]));
					new MLintFixAction(msg).actionPerformed(null);
				}
				/* MATLAB : used for commands */
				else if (command.equals(MATLAB_COMMAND))
				{
					// Taken from the whole link rather than urlSplit[1], so a command containing
					// colons stays whole.
					String command2 = aURL.substring(MATLAB_COMMAND.length() + 1);
					sDocHelper.runMLCommand(command2);
					// After running a command, we can safely close the tip.
					cleanup();
				}
				else if (command.equals(SHRINK_COMMAND))
				{
					shrink();
				}
			}
			else
			{
				// There is just the message ID, that is used to find and expand extended help.
				int whichMsg = whichSelectedMessage(aURL);
				// Order matters: the extended box must exist before doExpand rebuilds the layout,
				// because addExtendedMessage adds fExpandedMessageContainer to the panel.
				makeExpandedHTMLMessageBox(whichMsg);
				doExpand(whichMsg);
			}
		}

		private void doExpand(int aWhichMsg)
		{
			// Set before rebuilding because makeFormLayoutForTip, the highlight and the shrink
			// links all read it.
			fSelectedMessage = aWhichMsg;
			final boolean makeExpandedMessageBox = true;
			fBalloon.setNewContent(makeWholeTipComponent(makeExpandedMessageBox));
		}

		private void shrink()
		{
			fSelectedMessage = null;
			fExpandedMessageContainer = null;
			// Clears the expanded box together with the selection, so isExpanded and the layout
			// both fall back to short messages.
			fBalloon.setNewContent(makeWholeTipComponentWithoutExtendedMessage(), true);
		}

		/** Build the expanded HTML message box for the given message, appending
		 * an autofix link when the message has an autofix.
		 */
		private void makeExpandedHTMLMessageBox(int aMsgIndex)
		{
			assert sDocHelper != null : "Expanded messages should not be available if there is no doc helper";

			// A null result falls back to a bundle message, so the box is always built.
			String msgText = sDocHelper.getExtendedHelp(fMessages.get(aMsgIndex));

			if (msgText == null)
			{
				msgText = BUNDLE.getString("exmlint.noExpandedMessage");
			}

			if (fMessages.get(aMsgIndex).hasAutoFix())
			{
				// The link carries the same index, so the autofix branch of processHyperlink finds
				// this message.
				msgText += "<h3>" + BUNDLE.getString("exmlint.autofixHeader") + "</h3><a href=\"" + AUTOFIX_COMMAND + ":" + aMsgIndex + "\">" + fMessages.get(aMsgIndex).getAutoFixMessage() + "</a>";
			}

			fExpandedMessageContainer = new HyperlinkTextLabel(msgText, this, true)
			{
				@Override
                protected JEditorPane makeEditorPane()
				{
					MJEditorPane editorPane = new MJEditorPane()
                    {
						protected KeyBindingManager getKeyBindingManager()
                        {
							return MatlabKeyBindings.getManager();
						}

						protected String getKeyBindingContext()
						{
							return "MATLABEditor";
						}
					};
					editorPane.setName( MLINT_TIP_EXPANDED_MESSAGE_PANE_NAME );
                    return editorPane;
				}

				@Override
				protected JScrollPane makeScrollPane(final JComponent aComp)
				{
					return new LightScrollPane(aComp)
					{
						@Override
						public JScrollBar createVerticalScrollBar()
						{
							final JScrollBar bar = super.createVerticalScrollBar();
							bar.addMouseListener(new MouseAdapter() {
								@Override
                                public void mousePressed(MouseEvent e)
								{
									super.mousePressed(e);
									// Read through isScrolling, so a press on the scroll bar is
									// known until it is released.
									fButtonDown = true;
								}

								@Override
                                public void mouseReleased(MouseEvent e)
								{
									super.mouseReleased(e);
									fButtonDown = false;
								}
							}
                            );
							return bar;
						}
					};
				}
			};
			fExpandedMessageContainer.scrollToTop();

			// Set the font and color of the expanded message.
			fExpandedMessageContainer.setFont(TooltipUtils.getTooltipHtmlFont());
			fExpandedMessageContainer.setFontColor(TooltipUtils.getTooltipFontColor());
			// Move the scroll bars away from the edges
			fExpandedMessageContainer.getScrollPane().setBorder(BorderFactory.createEmptyBorder(3,3,0,0));
		}

		private int whichSelectedMessage(String aCmdId)
		{
			// Throws NumberFormatException for a non-numeric link; the index must lie within
			// fMessages.
			return Integer.parseInt(aCmdId);
		}

	}

	/**
	 * Notify any mouse wheel listeners attached to the expanded text.
	 * This event will only be forwarded if the tip is currently expanded.
	 * @param e the mouse wheel event to forward
	 */
	public void notifyMouseWheelListeners(MouseWheelEvent e)
	{
		if (isExpanded())
		{
			MouseWheelListener[] wheelListeners = fExpandedMessageContainer.getComponent().getMouseWheelListeners();
			for (MouseWheelListener listener : wheelListeners)
			{
				listener.mouseWheelMoved(e);
			}
		}
	}

	public void clickedInside(MouseEvent aEvent)
	{
		// Check if user is clicking on the actual contents of the balloon.
		if (isExpanded())
		{
			final Point newP = SwingUtilities.convertPoint((Component) aEvent.getSource(), aEvent.getPoint(), fExpandedMessageContainer.getComponent());

			// Make the tip focusable only when the click is within the expanded message.
			final Rectangle bounds = fExpandedMessageContainer.getComponent().getBounds();
			if (bounds.contains(newP))
            {
                // The tip becomes focusable only for clicks inside the expanded message; other
                // clicks leave its focusable state as it was.
                fBalloon.setFocusableWindowState(true);
            }
        }
	}

	// Fix a Message

	/**	Action wrapper constructed with a message, whose actionPerformed fixes the
	 * 	message associated with it. */
	private class MLintFixAction extends AbstractAction
	{
		private final MLint.Message iMessage;

		MLintFixAction(MLint.Message aMessage)
		{
			iMessage = aMessage;
			putValue(AbstractAction.NAME, BUNDLE.getString("exmlint.fixButtonText"));
		}

		public void actionPerformed(final ActionEvent aEvent)
		{
			MLintUtils.applyAutoFixes(fText, iMessage.getAutoFixChanges());
			try
			{
				// The fix may shorten the text, so the message start is clamped to the new
				// document length.
				fText.setCaretPosition(Math.min(MLintUtils.getStartPosition(fText, iMessage), fText.getLength()));
			}
			catch (BadLocationException aE)
			{
				Log.logException(aE);
			}
			// Closes the tip after every fix, whether from a button, a link or applyAutoFix.
			cleanup();
		}
	}

	public static interface DocHelper
	{
		boolean hasExtendedHelp(MLint.Message aMessage);

		String getExtendedHelp(MLint.Message aMessage);

		void runMLCommand(String aCmd);
	}
}
