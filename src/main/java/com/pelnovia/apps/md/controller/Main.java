package com.pelnovia.apps.md.controller;

import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.zaltaria.pelnovia.model.AccountBook;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.python.util.PythonInterpreter;

/** Starts the program on a data file: java -jar pelnovia.jar DATAFILE */
public class Main {
  /** Set with -Dpelnovia.debug=true: uses the debug FI list and prints more errors. */
  public static boolean DEBUG = Boolean.getBoolean("pelnovia.debug");
  public static Main mainObj;

  private final AppSource sourceInformation = new AppSource();
  private final Map<String, PythonExtension> extensions = new LinkedHashMap<String, PythonExtension>();
  private PelnoviaGUI gui;

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: java -jar pelnovia.jar DATAFILE");
      System.exit(2);
    }
    File dataFile = new File(args[0]);
    AccountBook book = dataFile.exists() ? AccountBook.load(dataFile)
        : AccountBook.newBook(dataFile.getName().replaceFirst("\\.[^.]*$", ""));
    mainObj = new Main();
    SwingUtilities.invokeAndWait(() -> mainObj.start(book, dataFile));
  }

  /** Creates the user interface for the book and opens its main window. */
  public void start(AccountBook book, File dataFile) {
    gui = new PelnoviaGUI(this, book, dataFile);
    gui.showMainWindow();
  }

  public AppSource getSourceInformation() {
    return sourceInformation;
  }

  /**
   * @return a new interpreter in which a script reaches this program as 'pelnovia', the book as
   * 'pelnovia_data' and the user interface as 'pelnovia_ui'
   */
  public PythonInterpreter getPythonInterpreter() {
    System.setProperty("python.cachedir.skip", "true");
    PythonInterpreter interpreter = new PythonInterpreter();
    interpreter.set("pelnovia", this);
    interpreter.set("pelnovia_data", gui.getCurrentBook());
    interpreter.set("pelnovia_ui", gui);
    return interpreter;
  }

  void addExtension(String id, PythonExtension extension) {
    extensions.put(id, extension);
  }

  /** @return the installed extensions by their IDs */
  public Map<String, PythonExtension> getExtensions() {
    return extensions;
  }
}
