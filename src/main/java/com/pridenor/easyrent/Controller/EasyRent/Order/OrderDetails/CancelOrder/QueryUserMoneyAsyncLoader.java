/*
 * Queries a user's money for one order number in the background. load builds a map with token and
 * miniSerialNo on a pool thread and POSTs it to the query user money service through NetworkUtils.
 * It then relays success, failure or error to the Callback. load always returns null, so the
 * answer comes only through the Callback.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder;

import android.os.Handler;

import com.pridenor.easyrent.Constants.Constants;
import com.pridenor.easyrent.Utils.CommonUtils.CommonUtils;
import com.pridenor.easyrent.Utils.NetworkUtils.NetworkUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queries the user's money for one miniSerialNo. Up to five requests run at once over all
 * instances.
 */
public class QueryUserMoneyAsyncLoader {
    public Map<String, SoftReference<String>> cache = new HashMap<>();
    /**
     * The pool is static: every instance shares one fixed pool of Constants.MAX_THREAD_COUNT
     * threads, and extra requests wait in its queue.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(Constants.MAX_THREAD_COUNT);
    /**
     * Creating the Handler needs a Looper on the constructing thread, so construct the loader on
     * the main thread or on another looper thread.
     */
    private final Handler handler = new Handler();

    public interface Callback {
        void success(String token, String message, String data);
        void failure(String message);
        void error(String message);
    }

    public String load(String tag, String token, String miniSerialNo, Callback callback){
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    Map<String, Object> paraMap = new HashMap<>();
                    paraMap.put("token", token);
                    paraMap.put("miniSerialNo", miniSerialNo);
                    NetworkUtils.getInstance().POST(CommonUtils.getInstance().URLString(Constants.SERVICE_QUERY_USER_MONEY), paraMap, new NetworkUtils.Callback() {
                        // Outcomes reach the caller on the thread NetworkUtils uses, not posted to
                        // the main thread.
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
                }catch (Exception e){
                    // Exceptions thrown while building or starting the request reach
                    // callback.error, possibly with a null message.
                    callback.error(e.getLocalizedMessage());
                }
            }
        });
        return null;
    }
}
