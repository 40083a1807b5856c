/*
 * Asks the server how much money goes back to the user when an order ends at a given return time.
 * load puts the token, order number and return time into a map on a thread from a static pool
 * shared by all instances. It posts the map to the return-money query service through NetworkUtils
 * and hands success, failure or error straight to the caller's Callback. The call returns before
 * the request runs.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.Force;

import android.os.Handler;

import com.pridenor.easyrent.Constants.Constants;
import com.pridenor.easyrent.Utils.CommonUtils.CommonUtils;
import com.pridenor.easyrent.Utils.NetworkUtils.NetworkUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QueryUserReturnMoneyAsyncLoader {
    public Map<String, SoftReference<String>> cache = new HashMap<>();
    private static ExecutorService executorService = Executors.newFixedThreadPool(Constants.MAX_THREAD_COUNT);
    private final Handler handler = new Handler();
    /**
     * success gets the token, message and data of the reply; failure and error get only a message.
     */
    public interface Callback {
        void success(String token, String message, String data);
        void failure(String msg);
        void error(String msg);
    }
    /**
     * Only schedules the work; the answer arrives later through callback.
     */
    public String load(final String url, final String token, final String orderId, final String actualReturnTime, final Callback callback) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Built inside the task, so each queued request carries its own parameters.
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("token", token);
                    param.put("miniSerialNo", orderId);
                    param.put("returnTime", actualReturnTime);
                    // The three NetworkUtils outcomes map one to one onto the caller's Callback
                    // methods, with no change to their arguments.
                    NetworkUtils.getInstance().POST(CommonUtils.getInstance().URLString(Constants.SERVICE_QUERY_USER_RETURN_MONEY), param, new NetworkUtils.Callback() {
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
                    // Exceptions raised before or while starting the POST end up here and reach
                    // the caller as error, with a message that may be null.
                    callback.error(e.getLocalizedMessage());
                }
            }
        });
        return null;
    }
}
