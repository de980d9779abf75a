/* Stand-in for the Windows look and feel, which only Windows JDKs hold: only the members this
 * program calls. */
package com.sun.java.swing.plaf.windows;

/** Whether the Windows look and feel hides mnemonics until the Alt key is pressed. */
public class WindowsLookAndFeel {
    private static boolean sMnemonicHidden = true;

    public static void setMnemonicHidden(boolean hidden) {
        sMnemonicHidden = hidden;
    }
}
