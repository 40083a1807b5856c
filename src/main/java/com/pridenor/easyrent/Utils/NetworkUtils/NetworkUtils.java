/*
 * Sends blocking HTTP GET, POST and multipart upload requests with HttpRequest and turns the JSON
 * reply into calls on a Callback. Each method removes the token entry from the parameters and
 * sends it as an x-jwt header instead. GET and UPLOAD put the remaining parameters in the query
 * string, while POST sends them as a JSON body. All three check the code field of the reply body,
 * not the HTTP status: 200 goes to success along with any X-JWT response header, other codes go to
 * failure, and JSON or transport errors go to error.
 */
package com.pridenor.easyrent.Utils.NetworkUtils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {

    /**
     * Created lazily by getInstance; the class holds no other state, so one instance serves every
     * caller.
     */
    private static NetworkUtils sharedInstance;

    public static NetworkUtils getInstance() {
        synchronized (NetworkUtils.class) {
            if (sharedInstance == null) {
                sharedInstance = new NetworkUtils();
            }
        }
        return sharedInstance;
    }

    // 网络访问后回调接口
    public interface Callback {

        /**
         * token is the X-JWT response header with its list brackets removed, or empty when the
         * header is absent; msg and data are the reply's msg and data fields as strings.
         */
        void success(String token, String msg, String data);

        /**
         * Gets "404~" for a body code of 404 in GET and POST; otherwise it gets the server's msg,
         * or an empty string when msg is empty, null or contains whitespace.
         */
        void failure(String msg);

        /**
         * Gets the message of a JSON parse failure, of a transport failure, or, for UPLOAD, of a
         * missing file.
         */
        void error(String errorMsg);

    }

    /*
     * GET方式网络访问
     * @param 访问的Url
     * @param 访问的参数
     * @param 回调接口对象
     */
    public void GET(String URLString, Map<String, Object> httpParambody, final Callback callback) {
        // Example: {token=abc, page=1, q=a b} becomes {page=1, q=a%20b}; Uri.encode turns the
        // space into %20, and null values stay null.
        Map<String, Object> tempParameters = new HashMap<>();
        for (Map.Entry<String, Object> entry : httpParambody.entrySet()) {
            // 移除token
            if (entry.getKey().equals("token")) {
                continue;
            } else {
                tempParameters.put(entry.getKey(), entry.getValue() == null ? null : Uri.encode(entry.getValue().toString()));
            }
        }
        Log.i("\u6c34\u6728\u6613\u79df", "URLString " + URLString);
        Log.i("\u6c34\u6728\u6613\u79df", "tempParameters " + tempParameters);
        try {
            // The parameters become the query string. Their values were encoded above, so false
            // keeps HttpRequest from encoding them again.
            HttpRequest httpRequest = HttpRequest.get(URLString, tempParameters, false);
            // 判断是否需要增加Token
            if (httpParambody.containsKey("token")) {
                // The token must map to a non-null value, since toString here runs outside the
                // caught exceptions; it is sent only as a header, never as a query parameter.
                httpRequest.header("x-jwt", httpParambody.get("token").toString());
            }
            // 10000 ms gives a ten-second limit on opening the connection; it does not bound the
            // time spent reading the reply.
            httpRequest.connectTimeout(10000);
            httpRequest.contentType("application/json");
            httpRequest.accept("application/json");
            // body() sends the request and blocks until the whole reply is read, so this method
            // must not run on the Android main thread.
            final String responseBody = httpRequest.body();
            try {
                final JSONObject responseObj = new JSONObject(responseBody);
                Log.i("\u6c34\u6728\u6613\u79df", "responseObj " + responseObj);
                // code is a field inside the JSON body, not the HTTP status; a body without an
                // integer code throws JSONException and ends in error.
                int responseCode = responseObj.getInt("code");
                // REST状态码==200，调用成功
                if (responseCode == 200) {
                    // 若返回体中带有Token，提取出来
                    Map<String, List<String>> headers = httpRequest.headers();
                    if (headers.containsKey("X-JWT")) {
                        // The header map holds a List, so toString gives bracketed text: a single
                        // value abc yields [abc], and the substring below drops the first and last
                        // characters to leave abc.
                        String jwt = headers.get("X-JWT").toString();
                        if (jwt.equals("")) {
                            callback.success("", responseObj.getString("msg"), responseObj.getString("data"));
                        } else {
                            callback.success(TextUtils.substring(jwt, 1, jwt.length() - 1), responseObj.getString("msg"), responseObj.getString("data"));
                        }
                    } else {
                        callback.success("", responseObj.getString("msg"), responseObj.getString("data"));
                    }
                } else if (responseCode == 404) {
                    callback.failure("404~");
                } else {
                    // A missing msg field throws JSONException here, so the call ends in error
                    // instead of failure.
                    Log.i("\u6c34\u6728\u6613\u79df", "GET ### msg: " + responseObj.get("msg").toString());
                    String msg = responseObj.get("msg").toString();
                    // Any whitespace hides the message: "token expired" becomes failure(""), while
                    // "expired" is passed through.
                    if (containSpace(msg)) {
                        Log.i("\u6c34\u6728\u6613\u79df", "包含空格");
                        callback.failure("");
                    } else {
                        // A JSON null msg prints as the text null through JSONObject.NULL, so it
                        // is also reported as empty.
                        if (msg == null || msg.equals("") || msg.equals("null")) {
                            callback.failure("");
                        } else {
                            callback.failure(responseObj.getString("msg"));
                        }
                    }
                }
            } catch (JSONException e) {
                callback.error(e.getLocalizedMessage());
            }
        } catch (HttpRequest.HttpRequestException exception) {
            // Connection and I/O failures arrive wrapped in HttpRequestException.
            callback.error(exception.getLocalizedMessage());
        }
    }

    // 正则表达式，判断字符串是否含空格
    private boolean containSpace(CharSequence input) {
        // The pattern is compiled on every call; find() is true as soon as one whitespace
        // character appears, so an empty string gives false.
        Pattern pattern = Pattern.compile("\\s+");
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    /*
     * POST方式网络访问
     * @param 访问的Url
     * @param 访问的参数
     * @param 回调接口对象
     */
    public void POST(String URLString, Map<String, Object> httpParambody, final Callback callback) {
        // Values are not URL-encoded here because they go into the JSON body, not the URL.
        Map<String, Object> tempParameters = new HashMap<>();
        for (Map.Entry<String, Object> entry : httpParambody.entrySet()) {
            // 移除token
            if (entry.getKey().equals("token")) {
                continue;
            } else {
                tempParameters.put(entry.getKey(), entry.getValue());
            }
        }
        Log.i("\u6c34\u6728\u6613\u79df", "URLString " + URLString);
        Log.i("\u6c34\u6728\u6613\u79df", "tempParameters " + tempParameters);
        try {
            // The URL is used as given, with no query string added.
            HttpRequest httpRequest = HttpRequest.post(URLString);
            // 判断是否需要增加Token
            if (httpParambody.containsKey("token")) {
                httpRequest.header("x-jwt", httpParambody.get("token").toString());
            }
            httpRequest.connectTimeout(10000);
            httpRequest.contentType("application/json");
            httpRequest.accept("application/json");
            // fastjson turns the map into the body, for example {"page":1}; send must come before
            // body(), which then reads the reply.
            httpRequest.send(JSON.toJSONString(tempParameters));
            final String responseBody = httpRequest.body();
            try {
                final JSONObject responseObj = new JSONObject(responseBody);
                int responseCode = responseObj.getInt("code");
                // REST状态码==200，调用成功
                if (responseCode == 200) {
                    // 若返回体中带有Token，提取出来
                    Map<String, List<String>> headers = httpRequest.headers();
                    if (headers.containsKey("X-JWT")) {
                        String jwt = headers.get("X-JWT").toString();
                        if (jwt.equals("")) {
                            callback.success("", responseObj.getString("msg"), responseObj.getString("data"));
                        } else {
                            callback.success(TextUtils.substring(jwt, 1, jwt.length() - 1), responseObj.getString("msg"), responseObj.getString("data"));
                        }
                    } else {
                        callback.success("",responseObj.getString("msg"), responseObj.getString("data"));
                    }
                } else if (responseCode == 404) {
                    callback.failure("404~");
                } else {
                    Log.i("\u6c34\u6728\u6613\u79df", "GET ### msg: " + responseObj.get("msg").toString());
                    String msg = responseObj.get("msg").toString();
                    if (containSpace(msg)) {
                        Log.i("\u6c34\u6728\u6613\u79df", "包含空格");
                        callback.failure("");
                    } else {
                        if (msg == null || msg.equals("") || msg.equals("null")) {
                            callback.failure("");
                        } else {
                            callback.failure(responseObj.getString("msg"));
                        }
                    }
                }
            } catch (JSONException e) {
                callback.error(e.getLocalizedMessage());
            }
        } catch (HttpRequest.HttpRequestException exception) {
            callback.error(exception.getLocalizedMessage());
        }
    }

    /**
     * Uploads one local file as a multipart part named file and sends the other parameters in the
     * query string. httpParambody must hold resourceName, the file name sent to the server, and
     * resourceData, the local file path. If either is missing, a NullPointerException is thrown
     * that no catch here handles. resourceType is only removed and is never sent.
     */
    public void UPLOAD(String URLString, Map<String, Object> httpParambody, final Callback callback)
    {
        Map<String, Object> tempParameters = new HashMap<>();
        for (Map.Entry<String, Object> entry : httpParambody.entrySet()) {
            // 移除token及文件相关参数
            if (entry.getKey().equals("token") || entry.getKey().equals("resourceType") || entry.getKey().equals("resourceData") || entry.getKey().equals("resourceName")) {
                continue;
            } else {
                tempParameters.put(entry.getKey(), entry.getValue() == null ? null : Uri.encode(entry.getValue().toString()));
            }
        }
        Log.i("\u6c34\u6728\u6613\u79df", "tempParameters " + tempParameters);
        try {
            // As in GET, the values were encoded above, so false prevents a second encoding.
            HttpRequest httpRequest = HttpRequest.post(URLString, tempParameters, false);
            // 判断是否需要增加Token
            if (httpParambody.containsKey("token")) {
                httpRequest.header("x-jwt", httpParambody.get("token").toString());
            }
            httpRequest.connectTimeout(10000);
            httpRequest.contentType("application/json");
            httpRequest.accept("application/json");
            try {
                // The file is opened from the path in resourceData and sent under the name in
                // resourceName; an unopenable path raises FileNotFoundException, which is reported
                // through error.
                httpRequest.part("file", httpParambody.get("resourceName").toString(), null, new FileInputStream(new File(httpParambody.get("resourceData").toString())));
                final String responseBody = httpRequest.body();
                try {
                    final JSONObject responseObj = new JSONObject(responseBody);
                    int responseCode = responseObj.getInt("code");
                    // REST状态码==200，调用成功
                    if (responseCode == 200) {
                        // 若返回体中带有Token，提取出来
                        Map<String, List<String>> headers = httpRequest.headers();
                        if (headers.containsKey("X-JWT")) {
                            String jwt = headers.get("X-JWT").toString();
                            if (jwt.equals("")) {
                                callback.success("", responseObj.getString("msg"), responseObj.getString("data"));
                            } else {
                                callback.success(TextUtils.substring(jwt, 1, jwt.length() - 1), responseObj.getString("msg"), responseObj.getString("data"));
                            }
                        } else {
                            callback.success("", responseObj.getString("msg"), responseObj.getString("data"));
                        }
                    } else if (responseCode == 404) {
                        // Unlike GET and POST, a 404 code here gives an empty failure message.
                        callback.failure("");
                    } else {
                        Log.i("\u6c34\u6728\u6613\u79df", "GET ### msg: " + responseObj.get("msg").toString());
                        String msg = responseObj.get("msg").toString();
                        if (containSpace(msg)) {
                            Log.i("\u6c34\u6728\u6613\u79df", "包含空格");
                            callback.failure("");
                        } else {
                            if (msg == null || msg.equals("") || msg.equals("null")) {
                                callback.failure("");
                            } else {
                                callback.failure(responseObj.getString("msg"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    callback.error(e.getLocalizedMessage());
                }
            } catch (FileNotFoundException exception) {
                // The FileInputStream fails before part is called, so no file part is written.
                callback.error(exception.getLocalizedMessage());
            }
        } catch (HttpRequest.HttpRequestException exception) {
            callback.error(exception.getLocalizedMessage());
        }
    }

}
