/* Stand-in for the old editor library (org.netbeans.editor.ext): only the members this program calls. */
package org.netbeans.editor.ext;

import org.netbeans.editor.BaseKit;

/** The kit with the library's extended actions. */
public class ExtKit extends BaseKit {
}
