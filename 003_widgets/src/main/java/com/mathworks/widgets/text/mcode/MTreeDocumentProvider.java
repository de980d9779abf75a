/*
 * Supplies an MTree for a subclass's document text and file name, caching the last tree and
 * parsing again only when the text differs from the text last parsed.
 */
package com.mathworks.widgets.text.mcode;

public abstract class MTreeDocumentProvider {
   private volatile MTree fLastTree;
   private String fLastText;
   private final Object fLock = new Object();

   protected abstract String getTextFromDocument();

   protected abstract String getFilename();

   public final MTree getMTree() {
      // The text is read before taking the lock, so the comparison uses whatever snapshot the
      // subclass returned at that moment.
      String text = this.getTextFromDocument();
      // Reparse only when the document text has changed
      synchronized(this.fLock) {
         if(this.fLastTree == null || !text.equals(this.fLastText)) {
            this.fLastText = text;
            this.fLastTree = MTree.parse(text, this.getFilename());
         }

         return this.fLastTree;
      }
   }
}
