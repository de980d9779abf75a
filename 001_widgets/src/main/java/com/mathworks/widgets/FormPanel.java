/*
 * Lays out form rows in a GridBagLayout, with each row holding a label in one column and a control
 * in the next, and rows stacked top to bottom by addRow. Two shared GridBagConstraints objects are
 * repositioned and reused for every row. The spacing and alignment setters rewrite those objects,
 * so their settings apply only to rows added after the call. Two empty spacer labels are kept at
 * the right and bottom edges to soak up extra space until a stretching control takes over that
 * job. Calls made off the event dispatch thread are queued onto it.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A GridBag based panel that lays out rows of a label and a control,
 * appended one after another.
 */
public class FormPanel extends MJPanel{

    /**
     * Stretch policies for addRow. BOTH equals HORIZONTAL | VERTICAL (0x01 | 0x02), but
     * addRowInternal matches exact values, so any other number, NONE included, gives a control
     * that does not stretch.
     */
    public static final int       STRETCH_NONE            = 0x00;
    public static final int       STRETCH_HORIZONTAL      = 0x01;
    public static final int       STRETCH_VERTICAL        = 0x02;
    public static final int       STRETCH_BOTH            = 0x03;
    
    public static final int       DEFAULT_VERTICAL_SPACE   = 5;
    public static final int       DEFAULT_HORIZONTAL_SPACE = 5;
    private int                   fVerticalSpace;
    private int                   fHorizontalSpace;
    private boolean               fIsRightAligned;

    /**
     * Next grid row to fill. It advances once per added row and also places the bottom spacer one
     * row below the last.
     */
    private int                   fRowCounter;
    private int                   fColCounter;
    /**
     * Reused for every label. GridBagLayout copies the constraints when a component is added, so
     * changing these later does not move rows already placed.
     */
    private GridBagConstraints    fLabelGBC;
    private GridBagConstraints    fCtrlGBC;
    private MJLabel               fRightSpacer;
    private MJLabel               fBottomSpacer;
    /**
     * Cleared once any row stretches in that direction, since the stretching control then takes
     * the leftover space; nothing sets them back to true.
     */
    private boolean               fNeedsRightSpacer;
    private boolean               fNeedsBottomSpacer;
    private GridBagConstraints    fRightSpacerGBC;
    private GridBagConstraints    fBottomSpacerGBC;

    public FormPanel(){
        super(new GridBagLayout());

        // Must run before the setters below, which write into the constraint objects created here.
        setupGBCs();
        
        fRowCounter = 0;
        fColCounter = 0;

        fRightSpacer = new MJLabel("");
        fBottomSpacer = new MJLabel("");
        fNeedsRightSpacer = true;
        fNeedsBottomSpacer = true;

        setVerticalSpace(DEFAULT_VERTICAL_SPACE);
        setHorizontalSpace(DEFAULT_HORIZONTAL_SPACE);
        setRightAligned(true);
    }

    private void setupGBCs(){
        fLabelGBC = new GridBagConstraints();
        fLabelGBC.anchor = GridBagConstraints.NORTHWEST;
        fLabelGBC.fill = GridBagConstraints.NONE;
        fLabelGBC.weightx = 0;
        fLabelGBC.gridwidth = 1;

        fCtrlGBC = new GridBagConstraints();
        fCtrlGBC.anchor = GridBagConstraints.NORTHWEST;
        fCtrlGBC.gridwidth = 1;
        fCtrlGBC.gridx = 1;
        
        fRightSpacerGBC = new GridBagConstraints();
        fRightSpacerGBC.fill = GridBagConstraints.HORIZONTAL;
        fRightSpacerGBC.weightx = 1.0;

        fBottomSpacerGBC = new GridBagConstraints();
        fBottomSpacerGBC.fill = GridBagConstraints.VERTICAL;
        fBottomSpacerGBC.weighty = 1.0;
    }

    public void addRow(String aLabelText, JComponent aControl){
        addRow(new MJLabel(aLabelText), aControl);
    }
    
    public void addRow(final JLabel aLabel, final JComponent aControl){
        addRow(aLabel, aControl, STRETCH_HORIZONTAL);
    }
    
    public void addRow(String aLabelText, JComponent aControl, int aStretchPolicy){
        addRow(new MJLabel(aLabelText), aControl, aStretchPolicy);
    }
    
