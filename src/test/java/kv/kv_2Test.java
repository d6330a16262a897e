/*
 * Tests for kv_2 that build a JKS keystore once per class with keytool, then call kv_2.getInfo and
 * kv_2.main on it and on stores made in code, matching the returned verdict text. makeStore sets
 * the shared file path before any test runs. save writes extra stores into the same temporary
 * folder with the store password "storepass".
 */
package kv;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import javax.crypto.spec.SecretKeySpec;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class kv_2Test {
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    static String file;
    /**
     * Matches a CRLF, the expiry label and a timestamp shaped like 2030-01-31 23:59:59, which the
     * tests expect after a verdict for entries with a certificate.
     */
    static final String EXPIRY = "\r\n过期时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    @BeforeClass
    public static void makeStore() throws Exception {
        file = dir.getRoot() + "/test.jks";
        // Separate store and key passwords let the tests tell a wrong store password from a wrong
        // key password.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", file, "-storetype", "JKS", "-storepass", "storepass", "-keypass", "keypass",
                "-alias", "mykey", "-keyalg", "EC", "-dname", "CN=test").inheritIO().start();
        // A nonzero exit means no usable store was written, so the tests that read it would fail.
        assertEquals(0, p.waitFor());
    }

    static String info(String store, String storePassword, String alias, String keyPassword) {
        return kv_2.getInfo(store, storePassword.toCharArray(), alias, keyPassword.toCharArray());
    }

    static String save(KeyStore ks, String name) throws Exception {
        String f = dir.getRoot() + "/" + name;
        try (FileOutputStream out = new FileOutputStream(f)) {
            ks.store(out, "storepass".toCharArray());
        }
        return f;
    }

    @Test
    public void mainPrintsVerdictOnlyWithFourArguments() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            // With only three arguments, main is expected to print nothing.
            kv_2.main(new String[] {file, "storepass", "mykey"});
            assertEquals("", buf.toString());
            kv_2.main(new String[] {file, "storepass", "mykey", "keypass"});
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString().trim().matches("验证成功" + EXPIRY));
    }

    @Test
    public void getInfoChecksAliasAndKeyPassword() {
        // JKS aliases are case-insensitive, so MyKey still finds mykey.
        assertTrue(info(file, "storepass", "MyKey", "keypass").matches("验证成功" + EXPIRY));
        assertTrue(info(file, "storepass", "other", "keypass").matches("验证失败，别名错误。" + EXPIRY));
        assertTrue(info(file, "storepass", "mykey", "wrongpass").startsWith("Key 密码错误: "));
    }

    @Test
    public void getInfoReportsStoreErrors() throws Exception {
        assertTrue(info(file, "wrongpass", "mykey", "keypass").startsWith("Keystore 密码错误: "));
        // A missing file is expected to give the same store-password error prefix as a wrong
        // password.
        assertTrue(info(file + ".none", "storepass", "mykey", "keypass").startsWith("Keystore 密码错误: "));
        KeyStore empty = KeyStore.getInstance("JKS");
        empty.load(null, null);
        // An empty store has no entry under the alias, and the result is expected to be an empty
        // string.
        assertEquals("", info(save(empty, "empty.jks"), "storepass", "mykey", "keypass"));
    }

    @Test
    public void getInfoChecksEntriesWithoutKeyOrCertificate() throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, "storepass".toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ca", store.getCertificate("mykey"));
        // A certificate-only entry holds no key, so it is expected to report a key-password error.
        assertTrue(info(save(trust, "trust.p12"), "storepass", "ca", "keypass").startsWith("Key 密码错误: "));
        KeyStore secret = KeyStore.getInstance("PKCS12");
        secret.load(null, null);
        secret.setEntry("sk", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")),
                new KeyStore.PasswordProtection("keypass".toCharArray()));
        // A secret key entry has no certificate, so the verdict carries no expiry line.
        assertEquals("验证成功", info(save(secret, "secret.p12"), "storepass", "sk", "keypass"));
    }
}
