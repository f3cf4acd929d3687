/*
 * Sets the identity headers the API expects on an outgoing HttpURLConnection: a fixed client id,
 * the device's Android id, the current millisecond timestamp, a token built by TokenUtil from
 * those values, and device and app description strings. It only sets request properties, so it has
 * to run before the connection is connected; HttpURLConnection throws IllegalStateException for
 * setRequestProperty after that.
 */
package app.util2;

import android.os.Build;

import app.core.SessionHelper;

import java.net.HttpURLConnection;

public class ApiRequestHeaders {
    public static void setRequestHeaders(HttpURLConnection urlConnection, String apiVersion, String secretkey) {
        String timeStamp = AppUtils.currentTimeMillisString();
        String deviceKey = AppUtils.getAndroidId(SessionHelper.getContext());
        // The timestamp and device key sent as headers are the same values fed into the token
        // here, so the token is computed from exactly what the request carries.
        String token = TokenUtil.generateToken("YOUR_CLIENT_ID" + deviceKey + timeStamp + secretkey + "/waterapp/api/" + apiVersion);
        String deviceinfo = Build.MANUFACTURER + "|" + Build.MODEL + "|" + String.valueOf(Build.VERSION.RELEASE) + "|Android";
        String appVersion = "2.4|" + String.valueOf(200402);
        urlConnection.setRequestProperty("clientId", "YOUR_CLIENT_ID");
        urlConnection.setRequestProperty("deviceKey", deviceKey);
        urlConnection.setRequestProperty("timestamp", timeStamp);
        urlConnection.setRequestProperty("token", token);
        urlConnection.setRequestProperty("deviceinfo", deviceinfo);
        urlConnection.setRequestProperty("appinfo", appVersion);
    }
}
