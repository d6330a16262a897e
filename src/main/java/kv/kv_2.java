/*
 * Checks a keystore file against a store password, an expected alias and a key password, and
 * reports the result as text. main passes four command-line arguments to getInfo and prints what
 * it returns. getInfo loads the store, looks only at the first alias, tries to read that entry's
 * key, compares the alias and appends the certificate's expiry date where the entry has one.
 */
package kv;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

public class kv_2 {
    public static void main(String[] args) {
        // With fewer than four arguments nothing is printed.
        if (args != null && args.length >= 4) {
            String sFile;
            char[] sPW;
            String sKey;
            char[] sKeyPW;

            sFile = args[0];
            sPW = args[1].toCharArray();
            sKey = args[2];
            sKeyPW = args[3].toCharArray();

            String sBuf = getInfo(sFile, sPW, sKey, sKeyPW);

            System.out.println(sBuf);
        }

    }

    public static String getInfo(String AFile, char[] APassword, String AKeyName, char[] AKeyPassword) {
        String sErr = "";
        try {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            try (FileInputStream in = new FileInputStream(AFile)) {
                ks.load(in, APassword);
            }

            String alias;
            Enumeration<String> aliases = ks.aliases();

            // An empty keystore returns the empty string with no message.
            if (aliases.hasMoreElements()) {
                alias = aliases.nextElement();
            } else {
                return sErr;
            }
            Certificate cert = ks.getCertificate(alias);
            if (cert == null || cert.getType().equals("X.509")) {
                try {
                    // The key is read only to test the key password. An entry with no key, such as
                    // a trusted certificate, fails the test.
                    if (ks.getKey(alias, AKeyPassword) == null) {
                        throw new UnrecoverableKeyException("no key for alias " + alias);
                    }
                } catch (Exception e) {
                    sErr = "Key 密码错误: " + e.getMessage();
                    return sErr;
                }
            }
            //=======================================
            // 验证别名
            //=======================================
            String sbuf = "";
            // The match ignores case, so "MyKey" passes for alias "mykey". A mismatch still
            // reports the expiry date.
            if (AKeyName.equalsIgnoreCase(alias)) {
                sbuf = "验证成功";
            } else {
                sbuf = "验证失败，别名错误。";
            }
            //=======================================
            // 获取过期时间
            //=======================================
            // An entry with no certificate, such as a secret key, gets no expiry line.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sbuf + (cert == null ? "" : "\r\n过期时间：" + df.format(((X509Certificate) cert).getNotAfter()));
        } catch (Exception e) {
            // Any exception from loading or from later steps ends here with this message,
            // including a missing file.
            sErr = "Keystore 密码错误: " + e.getMessage();
        }

        return sErr;

    }
}
