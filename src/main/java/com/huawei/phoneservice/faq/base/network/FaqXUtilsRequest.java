/*
 * Builds and runs FAQ HTTP requests on an xUtils-style engine, turning the request's url, headers,
 * JSON or form body, files and cache settings into RequestParams and an HttpTask. start runs the
 * task asynchronously and startSync runs it on the caller's thread; both go through
 * createHttpTask, which reuses the last task while it is still reachable through a weak reference.
 * The XCallback family receives the engine's events: JsonXCallback parses string bodies with the
 * configured result parser, FileXCallback hands on downloaded files, and CachableJsonXCallback
 * serves disk-cached bodies according to the cache mode. Network successes and failures are timed
 * and reported to the tracking helpers. The debug and consumer flags are static, so one
 * constructor call changes them for all later instances.
 */
package com.huawei.phoneservice.faq.base.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.phoneservice.faq.base.tracker.FaqTrack;
import com.huawei.phoneservice.faq.base.tracker.HiAnalyticsUtils;
import com.huawei.phoneservice.faq.base.util.FaqLogger;
import com.huawei.phoneservice.faq.base.util.FaqStringUtil;
import com.huawei.phoneservice.faq.base.util.FaqUtil;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

import org.xutilsfaqedition.cache.DiskCacheEntity;
import org.xutilsfaqedition.cache.LruDiskCache;
import org.xutilsfaqedition.common.Callback;
import org.xutilsfaqedition.common.util.LogUtil;
import org.xutilsfaqedition.common.util.MD5;
import org.xutilsfaqedition.ex.HttpException;
import org.xutilsfaqedition.http.HttpMethod;
import org.xutilsfaqedition.http.HttpTask;
import org.xutilsfaqedition.http.RequestParams;
import org.xutilsfaqedition.http.app.DefaultParamsBuilder;
import org.xutilsfaqedition.http.app.HttpRetryHandler;
import org.xutilsfaqedition.http.loader.Loader;
import org.xutilsfaqedition.http.loader.LoaderFactory;
import org.xutilsfaqedition.http.request.UriRequest;
import org.xutilsfaqedition.x;

/**
 * Network request class
 *
 * @param <T> Entity class type
 */
public class FaqXUtilsRequest<T> extends FaqRequest<T> {
    /**
     * Root/Download/FeedbackDownload under the app's cache folder, created when missing. It is
     * null when the cache folder is absent or the directory cannot be made, and it is computed
     * once while the class is initialised.
     */
    public static final File DOWNLOAD_DIR_XUTILS = getDownloadFolder();

    /**
     * Path string of picCache inside the cache folder, or null when that folder is missing; file
     * downloads are saved here under an MD5-derived name.
     */
    public static final String DOWNLOAD_DIR = getCompressFolder();

    private static final String CACHE_DIR = "picCache";

    private static final String CACHE_FOLDER_NAME = "xutils_cache";

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache, set on every request's params.
     */
    private static final int CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Weak so that a task the engine has finished with can be collected; while it is still
     * reachable, createHttpTask hands back the same task instead of building a new one.
     */
    private WeakReference<HttpTask<T>> mTask;

    private static final String TAG = "XUtilsRequest";

    /**
     * One instance is shared by every request. For a SocketException it decides itself: it refuses
     * once retryCount passes maxRetryCount or the exception class is black-listed, and otherwise
     * allows the retry. Every other throwable is judged by the inherited default rule.
     */
    private static final HttpRetryHandler sRetryHandler = new HttpRetryHandler() {

        @Override
        public boolean canRetry(UriRequest request, Throwable throwable, int retryCount) {
            if (throwable instanceof SocketException) {
                if (retryCount > maxRetryCount) {
                    LogUtil.w(request.toString());
                    LogUtil.w("The Max Retry times has been reached!");
                    return false;
                }
                if (blackList.contains(throwable.getClass())) {
                    LogUtil.w(request.toString());
                    LogUtil.w("The Exception can not be retried.");
                    return false;
                }
                return true;
            }else{
                return super.canRetry(request, throwable, retryCount);
            }
        }
    };


