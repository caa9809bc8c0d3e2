/*
 * Turns a hex string into bytes and decrypts them with AES in CBC mode, using the key and IV fixed
 * in the fields and no padding scheme. The input must therefore decode to a whole number of
 * 16-byte blocks.
 */
package ads;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesDecryptor {
    public Cipher cipher;
    public IvParameterSpec iv = new IvParameterSpec("IV_PLACEHOLDER16".getBytes());

    public SecretKeySpec key = new SecretKeySpec("KEY_PLACEHOLDER1".getBytes(), "AES");

    public AesDecryptor() {
        try {
            // If this transformation is unavailable, the cipher stays null and every decrypt call
            // fails with a wrapped exception.
            this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e1) {
            e1.printStackTrace();
        }
    }

    public final byte[] decrypt(String hexString) throws Exception {
        if (hexString != null && hexString.length() != 0) {
            try {
                // The cipher is re-initialised on each call.
                this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
                int i = 0;
                byte[] encrypted = null;
                // Each pair of hex digits becomes one byte, e.g. "0aff" gives {10, -1}; an odd
                // trailing digit is dropped, and a one-character string leaves encrypted null, so
                // doFinal throws.
                if (hexString.length() >= 2) {
                    encrypted = new byte[hexString.length() / 2];
                    while (i < encrypted.length) {
                        int i2 = i * 2;
                        encrypted[i] = (byte) Integer.parseInt(hexString.substring(i2, i2 + 2), 16);
                        i++;
                    }
                }
                byte[] decrypted = this.cipher.doFinal(encrypted);
                if (decrypted.length > 0) {
                    // Drops as many bytes from the end as there are zero bytes in the output
                    int zeroCount = 0;
                    for (int j = decrypted.length - 1; j >= 0; j--) {
                        if (decrypted[j] == (byte) 0) {
                            zeroCount++;
                        }
                    }
                    if (zeroCount > 0) {
                        byte[] trimmed = new byte[decrypted.length - zeroCount];
                        System.arraycopy(decrypted, 0, trimmed, 0, decrypted.length - zeroCount);
                        return trimmed;
                    }
                }
                return decrypted;
            } catch (Exception e) {
                // Every failure, including bad hex or a length that is not a multiple of 16, is
                // rethrown as a plain Exception whose message starts with [decrypt].
                throw new Exception("[decrypt] " + e.getMessage());
            }
        } else {
            // Null and empty input are rejected before the cipher is touched.
            throw new Exception("Empty string");
        }
    }
}
