/*
 * Provides a chainable base for server requests whose subclasses run them through start, startSync
 * or loadFromCache. Each setter stores its argument in a protected field and returns this, so
 * calls can be chained before the request starts. Form params, headers and files build up across
 * calls, and a repeated key replaces the earlier value. CacheMode picks how the cache and the
 * network combine; the default is CACHE_ELSE_NETWORK with no max age. Binding an Activity or
 * Fragment installs a checker that holds only a weak reference, so a screen that is gone or
 * destroyed reads as cancelled.
 */
package com.huawei.phoneservice.faq.base.network;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于异步请求服务器，该类为抽象类
 */
public abstract class FaqRequest<T> {

    private static final String TAG = "Request";
    protected final String mUrl;
    protected final Map<String, String> mPostParams = new HashMap<>();
    protected final Map<String, String> mHeaders = new HashMap<>();
    protected final List<File> mFileParams = new ArrayList<>();
    protected String mJsonParam;
    /**
     * -1 marks that no max age has been given through cacheMaxAge.
     */
    protected long mCacheMaxAge = -1L;
    protected CacheMode mCacheMode = CacheMode.CACHE_ELSE_NETWORK;
    protected Type mResultType;

    protected boolean isLogUpload;

    protected boolean isLogUploadFile;

    protected String methodUpload;

    protected String contentType;

    protected FaqIResultParser mResultParser;
    /**
     * Stays null until managed, bindActivity or bindFragment is called; only one checker is kept,
     * so a later binding replaces the earlier one.
     */
    protected ICancelStateChecker cancelState;
    protected FaqRequestManager.ProgressCallback progressCallback;

    /**
     * The constructor is package-private, so only subclasses in this package can build a request.
     */
    FaqRequest(String url) {
        mUrl = url;
    }

    public String url() {
        return mUrl;
    }

    public FaqRequest<T> resultParser(FaqIResultParser parser) {
        mResultParser = parser;

        return this;
    }

    /**
     * 绑定Activity，在Activity销毁时会取消网络请求；
     * <p>备注：Activity若重走onCreate函数，也要重新调用该方法</p>
     *
     * @param activity Activity
     */
    public FaqRequest<T> managed(Activity activity) {
        cancelState = new ActivityStateChecker(activity);
        return this;
    }

    /**
     * 绑定Fragment，在Fragment销毁时会取消网络请求；
     * <p>备注：Fragment若重走onCreate函数，也要重新调用该方法</p>
     *
     * @param fragment Fragment
     */
    public FaqRequest<T> managed(Fragment fragment) {
        cancelState = new FragmentStateChecker(fragment);
        return this;
    }

    public FaqRequest<T> bindFragment(Fragment fragment) {
        return managed(fragment);
    }

    public FaqRequest<T> bindActivity(Activity activity) {
        return managed(activity);
    }

    public FaqRequest<T> postParams(Map<String, String> params) {
        // Entries are copied into the existing map, so a key already present takes the new value;
        // a null map makes HashMap.putAll throw NullPointerException.
        mPostParams.putAll(params);
        return this;
    }

    public FaqRequest<T> postParam(String key, String value) {
        mPostParams.put(key, value);
        return this;
    }

    public FaqRequest<T> jsonObjectParam(Object jsonParam) {
        // Serializes with a fresh Gson and replaces any earlier JSON param, so an object whose
        // field a holds 1 becomes {"a":1}.
        return jsonParam(new Gson().toJson(jsonParam));
    }

    public <E> E getJsonObjectParam(Class<E> type) {
        // Parses the stored JSON string on each call; when no JSON param was set, Gson returns
        // null.
        return new Gson().fromJson(mJsonParam, type);
    }

    public FaqRequest<T> jsonParam(String jsonParam) {
        mJsonParam = jsonParam;
        return this;
    }

    public String getJsonParam() {
        return mJsonParam;
    }

    public FaqRequest<T> headers(Map<String, String> headers) {
        mHeaders.putAll(headers);
        return this;
    }