    /**
     * Writes the two static flags, so the values set here also govern every instance built later
     * with the single-argument constructor.
     */
    FaqXUtilsRequest(String url, boolean isDebug, boolean isConsumerConfig) {
        super(url);
        this.isDebugConfig = isDebug;
        this.isConsumerConfig = isConsumerConfig;
    }

    /**
     * Leaves the static debug and consumer flags as the last three-argument constructor set them,
     * or false if none ran.
     */
    FaqXUtilsRequest(String url) {
        super(url);
    }

    /**
     * Sets NETWORK_ONLY before the task is built, then blocks until the task ends. The null
     * callback becomes a no-op in createHttpTask. A String body is parsed with the same parser the
     * async path uses, any other result such as a File is returned as is, and failures propagate
     * as the thrown Throwable.
     */
    @Override
    public T startSync() throws Throwable {
        cacheMode(CacheMode.NETWORK_ONLY);

        Object result = x.task().startSync(this.<T>createHttpTask(null));

        if (result instanceof String) {
            return (T) JsonXCallback.parse(mResultParser, mResultType, (String)result, isLogUpload);
        } else {
            return (T)result;
        }
    }

    /**
     * Queues the task on the engine and returns at once; results and errors reach the callback
     * through the adapter chosen in createHttpTask.
     */
    @Override
    public void start(FaqRequestManager.Callback<T> callback) {
        x.task().start(this.<T>createHttpTask(callback));
    }


    // ---------------------------------------------- 以下是实现内容 ----------------------------------------------

    private HttpTask<T> getHttpTask() {
        // Null both when no task has been created yet and when the weakly held task has been
        // collected.
        return mTask != null ? mTask.get() : null;
    }

    @Override
    public synchronized void cancel() {
        // Cancelling does nothing when the task is gone or was never created.
        HttpTask<T> task = getHttpTask();
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public synchronized boolean isCancelled() {
        HttpTask<T> httpTask = getHttpTask();
        return httpTask != null && httpTask.isCancelled();
    }

    @Override
    public synchronized boolean isFinished() {
        // Without a task, or once it has been collected, the request counts as not finished.
        if (mTask != null) {
            HttpTask<T> httpTask = getHttpTask();
            return httpTask != null && httpTask.isFinished();
        }
        return false;
    }

    /**
     * Called by both createHttpTask and loadFromCache, so the network and cache paths see the same
     * url, headers, body and cache settings.
     */
    private RequestParams createRequestParams() {
        RequestParams requestParams = getRequestParams();
        // Only in debug mode; otherwise the library's default connect timeout stays.
        if (isDebugConfig){//如果配置debug模式,连接超时改为30秒
            requestParams.setConnectTimeout(30 * 1000);
        }
        requestParams.setCacheDirName(CACHE_FOLDER_NAME);
        requestParams.setCacheSize(CACHE_SIZE);//10M
        requestParams.setUseCookie(false);
        requestParams.setMaxRetryCount(2);
        requestParams.setHttpRetryHandler(sRetryHandler);

        // A negative max age leaves the library default untouched.
        if (mCacheMaxAge >= 0) {
            requestParams.setCacheMaxAge(mCacheMaxAge);
        }

        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            requestParams.addHeader(header.getKey(), header.getValue());
        }

        // A JSON body wins: when mJsonParam is set, form fields and files are not added at all.
        if (mJsonParam != null) {
            requestParams.setAsJsonContent(true);
            requestParams.setBodyContent(mJsonParam);
        } else {
            for (Map.Entry<String, String> param : mPostParams.entrySet()) {
                requestParams.addBodyParameter(param.getKey(), param.getValue());
            }

            // Every file goes under the same part name "file"; a blank contentType leaves the type
            // to the library.
            for (File file: mFileParams) {
                if(TextUtils.isEmpty(contentType)){
                    requestParams.addBodyParameter("file", file);
                }else{
                    requestParams.addBodyParameter("file", file, contentType);
                }
            }
        }

        // An explicit method name must match an HttpMethod constant exactly, or valueOf throws
        // IllegalArgumentException. With it, the lang and country parameters are dropped from the
        // params.
        if (!TextUtils.isEmpty(methodUpload)) {
            requestParams.setMethod(HttpMethod.valueOf(methodUpload));
            requestParams.removeParameter("lang");
            requestParams.removeParameter("country");
        } else {
            // Without an explicit method, any body (JSON, form field or file) means POST; a
            // request carrying only headers goes out as GET.
            final boolean hasParams = (mJsonParam != null || !mPostParams.isEmpty() || !mFileParams.isEmpty());
            if (hasParams) {
                requestParams.setMethod(HttpMethod.POST);
            } else {
                requestParams.setMethod(HttpMethod.GET);
            }
        }

        return requestParams;
    }

