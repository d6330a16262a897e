package kv;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class kv_2Test {
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    static String file;
    static final String EXPIRY = "\r\n过期时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    @BeforeClass
    public static void makeStore() throws Exception {
        file = dir.getRoot() + "/test.jks";
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", file, "-storetype", "JKS", "-storepass", "storepass", "-keypass", "keypass",
                "-alias", "mykey", "-keyalg", "EC", "-dname", "CN=test").inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    static String info(String storePassword, String alias, String keyPassword) {
        return kv_2.getInfo(file, storePassword.toCharArray(), alias, keyPassword.toCharArray());
    }

    @Test
    public void mainPrintsVerdictOnlyWithFourArguments() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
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
        assertTrue(info("storepass", "MyKey", "keypass").matches("验证成功" + EXPIRY));
        assertTrue(info("storepass", "other", "keypass").matches("验证失败，别名错误。" + EXPIRY));
        assertTrue(info("storepass", "mykey", "wrongpass").startsWith("Key 密码错误: "));
    }

    @Test
    public void getInfoReportsStoreErrors() throws Exception {
        assertTrue(info("wrongpass", "mykey", "keypass").startsWith("Keystore 密码错误: "));
        assertTrue(kv_2.getInfo(file + ".none", "storepass".toCharArray(), "mykey", "keypass".toCharArray())
                .startsWith("Keystore 密码错误: "));
        KeyStore empty = KeyStore.getInstance("JKS");
        empty.load(null, null);
        String emptyFile = dir.getRoot() + "/empty.jks";
        try (FileOutputStream out = new FileOutputStream(emptyFile)) {
            empty.store(out, "storepass".toCharArray());
        }
        assertEquals("", kv_2.getInfo(emptyFile, "storepass".toCharArray(), "mykey", "keypass".toCharArray()));
    }
}
