package com.pelnovia.admin;

import com.pelnovia.apps.md.controller.Common;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.zaltaria.util.StreamTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class KeyAdmin {

  /**
   * Writes the extension module moduleID.mxt to the 'extensions' folder of the settings folder: a
   * zip file holding each listed file and the metadata as meta_info.dict. Signing needs the
   * private key of the given key version; this program holds none, so with no key the module is
   * written unsigned.
   * @return the module file
   */
  public static File signModule(PrivateKey privateKey, String keyVersion, String moduleID, String[] files,
                                StreamTable metadata, PelnoviaGUI mdGUI) throws Exception {
    if (privateKey != null) throw new UnsupportedOperationException("modules are written unsigned");
    File moduleFile = new File(new File(Common.getRootDirectory(), "extensions"), moduleID + ".mxt");
    moduleFile.getParentFile().mkdirs();
    metadata.put("id", moduleID);
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(moduleFile))) {
      for (String fileName : files) {
        File file = new File(fileName);
        zip.putNextEntry(new ZipEntry(file.getName()));
        zip.write(Files.readAllBytes(file.toPath()));
        zip.closeEntry();
      }
      zip.putNextEntry(new ZipEntry("meta_info.dict"));
      OutputStreamWriter writer = new OutputStreamWriter(zip, StandardCharsets.UTF_8);
      metadata.writeTo(writer);
      zip.closeEntry();
    }
    System.err.println("wrote extension module " + moduleFile);
    return moduleFile;
  }
}