    /**
     * Returns rootFolder/Download/FeedbackDownload, reusing it if it is already a directory and
     * creating it with any missing parents otherwise. The result is null when the root is null or
     * absent, or when mkdirs fails.
     */
    private static File createSubFolder(File rootFolder, String subFolder) {
        if (rootFolder != null && rootFolder.exists()) {
            File compressFolder = new File(rootFolder, "Download" + File.separator + "FeedbackDownload");
            if (compressFolder.isDirectory() || compressFolder.mkdirs()) {
                return compressFolder;
            }
        }
        return null;
    }


    /**
     * Builds the params, the callback adapter and the task, and wires them so the adapter can
     * check cancellation and see whether its task is still alive.
     */
    private HttpTask<T> createHttpTask(FaqRequestManager.Callback<T> callback) {

        // An existing live task is returned unchanged, so a second start during its lifetime
        // ignores the new callback.
        HttpTask<T> task = getHttpTask();
        if (task != null) {
            return task;
        }

        RequestParams requestParams = createRequestParams();

        // For downloads, the target name is the MD5 of the params' text, so identical requests
        // write to the same name; renaming on clashes and resuming are left to the engine.
        if (mResultType == File.class) {
            useCache(false);

            String baseName = MD5.md5(requestParams.toString());
            File outputFile = new File(DOWNLOAD_DIR, baseName);
            requestParams.setSaveFilePath(outputFile.getAbsolutePath());
            requestParams.setAutoRename(true);
            requestParams.setAutoResume(true);
        }

        // handleResult calls the callback without a null check, so startSync's null is replaced
        // with a callback that ignores its result.
        if (callback == null) {
            callback = new FaqRequestManager.Callback<T>() {
                @Override
                public void onResult(Throwable e, T result) {

                }
            };
        }

        // A File result type takes priority over the cache mode; only non-file requests whose mode
        // uses the cache get the caching adapter.
        final XCallback xCallback;
        if (mResultType == File.class) {
            xCallback = new FileXCallback((FaqRequestManager.Callback<File>)callback, progressCallback,isLogUpload, requestParams, mResultParser);
        } else if (mCacheMode.useCache()) {
            xCallback = new CachableJsonXCallback<T>(mCacheMode, mResultType, mResultParser, callback, progressCallback, mUrl, mJsonParam, isLogUpload);
        } else {
            xCallback = new JsonXCallback<T>(mResultType, mResultParser, callback, progressCallback, mUrl, mJsonParam,isLogUpload);
        }
        // The adapter's isCancelled follows cancelState, the request's own cancel state.
        xCallback.setCanceller(cancelState);

        // The adapter is passed as both the cancel handler and the callback, so the engine asks it
        // about cancellation and delivers events to it.
        HttpTask<T> httpTask = new HttpTask<T>(requestParams, xCallback, xCallback);
        // Must follow construction: onSuccess delivers nothing until the adapter holds a reference
        // to its live task.
        xCallback.setRequest(httpTask);
        mTask = new WeakReference<HttpTask<T>>(httpTask);

        return httpTask;
    }

