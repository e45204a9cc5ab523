/*
 * Static entry points for an A/B experiment client. They share the singleton ABTestManager
 * (context, analytics instance, executor, sync interval) and ABDataCenter (config, experiment map,
 * initialized and requesting flags). initABTest must run first: it validates the config, records
 * the application context once, registers an analytics instance and schedules either a sync or a
 * fallback task on the executor. The other methods read the initialized flag under the data center
 * lock and return early, or return defaults, while it is false.
 */
package com.huawei.hianalytics.abtesting;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hianalytics.ABDataCenter;
import com.huawei.hianalytics.ABTestManager;
import com.huawei.hianalytics.AbConfig;
import com.huawei.hianalytics.Experiment;
import com.huawei.hianalytics.FallbackTask;
import com.huawei.hianalytics.SyncTask;
import com.huawei.hianalytics.core.log.HiLog;
import com.huawei.hianalytics.data.HiAnalyticsDataManager;
import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.hianalytics.process.impl.HAImpl;

import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ABTest {
    public static final String TAG = "ABTest";

    /**
     * Returns defaultValue when the key is empty, the SDK is not initialized, no experiment
     * matches, or the stored value is empty; any call made while initialized may also start a
     * background sync.
     */
    public static String getExpParam(String paramkey, String defaultValue) {
        HiLog.i(TAG, "getExpParam() is execute");
        if (TextUtils.isEmpty(paramkey)) {
            HiLog.w(TAG, "paramkey is null");
            return defaultValue;
        }
        ABTestManager manager = ABTestManager.INSTANCE;
        ABDataCenter dataCenter = ABDataCenter.INSTANCE;
        boolean initialized;
        // Read under the data center's monitor, the same lock that guards the requesting flag.
        synchronized (dataCenter) {
            initialized = dataCenter.initialized;
        }
        String value;
        if (!initialized) {
            HiLog.w("ABTestManager", "ABTest sdk is not initialized");
            value = "";
        } else {
            ConcurrentHashMap<String, Experiment> experiments = dataCenter.experiments;
            // A null experiment map and a missing key both give an empty value, which later falls
            // through to defaultValue.
            Experiment entry = experiments != null ? experiments.get(paramkey) : null;
            if (experiments == null) {
                HiLog.w("ABDataCenter", "getParamValue(): Experiment data is empty.");
                value = "";
            } else if (entry != null) {
                value = entry.paramValue;
            } else {
                HiLog.w("ABDataCenter", "getParamValue() : No corresponding value was found.");
                value = "";
            }
            boolean requesting;
            // Check and set happen in one synchronized block, so only one caller claims the
            // request; a concurrent caller sees true and skips the sync.
            synchronized (dataCenter) {
                requesting = dataCenter.requesting;
                if (!requesting) {
                    dataCenter.requesting = true;
                }
            }
            // start a background sync unless one is already running
            if (!requesting) {
                if (manager.shouldSync()) {
                    HiLog.i("ABTestManager", "syncDataTask(): requesting network...");
                    manager.executor.execute(new SyncTask());
                } else {
                    // Releases the claim when no sync is due, so a later call can try again.
                    synchronized (dataCenter) {
                        dataCenter.requesting = false;
                    }
                }
            } else {
                HiLog.i("ABTestManager", "Already requesting network, quit.");
            }
        }
        // An empty stored value counts as missing; for example, a stored "" with default "A"
        // returns "A".
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Checks context, application context, url, userId, secret key and analytics config in that
     * order, logging and returning at the first failure.
     */
    public static void initABTest(Context context, ABTestConfig config) {
        HiLog.i(TAG, "initABTest() is execute");
        ABTestManager manager = ABTestManager.INSTANCE;
        if (context == null) {
            HiLog.e("ABTestManager", "context is null,initialization failed!");
            return;
        }
        if (context.getApplicationContext() == null) {
            HiLog.e("ABTestManager", "context.getApplicationContext() is null,initialization failed!");
            return;
        }
        boolean valid;
        if (config == null) {
            HiLog.e("ABTestManager", "ABTestConfig is null,initialization failed");
            valid = false;
        } else if (TextUtils.isEmpty(config.getAbConfig().url)) {
            HiLog.e("ABTestManager", "URL error ,initialization failed");
            valid = false;
        } else if (TextUtils.isEmpty(config.getAbConfig().userId)) {
            HiLog.e("ABTestManager", "userId error,initialization failed");
            valid = false;
        } else if (TextUtils.isEmpty(config.getAbConfig().secretKey)) {
            HiLog.e("ABTestManager", "secretKey error,initialization failed");
            valid = false;
        } else if (config.getConfig() != null) {
            valid = true;
        } else {
            HiLog.e("ABTestManager", "HiAnalytics config is null,initialization failed");
            valid = false;
        }
        if (!valid) {
            return;
        }
        // The application context acts as the once-only marker: the first valid call sets it under
        // manager.lock, and any later call returns here without registering again.
        synchronized (manager.lock) {
            if (manager.context != null) {
                HiLog.i("ABTestManager", "SDK has been initialized");
                return;
            }
            manager.context = context.getApplicationContext();
        }
        HAImpl impl = new HAImpl("ABTesting");
        impl.setOperConf(new HiAnalyticsConfig(config.getConfig()));
        HiAnalyticsDataManager.getInstance().init(manager.context);
        HAImpl registered = HiAnalyticsDataManager.getInstance().registerInstance("ABTesting", impl);
        // If registration returns null, the locally built instance is used instead.
        manager.instance = registered != null ? registered : impl;
        // configured interval is in minutes
        manager.syncInterval = config.getAbConfig().syncInterval * 60000L;
        ABDataCenter dataCenter = ABDataCenter.INSTANCE;
        dataCenter.abConfig = config.getAbConfig();
        // Both flags are cleared here, so the other entry points treat the SDK as uninitialized
        // until initialized is set to true outside this method.
        dataCenter.initialized = false;
        dataCenter.requesting = false;
        // When a sync is due a SyncTask runs, and exceptions raised while submitting it are
        // logged; otherwise a FallbackTask is submitted.
        if (manager.shouldSync()) {
            try {
                manager.executor.execute(new SyncTask());
            } catch (Exception e) {
                HiLog.w("ABTestManager",
                        "startSyncTask : This exception was not catch,Exception has happened in thread!");
            }
        } else {
            manager.executor.execute(new FallbackTask());
        }
    }

    /**
     * Adds experiment and userId entries to paramValue and forwards it to the registered analytics
     * instance; the caller's map is changed in place.
     */
    public static void onEvent(String expParamKey, String eventName, LinkedHashMap<String, String> paramValue) {
        HiLog.i(TAG, "onEvent() is execute");
        if (TextUtils.isEmpty(expParamKey)) {
            HiLog.w(TAG, "onEvent() paramkey is null");
            return;
        }
        ABTestManager manager = ABTestManager.INSTANCE;
        ABDataCenter dataCenter = ABDataCenter.INSTANCE;
        boolean initialized;
        synchronized (dataCenter) {
            initialized = dataCenter.initialized;
        }
        if (!initialized) {
            HiLog.w("ABTestManager", "ABTest sdk is not initialized");
            return;
        }
        if (manager.instance == null) {
            HiLog.w("ABTestManager", "onEvent : instance is null");
            return;
        }
        if (paramValue == null) {
            HiLog.i("ABTestManager", "onEvent: mapValue is empty!");
            // A null map is replaced so the added entries always have a map to go into.
            paramValue = new LinkedHashMap<>();
        }
        ConcurrentHashMap<String, Experiment> experiments = dataCenter.experiments;
        Experiment entry = experiments != null ? experiments.get(expParamKey) : null;
        String groupId;
        if (experiments == null) {
            HiLog.w("ABDataCenter", "getGroupID(): Experiment data is empty.");
            groupId = "";
        } else if (entry != null) {
            groupId = entry.groupId;
            if (groupId == null) {
                HiLog.i("ABDataCenter", "getGroupID: groupId is null");
                groupId = "";
            }
        } else {
            HiLog.i("ABDataCenter", "getGroupID: Not found getGroupId from expParamKey");
            groupId = "";
        }
        // The group id is wrapped as JSON; for example, group g1 is stored as {"groupId":"g1"},
        // and a missing experiment gives {"groupId":""}.
        JSONObject experiment = new JSONObject();
        try {
            experiment.put("groupId", groupId);
        } catch (JSONException e) {
            HiLog.w("ABTestManager", "json exception from getGroupId");
        }
        paramValue.put("experiment", experiment.toString());
        AbConfig abConfig = dataCenter.abConfig;
        String userId;
        if (abConfig == null) {
            HiLog.i("ABDataCenter", "getUserID(): ABDataCenter needs init first");
            userId = "";
        } else {
            userId = abConfig.userId;
        }
        // The caller's userId entry is overwritten whenever it differs from the configured one, so
        // "u0" becomes "u1"; with no config the entry becomes empty.
        if (!userId.equals(paramValue.get("userId"))) {
            paramValue.put("userId", userId);
        }
        manager.instance.onEvent(eventName, paramValue);
    }

    /**
     * Asks the registered analytics instance to report; it only logs if the SDK is not initialized
     * or no instance is set.
     */
    public static void onReport() {
        HiLog.i(TAG, "onReport() is execute");
        ABTestManager manager = ABTestManager.INSTANCE;
        ABDataCenter dataCenter = ABDataCenter.INSTANCE;
        boolean initialized;
        synchronized (dataCenter) {
            initialized = dataCenter.initialized;
        }
        if (!initialized) {
            HiLog.w("ABTestManager", "onReport : ABTest sdk is not initialized");
            return;
        }
        HiAnalyticsInstance instance = manager.instance;
        if (instance == null) {
            HiLog.w("ABTestManager", "instance is null");
        } else {
            instance.onReport(0);
        }
    }

    public static void setExpSyncInterval(int minutesInterval) {
        HiLog.i(TAG, "setExpSyncInterval() is execute");
        int interval = minutesInterval;
        // Clamped to at least 10 minutes: 5 becomes 10, which is 600,000 ms, while 15 gives
        // 900,000 ms.
        if (interval < 10) {
            interval = 10;
        }
        ABTestManager manager = ABTestManager.INSTANCE;
        ABDataCenter dataCenter = ABDataCenter.INSTANCE;
        boolean initialized;
        synchronized (dataCenter) {
            initialized = dataCenter.initialized;
        }
        // Before initialization the requested interval is dropped, not stored.
        if (!initialized) {
            HiLog.w("ABTestManager", "setSyncInterval : ABTest sdk is not initialized");
        } else {
            manager.syncInterval = interval * 60000L;
        }
    }

    public static void syncExpParameters() {
        HiLog.i(TAG, "syncExpParameters() is execute");
        ABTestManager manager = ABTestManager.INSTANCE;
        ABDataCenter dataCenter = ABDataCenter.INSTANCE;
        boolean initialized;
        synchronized (dataCenter) {
            initialized = dataCenter.initialized;
        }
        if (!initialized) {
            HiLog.w("ABTestManager", "syncExpParameters: ABTest sdk is not initialized");
        } else {
            // Unlike getExpParam, this submits a SyncTask directly without consulting shouldSync
            // or the requesting flag.
            manager.executor.execute(new SyncTask());
        }
    }
}
