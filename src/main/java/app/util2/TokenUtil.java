/*
 * Hashes text into a fixed 64-character lower-case hex string.
 */
package app.util2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TokenUtil {

    /** The SHA-256 digest of the text, in lower-case hex. */
    public static String generateToken(String text) {
        try {
            // The text is encoded as UTF-8 first, so the digest does not depend on the platform's
            // default charset.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps a leading zero, so byte 0x0a gives "0a" and each of the 32 bytes adds
                // exactly two characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
