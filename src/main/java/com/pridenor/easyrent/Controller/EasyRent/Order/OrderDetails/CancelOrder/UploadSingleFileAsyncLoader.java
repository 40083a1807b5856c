/*
 * Uploads one file in the background. load puts the token, document type, resource type, resource
 * data and file name into a map on a pool thread and sends it to the single-file upload service.
 * It then hands success, failure or error to the Callback. The resource data string is sent as
 * given, so any encoding must happen before load is called.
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
 * Uploads one file through NetworkUtils.UPLOAD. Up to five uploads run at once over all
 * instances; more wait in the queue.
 */
public class UploadSingleFileAsyncLoader {
    public Map<String, SoftReference<String>> cache = new HashMap<>();
    /**
     * The pool is static and created with the class, so its threads outlive any one loader
     * instance and serve all of them.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(Constants.MAX_THREAD_COUNT);
    /**
     * new Handler() needs a Looper on the constructing thread, so build the loader on the main
     * thread or on another looper thread.
     */
    private final Handler handler = new Handler();

    public interface Callback {
        void success(String token, String message, String data);
        void failure(String message);
        void error(String message);
    }

    /**
     * @param token 凭据
     * @param docType 文档业务类型
     * @param resourceType 上传文件类型
     * @param resourceData 上传文件信息，根据上传文件类型上传对应的数据
     * @param resourceName 上传文件名，包括扩展名
     * @return 始终为 null，结果通过 callback 返回
     */
    public String load(String tag, String token, Integer docType, Integer resourceType, String resourceData, String resourceName, Callback callback){
        // The whole request, including building the map, runs on the pool thread, so the caller is
        // never blocked by the upload.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    Map<String, Object> paraMap = new HashMap<>();
                    paraMap.put("token", token);
                    paraMap.put("docType", docType);
                    paraMap.put("resourceType", resourceType);
                    paraMap.put("resourceData", resourceData);
                    paraMap.put("resourceName", resourceName);
                    NetworkUtils.getInstance().UPLOAD(CommonUtils.getInstance().URLString(Constants.SERVICE_FILE_UPLOAD_SINGLE_FILE), paraMap, new NetworkUtils.Callback() {
                        @Override
                        public void success(String token, String message, String data) {
                            // Callbacks are not posted to the main thread; callers that touch
                            // views must switch threads themselves.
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
                    // Anything thrown while building or starting the upload becomes
                    // callback.error, and its message may be null.
                    callback.error(e.getLocalizedMessage());
                }
            }
        });
        return null;
    }
}
