/*
 * A split-screen fragment that shows the signed-in account's devices in a list 40 percent of the
 * screen wide, under a title bar with refresh and more tabs at the bottom. onStart takes the
 * default device and its state from the DeviceListManager singleton, builds the views, binds the
 * list adapter and registers a local broadcast receiver. Broadcasts and handler messages then
 * update the shared defaultDevice and deviceState fields, and refreshUI recolors the bar from that
 * state. Most recoloring happens only in landscape. Public static access methods let code outside
 * the class call private members of a given fragment.
 */
package com.huawei.android.findmyphone.ui.findphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.findmyphone.DeviceInfo;
import com.huawei.android.findmyphone.ui.widget.ItemTabItem;
import com.huawei.android.findmyphone.ui.widget.NetErrorTip;

import huawei.support.v7.widget.HwSubHeader;

import java.util.ArrayList;

import common.DeviceListAdapter;
import common.DeviceListHandler;
import common.DeviceListManager;
import common.DeviceState;
import common.DeviceUtils;
import common.HwLog;
import common.LoginInfo;
import common.CancelClickListener;
import common.LogoutClickListener;
import common.PopupMenuItemClickListener;
import common.SettingClickListener;
import common.AndroidVersion;
import common.TabClickListener;
import common.ViewUtils;

public class SplitDeviceListFrament extends Fragment {

    private static final String TAG = "SplitDeviceListFrament";

    /**
     * Every action below is added to the receiver's filter in registerStateReceiver, except
     * ACTION_UI_DEVICE_SELECTED_BEGIN_LOCATE, which this fragment only sends, from
     * onDefaultDeviceMessage.
     */
    private static final String SPLIT_ACTION_UI_SPLIT_FULLSCREEN = "com.huawei.android.findmyphone.intent.ACTION_UI_SPLIT_FULLSCREEN";
    private static final String ACTION_UI_LOCATE_DEVICE_REFRESH = "com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_LOCATE_DEVICE_REFRESH";
    private static final String SPLIT_ACTION_UI_TO_HOMESCREEN = "com.huawei.android.findmyphone.intent.ACTION_UI_TO_HOMESCREEN";
    private static final String ACTION_HICLOUD_PHONEFINDER_LOCKSCREEN_SUCCESS = "com.huawei.android.hicloud.intent.PHONEFINDER_LOCKSCREEN_SUCCESS";
    private static final String ACTION_HICLOUD_PHONEFINDER_LOCKSCREEN_FAIL = "com.huawei.android.hicloud.intent.PHONEFINDER_LOCKSCREEN_FAIL";
    private static final String ACTION_UI_DEVICE_SELECTED_BEGIN_LOCATE = "com.huawei.android.findmyphone.intent.ACTION_UI_DEVICE_SELECTED_BEGIN_LOCATE";
    private static final String ACTION_UI_DEVICE_BEGIN_REFRESH = "com.huawei.android.findmyphone.intent.ACTION_UI_DEVICE_BEGIN_REFRESH";
    private static final String ACTION_HICLOUD_PHONEFINDER_READDEVICELIST_SUCCESS = "com.huawei.android.hicloud.intent.PHONEFINDER_READDEVICELIST_SUCCESS";
    private static final String ACTION_UI_RELOAD_DEVICE_LIST = "com.huawei.android.findmyphone.intent.ACTION_UI_RELOAD_DEVICE_LIST";
    private static final String ACTION_PHONEFINDER_UNLOCK_DEVICE_REFRESH = "com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_UNLOCK_DEVICE_REFRESH";
    private static final String ACTION_HICLOUD_PHONEFINDER_DEVICE_STATUS_REFRESH = "com.huawei.android.hicloud.intent.PHONEFINDER_DEVICE_STATUS_REFRESH";

