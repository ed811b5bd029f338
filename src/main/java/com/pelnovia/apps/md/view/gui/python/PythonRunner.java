/*
 * Provides a window where the user picks or creates a .py script, optionally edits it in place,
 * runs it on a background thread through the application's PythonInterpreter and watches its
 * output. The constructor builds the layout, restores the last script file from prefs if it still
 * exists and is readable, and starts a one-second timer that calls updateScriptEditorStatus. That
 * method shows or hides the editor and reloads the file whenever its modification time passes
 * lastFileModification. The fields file, isEditing, isRunning and dirty hold the shared state from
 * which updateButtons derives which actions are enabled. Script output passes through
 * ConsoleWriter onto the event thread, and a script that defines pelnovia_extension is offered for
 * installation through ExtensionPrompter.
 */
package com.pelnovia.apps.md.view.gui.python;

import com.zaltaria.util.IOUtils;
import com.zaltaria.util.StreamTable;
import com.zaltaria.util.StringUtils;
import com.pelnovia.admin.KeyAdmin;
import com.pelnovia.apps.md.controller.PythonExtension;
import com.pelnovia.apps.md.view.gui.MDAction;
import com.pelnovia.apps.md.view.gui.MainMenu;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.SecondaryFrame;
import com.pelnovia.awt.GridC;
import com.pelnovia.util.Platform;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

