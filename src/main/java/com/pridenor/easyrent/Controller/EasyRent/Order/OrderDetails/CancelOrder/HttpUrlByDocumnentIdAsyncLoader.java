/*
 * Resolves a document id to an HTTP URL, with a per-instance cache in front. When a live cached
 * entry exists for the key, load returns the URL at once and never calls back. Otherwise it
 * returns null and sends a GET with token and id from a shared pool thread. It then stores the
 * answer under the key and hands the result to the Callback.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder;

import android.os.Handler;
import android.util.Log;

import com.pridenor.easyrent.Constants.Constants;
import com.pridenor.easyrent.Utils.CommonUtils.CommonUtils;
import com.pridenor.easyrent.Utils.NetworkUtils.NetworkUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUrlByDocumnentIdAsyncLoader {
    /**
     * Values are soft references, so the garbage collector may clear them under memory pressure.
     * Entries are never removed here; a cleared entry is fetched again and overwritten.
     */
    public Map<String, SoftReference<String>> cache = new HashMap<>();
    private static ExecutorService executorService = Executors.newFixedThreadPool(Constants.MAX_THREAD_COUNT);
    private final Handler handler = new Handler();

    public interface Callback {
        void success(String token, String message, String data);
        void failure(String message);
        void error(String message);
    }

    public String load(String key, String token, String documentId, Callback callback){

        // For example, if key A holds a live reference, its URL returns and no request starts. If
        // A's reference was cleared, containsKey is still true but get gives null, so load falls
        // through to a fetch. Two loads of A made before the first answer both fetch.
        if (cache.containsKey(key)) {
            SoftReference<String> softReference = cache.get(key);
            if (softReference.get() != null) {
                Log.i("水木易租", " \nkey "+key+"\nvalue "+softReference.get());
                return softReference.get();
            }
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    Map<String, Object> paraMap = new HashMap<>();
                    paraMap.put("token", token);
                    paraMap.put("id", documentId);
                    NetworkUtils.getInstance().GET(CommonUtils.getInstance().URLString(Constants.SERVICE_GET_HTTP_URL_BY_DOCUMNET_ID), paraMap, new NetworkUtils.Callback() {
                        @Override
                        public void success(String token, String message, String data) {
                            // The answer is cached before the caller hears of it. Failures and
                            // errors are not cached, so the next load for that key retries.
                            cache.put(key, new SoftReference<String>(data));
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
                    callback.error(e.getLocalizedMessage());
                }

            }
        });
        return null;
    }

}
