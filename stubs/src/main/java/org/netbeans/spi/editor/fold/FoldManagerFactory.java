/* Stand-in for the old editor library's code folding SPI (org.netbeans.spi.editor.fold): only the members this program calls. */
package org.netbeans.spi.editor.fold;

/** Registered for a MIME type (in the MIME lookup); makes a fold manager for each hierarchy. */
public interface FoldManagerFactory {
    FoldManager createFoldManager();
}