    /**
     * Off the event dispatch thread the row is queued with invokeLater, so it appears, and the row
     * counter advances, only after this call returns.
     */
    public void addRow(final JLabel aLabel, final JComponent aControl, final int aStretchPolicy){
        if (!SwingUtilities.isEventDispatchThread()){
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    addRowInternal(aLabel, aControl, aStretchPolicy);
                }
            });
        } else {
            addRowInternal(aLabel, aControl, aStretchPolicy);
        }
    }

    private void addRowInternal(JLabel aLabel, JComponent aControl, int aStretchPolicy){
        
        // Pins the control's minimum and maximum sizes to its preferred size at this moment.
        Dimension ControlSize = aControl.getPreferredSize();
        aControl.setMinimumSize(ControlSize);
        aControl.setMaximumSize(ControlSize);

        // The spacers are taken out and put back after the new row, so they always sit past the
        // last column and below the last row.
        remove(fRightSpacer);
        remove(fBottomSpacer);

        switch (aStretchPolicy){
        case STRETCH_HORIZONTAL:
            fCtrlGBC.fill = GridBagConstraints.HORIZONTAL;
            fCtrlGBC.weightx = 1.0;
            fCtrlGBC.weighty = 0.0;
            fNeedsRightSpacer = false;
            break;
        case STRETCH_VERTICAL:
            fCtrlGBC.fill = GridBagConstraints.VERTICAL;
            fCtrlGBC.weightx = 0.0;
            fCtrlGBC.weighty = 1.0;
            fNeedsBottomSpacer = false;
            break;
        case STRETCH_BOTH:
            fCtrlGBC.fill = GridBagConstraints.BOTH;
            fCtrlGBC.weightx = 1.0;
            fCtrlGBC.weighty = 1.0;
            fNeedsRightSpacer = false;
            fNeedsBottomSpacer = false;
            break;
        default:
            fCtrlGBC.fill = GridBagConstraints.NONE;
            fCtrlGBC.weightx = 0.0;
            fCtrlGBC.weighty = 0.0;
            break;
        }

        // Example: with fColCounter at 0, the third row (counter 2) puts the label at column 0,
        // row 2 and the control at column 1, row 2; the bottom spacer then goes to row 3.
        fLabelGBC.gridx = fColCounter * 2;
        fLabelGBC.gridy = fRowCounter;
        fCtrlGBC.gridx = fLabelGBC.gridx + 1;
        fCtrlGBC.gridy = fRowCounter;

        // Pull the first row up by the vertical space so it starts at the
        // top edge of the panel.
        if (fCtrlGBC.gridy == 0){
            // With default spacing the control's top inset of 5 drops to 0, and the label's top
            // inset of 5 plus the look-and-feel offset drops to just that offset. The saved insets
            // are restored after add so later rows keep the full gap.
            Insets CtrlInsets = fCtrlGBC.insets;
            Insets TempInsets = new Insets(
                CtrlInsets.top - fVerticalSpace,
                CtrlInsets.left,
                CtrlInsets.bottom,
                CtrlInsets.right);
            
            fCtrlGBC.insets = TempInsets;
            add(aControl, fCtrlGBC);
            fCtrlGBC.insets = CtrlInsets;

            Insets LblInsets = fLabelGBC.insets;
            TempInsets = new Insets(
                LblInsets.top - fVerticalSpace,
                LblInsets.left,
                LblInsets.bottom,
                LblInsets.right);
            
            fLabelGBC.insets = TempInsets;
            add(aLabel, fLabelGBC);
            fLabelGBC.insets = LblInsets;
        } else {
            add(aControl, fCtrlGBC);
            add(aLabel, fLabelGBC);
        }
        
        // The right spacer sits in row 0 just right of the control column with weightx 1, pushing
        // the columns left when no control stretches horizontally.
        if (fNeedsRightSpacer){
            fRightSpacerGBC.gridx = fCtrlGBC.gridx + 1;
            fRightSpacerGBC.gridy = 0;
            add(fRightSpacer, fRightSpacerGBC);
        }
        
        // The bottom spacer goes in the row below the newest one with weighty 1, holding the rows
        // at the top.
        if (fNeedsBottomSpacer){
            fBottomSpacerGBC.gridx = fLabelGBC.gridx;
            fBottomSpacerGBC.gridy = fRowCounter + 1;
            add(fBottomSpacer, fBottomSpacerGBC);
        }

        fRowCounter++;
    }

    // Getters and Setters /////////////////////////////////////////////////////

    public int getVerticalSpace(){
        return fVerticalSpace;
    }

    /**
     * Gives controls a top-only inset of the new gap and recomputes the label insets, since the
     * label's top gap includes it.
     */
    public void setVerticalSpace(int aVerticalSpace){
        fVerticalSpace = aVerticalSpace;
        fCtrlGBC.insets = new Insets(fVerticalSpace, 0, 0, 0);
        resetLabelInsets();
    }

    public int getHorizontalSpace(){
        return fHorizontalSpace;
    }

    public void setHorizontalSpace(int aHorizontalSpace){
        fHorizontalSpace = aHorizontalSpace;
        resetLabelInsets();
    }

    /**
     * The label's top inset is the vertical gap plus 3 pixels under the Aqua look and feel and 2
     * otherwise, and its right inset is the horizontal gap. With the defaults on Windows that is
     * top 7, right 5.
     */
    private void resetLabelInsets(){
        int LabelVertFudge;
        String CurrentLookAndFeel = UIManager.getLookAndFeel().getID();
        
        if (CurrentLookAndFeel.equals("Windows")){
            LabelVertFudge = 2;
        } else if (CurrentLookAndFeel.equals("Aqua")){
            LabelVertFudge = 3;
        } else {
            LabelVertFudge = 2;
        }

        fLabelGBC.insets = new Insets(LabelVertFudge + fVerticalSpace, 0, 0,
            fHorizontalSpace);
    }

    public boolean isRightAligned(){
        return fIsRightAligned;
    }

    /**
     * NORTHEAST pushes labels against their controls. The anchor only affects labels added after
     * this call.
     */
    public void setRightAligned(boolean aRightAligned){
        fIsRightAligned = aRightAligned;

        fLabelGBC.anchor = fIsRightAligned ?
            GridBagConstraints.NORTHEAST :
            GridBagConstraints.NORTHWEST;

        invalidate();
    }

}
