package com.mathworks.widgets;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.widgets.text.STPBaseModelInterface;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.cplusplus.DefaultCCKit;
import com.mathworks.widgets.text.cplusplus.DefaultCKit;
import com.mathworks.widgets.text.java.DefaultJavaKit;
import com.mathworks.widgets.text.mcode.DefaultMKit;
import com.mathworks.widgets.text.plain.DefaultPlainKit;
import com.mathworks.widgets.text.simscape.DefaultSimscapeKit;
import com.mathworks.widgets.text.tlc.DefaultTLCKit;
import com.mathworks.widgets.text.xml.DefaultXMLKit;

import java.io.File;
import java.io.IOException;

import javax.swing.Action;

import org.netbeans.editor.BaseKit;

/**
 * The syntax text pane: an editor pane with a kit for each of its MIME types (M, TLC, .ssc,
 * C, C++, Java, XML and plain text). It starts empty, as plain text; {@link #read(File)} shows a
 * file in the kit that its name asks for. Its context menu holds the popup actions (cut, copy and
 * paste) of its kit, and follows the kit.
 */
public class SyntaxTextPane extends SyntaxTextPaneBase implements STPInterface, STPBaseModelInterface {
    private File fFile;

    public SyntaxTextPane() {
        fContextMenu = new MJPopupMenu();
        addPropertyChangeListener("editorKit", e -> fillContextMenu());
        setContentType(PLAIN_MIME_TYPE);
        fillContextMenu();
    }

    private void fillContextMenu() {
        if (fContextMenu == null || !(getEditorKit() instanceof BaseKit)) {
            return;
        }
        fContextMenu.removeAll();
        for (String name : new String[] {BaseKit.cutAction, BaseKit.copyAction, BaseKit.pasteAction}) {
            Action action = ((BaseKit) getEditorKit()).getActionByName(name);
            if (action != null) {
                fContextMenu.add(action).setText(SyntaxTextPaneUtilities.intlString(name));
            }
        }
    }

    @Override
    protected void setupDefaultKits() {
        addKit(PLAIN_MIME_TYPE, DefaultPlainKit.class);
        addKit(M_MIME_TYPE, DefaultMKit.class);
        addKit(TLC_MIME_TYPE, DefaultTLCKit.class);
        addKit(SIMSCAPE_MIME_TYPE, DefaultSimscapeKit.class);
        addKit(JAVA_MIME_TYPE, DefaultJavaKit.class);
        addKit(C_MIME_TYPE, DefaultCKit.class);
        addKit(CPP_MIME_TYPE, DefaultCCKit.class);
        addKit(XML_MIME_TYPE, DefaultXMLKit.class);
    }

    /** Also remembers the file, before its document is shown, as the pane's file name. */
    @Override
    public void read(File file) throws IOException {
        fFile = file.getAbsoluteFile();
        super.read(file);
    }

    public String getFilename() {
        return fFile == null ? null : fFile.getPath();
    }
}
