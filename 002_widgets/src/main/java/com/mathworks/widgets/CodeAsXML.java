package com.mathworks.widgets;

import com.mathworks.services.ColorPrefs;
import com.mathworks.xml.XMLUtils;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CodeAsXML {

    // Doctype
    public static final String PUBLICID = "-/MathWorks/Syntax Highlighted MATLAB Code/v1.0/EN";
    public static final String NAMESPACE = "http://www.mathworks.com/namespace/mcode/v1/syntaxhighlight.dtd";
    public static final String NSPREFIX = "mwsh";

    /**
     * Creates an xml node containing all the tokens of the given file
     * 
     * @param doc
     *            the document to create the node in, or null to create a new one
     * 
     * @param file
     *            the file containing the code to be syntax highlighted
     * 
     * @return an xml node representing the file with all the different tokens
     *         separated
     */
    public static Node xmlize(Document doc, File file) throws Exception {
        // Reads the whole file into memory, then delegates to the char[] overload.
        return xmlize(doc, file2charArray(file));
    }

    public static Node xmlize(Document doc, char[] chars) throws Exception {
        Element returnNode;
        if (doc == null) {
            doc = XMLUtils.createDocument("code");
            returnNode = doc.getDocumentElement();
            // A fresh document declares the namespace on its root. A caller's document instead
            // gets a namespaced element that is not attached anywhere.
            returnNode.setAttribute("xmlns:" + NSPREFIX, NAMESPACE);
        } else {
            returnNode = doc.createElementNS(NAMESPACE, NSPREFIX + ":code");
        }
        // Preserve space
        returnNode.setAttribute("xml:space", "preserve");

        // Nothing to do
        if (chars == null || chars.length == 0)
            return returnNode;
        
        // Tokenize
        Tokenizer.TokenInfo[] tokens = TokenizerFactory.getMTokenizer().tokenize(chars);
        String original = new String(chars);
        // Only these five color-preference keys map to tag names. Every other key yields null.
        Hashtable categories = CodeAsXML.getCategoryTags();
        // Characters before the first token's offset are never emitted. Each element runs from one
        // token's offset to the next token's offset, and the last runs to the end. Example: tokens
        // at offsets 0 and 3 over "if x" give "if " and "x".
        int elemStartIndex = tokens[0].getOffset();

        // Create xml element for each token
        for (int i = 0; i < tokens.length; i++) {
            Tokenizer.TokenInfo t = tokens[i];
            Element newTag;

            // Determine element category
            String category = t.getColorName();
            if (category != null)
                category = (String) categories.get(category);

            // Element body
            int elemEndIndex;
            String elem;
            if (i < tokens.length - 1) {
                Tokenizer.TokenInfo t2 = tokens[i + 1];
                elemEndIndex = t2.getOffset();
                elem = original.substring(elemStartIndex, elemEndIndex);
                elemStartIndex = elemEndIndex;
            } else {
                elem = original.substring(elemStartIndex);
            }

            // Create elements
            if (category == null) {
                // A token with no mapped category goes in as bare text on the code element. The
                // concatenated text therefore reproduces the input from the first token on.
                newTag = returnNode;
            } else {
                String newTagName = NSPREFIX + ":" + category;
                newTag = returnNode.getOwnerDocument().createElement(
                        newTagName);
                // Preserve space
                newTag.setAttribute("xml:space", "preserve");
                // Add tag to document
                returnNode.appendChild(newTag);
            }

            // XML text in element
            newTag.appendChild(doc.createTextNode(elem));
        }
        return returnNode;
    }

    /*
     * Opens a file and returns a char[] from content. @param file the file @return
     * the contents in a char[]
     */

    private static char[] file2charArray(File file) throws Exception {
        CharArrayWriter out = new CharArrayWriter(1024);
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            int c = in.read();
            while (c != -1) {
                out.write(c);
                c = in.read();
            }
        }
        return out.toCharArray();
    }

    /**
     * Built anew on each call. The values become the local part of "mwsh:..." tag names.
     */
    private static Hashtable getCategoryTags() {
        Hashtable<String, String> output = new Hashtable<String, String>();
        output.put(ColorPrefs.MatlabColor.KEYWORD.getKey(),
                "keywords");
        output.put(ColorPrefs.MatlabColor.COMMENT.getKey(),
                "comments");
        output.put(ColorPrefs.MatlabColor.STRING.getKey(),
                "strings");
        output.put(ColorPrefs.MatlabColor.UNTERMINATED_STRING.getKey(),
                "unterminated_strings");
        output.put(ColorPrefs.MatlabColor.SYSTEM_COMMAND.getKey(),
                "system_commands");
        return output;
    }
}
