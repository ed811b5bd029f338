package com.pelnovia.apps.md.controller;

import com.zaltaria.util.StreamTable;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/** An extension object that a Python script made, installed while the program runs. */
public class PythonExtension {
  private final ClassLoader classLoader;
  private final PythonInterpreter interpreter;
  private String extensionID;
  private StreamTable metadata;
  private PyObject extensionObject;

  public PythonExtension(ClassLoader classLoader, PythonInterpreter interpreter) {
    this.classLoader = classLoader;
    this.interpreter = interpreter;
  }

  /**
   * Registers the extension with the program and, if the extension object has an 'initialize'
   * method, calls it with the program.
   */
  public void installRuntimeExtension(Main main, String extensionID, StreamTable metadata,
                                      ClassLoader loader, PyObject extensionObject) {
    this.extensionID = extensionID;
    this.metadata = metadata;
    this.extensionObject = extensionObject;
    main.addExtension(extensionID, this);
    PyObject initialize = extensionObject.__findattr__("initialize");
    if (initialize != null) initialize.__call__(Py.java2py(main));
  }

  public String getName() {
    return metadata.getStr("module_name", extensionID);
  }

  public PyObject getExtensionObject() {
    return extensionObject;
  }
}
