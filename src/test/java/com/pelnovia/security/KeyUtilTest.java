/*
 * Signs the SHA-1 digest of the list file with the private key from the stubs folder. It then
 * checks that signature against the public key KeyUtil loads from the classpath.
 */
package com.pelnovia.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltaria.util.StringUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.junit.Test;

public class KeyUtilTest {

  /** The FI list's signature, made with the stand-in's key, passes the check in OFXNewFIPanel; another digest fails. */
  @Test
  public void shippedKeyVerifiesTheSignedFIList() throws Exception {
    Signature signer = Signature.getInstance("SHA1withDSA");
    signer.initSign(KeyFactory.getInstance("DSA").generatePrivate(new PKCS8EncodedKeySpec(
        StringUtils.decodeHex(new String(Files.readAllBytes(Paths.get("stubs/fi-list/private_key.hex"))).trim()))));
    // The signature covers the digest, not the raw file, and SHA1withDSA hashes it once more, so
    // the verifier must be fed the same digest bytes to match.
    byte[] digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(Paths.get("stubs/fi-list/fi2004.dict")));
    signer.update(digest);
    byte[] signature = signer.sign();

    PublicKey key = KeyUtil.getPublicKey("/com/pelnovia/apps/md/etc/pubkeys/1.dict");
    Signature verifier = Signature.getInstance(key.getAlgorithm());
    verifier.initVerify(key);
    verifier.update(digest);
    assertTrue(verifier.verify(signature));
    // initVerify is called again to reset the verifier before a different digest is checked
    // against the same signature.
    verifier.initVerify(key);
    verifier.update(MessageDigest.getInstance("SHA-1").digest("changed".getBytes()));
    assertFalse(verifier.verify(signature));
  }
}
