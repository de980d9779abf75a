package com.mathworks.widgets.text.mcode;

public abstract class MTreeDocumentProvider {
   private volatile MTree fLastTree;
   private String fLastText;

   protected abstract String getTextFromDocument();

   protected abstract String getFilename();

   /**
    * The tree is reused while the text is equal, even if getFilename() changes; null text throws
    * NullPointerException.
    */
   public final MTree getMTree() {
      String text = this.getTextFromDocument();
      // Reparse only when the document text has changed
      if(this.fLastTree == null || !text.equals(this.fLastText)) {
         this.fLastText = text;
         this.fLastTree = MTree.parse(text, this.getFilename());
      }

      return this.fLastTree;
   }
}
