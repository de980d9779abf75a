package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.xml.XMLUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Convenience class to serialize a Tiling structure to a File and back.
 */

public class TilingSerializer {

    /**
     * Only static methods; no instances.
     */
    private TilingSerializer() {
    }

    /**
     * Serialize the Tiling to the provided file.
     *
     * @param tiling to serialize
     * @param file destination to write the serialized tiling.
     */
    public static void serialize(Object tiling, File file) {
        // Failures are printed rather than thrown, so callers get no signal that the write failed.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // UTF-8 is used both here and in deserialize(File), so files written here read back
            // the same way.
            serialize(tiling, new OutputStreamWriter(fos, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Deserialize a tiling from the provided file.
     *
     * @param file source to read serialized tiling.
     * @return Tiling structure.
     */
    public static Object deserialize(File file) {
        FileInputStream fis = null;
        Object tiling = null;
        try {
            fis = new FileInputStream(file);
            // Any open, read or parse failure is printed and null is returned.
            tiling = deserialize(new BufferedReader(new InputStreamReader(fis, "utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    // Do nothing
                }
            }
        }
        return tiling;
    }

    /**
     * Serialize the Tiling to an xml String.
     *
     * @param tiling to serialize
     * @return String representation of the specified tiling.
     */
    public static String serialize(Object tiling) {
        // If serialization fails, this can return an empty string rather than null.
        StringWriter stringWriter = new StringWriter();
        serialize(tiling, stringWriter);
        return stringWriter.toString();
    }

    /**
     * Deserialize a tiling from the provided xml String.
     *
     * @param xml String xml representation of a tiling.
     * @return Tiling structure or null if an error was encountered deserializing the provided xml
     */
    public static Object deserialize(String xml) {
        return deserialize(new StringReader(xml));
    }

    public static void serialize(Object tiling, Writer writer) {
        try {
            // Each call builds a new document whose only root is the element returned by
            // tilingToXML.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(DTDocumentContainer.tilingToXML(tiling, document));
            XMLUtils.serializeXML(document, writer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object deserialize(Reader reader) {
        Object tiling = null;
        try {
            // Parse or conversion errors are printed and leave the result null.
            tiling = DTDocumentContainer.tilingFromXML(new SimpleDOMParser().parse(reader));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tiling;
    }

}
