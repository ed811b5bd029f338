/*
 * Stores keys mapped to strings, nested tables or StreamVector lists, and converts the whole tree
 * to and from a quoted-string text format. Typed puts turn ints, longs, doubles and booleans into
 * strings, and the typed getters parse them back, giving the default for a missing or unparsable
 * value. readFrom tokenizes with nextToken, then readEntries and readValue recurse over braces and
 * brackets. writeTo walks the tree with writeValue, writing keys in sorted order and escaping
 * through writeString so that nextToken can read the text back.
 */
package com.zaltaria.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

/**
 * A table of string keys to values that reads and writes itself as text. A value is a string, a
 * nested table or a StreamVector of values:
 * <pre>{ "key" = "value"  "sub" = { "k" = "v" }  "list" = [ "a" "b" ] }</pre>
 * Numbers and flags are kept as strings and parsed by the typed getters.
 */
public class StreamTable extends Hashtable<String, Object> {

  /**
   * Each typed put stores the string form, so get returns a String and getInt parses it: put("n",
   * 5) followed by getInt("n", 0) gives 5.
   */
  public void put(String key, int value) { super.put(key, String.valueOf(value)); }
  public void put(String key, long value) { super.put(key, String.valueOf(value)); }
  public void put(String key, double value) { super.put(key, String.valueOf(value)); }
  /**
   * Booleans are stored as "y" or "n"; on reading, getBoolean also accepts "true".
   */
  public void put(String key, boolean value) { super.put(key, value ? "y" : "n"); }

  public String getStr(String key, String defaultValue) {
    Object o = get(key);
    return (o instanceof String) ? (String) o : defaultValue;
  }

  public int getInt(String key, int defaultValue) {
    // A missing or non-string value becomes "", which fails to parse and yields the default;
    // spaces are trimmed first, so " 42 " reads as 42.
    try { return Integer.parseInt(getStr(key, "").trim()); } catch (NumberFormatException e) { return defaultValue; }
  }

  public long getLong(String key, long defaultValue) {
    try { return Long.parseLong(getStr(key, "").trim()); } catch (NumberFormatException e) { return defaultValue; }
  }

  public double getDouble(String key, double defaultValue) {
    try { return Double.parseDouble(getStr(key, "").trim()); } catch (NumberFormatException e) { return defaultValue; }
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    // Any stored string other than "y" or "true", such as "n", "yes" or "TRUE", reads as false;
    // only a missing or non-string value yields the default.
    String s = getStr(key, null);
    return s == null ? defaultValue : (s.equals("y") || s.equals("true"));
  }

  /** @return the strings in the list stored under key, or null if there is none */
  public List<String> getStringList(String key) {
    Object o = get(key);
    // Any Collection, such as a StreamVector, is accepted, and each item goes through
    // String.valueOf, so a nested table becomes its written text.
    if (!(o instanceof Collection)) return null;
    List<String> list = new ArrayList<String>();
    for (Object item : (Collection<?>) o) list.add(String.valueOf(item));
    return list;
  }

  /** Copies every entry of the other table into this one. */
  public void merge(StreamTable other) {
    // Entries of the other table replace any with the same key here, and nested tables are shared
    // rather than copied.
    putAll(other);
  }

  public void readFrom(InputStream in) throws IOException {
    readFrom(new InputStreamReader(in, StandardCharsets.UTF_8));
  }

  /** Reads one table from the reader and adds its entries to this one. */
  public void readFrom(Reader reader) throws IOException {
    PushbackReader in = new PushbackReader(reader);
    Object token = nextToken(in);
    // Only the opening brace is checked here; readEntries consumes up to the matching closing
    // brace and adds into this table, so existing keys remain unless the text replaces them.
    if (!"{".equals(token)) throw new IOException("table must start with '{'");
    readEntries(in, this);
  }

  public void writeTo(Writer out) throws IOException {
    // Depth 0 puts the outer braces at the left margin and each entry two spaces in.
    writeValue(out, this, 0);
    out.write('\n');
    out.flush();
  }

