// Stand-in for the program's list server of financial institutions, which can't be reached from
// here. It serves stubs/fi-list/fi2004.dict and a .sig file for it: at start it takes the SHA-1
// digest of the list and signs the digest with the stand-in's own DSA key (private_key.hex beside
// this file; its public half ships as /com/pelnovia/apps/md/etc/pubkeys/1.dict). The list is read
// again on every request, so a list changed after start no longer matches its signature.
// Start: java stubs/fi-list/FIListServer.java PORT
// The program reaches it as an HTTP proxy: java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT ...
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class FIListServer {
  public static void main(String[] args) throws Exception {
    Path dir = Path.of(FIListServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
    if (!Files.exists(dir.resolve("fi2004.dict"))) dir = Path.of("stubs", "fi-list");
    Path listFile = dir.resolve("fi2004.dict");
    byte[] digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(listFile));
    PrivateKey key = KeyFactory.getInstance("DSA").generatePrivate(
        new PKCS8EncodedKeySpec(decodeHex(Files.readString(dir.resolve("private_key.hex")).trim())));
    Signature signer = Signature.getInstance("SHA1withDSA");
    signer.initSign(key);
    signer.update(digest);
    String sig = "{\n  \"digest_alg\" = \"sha1\"\n  \"digest_bytes\" = \"" + hex(digest) + "\"\n"
        + "  \"key_version\" = \"1\"\n  \"signature\" = \"" + hex(signer.sign()) + "\"\n}\n";

    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      if (path.endsWith("/fi2004.dict")) send(exchange, 200, Files.readAllBytes(listFile));
      else if (path.endsWith("/fi2004.sig")) send(exchange, 200, sig.getBytes("UTF-8"));
      else send(exchange, 404, "not found\n".getBytes("UTF-8"));
    });
    server.start();
    System.out.println("FI list stand-in on 127.0.0.1:" + args[0] + " serving " + listFile);
  }

  private static void send(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
  }

  private static String hex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) sb.append(String.format("%02x", b));
    return sb.toString();
  }

  private static byte[] decodeHex(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    return bytes;
  }
}
