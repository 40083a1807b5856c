/*
 * Checks an SMS verification code against the server during login. load sends the token, mobile
 * number and entered code from a thread of a static pool that all instances share. The POST goes
 * to the captcha-check service through NetworkUtils, and its success, failure or error is
 * forwarded to the caller's Callback. load returns right away, so the result is known only inside
 * the callback.
 */
package com.pridenor.easyrent.Controller.Login;

import android.os.Handler;

import com.pridenor.easyrent.Constants.Constants;
import com.pridenor.easyrent.Utils.CommonUtils.CommonUtils;
import com.pridenor.easyrent.Utils.NetworkUtils.NetworkUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CaptchCheckAsyncLoader {
    public Map<String, SoftReference<String>> cache = new HashMap<>();
    private static ExecutorService executorService = Executors.newFixedThreadPool(Constants.MAX_THREAD_COUNT);
    private final Handler handler = new Handler();
    /**
     * success gets the token, message and data from the reply; failure and error get a message
     * only.
     */
    public interface Callback {
        void success(String token, String message, String data);
        void failure(String msg);
        void error(String msg);
    }
    /**
     * Returns before the check has been made; the caller must wait for one of the Callback
     * methods.
     */
    public String load(final String url, final String token, final String cellNumber, final String verification, final Callback callback) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The phone number goes under the key mobile and the entered code under
                    // captcha.
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("token", token);
                    param.put("mobile", cellNumber);
                    param.put("captcha", verification);
                    // Each outcome of the POST is handed straight to the caller's Callback with
                    // the same arguments.
                    NetworkUtils.getInstance().POST(CommonUtils.getInstance().URLString(Constants.SERVICE_CAPTCHA_CHECK), param, new NetworkUtils.Callback() {
                        @Override
                        public void success(String token, String message, String data) {
                            callback.success(token, message, data);
                        }

                        @Override
                        public void failure(String msg) {
                            callback.failure(msg);
                        }

                        @Override
                        public void error(String msg) {
                            callback.error(msg);
                        }
                    });
                } catch (Exception e) {
                    // Any exception thrown while building the request is turned into an error
                    // callback on the pool thread; its message may be null.
                    callback.error(e.getLocalizedMessage());
                }
            }
        });
        return null;
    }
}
