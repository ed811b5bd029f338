/*
 * Provides small file and stream helpers: copying a file over any existing destination, and
 * reading a stream whole as bytes or as UTF-8 lines, closing it in both cases.
 */
package com.zaltaria.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class IOUtils {

  public static void copyFile(File source, File destination) throws IOException {
    Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** Reads the stream to its end and closes it. */
  public static byte[] readFully(InputStream in) throws IOException {
    // The try-with-resources closes the caller's stream even when reading throws.
    try (InputStream stream = in) {
      return stream.readAllBytes();
    }
  }

  /** Reads the UTF-8 lines of the stream and closes it. */
  public static List<String> readlines(InputStream in) throws IOException {
    // A null stream, such as a missing class-loader resource yields, becomes an IOException rather
    // than a NullPointerException.
    if (in == null) throw new IOException("no such resource");
    List<String> lines = new ArrayList<String>();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      // readLine strips line terminators, so no returned line holds a newline or carriage return.
      for (String line = reader.readLine(); line != null; line = reader.readLine()) lines.add(line);
    }
    return lines;
  }
}
