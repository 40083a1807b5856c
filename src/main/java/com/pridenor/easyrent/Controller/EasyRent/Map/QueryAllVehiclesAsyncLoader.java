/*
 * Posts a token to the all-vehicles service on a background thread and hands the outcome to a
 * caller-supplied Callback. load queues a task on a thread pool that every instance shares and
 * returns null at once, so results arrive only through the callback. The Callback methods are
 * called straight from the network layer's callbacks; this class does not post them to the main
 * thread.
 */
package com.pridenor.easyrent.Controller.EasyRent.Map;

import android.os.Handler;

import com.pridenor.easyrent.Constants.Constants;
import com.pridenor.easyrent.Utils.CommonUtils.CommonUtils;
import com.pridenor.easyrent.Utils.NetworkUtils.NetworkUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QueryAllVehiclesAsyncLoader {

    private final Handler handler = new Handler();
    /**
     * Static, so every loader shares one pool sized by Constants.MAX_THREAD_COUNT, and extra tasks
     * wait in its queue.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(Constants.MAX_THREAD_COUNT);
    public Map<String, SoftReference<String>> cache = new HashMap<>();

    /**
     * Mirrors NetworkUtils.Callback so each result passes through unchanged.
     */
    public interface Callback {
        void success(String token, String message, String data);
        void failure(String message);
        void error(String message);
    }

    public String load(String imageURL, String token, final Callback callback) {

        executorService.submit(new Runnable() {
            @Override
            public void run() {

                try {

                    // The request body carries just the token, under the key "token".
                    final Map<String,Object> params = new HashMap<>();
                    params.put("token",token);
                    NetworkUtils.getInstance().POST(CommonUtils.getInstance().URLString(Constants.SERVICE_QUERY_ALL_VEHICLES), params, new NetworkUtils.Callback() {
                        @Override
                        public void success(String token, String message, String data) {
                            callback.success(token, message, data);
                        }
                        @Override
                        public void failure(String message) {
                            callback.failure(message);
                        }
                        @Override
                        public void error(String message) {
                            callback.error(message);
                        }
                    });

                } catch (Exception e) {
                    // Exceptions thrown while building or starting the request land here and are
                    // reported through error with the exception's localized message.
                    callback.error(e.getLocalizedMessage());
                }

            }
        });

        return null;
    }


}