    @Override
    public T loadFromCache() {
        // Reads the disk cache directly without touching the network, returning null when nothing
        // is cached or when loading or parsing fails.
        RequestParams entity = createRequestParams();
        String cacheKey = entity.getCacheKey();
        // When the params give no cache key, their text serves as the key.
        if (TextUtils.isEmpty(cacheKey)) {
            cacheKey = entity.toString();
        }
        DiskCacheEntity diskEntity = LruDiskCache.getDiskCache(entity.getCacheDirName()).get(cacheKey);

        if (diskEntity != null) {
            // Files are loaded as File and everything else as a String, which is then parsed like
            // a network body.
            Loader<?> loader = LoaderFactory.getLoader(mResultType == File.class ? File.class : String.class, entity);
            try {
                Object cache = loader.loadFromCache(diskEntity);
                if (cache instanceof String) {
                    return (T) JsonXCallback.parse(mResultParser, mResultType, (String)cache,isLogUpload);
                } else {
                    return (T)cache;
                }
            } catch (Throwable e) {
                // Any load or parse failure is logged and ends in a null result.
                FaqLogger.e(TAG, "Failed to load from cache", e);
            }
        }

        return null;
    }
    private static File getDownloadFolder() {
        return createSubFolder(getFileFolder(), "Download");
    }

    private static String getCompressFolder() {
        return createCompressFolder(getFileFolder());
    }

