/*
 * Uploads local files to a storage bucket through the OSS SDK and deletes objects from it.
 * Credentials sit in public static fields that a credential provider reads on demand. If the key
 * id is empty when an instance is built, an EventBus event with code 2041 is posted, and
 * ApiService routes that code to requestDeviceConfig. The OSS client, lock and singleton are
 * static, so all instances share one client and each construction replaces it. uploadFile sends a
 * temporary copy asynchronously and reports progress, success with a full URL, or failure through
 * UploadCallback, carrying the caller's index and total.
 */
package com.lanlatra.galaxy.service;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 阿里云OSS上传管理
 */

public class OssUploadManager {


    public static final int DEFAULT_FLAG          = 0b0001;// 默认
    /**
     * Target bucket for both uploads and deletes, and the host part of fileUrlPrefix.
     */
    private static String  bucketName="jiazhuang-picture";
    private static String  BUILD_IN_BACKET_NAME_TEST="jiazhuangtest-picture";
    /**
     * Folder prefix put in front of every upload key; deleteObject searches for it to recover a
     * key from a URL.
     */
    private static String keyPrefix="jiagenjin/";

    /**
     * Endpoint handed to the client in initClient; success URLs use fileUrlPrefix instead, which
     * is built in getInstance.
     */
    public static String endpoint = "https://oss-cn-beijing.aliyuncs.com";
    /**
     * The four credential fields are read by the provider in initClient each time the SDK asks for
     * a token, and an empty key id at construction triggers the config request.
     */
    public static String accessKeyId = "";
    public static String accessKeySecret = "";
    public static String expiration = "";
    /**
     * Assigned only in getInstance; success URLs depend on it having run.
     */
    public  static String fileUrlPrefix;
    public static String securityToken = "";
    private final static String  externalStorageDir = Environment.getExternalStorageDirectory().getPath();


    /**
     * One client for the whole process; each constructor call replaces it through initClient.
     */
    private static OSS client;
    private static Object lock = new Object();
    private static OssUploadManager instance = null;
    Context context;


    /**
     * The config request is posted before the client is built. The provider reads the credential
     * fields only when a token is needed, so values stored there after construction can still
     * reach this client.
     */
    public OssUploadManager(final Context context) {
        this.context = context;
        if (TextUtils.isEmpty(accessKeyId)) {
            postConfigRequest();
        }
        initClient();
    }

    /**
     * Synchronized on lock, so concurrent first calls build only one instance; the context of the
     * first call is kept and later contexts are ignored.
     */
    public static OssUploadManager getInstance(Context context){
        synchronized (lock) {
            if (instance == null) {
                instance = new OssUploadManager(context);
                bucketName = bucketName;
                // Plain http URL formed from the bucket name and a fixed region host; success URLs
                // append the object key to it.
                fileUrlPrefix="http://"+bucketName+".oss-cn-beijing.aliyuncs.com/";
            }
            return instance;
        }
    }


