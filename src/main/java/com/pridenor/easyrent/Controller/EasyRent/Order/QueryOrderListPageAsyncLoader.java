/*
 * Fetches one page of orders in the background. load queues a task on a thread pool shared by
 * every instance. The task POSTs the token, page size, page number and an order-number filter to
 * the order list page service. The service's success, failure or error result is forwarded to the
 * caller's Callback. load returns at once, and results arrive only through the callback, on
 * whatever thread NetworkUtils uses.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order;

import android.os.Handler;

import com.pridenor.easyrent.Constants.Constants;
import com.pridenor.easyrent.Utils.CommonUtils.CommonUtils;
import com.pridenor.easyrent.Utils.NetworkUtils.NetworkUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QueryOrderListPageAsyncLoader
{
    public Map<String, SoftReference<String>> cache = new HashMap<String, SoftReference<String>>();
    /**
     * Static, so all loaders share the same pool of MAX_THREAD_COUNT worker threads, and extra
     * requests wait in its queue.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(Constants.MAX_THREAD_COUNT);
    /**
     * new Handler() binds to the constructing thread's Looper, so an instance must be created on a
     * thread that has one, such as the main thread.
     */
    private final Handler handler = new Handler();

    public interface Callback
    {
        void success(String token, String message, String data);
        void failure(String message);
        void error(String message);
    }

    public String load(final String imageUrl, final String token, final Integer pageSize, final Integer currPage, final String orderNumber, final Callback callback)
    {
        executorService.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("token", token);
                    params.put("pageSize", pageSize);
                    // The server's names differ from the parameters: currPage is sent as pageNum
                    // and orderNumber as showNo.
                    params.put("pageNum", currPage);
                    params.put("showNo", orderNumber);

                    NetworkUtils.getInstance().POST(CommonUtils.getInstance().URLString(Constants.SERVICE_QUERY_ORDER_LIST_PAGE), params, new NetworkUtils.Callback()
                    {
                        @Override
                        public void success(String token, String message, String data)
                        {
                            callback.success(token, message, data);
                        }

                        @Override
                        public void failure(String message)
                        {
                            callback.failure(message);
                        }

                        @Override
                        public void error(String message)
                        {
                            callback.error(message);
                        }
                    });
                }
                catch (Exception e)
                {
                    // Any exception thrown while building or sending the request is reported
                    // through error with its localized message, which can be null.
                    callback.error(e.getLocalizedMessage());
                }
            }
        });
        return null;
    }
}