  @Override
  public synchronized String toString() {
    java.io.StringWriter sw = new java.io.StringWriter();
    try { writeTo(sw); } catch (IOException e) { return super.toString(); }
    return sw.toString();
  }

  private static void readEntries(PushbackReader in, StreamTable table) throws IOException {
    while (true) {
      // A key must be a quoted-string token; any other single character except the closing brace
      // is an error, and end of input throws from nextToken.
      Object key = nextToken(in);
      if ("}".equals(key)) return;
      if (!(key instanceof StringBuilder)) throw new IOException("expected a key but found " + key);
      if (!"=".equals(nextToken(in))) throw new IOException("expected '=' after " + key);
      table.put(key.toString(), readValue(in, nextToken(in)));
    }
  }

  private static Object readValue(PushbackReader in, Object token) throws IOException {
    // A quoted string becomes a plain String value, a '{' starts a nested table, and a '[' starts
    // a list that runs to ']'.
    if (token instanceof StringBuilder) return token.toString();
    if ("{".equals(token)) {
      StreamTable t = new StreamTable();
      readEntries(in, t);
      return t;
    }
    if ("[".equals(token)) {
      StreamVector v = new StreamVector();
      // Items are read until a ']' token; a quoted "]" arrives as a StringBuilder rather than the
      // String "]", so it stays an item.
      for (Object t = nextToken(in); !"]".equals(t); t = nextToken(in)) v.add(readValue(in, t));
      return v;
    }
    throw new IOException("unexpected " + token);
  }

  /** @return a punctuation string, or a StringBuilder holding a quoted string's text */
  private static Object nextToken(PushbackReader in) throws IOException {
    int c;
    // Whitespace between tokens is skipped, and end of input wherever a token is expected is an
    // error.
    do { c = in.read(); } while (c >= 0 && Character.isWhitespace(c));
    if (c < 0) throw new IOException("unexpected end of table");
    // Every other character is a one-character punctuation token, so an unquoted word splits into
    // single characters, which the callers reject.
    if (c != '"') return String.valueOf((char) c);
    StringBuilder sb = new StringBuilder();
    while ((c = in.read()) != '"') {
      if (c < 0) throw new IOException("unterminated string");
      if (c == '\\') {
        c = in.read();
        if (c == 'n') c = '\n';
        else if (c == 't') c = '\t';
        else if (c == 'u') {
          char[] hex = new char[4];
          for (int i = 0; i < 4; i++) hex[i] = (char) in.read();
          c = Integer.parseInt(new String(hex), 16);
        }
      }
      sb.append((char) c);
    }
    return sb;
  }

  private static void writeValue(Writer out, Object value, int depth) throws IOException {
    if (value instanceof StreamTable) {
      StreamTable t = (StreamTable) value;
      out.write("{\n");
      // Keys are written in sorted order through a TreeSet, so the same table gives the same text
      // whatever the hash order.
      for (String key : new TreeSet<String>(t.keySet())) {
        indent(out, depth + 1);
        writeString(out, key);
        out.write(" = ");
        writeValue(out, t.get(key), depth + 1);
        out.write('\n');
      }
      indent(out, depth);
      out.write('}');
    } else if (value instanceof Collection) {
      out.write("[\n");
      for (Object item : (Collection<?>) value) {
        indent(out, depth + 1);
        writeValue(out, item, depth + 1);
        out.write('\n');
      }
      indent(out, depth);
      out.write(']');
    } else {
      // Any other value is written as the quoted text of String.valueOf, so it reads back as a
      // String.
      writeString(out, String.valueOf(value));
    }
  }

  private static void indent(Writer out, int depth) throws IOException {
    for (int i = 0; i < depth; i++) out.write("  ");
  }

  private static void writeString(Writer out, String s) throws IOException {
    out.write('"');
    for (char c : s.toCharArray()) {
      if (c == '"' || c == '\\') out.write("\\" + c);
      else if (c == '\n') out.write("\\n");
      else if (c == '\t') out.write("\\t");
      else if (c < 0x20) out.write(String.format("\\u%04x", (int) c));
      else out.write(c);
    }
    out.write('"');
  }
}
