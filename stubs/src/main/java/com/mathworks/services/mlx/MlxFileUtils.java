/* Stand-in for the host's live-script file services: only the members this program calls. */
package com.mathworks.services.mlx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Whether the host's live editor can hold functions and classes. Both are available unless the
 * system property "com.mathworks.services.mlx.liveFunctions" or "...liveClasses" is "false".
 * Live scripts (".mlx" files) are zip packages; here the code is their entry "matlab/code.m", in
 * UTF-8, and saving to new live scripts is on unless "com.mathworks.services.mlx.enabled" is "false".
 */
public final class MlxFileUtils {
    private MlxFileUtils() {
    }

    public static boolean areLiveFunctionsAvailable() {
        return !"false".equals(System.getProperty("com.mathworks.services.mlx.liveFunctions"));
    }

    public static boolean areLiveClassesAvailable() {
        return !"false".equals(System.getProperty("com.mathworks.services.mlx.liveClasses"));
    }

    private static final String CODE_ENTRY = "matlab/code.m";

    public static boolean isMlxFile(String path) {
        return path.toLowerCase().endsWith(".mlx");
    }

    public static boolean isMlxEnabled() {
        return !"false".equals(System.getProperty("com.mathworks.services.mlx.enabled"));
    }

    /** The code the live script holds. */
    public static String getCode(File file) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry(CODE_ENTRY);
            if (entry == null) {
                throw new IOException(file + " holds no code.");
            }
            return new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Writes the document's text as the code of a live script. */
    public static void writeCode(File file, Document document) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(CODE_ENTRY));
            zip.write(document.getText(0, document.getLength()).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (BadLocationException e) {
            throw new IOException(e);
        }
    }
}
