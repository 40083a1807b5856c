/*
 * Sends an administrator's request to end a rental order without blocking the caller. load packs
 * the order number, return time, description, picture list, user id and phone into a parameter map
 * on a pooled thread, posts it to the admin end-order service through NetworkUtils, and relays
 * each outcome to the caller's Callback. Every instance of the class shares one static pool, so
 * requests from all these loaders wait on the same thread limit. load returns before the request
 * has run.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.Force;

import android.os.Handler;

import com.pridenor.easyrent.Constants.Constants;
import com.pridenor.easyrent.Utils.CommonUtils.CommonUtils;
import com.pridenor.easyrent.Utils.NetworkUtils.NetworkUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdminEndOrderAsyncLoader {
    public Map<String, SoftReference<String>> cache = new HashMap<>();
    /**
     * All loader instances share one pool, and up to five requests run at the same time.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(Constants.MAX_THREAD_COUNT);
    private final Handler handler = new Handler();
    /**
     * Receives the outcome: success carries the token, message and data from the server reply,
     * while failure and error carry only a message string.
     */
    public interface Callback {
        void success(String token, String message, String data);
        void failure(String msg);
        void error(String msg);
    }
    /**
     * Queues the request and returns at once, so the result reaches the caller only through
     * callback, never through the return value.
     */
    public String load(final String url, final String token, final String orderId, final String actualReturnTime, final String supplementaryDescription, final List<String> pics, final Integer userId, final String cellNumber, final Callback callback) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new map is built for each call, so requests running side by side on the
                    // pool never share parameters.
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("token", token);
                    param.put("miniSerialNo", orderId);
                    param.put("returnTime", actualReturnTime);
                    param.put("desc", supplementaryDescription);
                    // The list is sent as an array; a null pics throws here, and the catch below
                    // reports it through error.
                    param.put("pics", pics.toArray());
                    param.put("userId", userId);
                    param.put("telephone", cellNumber);
                    // CommonUtils turns the service path into the full address, and each
                    // NetworkUtils outcome is passed unchanged to the matching method of the
                    // caller's Callback.
                    NetworkUtils.getInstance().POST(CommonUtils.getInstance().URLString(Constants.SERVICE_ADMIN_END_ORDER), param, new NetworkUtils.Callback() {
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
                    // Any exception thrown while building the map or starting the POST is reported
                    // as error on the pool thread, with the exception's localized message, which
                    // can be null.
                    callback.error(e.getLocalizedMessage());
                }
            }
        });
        return null;
    }
}