    /**
     * Cached list view. bindDeviceList compares it by identity with a freshly looked-up view to
     * tell when the view was recreated and the adapter must be rebuilt.
     */
    private HwSubHeader deviceListView;
    private DeviceListAdapter deviceListAdapter;
    /**
     * The selected device. It stays null until DeviceListManager has a default or
     * onDefaultDeviceMessage delivers one.
     */
    private DeviceInfo defaultDevice;
    /**
     * State of defaultDevice, looked up by device ID. refreshUI and onResume do nothing while it
     * is null.
     */
    private DeviceState deviceState;
    /**
     * Null means the receiver is not registered. Both registerStateReceiver and
     * unregisterStateReceiver test it, so repeated calls to either do nothing.
     */
    private StateReceiver stateReceiver = null;
    private View mainBar;
    private TextView titleView;
    /**
     * One listener instance serves both bottom tabs, and it is built with this fragment.
     */
    View.OnClickListener clickListener = new TabClickListener(this);
    private ItemTabItem freshTab;
    private ItemTabItem moreTab;
    private View rootView;
    /**
     * Passed to each new DeviceListAdapter and used by handleDeviceListRead to post delayed
     * message 111.
     */
    private Handler handler = new DeviceListHandler(this);

    /**
     * Each access method only forwards to the private member of the fragment it is given.
     */
    public static void accessOpenMoreSettings(SplitDeviceListFrament frament) {
        frament.openMoreSettings();
    }

    public static void accessShowPopupMenu(SplitDeviceListFrament frament, View view) {
        frament.showPopupMenu(view);
    }

    public static DeviceInfo accessDefaultDevice(SplitDeviceListFrament frament) {
        return frament.defaultDevice;
    }

    public static void accessHideLoading(SplitDeviceListFrament frament) {
        frament.hideLoading();
    }

    public static void accessLoadDefaultDevice(SplitDeviceListFrament frament) {
        frament.loadDefaultDevice();
    }

