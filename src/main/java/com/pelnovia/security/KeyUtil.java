package com.pelnovia.security;

import com.zaltaria.util.StreamTable;
import com.zaltaria.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class KeyUtil {

  /**
   * Loads a public key from a StreamTable resource that names the key's algorithm under "alg" and
   * holds its X.509 encoding in hex under "key".
   */
  public static PublicKey getPublicKey(String resourcePath) throws Exception {
    StreamTable keyInfo = new StreamTable();
    try (InputStream in = KeyUtil.class.getResourceAsStream(resourcePath)) {
      if (in == null) throw new FileNotFoundException(resourcePath);
      keyInfo.readFrom(in);
    }
    return KeyFactory.getInstance(keyInfo.getStr("alg", "DSA"))
        .generatePublic(new X509EncodedKeySpec(StringUtils.decodeHex(keyInfo.getStr("key", ""))));
  }
}
