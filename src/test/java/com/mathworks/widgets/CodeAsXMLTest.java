/*
 * Checks CodeAsXML.xmlize, which turns M code into a code element. Each colored token becomes a
 * child element named by the mwsh prefix and its color category, and everything else becomes bare
 * text nodes. describe flattens those children into one string for comparison. Given no document,
 * xmlize builds one whose root is an unprefixed code element carrying the xmlns:mwsh attribute.
 * Given a caller's document, it makes a namespaced mwsh:code element, and an empty char array
 * yields no children.
 */
package com.mathworks.widgets;

import static org.junit.Assert.assertEquals;

import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CodeAsXMLTest {
    /**
     * Each test gets a fresh folder, which is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Each child as "tag:text", or "#:text" for bare text. */
    private static String describe(Node code) {
        StringBuilder out = new StringBuilder();
        NodeList children = code.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Text nodes are written as "#", and every child ends with '|', so an empty text would
            // still show.
            out.append(child instanceof Element ? child.getNodeName() : "#").append(':')
               .append(child.getTextContent()).append('|');
        }
        return out.toString();
    }

    @Test
    public void anMFileBecomesOneElementPerColoredToken() throws Exception {
        File file = folder.newFile("f.m");
        // Keywords if and end, the string 'a' and the comment "% done" become elements; the names,
        // punctuation, spaces and the final newline stay as text.
        Files.write(file.toPath(), "if x, y = 'a'; end % done\n".getBytes(StandardCharsets.UTF_8));
        // A null document makes xmlize create its own, whose root is the code element itself.
        Element code = (Element) CodeAsXML.xmlize(null, file);
        assertEquals("code", code.getNodeName());
        assertEquals(CodeAsXML.NAMESPACE, code.getAttribute("xmlns:mwsh"));
        assertEquals("mwsh:keywords:if|#: |#:x|#:,|#: |#:y|#: |#:=|#: |mwsh:strings:'a'|#:;|#: |mwsh:keywords:end|#: |"
                     + "mwsh:comments:% done|#:\n|", describe(code));

        // the rows of a block comment are comment, not code
        Files.write(file.toPath(), "%{\nif x\n%}\nend\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("mwsh:comments:%{|#:\n|mwsh:comments:if x|#:\n|mwsh:comments:%}|#:\n|mwsh:keywords:end|#:\n|",
                     describe(CodeAsXML.xmlize(null, file)));
    }

    @Test
    public void aCallersDocumentGetsANamespacedCodeElementAndEmptyTextNoTokens() throws Exception {
        Document doc = XMLUtils.createDocument("report");
        Element code = (Element) CodeAsXML.xmlize(doc, new char[0]);
        assertEquals("mwsh:code", code.getNodeName());
        assertEquals(CodeAsXML.NAMESPACE, code.getNamespaceURI());
        assertEquals(0, code.getChildNodes().getLength());
    }
}
