package app.util;

import android.os.Build;
import android.util.Patterns;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtils {


    /**
     * Leading and trailing regular and non-breaking spaces are stripped first, so a URL padded
     * with them still matches.
     */
    public static boolean isWebUrl(String url) {
        url = trimNbsp(url);
        return !url.isEmpty() && android.util.Patterns.WEB_URL.matcher(url).matches();
    }

    public static boolean isBlank(String val) {
        return val == null || val.trim().isEmpty();
    }

    /**
     * Non-breaking spaces become ordinary spaces before trimming, so both kinds are removed from
     * the ends.
     */
    public static String trimNbsp(String val) {
        final String nbsp = "\u00A0"; // &nbsp;
        // replace with regular space; trim() doesn't remove nbsp
        return val == null ? "" : val.replace(nbsp, " ").trim();
    }


    /**
     * Copy the content of the input stream into the output stream, using a temporary
     * byte array buffer of 1024 bytes.
     *
     * @param in  The input stream to copy from.
     * @param out The output stream to copy to.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // The loop ends only when read returns -1; a read of zero bytes writes nothing and keeps
        // going. Neither stream is closed here.
        byte[] buffer = new byte[1024];
        int count;

        while ((count = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Returns the text after the last slash, or the whole path when there is no slash.
     */
    public static String getFileName(String _filePath) {
        return _filePath.substring(_filePath.lastIndexOf("/")+1);
    }


    /**
     * Any exception while reading the SDK level is treated as below the threshold.
     */
    public static boolean isApi19OrHigher() {
        boolean isTrue;
        try {
            isTrue = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        } catch (Exception e) {
            isTrue = false;
        }
        return isTrue;
    }

    public static boolean isApi14OrHigher() {
        boolean isTrue;
        try {
            isTrue = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        } catch (Exception e) {
            isTrue = false;
        }
        return isTrue;
    }
}
