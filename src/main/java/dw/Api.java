package dw;

import android.app.IntentService;
import android.util.Log;

import dw.util.Cache;
import dw.util.Config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the dw.* services. Each request goes to the backend as "<base><method>", with the params
 * URL-encoded (null values are left out). The base is the "sfinder.api" system property, or
 * Config.API_URL when it is not set. Every failure gives null, which the services turn into
 * error_code 2.
 */
public abstract class Api extends IntentService {

    private static final int TIMEOUT = 20000;

    public Api(String name) {
        super(name);
    }

    /**
     * With cache true and no reload, a copy stored under cacheName that is at most cacheTime
     * milliseconds old answers without a request. Otherwise the request runs, and when cache is
     * true its reply is stored under cacheName.
     */
    protected JSONObject getData(boolean cache, boolean reload, String method, Map<String, String> params, String cacheName, long cacheTime) {
        if (cache && !reload) {
            String cached = new Cache(getApplicationContext()).getString(cacheName, cacheTime);
            if (cached != null) {
                try {
                    return new JSONObject(cached);
                } catch (Exception e) {
                    Log.d("singlemap", e.toString());
                }
            }
        }
        JSONObject response = call(method, params);
        if (cache && response != null) {
            new Cache(getApplicationContext()).addString(cacheName, response.toString());
        }
        return response;
    }

    protected JSONObject call(String method, Map<String, String> params) {
        return call(method, params, "GET");
    }

    /**
     * GET sends the params in the query string, POST as a form-encoded body.
     */
    protected JSONObject call(String method, Map<String, String> params, String httpMethod) {
        HttpURLConnection connection = null;
        try {
            String query = encode(params);
            String url = System.getProperty("sfinder.api", Config.API_URL) + method;
            boolean post = "POST".equals(httpMethod);
            if (!post && query.length() > 0) {
                url += "?" + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
            reader.close();
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            Log.d("singlemap", e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
