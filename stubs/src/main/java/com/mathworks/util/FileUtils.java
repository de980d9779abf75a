/* Stand-in for the host's utility library: only the members this program calls. */
package com.mathworks.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;

public final class FileUtils {
    private static final int MAX_PATH_LENGTH = 60;

    private FileUtils() {
    }

    /** Whether the file name ends with the M file extension ".m", in any case. */
    public static boolean isMFile(String fileName) {
        return fileName.toLowerCase().endsWith(".m");
    }

    /** Whether the extension (without its dot) is one of the extensions, in any case. */
    public static boolean isMatchingExtension(String extension, List<String> extensions) {
        for (String e : extensions) {
            if (e.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The path shortened for display when longer than 60 characters: its first folder, "...", and
     * as much of its end as fits.
     */
    public static String truncatePathname(String path) {
        return truncatePathname(path, MAX_PATH_LENGTH);
    }

    /** As above, to at most the given length. */
    public static String truncatePathname(String path, int maxLength) {
        if (path.length() <= maxLength) {
            return path;
        }
        int firstFolderEnd = path.indexOf(File.separatorChar, 1) + 1;
        String head = firstFolderEnd > 0 && firstFolderEnd < maxLength / 2 ? path.substring(0, firstFolderEnd) : "";
        return head + "..." + path.substring(path.length() - (maxLength - head.length() - 3));
    }

    /** The files' paths as one string, separated by the platform's path separator. */
    public static String writeFileList(List<File> files) {
        StringBuilder list = new StringBuilder();
        for (File file : files) {
            list.append(list.length() == 0 ? "" : File.pathSeparator).append(file.getPath());
        }
        return list.toString();
    }

    /**
     * The files of a string that writeFileList made. With ignoreSymbolicLinks the paths stay as
     * written; without it each is resolved to the file it names, following links.
     */
    public static List<File> readFileList(String list, boolean ignoreSymbolicLinks) {
        List<File> files = new ArrayList<File>();
        for (String path : list.split(File.pathSeparator)) {
            if (path.length() > 0) {
                File file = new File(path);
                try {
                    files.add(ignoreSymbolicLinks ? file : file.getCanonicalFile());
                } catch (IOException e) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /** Whether the two name one file, once links and relative parts are resolved. */
    public static boolean areFilesTheSame(File a, File b) {
        try {
            return a.getCanonicalFile().equals(b.getCanonicalFile());
        } catch (IOException e) {
            return a.getAbsoluteFile().equals(b.getAbsoluteFile());
        }
    }

    /** Makes the file writable, or throws when that is refused. */
    public static void makeFileWriteableStrict(File file) throws IOException {
        if (!file.setWritable(true) || !file.canWrite()) {
            throw new IOException("Could not make " + file + " writable.");
        }
    }

    /** The MD5 digest of the file's content, in hexadecimal. */
    public static String generateFileHash(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, digest.digest(Files.readAllBytes(file.toPath()))));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** Writes the document's text to the file in the charset, with the line breaks the document names. */
    public static void write(Document document, File file, Charset charset) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), charset)) {
            new DefaultEditorKit().write(writer, document, 0, document.getLength());
        } catch (BadLocationException e) {
            throw new IOException(e);
        }
    }
}