    private static File getFileFolder() {
        Context context = x.app();
        // Below Android N (API 24) the external cache directory is used, from N on the internal
        // one. getExternalCacheDir can return null when storage is unavailable, which makes both
        // folder helpers return null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return context.getExternalCacheDir();
        } else {
            return context.getCacheDir();
        }
    }

    /**
     * Only builds the path string; the picCache folder itself is not created here.
     */
    private static String createCompressFolder(File rootFolder) {
        if (rootFolder != null && rootFolder.exists()) {
            return rootFolder.toString() + File.separator + CACHE_DIR;
        } else {
            return null;
        }
    }

    /**
     * Static, so shared by all instances; only the three-argument constructor sets them.
     */
    private static boolean isConsumerConfig;
    private static boolean isDebugConfig;

    private RequestParams getRequestParams() {
        // Only a consumer build that is not in debug mode gets SecureSSLSocketFactory. All other
        // builds use the library's default params.
        if (isConsumerConfig && !isDebugConfig) {
            return new RequestParams(mUrl, new DefaultParamsBuilder() {
                @Override
                public SSLSocketFactory getSSLSocketFactory() {
                    // Any failure to create the factory is logged and null is returned instead of
                    // throwing.
                    try {
                        // 创建SSLSocketFactory对象
                        SecureSSLSocketFactory sslSocketFactory = SecureSSLSocketFactory.getInstance(x.app());
                        FaqLogger.d(TAG, "createRequestParams with SecureSSLSocketFactory");
                        // 返回SSLSocketFactory值
                        return sslSocketFactory;
                    } catch (IOException e) {
                        FaqLogger.e(TAG, e, "getSSLSocketFactory");
                    } catch (NoSuchAlgorithmException e) {
                        FaqLogger.e(TAG, e, "getSSLSocketFactory");
                    } catch (CertificateException e) {
                        FaqLogger.e(TAG, e, "getSSLSocketFactory");
                    } catch (KeyStoreException e) {
                        FaqLogger.e(TAG, e, "getSSLSocketFactory");
                    } catch (IllegalAccessException e) {
                        FaqLogger.e(TAG, e, "getSSLSocketFactory");
                    } catch (KeyManagementException e) {
                        FaqLogger.e(TAG, e, "getSSLSocketFactory");
                    } catch (Exception e) {
                        FaqLogger.e(TAG, e, "getSSLSocketFactory");
                    }
                    return null;
                }
            }, null, null);
        }

        return new RequestParams(mUrl);
    }

    /**
     * @param time http请求执行的总时间
     * @return time级别
     */
    private static String getHttpRequestTimeDes(long time) {
        // Buckets elapsed milliseconds for the tracking events, with inclusive upper bounds: 300
        // gives "0-300ms", 301 gives "300-500ms" and 3000 gives "1000-3000ms". Anything above
        // 3000, and any negative value, falls into the last bucket.
        String str;
        if (time >= 0 && time <= 300) {
            str = "0-300ms";
        } else if (time > 300 && time <= 500) {
            str = "300-500ms";
        } else if (time > 500 && time <= 1000) {
            str = "500-1000ms";
        } else if (time > 1000 && time <= 3000) {
            str = "1000-3000ms";
        } else {
            str = "大于3000ms";
        }
        return str;
    }


    /***************************** class ↓ ***********************************/

    abstract static class XCallback<T, R> implements Callback.TypedCallback<T>, Callback.ProgressCallback<T>, Callback.Cancelable {

        /**
         * XCallback adapts engine events to a request callback: T is what the engine loads, R what
         * the caller receives. Cancellation is read from this checker, and a null checker means
         * never cancelled.
         */
        protected FaqRequest.ICancelStateChecker canceler;

        /*主要用于onError回调时,记录请求的url*/
        protected String mUrl = "";
        /**
         * Used only in log lines.
         */
        private String mRequestParameter = "";
        /**
         * True while a cached body is being delivered. It keeps that delivery out of the timing
         * analytics and is reset after each successful delivery.
         */
        protected boolean isCache = false;
        private final String NET_TYPE_WIFI = "wifi";
        private final String NET_TYPE_MOBILE = "mobile";

        protected final Type resultType;
        protected final FaqRequestManager.Callback<R> resultCallback;
        protected final FaqRequestManager.ProgressCallback progressCallback;
        protected boolean isLogUpload;
        /*记录http请求发送到收到响应的时间*/
        private long mRequestTime;
        /**
         * Captured once at construction, so the type reported is the one current when the adapter
         * was built, not when the response arrives.
         */
        private final String netWorkType;

        XCallback(Type resultType, FaqRequestManager.Callback<R> resultCallback, FaqRequestManager.ProgressCallback progressCallback, String mUrl,
                String mRequestParameter, boolean isLogUpload) {
            this.resultType = resultType;
            this.resultCallback = resultCallback;
            this.progressCallback = progressCallback;
            this.mUrl = mUrl;
            this.mRequestParameter = mRequestParameter;
            this.isLogUpload = isLogUpload;
            if (FaqUtil.isWifi(x.app())) {
                this.netWorkType = NET_TYPE_WIFI;
            } else {
                this.netWorkType = NET_TYPE_MOBILE;
            }
        }

        /**
         * Weak so the adapter does not keep its task alive; once the task is gone, onSuccess drops
         * results.
         */
        protected WeakReference<HttpTask<T>> request;

        /**
         * A null argument is ignored, leaving any earlier reference in place.
         */
        public void setRequest(HttpTask<T> request) {
            if (request != null) {
                this.request = new WeakReference<HttpTask<T>>(request);
            }
        }

        public void setCanceller(FaqRequest.ICancelStateChecker canceler) {
            this.canceler = canceler;
        }

        @Override
        public boolean isCancelled() {
            return canceler != null && canceler.isCancelled();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
        }

        @Override
        public void onStarted() {
            // Start mark, in nanoseconds, for the elapsed time that onSuccess and onError report.
            mRequestTime = System.nanoTime();
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // The progress callback is optional; without one, progress is ignored.
            if (progressCallback != null) {
                progressCallback.onUpdate(total, current);
            }
        }

        @Override
        public Type getLoadType() {
            // A null result type means the raw String body.
            if (resultType == null) {
                return String.class;
            } else {
                return resultType;
            }
        }

        @Override
        public final void onSuccess(T result) {
            // Results are delivered only while the task is still reachable and not cancelled and a
            // callback exists; otherwise they are dropped without notice.
            if (request != null) {
                HttpTask<T> task = request.get();
                if (task != null && !task.isCancelled() && resultCallback != null) {
                    FaqLogger.d("XCallback", "onSuccess isCache : " + isCache + " url : " + mUrl + "   request params : " + mRequestParameter + "    response params : " + result);
                    // Runs before delivery; its result flags a response whose data is empty.
                    boolean isWriteLog = writeLog(result);
                    handleResult(resultCallback, result);
                    if (!isCache) {
                        // Nanoseconds to milliseconds: 1,234,000,000 ns times 1e-6 gives about
                        // 1234 ms, in the "1000-3000ms" bucket.
                        long require_time = (long) ((System.nanoTime() - mRequestTime) * 1.0e-6f);
                        if (require_time >= 0) {
                            FaqLogger.d("GA", "性能监控 time:" + require_time + "  level:" + getHttpRequestTimeDes(require_time));
                            FaqTrack.event("性能监控", mUrl, getHttpRequestTimeDes(require_time));

                            HiAnalyticsUtils.Builder builder = new HiAnalyticsUtils.Builder().setType("webapi").setResultSucceed().setNetType(netWorkType).setURL(mUrl).setTotalTime(require_time);
                            // A successful call with empty response data is reported with result
                            // code 404 (HTTP_NOT_FOUND) instead of a plain success.
                            if(isWriteLog){
                                builder.setResultSucceed(HttpURLConnection.HTTP_NOT_FOUND);
                            }
                            HiAnalyticsUtils.trackEvent("api", builder.build());
                        }

                    }
                    // Reset so the network response that can follow a cached delivery is timed and
                    // reported.
                    isCache = false;
                }
            }
        }

        public void cancel(){

        }

        /**
         * Parses the body as a RestResult to log its code and description and to report whether
         * responseData is empty. Non-String responses, bodies that are not valid JSON and a null
         * parse all end in the silent catch, which leaves the result false.
         */
        private boolean writeLog(T response) {
            boolean  isEmptyResponse = false;
            RestResult result;
            try {
                Gson gson = new Gson();
                result = gson.fromJson((String) response, RestResult.class);
                if (result != null) {
                    isEmptyResponse = isEmptyResponse(result.responseData);
                }
                FaqLogger.print(TAG, "onSuccess isCache : " + isCache + " url : " + getUrl(mUrl) + " responseCode:" + result.responseCode + " request params is empty:" + isEmptyResponse + " responseDesc:" + result.responseDesc);
            } catch (Exception e) {
            }
            return isEmptyResponse;
        }

        /**
         * Checks the serialised object and only its first key. It returns true when the text is
         * empty, when the first value is null, or when that value serialises to at most two
         * characters such as {}, [] or a one-digit number. An object with no keys gives false, as
         * does any exception such as a null responseData.
         */
        private boolean isEmptyResponse(JsonObject responseData) {
            boolean isEmpty = false;
            try {
                if(FaqStringUtil.isEmpty(responseData.toString())){
                    return true;
                }
                Set<String> strings = responseData.keySet();
                for(String key : strings){
                        JsonElement element = responseData.get(key);
                        if(element == null){
                            return true;
                        }
                        if(element.toString().length() <=2){
                            return true;
                        }else{
                            return false;
                        }
                }

            } catch (Exception e) {
            }
            return isEmpty;
        }

        private String getUrl(String fullUrl){
            String url = fullUrl;
            try {
                if(!FaqStringUtil.isEmpty(fullUrl)){
                    String[] urls = fullUrl.split("/");
                    if(urls.length > 2 ){
                        url = urls[urls.length-2];
                    }
                }
            } catch (Exception e) {

            }
            return url;
        }

        /**
         * Converts the loaded T into the caller's R and delivers it; subclasses send conversion
         * failures to onError.
         */
        protected abstract void handleResult(FaqRequestManager.Callback<R> callback, T result);

        @Override
        public void onError(Throwable e, boolean isOnCallback) {
            FaqLogger.print(TAG, "onError url : " + getUrl(mUrl) + "Request Error " + e.getMessage());
            // The caller is told first; timing and analytics follow whether or not a callback
            // exists.
            if (resultCallback != null) {
                FaqLogger.d("XCallback", "onError url : " + mUrl + "   request params : " + mRequestParameter + "    response params : " + e.getMessage());

                resultCallback.onResult(e, null);
            }
            long require_time = (long) ((System.nanoTime() - mRequestTime) * 1.0e-6f);
            if (require_time >= 0) {
                String time = getHttpRequestTimeDes(require_time);
                FaqLogger.d("GA", "接口异常监控 time:" + require_time + "  level:" + time);
                FaqTrack.event("接口异常监控", mUrl, time);
                // -1 marks an error with no HTTP or service code, which is reported as a generic
                // failure; otherwise the code from HttpException or FaqWebServiceException is
                // attached.
                int HttpErrCode=-1;
                if (e instanceof HttpException) {
                    HttpException exp = (HttpException) e;
                    HttpErrCode = exp.getCode();
                } else if (e instanceof FaqWebServiceException) {
                    HttpErrCode = ((FaqWebServiceException)e).errorCode;
                }
                // The full stack trace of the error is sent as the error info.
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                HiAnalyticsUtils.Builder builder = new HiAnalyticsUtils.Builder().setType("webapi").setNetType(netWorkType).setResultFailed().setURL(mUrl).setTotalTime(require_time).setErrInfo(errors.toString());
                if(HttpErrCode != -1){
                    builder.setResultFailed(HttpErrCode);
                }
                HiAnalyticsUtils.trackEvent("api", builder.build());
            }
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onWaiting() {

        }
    }

    static class JsonXCallback<T> extends XCallback<String, T> {

        /**
         * Turns the string body into the caller's type; startSync and loadFromCache use the same
         * parsing through the static parse.
         */
        private final FaqIResultParser resultParser;

        JsonXCallback(Type resultType, FaqIResultParser resultParser, FaqRequestManager.Callback<T> resultCallback, FaqRequestManager.ProgressCallback progressCallback, String mUrl,
                String mRequestParameter, boolean isLogUpload) {
            super(resultType, resultCallback, progressCallback, mUrl, mRequestParameter,isLogUpload);
            this.resultParser = resultParser;
        }

        @Override
        protected void handleResult(FaqRequestManager.Callback<T> callback, String result) {
            Object resultObj;
            try {
                // A parse failure goes to onError with isOnCallback false, and the callback then
                // never receives a result from this call.
                resultObj = parse(resultParser, resultType, result, isLogUpload);
            } catch (Throwable throwable) {
                onError(throwable, false);
                return;
            }
            callback.onResult(null, (T)resultObj);
        }

        /**
         * Static so the sync and cache paths parse exactly as the async path does.
         */
        public static Object parse(FaqIResultParser parser, Type resultType, String result, boolean isLogUpload) throws Throwable {
            return parser.parse(resultType, result, isLogUpload);
        }

        /**
         * Always String whatever resultType is, since conversion to the target type happens in
         * handleResult.
         */
        public Type getLoadType() {
            return String.class;
        }
    }

    /**
     * Delivers downloaded files: the engine reports a File, which is handed on unchanged once the
     * parser accepts the save path. URL and request parameters are passed as empty strings, so its
     * log and analytics lines carry no URL.
     */
    class FileXCallback extends XCallback<File, File> {

        private final RequestParams xparams;
        private final FaqIResultParser resultParser;

        FileXCallback(FaqRequestManager.Callback<File> resultCallback, FaqRequestManager.ProgressCallback progressCallback, boolean isLogUpload,
                RequestParams xparams, FaqIResultParser resultParser) {
            super(File.class, resultCallback, progressCallback, "", "", isLogUpload);
            this.xparams = xparams;
            this.resultParser = resultParser;
        }

        @Override
        protected void handleResult(FaqRequestManager.Callback<File> callback, File result) {
            try {
                // The parser receives the save path from the params, not the File. Its return
                // value is discarded, and only a throw matters, sending the error to onError
                // instead of delivering the file.
                parse(resultParser, resultType, xparams.getSaveFilePath(), isLogUpload);
            } catch (Throwable e) {
                onError(e, false);
                return;
            }
            callback.onResult(null, result);
        }

        public Object parse(FaqIResultParser parser, Type type, String result, boolean isLogUpload) throws Throwable {
            return parser.parse(type, result, isLogUpload);
        }


    }

    //--------------------------------------------- 以下是缓存实现内容 ---------------------------------------------


    static class CachableJsonXCallback<T> extends JsonXCallback<T> implements Callback.ProxyCacheCallback<String> {

        /**
         * Set once onCache has seen a cached body; onlyCache then skips its empty delivery.
         */
        private boolean cacheHitted = false;
        /**
         * Last cached body, kept for the NETWORK_ELSE_CACHE fallback and for deliveries made with
         * a null result.
         */
        protected String cachedResult = null;

        protected CacheMode cacheMode;

        CachableJsonXCallback(CacheMode cacheMode, Type resultType, FaqIResultParser resultParser, FaqRequestManager.Callback<T> resultCallback,
                FaqRequestManager.ProgressCallback progressCallback, String mUrl, String mRequestParamter, boolean isLogUpload) {
            super(resultType, resultParser, resultCallback, progressCallback, mUrl, mRequestParamter,isLogUpload);
            this.cacheMode = cacheMode;
        }


        /**
         * A null body, as sent from onlyCache, is replaced with the cached one before parsing.
         */
        protected void handleResult(FaqRequestManager.Callback<T> callback, String result) {
            super.handleResult(callback, result == null ? cachedResult : result);
        }


        @Override
        public void onError(Throwable e, boolean isOnCallback) {
            // With NETWORK_ELSE_CACHE, a failed network call falls back to the cached body,
            // delivered as a cache success. Clearing cachedResult means a second error reaches the
            // normal error path.
            if (cacheMode == CacheMode.NETWORK_ELSE_CACHE && cachedResult != null) {
                String temp = cachedResult;
                cachedResult = null;
                isCache = true;
                onSuccess(temp);
            } else {
                super.onError(e, isOnCallback);
            }
        }

        @Override
        public boolean onCache(String result) {
            // Every cached body is remembered, but only CACHE_THEN_NETWORK hands it to the caller
            // at once, marked as cache so it is not timed.
            cacheHitted = true;
            cachedResult = result;
            if (cacheMode == CacheMode.CACHE_THEN_NETWORK) {
                isCache = true;
                onSuccess(result);
            }

            // The return value goes back to the engine: false whenever the mode always uses the
            // network, true otherwise.
            return !cacheMode.alwaysUseNetwork();
        }

        @Override
        public boolean onlyCache() {
            // With CACHE_THEN_NETWORK and no cache hit, an empty cache delivery is made before the
            // network call, so handleResult passes a null body to the parser.
            if (!cacheHitted && cacheMode == CacheMode.CACHE_THEN_NETWORK) {
                isCache = true;
                onSuccess(null); // 即将执行网络任务, cache 返回false, 不会重复调用.
            }

            // Only CACHE_ONLY answers true.
            return cacheMode == CacheMode.CACHE_ONLY;
        }

    }
}
