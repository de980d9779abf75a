package com.mathworks.widgets;

import com.mathworks.widgets.text.KitHost;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The host's part for the library, as a short example: registers the editor kits' settings, then
 * shows the file named on the command line in a syntax text pane, colored by its type, with line
 * numbers and the right margin.
 */
public final class SyntaxTextPaneExample {
    private SyntaxTextPaneExample() {
    }

    public static void main(String[] args) throws Exception {
        KitHost.registerInitializers();
        SwingUtilities.invokeAndWait(() -> {
            SyntaxTextPane pane = new SyntaxTextPane();
            try {
                pane.read(new File(args[0]));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            pane.setShowLineNumbers(true, true);
            pane.setShowRightMargin(true, true);
            JFrame frame = new JFrame(args[0]);
            frame.add(SyntaxTextPaneBase.getDisplayComponent(pane));
            frame.setSize(700, 500);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setVisible(true);
        });
    }
}
