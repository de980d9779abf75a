/* Stand-in for the host's XML utilities: only the members this program calls. */
package com.mathworks.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public final class XMLUtils {
    private XMLUtils() {
    }

    /** A new, empty DOM document whose root element has the given name. */
    public static Document createDocument(String rootName) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(document.createElement(rootName));
            return document;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The encoding that the XML declaration at the start of the stream names, or null when it names
     * none or the stream holds no XML. The stream is closed.
     */
    public static String getEncoding(InputStream stream) {
        try (InputStream in = stream) {
            return declaredEncoding(XMLInputFactory.newFactory().createXMLStreamReader(in));
        } catch (XMLStreamException | IOException e) {
            return null;
        }
    }

    /** As above, for text already decoded. */
    public static String getEncoding(Reader text) {
        try (Reader in = text) {
            return declaredEncoding(XMLInputFactory.newFactory().createXMLStreamReader(in));
        } catch (XMLStreamException | IOException e) {
            return null;
        }
    }

    /** Writes the document as indented XML text, its declaration naming the encoding; flushes the writer. */
    public static void serializeXML(Document document, Writer writer, String encoding) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        try {
            writer.flush();
        } catch (IOException e) {
            throw new TransformerException(e);
        }
    }

    private static String declaredEncoding(XMLStreamReader reader) throws XMLStreamException {
        String encoding = reader.getCharacterEncodingScheme();
        reader.close();
        return encoding;
    }
}