    public FaqRequest<T> header(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    public FaqRequest<T> useCache(boolean useCache) {
        // True restores the default CACHE_ELSE_NETWORK and false selects NETWORK_ONLY; the other
        // three modes can only be set through cacheMode.
        return cacheMode(useCache ? CacheMode.CACHE_ELSE_NETWORK : CacheMode.NETWORK_ONLY);
    }

    public FaqRequest<T> cacheMode(CacheMode mode) {
        mCacheMode = mode;
        return this;
    }

    public FaqRequest<T> cacheMaxAge(long maxAge) {
        mCacheMaxAge = maxAge;
        return this;
    }

    public FaqRequest<T> resultType(Type type) {
        mResultType = type;
        return this;
    }

    public FaqRequest<T> progressHandler(FaqRequestManager.ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
        return this;
    }

    public FaqRequest<T> postFiles(File file) {
        // Files are appended in call order, and the same file added twice appears twice.
        mFileParams.add(file);
        return this;
    }

    public FaqRequest<T> setIsLogUpload(boolean isLogUpload) {
        this.isLogUpload = isLogUpload;
        return this;
    }

    public FaqRequest<T> setIsUploadFile(boolean isUploadFile) {
        isLogUploadFile = isUploadFile;
        return this;
    }

    public FaqRequest<T> setMethodUpload(String methodUpload) {
        this.methodUpload = methodUpload;
        return this;
    }

    /**
     * Set the content type
     *
     * @param contentType The content type
     */
    public FaqRequest<T> setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public abstract void start(FaqRequestManager.Callback<T> callback);

    public abstract T loadFromCache();

    public abstract T startSync() throws Throwable;

    public abstract boolean isCancelled();

    public abstract boolean isFinished();

    public abstract void cancel();

    public enum CacheMode {
        /**
         * 只从网络获取，不保存到缓存
         */
        NETWORK_ONLY,
        /**
         * 从网络获取，失败后从缓存获取
         */
        NETWORK_ELSE_CACHE,
        /**
         * 从缓存获取，失败后从网络获取
         */
        CACHE_ELSE_NETWORK,
        /**
         * 先从缓存获取并马上显示，然后从网络获取并覆盖缓存
         */
        CACHE_THEN_NETWORK,
        /**
         * 只从缓存获取
         */
        CACHE_ONLY;

        boolean useCache() {
            // Every mode except NETWORK_ONLY reads or writes the cache.
            return this != NETWORK_ONLY;
        }

        boolean alwaysUseNetwork() {
            // True for the modes that contact the network even when a cached value exists;
            // CACHE_ELSE_NETWORK and CACHE_ONLY return false.
            return (this == CACHE_THEN_NETWORK || this == NETWORK_ELSE_CACHE || this == NETWORK_ONLY);
        }
    }

    /**
     * 带声明周期函数的Fragment状态检查
     */
    class FragmentStateChecker implements ICancelStateChecker {

        private WeakReference<Fragment> fragment;

        public FragmentStateChecker(WeakReference<Fragment> fragment) {
            this.fragment = fragment;
        }

        public FragmentStateChecker(Fragment fragment) {
            this(new WeakReference<>(fragment));
        }

        @Override
        public boolean isCancelled() {
            // A null reference can only come from the WeakReference constructor, and it means the
            // request is never treated as cancelled.
            if (fragment != null) {
                Fragment contextRef = fragment.get();
                // The request counts as cancelled once the fragment has been garbage collected or
                // detached.
                return contextRef == null || contextRef.isDetached();
            }
            return false;
        }
    }

    /**
     * 带声明周期函数的Activity状态检查
     */
    class ActivityStateChecker implements ICancelStateChecker {

        private WeakReference<Activity> activity;

        public ActivityStateChecker(WeakReference<Activity> activity) {
            this.activity = activity;
        }

        public ActivityStateChecker(Activity activity) {
            this(new WeakReference<>(activity));
        }

        @Override
        public boolean isCancelled() {
            if (activity != null) {
                Activity contextRef = activity.get();
                // The request counts as cancelled once the activity has been garbage collected or
                // isDestroyed reports true.
                return contextRef == null || contextRef.isDestroyed();
            }
            return false;
        }
    }

    /**
     * 请求是否被取消的检查器
     */
    protected interface ICancelStateChecker {
        boolean isCancelled();
    }
}
