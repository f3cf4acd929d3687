/*
 * Fetches the tip list with one GET to the tips path, parses the answer as JSON and turns its
 * entries into TipListResponse objects. The base address comes from a string resource read through
 * SessionHelper's context, so that context must be set. Transport failures and non-200 answers
 * become ApiExceptions. A successful answer whose status is not SUCCESS becomes a
 * SpecialStatusException carrying the tips listed under description. The version and key constants
 * are package-visible so that SaveKeysService sends the same headers.
 */
package app.core;

import app.error.ApiException;
import app.util.CommonUtils;
import app.error.SpecialStatusException;
import app.util2.ApiRequestHeaders;
import app.util2.AppUtils;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.response.TipListResponse;
import com.zaldalin.waterapp.response.TipListResponseList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the water tips from the app's server, whose address is the string resource
 * tips_server_url.
 */
public class TipRepository {
    static final String API_VERSION = "v1";
    static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /** The server's address for the given path of its API. */
    static URL apiUrl(String path) throws MalformedURLException {
        // For the path "tips", the result is the resource value followed by waterapp/api/v1/tips,
        // so the resource value must end with a slash.
        return new URL(SessionHelper.getContext().getString(R.string.tips_server_url) + "waterapp/api/" + API_VERSION + "/" + path);
    }

    /**
     * The tip list; a status other than "SUCCESS" throws a SpecialStatusException that carries the
     * tips of its description, and any other failure an ApiException.
     */
    public static TipListResponseList fetchTips() {
        HttpURLConnection connection = null;
        JSONObject answer;
        try {
            connection = (HttpURLConnection) apiUrl("tips").openConnection();
            ApiRequestHeaders.setRequestHeaders(connection, API_VERSION, SECRET_KEY);
            // No method is set, so the request is a GET; getResponseCode is what sends it.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ApiException("2001", "Tip server answered " + connection.getResponseCode());
            }
            answer = new JSONObject(readAll(connection.getInputStream()));
        } catch (ApiException e) {
            // Rethrown here first so the 2001 failure keeps its code instead of being wrapped as
            // 2002.
            throw e;
        } catch (Exception e) {
            throw ErrorHandler.logAndThrow("2002", "Could not get the tips", e);
        } finally {
            AppUtils.disconnectQuietly(connection);
        }
        // A missing status counts as SUCCESS, so an answer that carries only data is accepted.
        String status = answer.optString("status", "SUCCESS");
        if (!status.equals("SUCCESS")) {
            throw new SpecialStatusException("2003", status, readTips(answer.optJSONArray("description")));
        }
        return new TipListResponseList(readTips(answer.optJSONArray("data")));
    }

    private static ArrayList<TipListResponse> readTips(JSONArray array) {
        ArrayList<TipListResponse> tips = new ArrayList<TipListResponse>();
        // A missing array arrives as null and gives an empty list rather than an error.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject tip = array.optJSONObject(i);
            // optString returns an empty string for a missing field.
            tips.add(new TipListResponse(tip.optString("tipId"), tip.optString("tipName"), tip.optString("tipSummary")));
        }
        return tips;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CommonUtils.copyStream(in, out);
        in.close();
        // Decoded as UTF-8 whatever charset the server declares.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
