/*
 * Posts the push token stored in PrefsStore as a form-encoded body to the keys path of the server
 * TipRepository addresses, using the same version and key headers. A non-200 answer throws an
 * ApiException with code 2011; any other failure is logged and thrown again with code 2012. The
 * connection is released on every path.
 */
package app.core;

import app.error.ApiException;
import app.util2.ApiRequestHeaders;
import app.util2.AppUtils;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends the stored push token to the app's server.
 */
public class SaveKeysService {

    public static void saveKeysFromPrefs() throws UnsupportedEncodingException {
        // The token is encoded before the try, so an encoding failure is thrown as declared rather
        // than wrapped as 2012.
        String body = "token=" + URLEncoder.encode(PrefsStore.getFcmToken(), "UTF-8");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) TipRepository.apiUrl("keys").openConnection();
            ApiRequestHeaders.setRequestHeaders(connection, TipRepository.API_VERSION, TipRepository.SECRET_KEY);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            AppUtils.closeQuietly(out);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ApiException("2011", "Key server answered " + connection.getResponseCode());
            }
        } catch (ApiException e) {
            // Rethrown here first so the 2011 failure keeps its code and is not caught again and
            // wrapped by the general handler below.
            throw e;
        } catch (Exception e) {
            throw ErrorHandler.logAndThrow("2012", "Could not save the keys", e);
        } finally {
            AppUtils.disconnectQuietly(connection);
        }
    }
}