    public static boolean accessBindDeviceList(SplitDeviceListFrament frament, DeviceInfo info) {
        return frament.bindDeviceList(info);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        HwLog.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the refresh spinner, asks the manager to read the list again and clears only the
     * manager's default device. The defaultDevice field keeps its value. The bar goes back to
     * white. It uses freshTab, so initViews must have run.
     */
    public void reloadDevice() {
        showLoading();
        DeviceListManager.getInstance().readDeviceList(getContext());
        DeviceListManager.getInstance().setDefaultDeviceInfo(null);
        resetBackground();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view. rootView is kept
        // for initViews and adjustDeviceListWidth.
        rootView = inflater.inflate(R.layout.fragment_split_devicelist, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        // This loads only when nothing is selected yet, so a device set earlier by
        // onDefaultDeviceMessage survives a stop and start. The logic is the same as
        // loadDefaultDevice.
        if (defaultDevice == null) {
            defaultDevice = DeviceListManager.getInstance().getDefaultDeviceInfo();
            if (null != defaultDevice) {
                deviceState = DeviceListManager.getInstance().getDeviceState(defaultDevice.getDeviceID());
            }
        }
        // Views are found before binding and before the receiver is registered, so broadcasts that
        // recolor the bar find views to change.
        initViews();
        adjustDeviceListWidth();
        bindDeviceList(defaultDevice);
        registerStateReceiver();

        super.onStart();
    }

    private void initViews() {
        // The bar always starts white here, whatever the device state, and onResume recolors it
        // afterwards in landscape. Both tabs have their loading flag cleared.
        mainBar = ViewUtils.findView(rootView, R.id.app_main_bar);
        titleView = ViewUtils.findView(rootView, R.id.app_bar_title);
        titleView.setText(getResources().getString(R.string.phone_findback_title_new));
        TextView titleMarginView = ViewUtils.findView(rootView, R.id.app_bar_title_marg);
        titleMarginView.setVisibility(View.GONE);
        freshTab = ViewUtils.findView(rootView, R.id.bottom_bar_fresh);
        moreTab = ViewUtils.findView(rootView, R.id.bottom_bar_more);
        freshTab.setLoading(false);
        moreTab.setLoading(false);
        freshTab.setOnClickListener(clickListener);
        moreTab.setOnClickListener(clickListener);
        applyBackgroundColor(R.color.emui_white);
    }

    private void adjustDeviceListWidth() {
        View deviceListWidget = rootView.findViewById(R.id.device_list_layout);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels of the default display.
        int displayWidth = wm.getDefaultDisplay().getWidth();
        // set device list width to 0.4 of full screen
        RelativeLayout.LayoutParams layoutParams =
            (RelativeLayout.LayoutParams) deviceListWidget.getLayoutParams();
        // The cast truncates, so 1080 px gives 432 and 1001 px gives 400.
        layoutParams.width = (int) (displayWidth * 0.4);
        deviceListWidget.setLayoutParams(layoutParams);
    }

    @Override
    public void onPause() {
        HwLog.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        HwLog.i(TAG, "onResume");
        super.onResume();
        // Only in landscape and only once a device state is known. In portrait the bar keeps its
        // current colors.
        if (null != deviceState) {
            // LANDSCAPE
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                refreshUI();
            }
        }
    }

    /**
     * The three refresh branches do the same thing: a landscape-only refreshUI. A device-list
     * result goes to handleDeviceListRead and a reload request goes to reloadDevice. Any other
     * action is ignored here.
     */
    private void handleBroadcast(Context context, Intent intent, String action) {
        if (ACTION_HICLOUD_PHONEFINDER_LOCKSCREEN_SUCCESS.equals(action)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                refreshUI();
            }
        } else if (ACTION_HICLOUD_PHONEFINDER_LOCKSCREEN_FAIL.equals(action)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                refreshUI();
            }
        } else if (ACTION_UI_DEVICE_BEGIN_REFRESH.equals(action)
                || ACTION_PHONEFINDER_UNLOCK_DEVICE_REFRESH.equals(action)
                || ACTION_HICLOUD_PHONEFINDER_DEVICE_STATUS_REFRESH.equals(action)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                refreshUI();
            }
        } else if (ACTION_HICLOUD_PHONEFINDER_READDEVICELIST_SUCCESS.equals(action)) {
            handleDeviceListRead(context, intent);
        } else if (ACTION_UI_RELOAD_DEVICE_LIST.equals(action)) {
            reloadDevice();
        }
    }

    /**
     * The receiver is registered with LocalBroadcastManager, so it only hears broadcasts sent
     * inside this process. It stays registered across onStop and is removed only in onDestroy.
     */
    private void registerStateReceiver() {
        if (null == stateReceiver) {
            stateReceiver = new StateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SPLIT_ACTION_UI_SPLIT_FULLSCREEN);
            intentFilter.addAction(SPLIT_ACTION_UI_TO_HOMESCREEN);
            intentFilter.addAction(ACTION_UI_LOCATE_DEVICE_REFRESH);
            intentFilter.addAction(ACTION_UI_DEVICE_BEGIN_REFRESH);
            intentFilter.addAction(ACTION_HICLOUD_PHONEFINDER_LOCKSCREEN_SUCCESS);
            intentFilter.addAction(ACTION_HICLOUD_PHONEFINDER_LOCKSCREEN_FAIL);
            intentFilter.addAction(ACTION_HICLOUD_PHONEFINDER_READDEVICELIST_SUCCESS);
            intentFilter.addAction(ACTION_UI_RELOAD_DEVICE_LIST);
            intentFilter.addAction(ACTION_PHONEFINDER_UNLOCK_DEVICE_REFRESH);
            intentFilter.addAction(ACTION_HICLOUD_PHONEFINDER_DEVICE_STATUS_REFRESH);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(stateReceiver, intentFilter);
        }
    }

    /**
     * Worked cases: lock 0, clear 1, locate 1 gives accent. Lock 0 with locate 0 gives white, and
     * so does lock 0 with clear 2. Lock 4 leaves the colors unchanged. Lock 3, which
     * onDefaultDeviceMessage sets, gives white.
     */
    public void refreshUI() {
        HwLog.d(TAG, "refreshUI");
        if (null == deviceState) {
            return;
        }

        if ((0 == deviceState.getLockState()) && (deviceState.getClearState() != 2)
            && (0 != deviceState.getLocateState())) {
            applyBackgroundColor(R.color.emui_accent);
        } else if (4 == deviceState.getLockState()) {
            return;
        } else {
            applyBackgroundColor(R.color.emui_white);
        }
    }

    /**
     * Does nothing until initViews has set all four views. The argument is a color resource ID,
     * and any value other than emui_accent takes the white branch.
     */
    private void applyBackgroundColor(int type) {
        if (null != mainBar && null != titleView && null != freshTab && null != moreTab) {
            int bgColor;
            if (R.color.emui_accent == type) {
                HwLog.d(TAG, "setBackgroundColor emui_accent");
                getActivity().getWindow().setStatusBarColor(getActivity().getColor(R.color.emui_accent));
                mainBar.setBackgroundColor(getActivity().getColor(R.color.emui_accent));
                titleView.setTextColor(getResources().getColor(R.color.emui_white));

            } else {
                HwLog.d(TAG, "setBackgroundColor emui_white");
                // The 90 variant is used from API 17 up and the 80 variant below that.
                bgColor =
                    AndroidVersion.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? R.color.bg_actionbar_default_90
                        : R.color.bg_actionbar_default_80;
                getActivity().getWindow().setStatusBarColor(getActivity().getColor(bgColor));
                mainBar.setBackgroundColor(getActivity().getColor(bgColor));
                titleView.setTextColor(getResources().getColor(R.color.emui_primary));
            }
        }
    }

    /**
     * Clearing the field lets a later registerStateReceiver register again.
     */
    public void unregisterStateReceiver() {
        if (null != stateReceiver) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        HwLog.i(TAG, "onDestroy");
        super.onDestroy();
        unregisterStateReceiver();
    }

    /**
     * The message bundle carries the new device under "defaultdevice", and it is stored in the
     * manager even when it is null. A null device or null state returns early, which skips the
     * broadcast and the map refresh. A null bundle skips straight to the map refresh.
     */
    public void onDefaultDeviceMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (null != bundle) {
            defaultDevice = (DeviceInfo) bundle.getSerializable("defaultdevice");
            DeviceListManager.getInstance().setDefaultDeviceInfo(defaultDevice);

            if (null == defaultDevice) {
                HwLog.e(TAG, "default device info is null");
                return;
            }
            deviceState = DeviceListManager.getInstance().getDeviceState(defaultDevice.getDeviceID());
            if (null == deviceState) {
                HwLog.e(TAG, "deviceState is null");
                return;
            }

            // set uuid
            LoginInfo.setUuid(defaultDevice.getUuid().toString());

            // announce the selected default device
            Intent intent = new Intent(ACTION_UI_DEVICE_SELECTED_BEGIN_LOCATE);
            intent.putExtra("defaultdevice", defaultDevice);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

            // Lock state 3 is set before refreshUI, so the bar is drawn white for the new
            // selection.
            deviceState.setLockState(3);
            refreshUI();
            // Rebinding makes the adapter mark the new selection.
            bindDeviceList(defaultDevice);

        }

        // If the host is not a MapActivity, the cast fails and is logged, and the map refresh is
        // skipped.
        MapActivity activity = null;
        try {
            activity = (MapActivity) getActivity();
        } catch (Exception ex) {
            HwLog.e(TAG, "getActivity error:" + ex.getMessage());
        }

        // A detached fragment does not touch the activity.
        if (!isDetached() && null != activity) {
            activity.refreshSplitMapFragment();
        }
    }

    /**
     * Creates the adapter on the first call that finds the list view, and again when the view was
     * recreated, then only pushes new device info on later calls. Returns false only when there is
     * no activity. It still returns true if the list view was not found and nothing was bound.
     */
    private boolean bindDeviceList(DeviceInfo info) {

        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        HwSubHeader listView = ViewUtils.findView(getView(), R.id.device_list_lv);
        if (deviceListView != listView) {
            deviceListView = listView;
            if (deviceListView != null) {
                deviceListAdapter = new DeviceListAdapter(activity, handler);
                deviceListView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                deviceListView.setAdapter(deviceListAdapter);
            }
        }
        if (deviceListAdapter != null) {
            deviceListAdapter.setSelectedDevice(info);
        }
        return true;
    }

    /**
     * When the device is offline, this shows the network alert and does not open the settings
     * screen.
     */
    private void openMoreSettings() {
        if (!DeviceUtils.isNetworkConnected(getContext())) {
            showNetworkAlert(getContext());
            return;
        }

        Intent intent = new Intent(getContext(), MoreSettingActivity.class);
        startActivity(intent);
    }

    /**
     * A MapActivity host shows its own cover error tip. The dialog is only a fallback for any
     * other host or no activity. It cannot be dismissed by an outside touch, and a failure in show
     * is logged only when INFO logging is enabled.
     */
    private void showNetworkAlert(Context context) {
        MapActivity activity = null;
        try {
            activity = (MapActivity) getActivity();
        } catch (ClassCastException ex) {
            HwLog.e(TAG, "setNetworkAlertWithDestory--ClassCastException=" + ex.getMessage());
        }
        if (null != activity) {
            activity.showNetErrorTip(NetErrorTip.TipType.COVER);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.cloudbackup_alert))
                .setMessage(context.getResources().getString(R.string.cloudbackup_settingalert_msg))
                .setPositiveButton(R.string.setting_general_title, new SettingClickListener(this, context))
                .setNegativeButton(R.string.cloudbackup_Cancel, new CancelClickListener(this));
            AlertDialog networkDialog = builder.create();
            networkDialog.setCanceledOnTouchOutside(false);
            DeviceUtils.applyDialogStyle(context, networkDialog);
            try {
                networkDialog.show();
            } catch (Exception e) {
                if (HwLog.isLoggable(TAG, Log.INFO)) {
                    HwLog.e(TAG, "setNetworkAlertWithDestory exception" + e.getMessage());
                }
            }
        }
    }

    /**
     * The positive button is colored after show, because AlertDialog creates its buttons when it
     * is shown. The null check covers a show call that threw.
     */
    public void showLogoutDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.logout_notice_new))
            .setMessage(context.getResources().getString(R.string.exit_hwid_tips))
            .setPositiveButton(R.string.exit_app, new LogoutClickListener(this))
            .setNegativeButton(R.string.cloudbackup_Cancel, new CancelClickListener(this));
        AlertDialog logoutDialog = builder.create();
        logoutDialog.setCanceledOnTouchOutside(false);
        DeviceUtils.applyDialogStyle(context, logoutDialog);
        try {
            logoutDialog.show();
        } catch (Exception e) {
            if (HwLog.isLoggable(TAG, Log.INFO)) {
                HwLog.e(TAG, "quitAccountDialog exception" + e.getMessage());
            }
        }
        Button positiveButton = logoutDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(context.getResources().getColor(R.color.button_red));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        HwLog.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The menu comes from split_device_menu, and item clicks go to PopupMenuItemClickListener with
     * this fragment.
     */
    private void showPopupMenu(View view) {
        HwLog.d(TAG, "showPopupMenu");
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.split_device_menu, menu);
        // 注册菜单事件
        popupMenu.setOnMenuItemClickListener(new PopupMenuItemClickListener(this));
        popupMenu.show();
    }

    /**
     * The "devicelist" extra holds a list whose first element is itself the device list. With no
     * devices, the app opens SettingUninstrumentActivity and finishes the host. Otherwise it posts
     * message 111 to the handler after 2000 ms.
     */
    private void handleDeviceListRead(Context context, Intent intent) {
        if ((null == context) || (null == intent)) {
            return;
        }

        HwLog.d(TAG, "Handle broadcast: read device list success");

        ArrayList parceInfoArrayList = intent.getParcelableArrayListExtra("devicelist");
        if (null != parceInfoArrayList) {
            ArrayList deviceList = (ArrayList) parceInfoArrayList.get(0);

            HwLog.i(TAG, "refreshDeviceListAtOnce" + parceInfoArrayList.toString());

            // judge if deviceList is null or empty
            if ((null == deviceList) || (0 == deviceList.size())) {
                Intent intentPhoneFindback = new Intent(getContext(), SettingUninstrumentActivity.class);
                getContext().startActivity(intentPhoneFindback);

                // Finishing closes the host so the user is not left on an empty device list.
                getActivity().finish();
            } else {
                handler.sendEmptyMessageDelayed(111, 2000);
            }
        }
    }

    /**
     * Same lookup as in onStart: it fills defaultDevice and deviceState only when no device is
     * selected yet.
     */
    private void loadDefaultDevice() {
        if (defaultDevice == null) {
            defaultDevice = DeviceListManager.getInstance().getDefaultDeviceInfo();
            if (null != defaultDevice) {
                deviceState = DeviceListManager.getInstance().getDeviceState(defaultDevice.getDeviceID());
            }
        }
    }

    /**
     * Both showLoading and hideLoading use freshTab, so initViews must have run first.
     */
    private void showLoading() {
        freshTab.setLoading(true);
    }

    private void hideLoading() {
        freshTab.setLoading(false);
    }

    private void resetBackground() {
        applyBackgroundColor(R.color.emui_white);
    }

    /**
     * Drops an intent if it is null, if it has no action, or if the fragment has no activity, so
     * handlers can assume resources and context are available. Full-screen is accepted but
     * ignored. The home action opens the launcher, and a locate refresh recolors only in
     * landscape. Every other action goes to handleBroadcast.
     */
    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.d(TAG, "StateReceiver  intent is null ");
                return;
            }
            if (getActivity() == null) {
                HwLog.d(TAG, "StateReceiver  activity  is null ");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                HwLog.d(TAG, "StateReceiver  action is null ");
                return;
            }

            HwLog.d(TAG, "Receive broadcast, intent action=" + action);

            if (SPLIT_ACTION_UI_SPLIT_FULLSCREEN.equals(action)) {
                // nothing to do for fullscreen
            } else if (SPLIT_ACTION_UI_TO_HOMESCREEN.equals(action)) {
                // MAIN with CATEGORY_HOME resolves to the home screen.
                final Intent homeIntent = new Intent("android.intent.action.MAIN");
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                startActivity(homeIntent);
            } else if (ACTION_UI_LOCATE_DEVICE_REFRESH.equals(action)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    refreshUI();
                }
            } else {
                handleBroadcast(context, intent, action);
            }
        }
    }

    /**
     * onClick does nothing. The protected constructor takes a handler and ignores it, and both
     * constructors end in the private no-argument one.
     */
    public static class NoOpClickListener implements DialogInterface.OnClickListener {
        private NoOpClickListener() {
        }

        protected NoOpClickListener(DeviceListHandler handler) {
            this();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * The onClick body is empty, so the dialog closes only through AlertDialog's default dismissal
     * after a button click. As in NoOpClickListener, the handler argument is ignored.
     */
    public static class DismissClickListener implements DialogInterface.OnClickListener {
        private DismissClickListener() {
        }

        protected DismissClickListener(DeviceListHandler handler) {
            this();
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
        }
    }
}