public class PythonRunner 
  extends SecondaryFrame
{  
	private JLabel filenameLabel;
	private JTextArea pythonArea; // output area
	private JTextArea editorArea;
	private JScrollPane editorScroller;
	private JPanel editorPanel;
	private Timer updateEditorTimer;

	private File file; // the file containing the script to execute
	/**
	 * Timestamp of the file content last loaded into or saved from the editor; setting it to 0
	 * makes the next status update reload the file, because an existing file has a positive
	 * lastModified.
	 */
	private long lastFileModification = 0L; // to indicate what we've read in our script editor
	
	private JButton newScriptButton;
	private MDAction newScriptAction;
	private JButton openScriptButton;
	private MDAction openScriptAction;
	private MDAction editScriptAction;
	private JButton editScriptButton;
	private MDAction saveAction;
	private MDAction packageExtAction;
	private MDAction runAction;
	
	/**
	 * Read and written both on the event thread and on the script thread.
	 */
	private boolean isEditing = false;
	private boolean isRunning = false;
	private PrintWriter consoleWriter = null;
	
	public PythonRunner(PelnoviaGUI mdGUI) {
	    super(mdGUI, mdGUI.getStr("run_python_title"));
	  	  
		  new MainMenu(mdGUI, this);
	      
	    JPanel p = new JPanel(new GridBagLayout());
	    JPanel topPanel = new JPanel(new GridBagLayout());
	    JPanel botPanel = new JPanel(new GridBagLayout());
	    
	    // Each action is kept in a field so that updateButtons and the editor status code can
	    // enable, disable or relabel it later.
	    openScriptButton = new JButton(openScriptAction = new MDAction(mdGUI, "open_script") {
	      public void actionPerformed(ActionEvent evt) { openScript(); }
	    });
	    
	    newScriptButton = new JButton(newScriptAction = new MDAction(mdGUI, "new_script") {
	      public void actionPerformed(ActionEvent evt) { createScript(); }
	    });
	    
  	  editScriptButton = new JButton(editScriptAction = new MDAction(mdGUI, "edit_script") {
	      public void actionPerformed(ActionEvent evt) { editScript(); }
	    });
  	  saveAction = new MDAction(mdGUI, "save") {
	      public void actionPerformed(ActionEvent evt) { saveScript(); }
	    };
  	  runAction = new MDAction(mdGUI, "run_script") {
	      public void actionPerformed(ActionEvent evt) { toggleScriptExecution(); }
	    };
      packageExtAction = new MDAction(mdGUI, "create_extension") {
          public void actionPerformed(ActionEvent evt) { packageScriptAsExtension(); }
      };
	    
	    pythonArea = new JTextArea();
	    pythonArea.setEditable(false);
	    pythonArea.setFont(mdGUI.getFonts().mono);
	    
	    editorArea = new JTextArea();
	    editorArea.setTabSize(2);
	    editorArea.setLineWrap(false);
	    editorArea.setFont(mdGUI.getFonts().mono);
	    editorScroller = new JScrollPane(editorArea);
	    
	    topPanel.add(openScriptButton,  GridC.getc(0,0));
	    topPanel.add(newScriptButton,   GridC.getc(1,0));
	    topPanel.add(filenameLabel = new JLabel("..."), GridC.getc(2,0).wxy(1.0F, 0.0F).fillx().insets(4, 12, 4, 12));
	    topPanel.add(editScriptButton,  GridC.getc(3,0));
	    topPanel.add(new JButton(runAction), GridC.getc(4,0));
	    topPanel.add(new JButton(packageExtAction), GridC.getc(5,0));

	    editorPanel = new JPanel(new GridBagLayout());
	    editorPanel.add(editorScroller,     GridC.getc(0,0).fillboth());
			// Shares cell (0,0) with the scroller, giving that cell its weight and a minimum
			// 250x200 size; the same pattern sizes the output area and the whole content pane
			// below.
			editorPanel.add(Box.createRigidArea(new Dimension(250, 200)), GridC.getc(0,0).wxy(1.0F, 1.0F));
			editorPanel.add(new JButton(saveAction), GridC.getc(0,1).east());

			botPanel.add(editorPanel, GridC.getc(0,0).wxy(1.0F, 1.0F).fillboth());
			botPanel.add(new JScrollPane(pythonArea), GridC.getc(0,1).fillboth());
			botPanel.add(Box.createRigidArea(new Dimension(250, 200)), GridC.getc(0,1).wxy(1.0F, 1.0F));

			p.add(topPanel, GridC.getc(0,0).wx(1.0F).wy(0.0F).fillx().north());
			p.add(botPanel, GridC.getc(0,1).wxy(1.0F, 1.0F).fillboth());
			p.add(Box.createRigidArea(new Dimension(400, 300)), GridC.getc(0,1));
	    
	    // now set us up
	    setContentPane(p);
	    
	    mdGUI.adjustWindow(this, null, new Dimension(500, 400), "python_runner", null);

	    // A remembered script is used only if it still exists and is readable; otherwise file
	    // stays null and the window opens with no script.
	    String defaultScript = prefs.getSetting("gen.python_default_file", null);
	    if(!StringUtils.isEmpty(defaultScript)) {
		    File f = new File(defaultScript);
		    if(f.exists() && f.canRead()) {
		    	lastFileModification = 0L;
		    	file = f;
		    }
	    }
	    
	    // The label and title are set first, and then the editor is shown and loaded if editing is
	    // on.
	    filenameWasUpdated();
	    updateScriptEditorStatus();
	    
	    // Every document change marks the script dirty, including the setText done when the file
	    // is reloaded, which is why the reload calls resetDirty right after it.
	    editorArea.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				setDirty();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				setDirty();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				setDirty();
			}
	    });
	    // The Swing Timer fires on the event thread once per second, so a change made to the file
	    // on disk shows up in the editor within about a second.
	    updateEditorTimer = new Timer(1000, new MDAction(mdGUI, "update_editor") {
	      public void actionPerformed(ActionEvent evt) { updateScriptEditorStatus(); }
	    });
	    updateEditorTimer.start();
  }
  
  
  /////////////////////////////////////////////////////////////
  // some macos-specific stuff for the editor
	private boolean dirty = false;

	/**
	 * Clears the unsaved-changes state: the flag, the macOS modified marker in the window and the
	 * Save action.
	 */
	private void resetDirty() {
		this.dirty = false;
		getRootPane().putClientProperty("Window.documentModified", Boolean.valueOf(this.dirty)); // for the macOS modified indicator
		saveAction.setEnabled(false);
	}

	private void setDirty() {
		this.dirty = true;
		getRootPane().putClientProperty("Window.documentModified", Boolean.valueOf(this.dirty)); // for the macOS modified indicator
		saveAction.setEnabled(true);
	}

  /////////////////////////////////////////////////////////////
  
  public boolean goingAway() {
    // Returning false keeps the window open when the user cancels the save prompt.
    if(!promptToSaveChanges()) return false;

    mdGUI.storeWindowSettings(this, "python_runner");
    return true;
  }
  
  /**
   * With no file the window leaves edit mode and disables Edit; with a file, macOS gets the file
   * as the window's document proxy and only its name in the title, while other platforms show the
   * full path.
   */
  private void filenameWasUpdated() {
  	File f = file;
  	if(f==null) {
  		filenameLabel.setText("");
  		if (Platform.isOSX()) {
  			getRootPane().putClientProperty("Window.documentFile", null);
  		}
  		setTitle(mdGUI.getStr("run_python_title"));
  		setScriptEditorMode(false);
  		editScriptAction.setEnabled(false);
	  } else {
      filenameLabel.setText(f.getAbsolutePath());
  		editScriptAction.setEnabled(true);
  		updateScriptEditorStatus();
  		if (Platform.isOSX()) {
  			getRootPane().putClientProperty("Window.documentFile", f);
	      setTitle(mdGUI.getStr("run_python_title") + ": " + f.getName());
	    } else {
	      setTitle(mdGUI.getStr("run_python_title") + ": " + f.getAbsolutePath());
  		}
	  }  	
  }

  /**
   * Cancelling the dialog leaves a null name or directory and returns without changing anything;
   * the dialog only lists names ending in .py.
   */
  private void openScript() {
  	FileDialog fwin = mdGUI.getFileChooser(this, 
      mdGUI.getStr("open_script_title"), FileDialog.LOAD, new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return name!=null && name.endsWith(".py");
        }
      }, Collections.singletonList("gen.python_dir"));
    fwin.setFile("pelnovia_script.py");
    fwin.setVisible(true);
    
    String fileName = fwin.getFile();
    String dirName = fwin.getDirectory();
    if(fileName == null || dirName == null) return;
    
    File f = new File(dirName, fileName);
    
    // Resetting the timestamp forces the newly chosen file to be read into the editor even if it
    // is older than the previous one.
    lastFileModification = 0L;
    file = f;
    pythonArea.setText("");
    filenameWasUpdated();
    updateScriptEditorStatus();
    
    // The directory and file are stored so that the next dialog starts there and the next window
    // reopens this script.
    prefs.setSetting("gen.python_dir", dirName);
    prefs.setSetting("gen.python_default_file", f.getAbsolutePath());
    updateButtons();
  }
  
  /**
   * Run needs an idle runner and a readable file, Open and New need an idle runner, and Save needs
   * edit mode, a writable file and unsaved changes.
   */
  private void updateButtons() {
  	File f = file;
  	if(f==null) filenameLabel.setText(mdGUI.getStr("select_or_create_script"));
  	else        filenameLabel.setText(f.getAbsolutePath());
  	runAction.setEnabled(!isRunning && f!=null && f.canRead());
  	openScriptAction.setEnabled(!isRunning);
  	newScriptAction.setEnabled(!isRunning);
  	saveAction.setEnabled(isEditing && f!=null && f.canWrite() && dirty);

  	updateScriptEditorStatus();
  }

  /**
   * Copies the script into a fresh temporary directory and passes that copy to KeyAdmin.signModule
   * under an id taken from the file name; any failure is shown to the user.
   */
  private void packageScriptAsExtension() {
  	final File scriptFile = this.file;
  	if(scriptFile==null || !scriptFile.canRead()) {
  		mdGUI.beep();
  		return;
  	}

		// The id is the name up to its first dot, so "my.report.py" gives "my"; a name that starts
		// with a dot is kept whole because dotIdx must be above 0.
		String moduleID = scriptFile.getName();
		int dotIdx = moduleID.indexOf('.');
		if (dotIdx > 0) {
			moduleID = moduleID.substring(0, dotIdx);
		}
		StreamTable metadata = new StreamTable();

		ArrayList<String> filesToSign = new ArrayList<String>();
		try {
			// createTempFile reserves a unique name, and deleting it and then calling mkdirs turns
			// that name into a directory.
			File tmpDir = File.createTempFile("moneydanceext", "");
			tmpDir.delete();
			tmpDir.mkdirs();

			File scriptCopy = new File(tmpDir, scriptFile.getName());
			IOUtils.copyFile(scriptFile, scriptCopy);
			filesToSign.add(scriptCopy.getAbsolutePath());

			KeyAdmin.signModule(null, "0", moduleID, filesToSign.toArray(new String[filesToSign.size()]),
					metadata, mdGUI);
		} catch (Exception e) {
			mdGUI.showErrorMessage(e);
		}
	}

  /**
   * While a script is running this only beeps, so a run cannot be started twice.
   */
  private void toggleScriptExecution() {
  	if(isRunning) {
  		mdGUI.beep();
  	} else {
    	startScript();
  	}
  }

  /**
   * If python is null the close call throws, the exception is printed, and the finally block still
   * clears isRunning and refreshes the buttons.
   */
  private void stopScript() { 	
  	try { 
  		python.close();
  		python = null;
  		if (consoleWriter != null) {
  			consoleWriter.close();
  		}
  	}
  	catch(Exception e) {
  		e.printStackTrace(System.err);
  	}
  	finally { 
  		isRunning = false;
	  	updateButtons();
  	} 
  }
  
	/**
	 * Returns true when the caller may go on: Yes saves first, No discards the changes, and Cancel
	 * or closing the dialog returns false. The prompt appears only in edit mode with unsaved
	 * changes.
	 */
	private boolean promptToSaveChanges() {
		if(isEditing&&dirty) {
			int result = JOptionPane.showConfirmDialog(editorPanel, 
	  		mdGUI.getStr("save_changes_question"), 
	  		mdGUI.getStr("please_confirm"), 
	  		JOptionPane.YES_NO_CANCEL_OPTION);

		  if(result==JOptionPane.YES_OPTION) {
		  	saveScript();
		  	return true;
		  }
		  if(result==JOptionPane.NO_OPTION)
		  	return true;
		  return false;
		 }
		return true;
	}
  
  private PythonInterpreter python = null;
  
  /**
   * The save prompt comes first so that the run uses the saved edits, and isRunning is set before
   * the thread starts so the buttons are disabled at once.
   */
  private void startScript() {
  	// cancel the run if the user cancels saving unsaved changes
		if(!promptToSaveChanges()) return;
    
    pythonArea.setText("");
    
    if(file==null) {
      mdGUI.beep();
      return;
    }
    try {
      isRunning = true;
      updateButtons();
      final PrintWriter writer = new PrintWriter(new ConsoleWriter(pythonArea));
      
      // The script runs on its own thread so the event thread stays free to show output as it
      // arrives.
      Thread t = new Thread("Python Runner") {
      	public void run() {
      		try {
      			PythonInterpreter p = mdGUI.getMain().getPythonInterpreter();
      			python = p;
      			// Both streams go to the same writer, so errors and normal output are mixed in the
      			// output area in the order they are written.
      			p.setErr(writer);
      			p.setOut(writer);
      			consoleWriter = writer;
      			// __file__ gives the script its own absolute path, as Python scripts expect.
      			p.set("__file__", file.getAbsolutePath());
      			p.execfile(file.getAbsolutePath());
        
      			writer.println("Finished running normally at "+new Date());
      			writer.flush();

      			// detect if the script created a Pelnovia Extension, and offer
						// to install it.
						PyObject extensionObj = p.get("pelnovia_extension");
						if (extensionObj != null) {
							// The extension id is the lowercased file name without .py, so
							// "Budget.PY" becomes "budget".
							String extensionID = file.getName().toLowerCase(); 
							if (extensionID.endsWith(".py")) {
								extensionID = extensionID.substring(0, extensionID.length() - 3);
							}
	      			writer.write("Script contained an extension object: " + extensionObj);
              // Installation asks the user a question, so it is posted to the event thread instead
              // of running on the script thread.
              SwingUtilities.invokeLater(new ExtensionPrompter(p, extensionObj, extensionID, file));
						}
      			isRunning = false;
      		}
      		catch(Throwable t) {
      			System.err.println("Error running script: "+t);
      			consoleWriter.print("Error running script: "+t);
          }
      		finally { 
      			try {
      				// Closing the ConsoleWriter also clears isRunning and refreshes the buttons,
      				// so the runner returns to idle on both success and failure.
      				consoleWriter.flush();
      				consoleWriter.close();
      			}
            catch(Throwable t) {
            	// ignore 
            }
      			isRunning = false;
      			updateButtons();
      		}
        }
      };
      t.start();
    }
    finally { updateButtons(); }
  }
  
  /**
   * Runs on the event thread after a script leaves a pelnovia_extension object; it asks the user,
   * then installs that object as a runtime extension with the interpreter that created it.
   */
  private class ExtensionPrompter implements Runnable {
  	  private PythonInterpreter python;
      private PyObject extensionObject;
      private String extensionID;
      private File scriptFile;
    
      ExtensionPrompter(PythonInterpreter interpreter, PyObject extObj, String extensionID, File scriptFile) {
        this.python = interpreter;
      	this.extensionObject = extObj;
      	this.extensionID = extensionID;
      	this.scriptFile = scriptFile;
      }
      
      public void run() {
        if(!mdGUI.askQuestion(getRootPane(), 
        		mdGUI.getStr("install_extension_from_script_q"))) return;
        
        ClassLoader classloader = getClass().getClassLoader();
        try {
					// Adds the script's own folder to a child class loader so the extension can
					// load resources placed beside it; if the URL cannot be built, the plain
					// loader is kept.
					classloader = new URLClassLoader(new URL[] { scriptFile.getParentFile().toURI().toURL() }, classloader);
				} catch (MalformedURLException e) {
					System.err.println("Error creating classloader for extension folder: " + e + "; script: " + scriptFile.getAbsolutePath());
				}
				python.getSystemState().setClassLoader(classloader);
        
				StreamTable metadata = new StreamTable();
				// The metadata id is the name-derived extension id, and the display name includes
				// the object's string form.
				metadata.put("id", extensionID);
        metadata.put("module_name", "Runtime Extension: " + extensionObject.toString());
        metadata.put("module_desc", "This extension was loaded in the Python Runner");
				metadata.put("desc", "This extension was loaded in the Python Runner");
				PythonExtension pythonExtension = new PythonExtension(classloader, python);
				pythonExtension.installRuntimeExtension(mdGUI.getMain(), extensionID, metadata, classloader, extensionObject);
      }
  }
  
  private void setScriptEditorMode(boolean enableEditing) {
  	this.isEditing = enableEditing;
  	updateScriptEditorStatus();
  }
  
  /**
   * Editing is allowed only while the file exists, so a deleted file turns edit mode off on the
   * next timer tick. The panel is shown or hidden and the layout redone only when visibility
   * actually changes.
   */
  private synchronized void updateScriptEditorStatus() {
  	File f = file;
  	editScriptAction.setEnabled(f!=null && f.exists());

  	boolean enableEditing = f!=null && f.exists() && isEditing;

  	if(enableEditing) {
  		if(!editorPanel.isVisible()) {
    		editorPanel.setVisible(true);
  			validate();
  		}
  	} else {
  		if(editorPanel.isVisible()) {
    		editorPanel.setVisible(false);
  			validate();
  		}
  	}
    
  	this.isEditing = enableEditing;
    editScriptAction.setLabelKey(isEditing ? "close_edit_script" : "edit_script");
    
    if(!enableEditing) return;
    
  	// we are editing - is there any new data to read in?
  	long currentTimestamp = f.lastModified();
  	// Reloads only when the file is newer than what was last loaded or saved; the bytes are
  	// decoded as UTF-8, and the timestamp is recorded only after a successful read.
  	if(currentTimestamp>lastFileModification) {
  		try {
    		byte buffer[] = IOUtils.readFully(new FileInputStream(f));
        String script = new String(buffer, "UTF8");
        
        editorArea.setText(script);
        resetDirty();
        lastFileModification = currentTimestamp;
      } catch (IOException e) {
      	mdGUI.showErrorMessage(e);
        System.err.println("error reading script from file: "+e);
        e.printStackTrace(System.err);
      }
  	}
  }
  
  private void editScript() { setScriptEditorMode(!isEditing); }

  /**
   * Saving needs both a file and edit mode; otherwise it only beeps.
   */
  private synchronized void saveScript() {
  	File f = file;

  	if(f==null || !isEditing) {
  	  mdGUI.beep();
  	  return;
  	}
  	    
	  FileOutputStream out = null;
  	try {
      OutputStreamWriter writer = new OutputStreamWriter(
      		out = new FileOutputStream(f), "UTF8");
      writer.write(editorArea.getText());
      writer.flush();
      writer.close();
      
      // Recording the new modification time stops the timer from reloading the text that was just
      // written.
      lastFileModification = f.lastModified();
      resetDirty();
    } catch (IOException e) {
  	  // On failure the underlying stream is closed here, because the writer's close was never
  	  // reached.
  	  if(out!=null)
  	  	try { out.close(); } catch (IOException e2) { e2.printStackTrace(); }
    	mdGUI.showErrorMessage(e);
    }
  	
  	updateScriptEditorStatus();
  }
  
  /**
   * Stops the polling timer so it no longer touches the file or the editor once the window is
   * gone.
   */
  public void goneAway() {
    super.goneAway();
    updateEditorTimer.stop();
  }
  
  /**
   * The bundled template resource replaces the built-in text when it can be read, with its lines
   * joined by "\n"; the text in the code is used only if reading fails.
   */
  private void createScript() {
  	String basicScript =
  	  "#!/usr/bin/env python\n"+
  	  "# Python script to be run in Pelnovia to perform amazing feats of financial scripting\n\n"+
  	  "from com.zaltaria.pelnovia.model import *\n\n"+
  	  "import sys\n"+
  	  "import time\n\n"+
  	  "# get the default environment variables, set by Pelnovia\n"+
  	  "print \"The Pelnovia app controller: %s\"%(pelnovia)\n"+
  	  "print \"The current data set: %s\"%(pelnovia_data)\n"+
  	  "print \"The UI: %s\"%(pelnovia_ui)\n\n";

  	try {
	  	basicScript = String.join("\n", IOUtils.readlines(
	  			getClass().getResourceAsStream("/python/new_script_template.py")));
  	} catch (IOException e) {
  		System.err.println("Error: unable to load bundled sample script: " + e);
  		e.printStackTrace(System.err);
  	}
  	
  	FileDialog fwin = mdGUI.getFileChooser(this, 
      mdGUI.getStr("open_script_title"), FileDialog.SAVE, new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return name!=null && name.endsWith(".py");
        }
      }, Collections.singletonList("gen.python_dir"));
    fwin.setFile("pelnovia_script.py");
    fwin.setVisible(true);
    
    String fileName = fwin.getFile();
    String dirName = fwin.getDirectory();
    if(fileName == null || dirName == null) return;
    
    File f = new File(dirName, fileName);
    
    try {
    	// FileWriter writes with the platform default charset, although the editor later reads the
    	// file back as UTF-8.
    	FileWriter fw = new FileWriter(f);
    	fw.write(basicScript);
    	fw.close();
    }
    catch(IOException e) {
    	mdGUI.reportError("Error writing script template to file "+f.getAbsolutePath(), e);
    	return;
    }
    // A zero timestamp makes the new file load into the editor, and filenameWasUpdated then sets
    // the label and title for it.
    lastFileModification = 0L;
    file = f;
    updateScriptEditorStatus();
    filenameWasUpdated();

    prefs.setSetting("gen.python_dir", dirName);
    prefs.setSetting("gen.python_default_file", f.getAbsolutePath());
  }
  
  /**
   * Collects text from any thread in sb and appends it to the text area on the event thread; one
   * run drains everything buffered so far, and later queued runs find the buffer empty and return.
   */
  private class ConsoleWriter extends Writer implements Runnable {
  	private JTextArea textArea = null;
  	private StringBuilder sb = new StringBuilder();
  	
  	ConsoleWriter(JTextArea area) { this.textArea = area; }
  	
		@Override
		public void write(char[] cbuf, int off, int len) throws IOException {
	  	if(textArea==null) return;
	  	synchronized(sb) { sb.append(cbuf, off, len); }
	  	SwingUtilities.invokeLater(this);
		}
  	
		@Override
		public void flush() throws IOException {
			try {
				SwingUtilities.invokeAndWait(this);
			}
			catch(Exception ex) { SwingUtilities.invokeLater(this); }
		}

		@Override
		public void close() throws IOException {
		  textArea = null;
			isRunning = false;
    	updateButtons();
		}
		
		public void run() {
			synchronized(sb) {
				if(sb.length()<=0) return;
				JTextArea textArea = this.textArea;
			  if(textArea!=null) textArea.append(sb.toString());
			  sb.setLength(0);
			}
		}
  }
  
  /**
   * Builds a new runner window and shows it, returning it to the caller.
   */
  public static PythonRunner showPythonRunner(PelnoviaGUI mdGUI) {
  	PythonRunner runner = new PythonRunner(mdGUI);
		runner.setVisible(true);
		return runner;
  }

}