    /**
     * Starts one asynchronous upload and returns its task, or null when the source file does not
     * exist. index and total are only passed back to the callback, so a caller can tell which file
     * of a batch finished.
     */
    public OSSAsyncTask uploadFile( final String uplodaFileKey , final String  modifyFilePath, final UploadCallback callback,final int index,final int total){


        String objectName =  keyPrefix + uplodaFileKey;
        if(objectName.equals("")){
            Log.w("AsyncPutImage", "ObjectNull");
            return null;
        }
        // A missing file returns null without calling the callback, so batch callers have to count
        // that file themselves.
        if(!(new File(modifyFilePath).exists())){
            Log.w("AsyncPutImage", "FileNotExist");
            return null;
        }
        // The upload sends a temporary copy. The copy is deleted once the upload succeeds or
        // fails.
        final File file=  StringUtils.createTempUploadFile(modifyFilePath);
        // The request points at the temporary copy, while every callback reports the original
        // modifyFilePath.
        PutObjectRequest put = new PutObjectRequest(bucketName, objectName, file.getPath());

         ObjectMetadata metadata = new ObjectMetadata();

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("yi", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Integer percentage truncated toward zero: 512 of 2048 bytes gives 51200/2048 =
                // 25, and 2047 of 2048 gives 99.
                int progress = (int) (100 * currentSize / totalSize);
                callback.onProgress2(progress,index,total);


            }
        });


        LogUtil.error("yi","file 上传 开始");

        //异步上传
        OSSAsyncTask<PutObjectResult> asyncTask = client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
             public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                 file.delete();
                 handleSuccess(request,result);
             }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                file.delete();
                handleFailure(request,clientException,serviceException);
            }

            public void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("yi", "UploadSuccess");
                Log.d("yi", "ETag" + result.getETag());
                Log.d("yi", "RequestId" + result.getRequestId());
                LogUtil.error("yi","result"+result.toString());
                LogUtil.error("yi","Bucket: " + bucketName + "\n" +
                        "Object: " + request.getObjectKey() + "\n" +
                        "ETag: " + result.getETag() + "\n" +
                        "RequestId: " + result.getRequestId() + "\n" +
                        "Callback: " + result.getServerCallbackReturnBody());
                // The caller gets fileUrlPrefix plus the object key, which already includes
                // keyPrefix: key a.jpg becomes fileUrlPrefix + keyPrefix + a.jpg.
                callback.onSuccess2(fileUrlPrefix+request.getObjectKey(),modifyFilePath,index,total);
                // Response headers are only logged; they are not passed to the callback.
                Map<String,String> respMap = result.getResponseHeader();
                for (String name : respMap.keySet()) {
                    LogUtil.error("yi","key----" + name + ", value-----" + respMap.get(name));
                }
            }

            public void handleFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                String errorInfo="";
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    errorInfo=clientException.toString();
                }

                // The callback gets the service exception text when the service failed, otherwise
                // the client exception text. Service error details are also logged.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("yi", "ErrorCode" + serviceException.getErrorCode());
                    Log.e("yi", "RequestId" + serviceException.getRequestId());
                    Log.e("yi", "HostId" + serviceException.getHostId());
                    Log.e("yi", "RawMessage" + serviceException.getRawMessage());
                    errorInfo=serviceException.toString();
                }

                // Reported once per failed file, with the original path and the caller's index and
                // total.
                callback.onFailure2(modifyFilePath,errorInfo,index,total);
            }
        });

        return asyncTask;
    }






    /**
     * 删除OSS资源
     *
     * @param ossKey
     * @param cb
     */
    public  void deleteObject(final String ossKey, OSSCompletedCallback cb) {
        // 构造删除对象的请求
        int prefixAt=ossKey.indexOf(keyPrefix);
        // For example, a.jpg becomes keyPrefix + a.jpg, and a success URL ending in keyPrefix +
        // a.jpg is cut back to keyPrefix + a.jpg.
        String objectkey=prefixAt>=0 ? ossKey.substring(prefixAt) : keyPrefix+ossKey;
        // The key starts at the folder prefix when the string contains it, as in the URL or key
        // given to onSuccess2; otherwise the folder prefix is put in front of the string.
        DeleteObjectRequest delete = new DeleteObjectRequest(bucketName, objectkey);

        // The delete runs asynchronously on the shared static client, and its result goes only to
        // cb.
        client.asyncDeleteObject(delete, cb);
    }








    /**
     * 初始化OSS客户端
     */
    public void initClient() {
        // The anonymous provider reads the static credential fields each time the SDK asks it for
        // a token, not when the client is built.
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
               return new OSSFederationToken(accessKeyId,accessKeySecret,securityToken,expiration);
            }
        };


        LogUtil.error("yi", "accessKeyId "+accessKeyId+", expiration " + expiration);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // Socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

        // Reads this.context, so the constructor sets context before calling here; the new client
        // replaces the static one that every instance uses.
        client =new OSSClient(context, endpoint,  credentialProvider,conf);
    }




    /// accessKeyId为空时请求上传配置
    private void postConfigRequest() {
        // Code 2041 with an empty params map; ApiService routes this code to requestDeviceConfig
        // when it is registered on the default bus.
        ParamsResult result = new ParamsResult();
        result.code = 2041;
        result.params = new HashMap<>();
        EventBus.getDefault().post(result);
    }




    /**
     * Implemented by upload callers. All three methods receive the index and total given to
     * uploadFile unchanged, and the first argument of onSuccess2 is a full URL rather than a bare
     * key.
     */
    public interface UploadCallback {

        /**
         * 每个图片上传过程中进度回调
         */
        void onProgress2(int progress,int index,int total);

        /**
         * 单张图片上传成功
         * @param ossKey
         * @param filePath
         * @param index
         * @param total
         */
        void  onSuccess2(String ossKey,String filePath,int index , int total);

        /**
         * 单张图片上传失败
         * @param modifyFilePath
         * @param errorInfo
         * @param index  第几张
         * @param total   一共有多少张
         */
        void onFailure2(String modifyFilePath,String errorInfo,int index ,int total);
    }

}
