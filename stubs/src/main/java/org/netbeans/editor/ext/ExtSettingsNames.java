/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

import org.netbeans.editor.SettingsNames;

public class ExtSettingsNames extends SettingsNames {
}
