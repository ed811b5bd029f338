/*
 * Tests the Python extension path. A script run in a Jython interpreter must yield an object that
 * PythonExtension registers under its id and initializes with the Main instance. The fixed-width
 * font must give 'W' and 'i' equal widths. KeyAdmin.signModule must pack the script and its
 * StreamTable metadata into a zip that readFrom can read back.
 */
package com.pelnovia.apps.md.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pelnovia.admin.KeyAdmin;
import com.pelnovia.apps.md.view.gui.MDFonts;
import com.zaltaria.util.StreamTable;

import java.awt.FontMetrics;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import javax.swing.JLabel;

import org.junit.Test;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class PythonExtensionTest {
  /**
   * The script defines a class whose initialize stores its argument as app, and binds an instance
   * to pelnovia_extension, the name the first test fetches from the interpreter.
   */
  private static final String SCRIPT = "class Ext:\n  def initialize(self, app): self.app = app\npelnovia_extension = Ext()\n";

  @Test
  public void extensionMadeByAScriptIsRegisteredAndInitialized() {
    Main main = new Main();
    PythonInterpreter python = new PythonInterpreter();
    python.exec(SCRIPT);
    PyObject extension = python.get("pelnovia_extension");
    StreamTable metadata = new StreamTable();
    metadata.put("module_name", "Report");
    new PythonExtension(getClass().getClassLoader(), python)
        .installRuntimeExtension(main, "report", metadata, getClass().getClassLoader(), extension);
    assertEquals("Report", main.getExtensions().get("report").getName());
    // initialize must have been passed this same Main object, which is converted back from the
    // Python attribute.
    assertSame(main, extension.__getattr__("app").__tojava__(Main.class));
  }

  /** The console and the script editor write in the fixed-width font. */
  @Test
  public void consoleFontIsFixedWidth() {
    FontMetrics mono = new MDFonts(new JLabel()).monoMetrics;
    assertEquals(mono.charWidth('W'), mono.charWidth('i'));
  }

  @Test
  public void moduleHoldsTheScriptAndItsMetadata() throws Exception {
    File script = File.createTempFile("report", ".py");
    Files.write(script.toPath(), SCRIPT.getBytes(StandardCharsets.UTF_8));
    StreamTable metadata = new StreamTable();
    metadata.put("module_name", "Report");
    File module = KeyAdmin.signModule(null, "0", "report", new String[] {script.getPath()}, metadata, null);
    try (ZipFile zip = new ZipFile(module)) {
      // The script's zip entry is named after the temp file's own name, not its full path.
      assertEquals(SCRIPT, new String(zip.getInputStream(zip.getEntry(script.getName())).readAllBytes(), StandardCharsets.UTF_8));
      StreamTable readBack = new StreamTable();
      readBack.readFrom(new InputStreamReader(zip.getInputStream(zip.getEntry("meta_info.dict")), StandardCharsets.UTF_8));
      // The metadata entry must hold the id given to signModule as well as the module_name the
      // test put in.
      assertEquals("report", readBack.getStr("id", null));
      assertEquals("Report", readBack.getStr("module_name", null));
    }
  }
}
