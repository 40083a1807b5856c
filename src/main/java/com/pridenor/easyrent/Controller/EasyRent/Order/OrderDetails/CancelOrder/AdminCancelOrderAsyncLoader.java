/*
 * Sends an admin order-cancel request in the background. load packs the token, order number,
 * cancel code and reason, description, picture list, user id and phone into a parameter map on a
 * pool thread. It POSTs that map to the admin cancel service through NetworkUtils and hands
 * success, failure or error to the caller's Callback. load itself returns null at once, so the
 * result comes only through the Callback.
 */
package com.pridenor.easyrent.Controller.EasyRent.Order.OrderDetails.CancelOrder;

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

/**
 * Sends the admin cancel request. Up to five requests run at once over all instances.
 */
public class AdminCancelOrderAsyncLoader {

    public Map<String, SoftReference<String>> cache = new HashMap<>();
    /**
     * The pool is static, so every instance of this class queues its requests on the same pool
     * sized by Constants.MAX_THREAD_COUNT. Its threads are created as tasks arrive.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(Constants.MAX_THREAD_COUNT);
    /**
     * new Handler() binds to the Looper of the thread that builds the loader, so an instance must
     * be created on a thread that has one, such as the main thread, or construction throws.
     */
    private final Handler handler = new Handler();

    public interface Callback {
        void success(String token, String message, String data);
        void failure(String message);
        void error(String message);
    }

    public String load(String tag, String token, String miniSerialNo, Integer cancelCode, String cancelReasonStr, String desc, List<String> pics, Integer userId, String telephone, Callback callback){
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    Map<String, Object> paraMap = new HashMap<>();
                    paraMap.put("token", token);
                    paraMap.put("miniSerialNo", miniSerialNo);
                    paraMap.put("cancelCode", cancelCode);
                    paraMap.put("cancelReasonStr", cancelReasonStr);
                    paraMap.put("desc", desc);
                    // pics must be non-null: a null list throws here and is reported through
                    // callback.error. The list goes into the map as an Object array.
                    paraMap.put("pics", pics.toArray());
                    paraMap.put("userId", userId);
                    paraMap.put("telephone", telephone);
                    // Each outcome is relayed unchanged on whatever thread NetworkUtils calls it,
                    // so a caller that touches views must switch to the main thread itself.
                    NetworkUtils.getInstance().POST(CommonUtils.getInstance().URLString(Constants.SERVICE_ADMIN_CANCEL_ORDER), paraMap, new NetworkUtils.Callback() {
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
                    // Catches anything thrown while building the map or starting the POST.
                    // getLocalizedMessage can return null, so error may receive null.
                    callback.error(e.getLocalizedMessage());
                }
            }
        });
        return null;
    }
}
