/*
 * Small UTF-8 file helpers for reading lines, writing lines and writing raw bytes. The two line
 * methods log an IOException and report failure through their result, while byte2File throws
 * UncheckedIOException. readFileByLines and writeFile are not exact inverses, because reading
 * trims lines and skips blank ones.
 */
package com.brarero.otdr.util;

import com.dalrevex.sdk.util.LogcatUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    /** The file's non-blank lines; an empty list when it cannot be read. */
    public static List<String> readFileByLines(String fileName) {
        List<String> lines = new ArrayList<>();
        File file = new File(fileName);
        // A missing path or a directory returns an empty list without logging.
        if (!file.isFile()) return lines;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // Each kept line is trimmed, so "  a \n\n b" gives ["a","b"].
                if (!line.trim().isEmpty()) lines.add(line.trim());
            }
        } catch (IOException e) {
            LogcatUtil.e(e.toString());
        }
        return lines;
    }

    /** Writes one entry per line, replacing the file; false when it cannot be written. */
    public static boolean writeFile(String fileName, List<String> lines) {
        File file = new File(fileName);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        // FileOutputStream truncates an existing file. Try-with-resources closes the writer even
        // when a write fails midway, which leaves only the lines written so far.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            // Every entry, including the last, ends with "\n", so entries "a" and "b" produce
            // "a\nb\n".
            for (String line : lines) out.write(line + "\n");
            return true;
        } catch (IOException e) {
            LogcatUtil.e(e.toString());
            return false;
        }
    }

    /** Writes the bytes to dir/name (creating dir); throws UncheckedIOException when it cannot. */
    public static File byte2File(byte[] data, String dir, String name) {
        File folder = new File(dir);
        // The mkdirs result is ignored. If the folder cannot be made, opening the file fails and
        // is rethrown as UncheckedIOException.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }
}
