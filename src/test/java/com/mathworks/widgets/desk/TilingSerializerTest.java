/*
 * Serializes a tiling of 2 columns and 3 rows to XML, writes it to a file through a string round
 * trip, and reads it back. The test checks that every form gives the same text and that an
 * overlapping span replaces the earlier one.
 */
package com.mathworks.widgets.desk;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TilingSerializerTest {
    @Test
    public void writesATilingAsXmlAndReadsItBack() throws Exception {
        DTDocumentContainer.Tiling tiling = new DTDocumentContainer.Tiling(2, 3);
        tiling.setColumnWidths(new float[]{0.25f, 0.75f});
        tiling.setRowHeights(new float[]{0.5f, 0.25f, 0.25f});
        tiling.setColumnSpan(0, 0, 3);
        // The stored result is a single span: column 0, 2 columns, row 2, 1 row.
        tiling.setRowSpan(2, 0, 2);       // overlaps the column's span, which it replaces
        String xml = TilingSerializer.serialize(tiling);

        File file = File.createTempFile("tiling", ".xml");
        file.deleteOnExit();
        // The tiling written to the file is the one parsed back from the string, so the file must
        // match the string exactly.
        TilingSerializer.serialize(TilingSerializer.deserialize(xml), file);
        DTDocumentContainer.Tiling read = (DTDocumentContainer.Tiling) TilingSerializer.deserialize(file);
        assertEquals(2, read.getColumnCount());
        assertEquals(3, read.getRowCount());
        assertEquals(xml, TilingSerializer.serialize(read));
        assertEquals(xml, new String(Files.readAllBytes(file.toPath()), "utf-8"));
        // Splitting on "<Span " counts the span elements, and exactly one is expected.
        assertEquals(1, xml.split("<Span ").length - 1);
        assertTrue(xml.contains("<Span column=\"0\" columns=\"2\" row=\"2\" rows=\"1\"/>"));

        // Truncated XML gives null rather than an exception.
        assertNull(TilingSerializer.deserialize("<Tiling><Column/>"));
    }
}
