package com.mathworks.widgets.text.print;

import com.mathworks.mwswing.MJOptionPane;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.ResourceBundle;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.swing.JOptionPane;

/**
 * The settings of text printing, kept from one print to the next: the editor's print options,
 * line wrapping, the header font, and the attributes last chosen in the print dialog.
 */
public final class PrintSettings {
    private static final PrintSettings INSTANCE = new PrintSettings();
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");

    private final PrintRequestAttributeSet fLastAttributes = new HashPrintRequestAttributeSet();
    private int fPrintOptions;
    private boolean fWrap;
    private Font fHeaderFont;

    private PrintSettings() {
    }

    public static PrintSettings getInstance() {
        return INSTANCE;
    }

    public void setPrintOptions(int options) {
        fPrintOptions = options;
    }

    public int getPrintOptions() {
        return fPrintOptions;
    }

    public void setWrap(boolean wrap) {
        fWrap = wrap;
    }

    public boolean isWrap() {
        return fWrap;
    }

    public void setHeaderFont(Font font) {
        fHeaderFont = font;
    }

    public Font getHeaderFont() {
        return fHeaderFont;
    }

    /** Printing goes through the print service API (javax.print), which this platform has. */
    public boolean getUse14Printing() {
        return true;
    }

    /** The attributes last chosen in the print dialog, now naming the job. */
    public PrintRequestAttributeSet getLastPrintRequestAttributes(String jobName) {
        fLastAttributes.add(new JobName(jobName, null));
        return fLastAttributes;
    }

    /**
     * Lets the user choose a print service for the flavor and the attributes, which the dialog
     * updates. Returns a job on the chosen service, or null when cancelled or when there is no
     * service, which is said in a message.
     */
    public DocPrintJob showPrintDialog(DocFlavor flavor, Frame parent, PrintRequestAttributeSet attributes) {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, null);
        if (services.length == 0) {
            showNoPrintersMessage(parent);
            return null;
        }
        PrintService defaultService = services[0];
        for (PrintService s : services) {
            if (s.equals(PrintServiceLookup.lookupDefaultPrintService())) {
                defaultService = s;
            }
        }
        GraphicsConfiguration gc = parent != null ? parent.getGraphicsConfiguration()
            : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        Rectangle at = parent != null ? parent.getBounds() : gc.getBounds();
        PrintService chosen = ServiceUI.printDialog(gc, at.x + 50, at.y + 50, services, defaultService, flavor, attributes);
        return chosen == null ? null : chosen.createPrintJob();
    }

    public void showNoPrintersMessage(Frame parent) {
        MJOptionPane.showMessageDialog(parent, BUNDLE.getString("print.noPrinters"),
            BUNDLE.getString("print.noPrintersTitle"), JOptionPane.INFORMATION_MESSAGE);
    }

    /** The page format of the job for the attributes last chosen. */
    public static PageFormat getPageFormat(PrinterJob job) {
        return job.getPageFormat(INSTANCE.fLastAttributes);
    }
}
