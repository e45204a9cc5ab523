/*
 * Runs the device-finding screen. It shows a device list, a detail panel with locate, ring, lock
 * and erase actions, and a map with the chosen device's last position or its recent track.
 * onCreate builds one of two layouts. Large landscape screens get a two-pane fragment layout.
 * Other screens get a single pane holding a Baidu MapView and a WebView page, which is fed through
 * the MapJsBridge object and chosen by MapProvider. Device data lives in DeviceListManager, and
 * StateReceiver takes its local broadcasts, reloads the DeviceState and mostly ends in refreshUi,
 * which turns the numeric locate, lock, whistle and clear states into texts, button states and
 * markers. MapMessageHandler runs delayed steps on the main thread, and static fields keep the
 * provider, the track flag and the map-shown flag when the activity is recreated.
 */
package com.huawei.android.findmyphone.ui.findphone;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.huawei.android.app.HwMultiWindowEx;
import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.findmyphone.DeviceInfo;
import com.huawei.android.findmyphone.findmyphone.LocateResult;
import com.huawei.android.findmyphone.ui.BaseUpdateActivity;
import com.huawei.android.findmyphone.ui.FindMyPhoneActivity;
import com.huawei.android.findmyphone.ui.widget.ItemMapFuntion;
import com.huawei.android.findmyphone.ui.widget.ItemTabItem;
import com.huawei.android.findmyphone.ui.widget.ListPatterm;
import com.huawei.android.findmyphone.ui.widget.NetErrorTip;

import huawei.com.android.internal.widget.HwFragmentContainer;
import huawei.support.v7.widget.HwSubHeader;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import common.ActionBarColorUtil;
import common.AndroidVersion;
import common.ButtonClickListener;
import common.CipherUtils;
import common.ClearMapTask;
import common.CountryDetailTask;
import common.DeviceListAdapter;
import common.DeviceListManager;
import common.DeviceState;
import common.DeviceUtils;
import common.GoogleCenterTask;
import common.GoogleClearTask;
import common.GoogleEndMarkerTask;
import common.GoogleMapRefreshTask;
import common.GoogleMarkerTask;
import common.GoogleRemoveMarkerTask;
import common.GoogleResetTask;
import common.HwLog;
import common.LatLngResult;
import common.LayoutUtils;
import common.LoginInfo;
import common.LoginState;
import common.MapInitTask;
import common.MapPreferences;
import common.MapResourceUtil;
import common.OffLocateDialogListener;
import common.PendingOperation;
import common.RefreshMapTask;
import common.RefreshMarkerTask;
import common.ReportUtils;
import common.StringFormatter;
import common.TrajectoryMarkerListener;
import common.TrajectoryUtil;
import common.ViewUtils;
import common.WhistleClickListener;
import common.WhistleDelayTask;
import common.WhistleTimeoutTask;

/**
 * onCreate calls BaseUpdateActivity's checkUpdate at its end in both the split and the single-pane
 * layout.
 */
public class MapActivity extends BaseUpdateActivity {
    /**
     * Pixels added back when lifting the center marker's info window: showMarkerInfoWindow uses
     * offsetY = -(centerInfoOffset - markerHeight - 6).
     */
    private static final int INFO_OFFSET_SMALL = 6;

    /**
     * Zoom used whenever no track zoom is known. moveMapToDevice, setMapMainView and the animation
     * end listener fall back to it while locateZoom is 0.
     */
    private static final float ZOOM_LEVEL = 16.0F;

    /**
     * Static, so a provider picked by switchMapProvider outlives this activity instance.
     * initMapProvider prefers it to the stored site id, and showOutsideGoogleDevice checks it to
     * hide the Baidu view.
     */
    private static MapProvider lastMapProvider;

    /**
     * Static flag meaning the map shows a movement track instead of one marker.
     * onAchieveTrajectory sets it when tracks arrive. refreshTrackReport, the unlock broadcast and
     * empty track results clear it, and many drawing paths branch on it.
     */
    private static boolean trajectoryActive;

    /**
     * Static copy of whether the detail map was on screen when state was saved. restoreData,
     * onCreateOptionsMenu and message 1001 read this field, not the bundle entry.
     */
    private static boolean mapShown = false;

    /**
     * Only read here. While it is true, the locate-refresh broadcast returns before
     * refreshTrackReport and the map stays as it is.
     */
    private static boolean locating = false;

    /**
     * Set from outside through setCenterInfoOffset. It is combined with markerHeight to place the
     * info window of the center marker.
     */
    private int centerInfoOffset;

    private View.OnClickListener buttonClickListener;

    /**
     * Offset for the info windows of track markers, set through setInfoWindowOffset.
     * showMarkerInfoWindow uses it negated.
     */
    private int infoWindowOffset;

    private SplitMapFrament splitMapFragment;

    /**
     * Raised by restoreData after recreation and cleared by the first applyRestoredState in
     * onResume, so the saved page is rebuilt only once.
     */
    private boolean needRestore;

    private SplitDeviceListFrament splitDeviceListFragment;

    private DeviceState deviceState;

    private boolean firstUseTipEnabled;

    private MapJsBridge jsBridge;

    private ListPatterm setMessagePattern;

    /**
     * When true, MapStatusChangeHandler shows infoWindow again after each pan or zoom ends. A tap
     * on the offset marker or hideMarkerOffset lowers it.
     */
    private boolean infoWindowShown;

    private WebView mapWebView;

    private View deviceDetailLayout;

    private MenuItem changeMapItem;

    private ListPatterm deviceStatusPattern;

    private View setMessageLayout;

    /**
     * Site id from shared preferences, 0 when absent. Values 0 and 1 select BAIDU in
     * initMapProvider. Any other value selects GOOGLE and also allows the extra coordinate
     * conversion in getDeviceLatLng and refreshGoogleMapMode.
     */
    private int siteId;

    private ItemMapFuntion locateFunction;

    private ItemMapFuntion alarmFunction;

    /**
     * Controls the set-message row in enableActionButtons and disableActionButtons.
     * refreshLockVisibility sets it true only for a device whose online state is not 0, and
     * refreshAfterLocate clears it when a locate starts.
     */
    private boolean whitelistAllowed;

    /**
     * Multi-window mode at creation time. When true, onPause leaves the map views running and
     * onStop pauses them instead; when false, onStop does nothing extra.
     */
    private boolean splitMode;

    /**
     * Last overlay added by addMarker or drawPolyline. A non-null value means the Baidu map holds
     * track overlays, and clearMapOverlays then calls baiduMap.clear().
     */
    private Overlay trajectoryOverlay;

    private HwSubHeader deviceListView;

    private ItemMapFuntion lockFunction;

    private DeviceInfo defaultDeviceInfo;

    private DeviceListAdapter deviceListAdapter;

    /**
     * Raised when a locate starts. onModifyPhoneNumState leaves the set-message spinner up once
     * while it is raised, then lowers it.
     */
    protected boolean refreshing;

    private ItemMapFuntion easerFunction;

    private View mapMainBg;

    private MenuItem instructionsMenuItem;

    private MenuItem closeModeMenuItem;

    private ActionBar actionBar;

    private MenuItem refreshMenuItem;

    private ImageButton centerButton;

    private PopupWindow instructionsPopup;

    private Context mContext;

    private MenuItem settingMenuItem;

    private ProgressBar centerProgressBar;

    /**
     * Map center in track mode. addMarker stores each point it adds, and drawTrajectory replaces
     * that with the midpoint of the first and last points when the track has at least two points.
     */
    private LatLng centerLatLng;

    private ImageView whistleIcon;

    /**
     * Zoom computed by drawTrajectory from how far the track spreads. 0 means none, and every
     * reader then falls back to ZOOM_LEVEL. showDeviceIdleLock resets it to 0.
     */
    private float locateZoom;

    private Animation lockAnimation;

    /**
     * Stops drawTrajectoryMap from loading map.html again while a load it started is pending.
     * resetMapView and the track branch of loadGoogleMap clear it.
     */
    private boolean googleLoading;

    private MenuItem exitMenuItem;

    private MenuItem overflowMenuItem;

    /**
     * Baidu marker at the device position, at zIndex 10. While it is null, setMarkerPosition
     * builds a new pair of center and offset markers, so callers null it after removeMarkers when
     * they want a rebuild.
     */
    private Marker centerMarker;

    private String selectedDeviceId;

    /**
     * Makes initMarkerOffset hide the offset marker only once per locate. beginLocateDevice clears
     * it.
     */
    private boolean markerOffsetInit;

    /**
     * Pixel height of the offline marker bitmap. Every state icon is scaled to it, and it also
     * enters the info window offset.
     */
    private int markerHeight;

    private ImageView lockIcon;

    private ImageView lockAnimOverlay;

    private MapView baiduMapView;

    private MapLayoutListener topLayoutListener;

    /**
     * Set by onWhistleClick and cleared by beginLocateDevice. While it is set, showMarkerWithInfo
     * returns at once.
     */
    private boolean whistling;

    private MapLayoutListener tipLayoutListener;

    /**
     * While true, message 111 leaves the device list alone. beginLocateDevice and
     * refreshDeviceList raise it, and startLocating lowers it before reading the device list.
     */
    private boolean locatingRequested;

    private View tipView;

    private View mapMainLayout;

    private BaiduMap baiduMap;

    private BitmapDescriptor lockGrayIcon;

    private StateReceiver stateReceiver;

    private View tipTriangle;

    private Circle accuracyCircle;

    private BitmapDescriptor phoneGreenIcon;

    private View deviceListLayout;

    private BitmapDescriptor lockGreenIcon;

    /**
     * Hidden marker at zIndex 9 on the same point as the center marker, carrying the state icon. A
     * tap on the center marker reveals it, and a tap on it hides it again.
     */
    private Marker offsetMarker;

    private BitmapDescriptor whistleGrayIcon;

    private BitmapDescriptor whistleGreenIcon;

    private View mainContent;

    private BitmapDescriptor phoneGrayIcon;

    private BitmapDescriptor cleanGrayIcon;

    private BitmapDescriptor cleanGreenIcon;

    private BitmapDescriptor locationIcon;

    private HwFragmentContainer splitContainer;

    private BitmapDescriptor onlineIcon;

    private InfoWindow infoWindow;

    private BitmapDescriptor offlineIcon;

    /**
     * Raised on the first loadGoogleMap that finds the page ready. After that
     * showOutsideGoogleDevice returns at once, so that path loads the web page only once per
     * activity.
     */
    private boolean googleLoaded;

    private String countryCode = "";

    private ActionBarMode actionBarMode = ActionBarMode.OPTION;

    /**
     * -1 matches no color resource id, so the first applyActionBarColor call after the menu exists
     * always applies its color.
     */
    private int lastActionBarColor = -1;

    /**
     * Time of the last back press that showed the quit toast; 0 means none is pending.
     */
    private long lastBackPressTime = 0L;

    /**
     * Whether the signed-in account is the system account. It is sent to the erase confirmation
     * screen as issystemaccount.
     */
    private boolean systemAccount = false;

    /**
     * Cached up-arrow state, so setActionBarMode calls setDisplayHomeAsUpEnabled only on a change.
     * restoreData presets it to true when the map was shown.
     */
    private boolean homeUpEnabled = false;

    private String cachedText = "";

    private boolean mapOptionEnabled = true;

    private MapProvider mapProvider = MapProvider.BAIDU;

    /**
     * loadGoogleMap loads a page only while this is true. MapWebViewClient lowers it on any
     * navigation attempt, and MapJsBridge.initMapSuccess raises it once the page reports it is
     * ready.
     */
    private boolean webPageReady = true;

    /**
     * Filtered, time-sorted track built in onAchieveTrajectory and also stored on deviceState. Its
     * last element gives the end marker position and the last locate time in track mode.
     */
    private ArrayList<LocateResult> trajectoryList = new ArrayList<LocateResult>();

    /**
     * Scratch list that TrajectoryUtil.filterTrajectory refills on every track result.
     */
    private ArrayList<LocateResult> filteredTrajectoryList = new ArrayList<LocateResult>();

    /**
     * Built lazily by prepareMarkerClickListener and installed on the Baidu map for the track
     * markers. It is set back to null when track mode ends, so a fresh one is made next time.
     */
    private BaiduMap.OnMarkerClickListener trajectoryMarkerListener = null;

    private AlertDialog alertDialog = null;

    /**
     * Starts as "0" and is read and written only through getPendingDeviceId and
     * setPendingDeviceId.
     */
    private String pendingDeviceId = "0";

    /**
     * Static accessors give code holding this activity access to its private members.
     */
    public static BitmapDescriptor getPhoneGreenIcon(MapActivity activity) {
        return activity.phoneGreenIcon;
    }

    public static void performLockClick(MapActivity activity) {
        // Runs the same path as tapping the lock action, including its network and null checks.
        activity.onLockDeviceClick();
    }

    public static void performClearClick(MapActivity activity) {
        activity.onClearDataClick();
    }

    public static void performWhistleClick(MapActivity activity) {
        activity.onWhistleClick();
    }

    public static String getPendingDeviceId(MapActivity activity) {
        return activity.pendingDeviceId;
    }

    /**
     * Setters in this group return the value they assign, like an assignment expression.
     */
    public static String setPendingDeviceId(MapActivity activity, String deviceId) {
        activity.pendingDeviceId = deviceId;
        return deviceId;
    }

    public static void applyStatusTextColor(MapActivity activity, boolean light) {
        activity.setStatusTextColor(light);
    }

    public static BitmapDescriptor getLocationIcon(MapActivity activity) {
        return activity.locationIcon;
    }

    public static WebView getMapWebView(MapActivity activity) {
        return activity.mapWebView;
    }

    public static Context getAppContext(MapActivity activity) {
        return activity.mContext;
    }

    public static void stopWhistleAnim(MapActivity activity) {
        activity.stopWhistleAnimation();
    }

    public static int setInfoWindowOffset(MapActivity activity, int offset) {
        activity.infoWindowOffset = offset;
        return offset;
    }

    public static String setSelectedDeviceId(MapActivity activity, String deviceId) {
        activity.selectedDeviceId = deviceId;
        return deviceId;
    }

    public static DeviceState getDeviceState(MapActivity activity) {
        return activity.deviceState;
    }

    public static void applyWhistleButtonState(MapActivity activity, ButtonState state) {
        activity.setWhistleButtonState(state);
    }

    public static boolean isTrajectoryActive() {
        return trajectoryActive;
    }

    public static String getSelectedDeviceId(MapActivity activity) {
        return activity.selectedDeviceId;
    }

    public static void backToDeviceList(MapActivity activity) {
        activity.resetToDeviceList();
    }

    /**
     * Starts a device list read through startLocating, not a direct locate request.
     */
    public static void refreshLocation(MapActivity activity) {
        activity.startLocating();
    }

    public static void applyStatusText(MapActivity activity, String text) {
        activity.setStatusText(text);
    }

    public static boolean setInfoWindowShown(MapActivity activity, boolean shown) {
        activity.infoWindowShown = shown;
        return shown;
    }

    public static int setCenterInfoOffset(MapActivity activity, int offset) {
        activity.centerInfoOffset = offset;
        return offset;
    }

    public static String setCountryCode(MapActivity activity, String code) {
        activity.countryCode = code;
        return code;
    }

    public static void openPhoneSetting(MapActivity activity, Context context) {
        activity.openPhoneNumberSetting(context);
    }

    public static ImageButton getCenterButton(MapActivity activity) {
        return activity.centerButton;
    }

    public static void recenter(MapActivity activity) {
        activity.recenterMap();
    }

    public static boolean isLocating() {
        return locating;
    }

    /**
     * Package-private, so onSaveInstanceState and other code in the package can update the static
     * flag.
     */
    static void setMapShown(boolean shown) {
        mapShown = shown;
    }

    /**
     * mapShown becomes true only when the map layout is visible and the device list is gone, that
     * is, while the detail page is up. mapMainLayout is null in split mode, so nothing is saved
     * there.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        HwLog.d("MapActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        if (mapMainLayout != null) {
            setMapShown(View.VISIBLE == mapMainLayout.getVisibility() && View.GONE == deviceListLayout.getVisibility());
            outState.putBoolean("isMapShow", mapShown);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        HwLog.d("MapActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * In split mode the two fragments own the map, and this activity's baiduMapView stays null,
     * which is what isSplitMode tests. Otherwise this method sets up the single-pane views, both
     * maps, the receiver and the delayed action bar reset here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HwLog.i("MapActivity", "onCreate");
        super.onCreate(savedInstanceState);

        mContext = this;
        // intent protect
        if (null == getIntent()) {
            HwLog.e("MapActivity", "Intent is null");
            finish();
            return;
        }

        // A fresh launch starts with no chosen device. After recreation, restoreData takes the
        // device and its state back from DeviceListManager.
        if (null == savedInstanceState) {
            DeviceListManager.getInstance().setDefaultDeviceInfo(null);
        } else {
            restoreData(savedInstanceState);
        }
        initDefaultDevice();

        // mainthread handler
        mHandler = new MapMessageHandler();

        // current multi window mode
        splitMode = HwMultiWindowEx.isInMultiWindowMode();

        // Two panes only on a large screen in landscape, outside multi-window mode and not at low
        // resolution. The same tablet held in portrait gets the single pane.
        boolean isScreenSplit = DeviceUtils.isLargeScreen(this)
                && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && !splitMode
                && !LayoutUtils.isLowResolution(this);

        if (isScreenSplit) {
            HwLog.i("MapActivity", "enter split mode");
            FragmentManager fragManager = this.getFragmentManager();
            SDKInitializer.initialize(this.getApplicationContext());
            // 0.4F is the left pane's share of the width. appBarOnclick switches between it and
            // 0.0F for a full-width map.
            splitContainer = new HwFragmentContainer(this, 0.4F, fragManager);
            splitContainer.setDisplayRate(0.4F);

            setContentView(splitContainer.getFragmentLayout());

            splitDeviceListFragment = new SplitDeviceListFrament();
            splitMapFragment = new SplitMapFrament();
            splitContainer.openLeftClearStack(splitDeviceListFragment);
            splitContainer.initRightContainer(splitMapFragment);
            getActionBar().hide();
            MapPreferences.setSplitMode(true);
            MapPreferences.setFullScreen(false);

        } else {
            HwLog.i("MapActivity", "enter nomal mode");
            registerStateReceiver();
            // choose baidu or google map by site
            initMapProvider();
            // Order matters. initMapIcons calls SDKInitializer.initialize, which the Baidu SDK
            // needs before initViews inflates the layout that holds the MapView, and initWebView
            // creates jsBridge before anything pushes data to the page.
            initMapIcons();
            initViews();
            // google map
            initWebView();
            // baidu map
            bindListeners();
            // check account
            checkSystemAccount();
            // Message 1001 fires 200 ms later. It resets the action bar to white without an up
            // arrow unless the map page was shown.
            mHandler.sendEmptyMessageDelayed(1001, 200L);
            MapPreferences.setSplitMode(false);
            // If the static track flag survived recreation, the track is requested again for the
            // default device.
            restoreMapIfTrajectory();
            splitDeviceListFragment = null;
            splitMapFragment = null;
        }
        checkUpdate();
        // The tip flag is read first, because attachTopLayoutListener does nothing while it is
        // false.
        firstUseTipEnabled = LoginState.isShowFirstUseTip();
        attachTopLayoutListener();
    }

    /**
     * Inflates the single-pane layout, finds its views, fills the device list and configures the
     * Baidu map. If the device list is empty, the app restarts at FindMyPhoneActivity in a cleared
     * task.
     */
    private void initViews() {
        mContext = this;

        actionBar = getActionBar();
        // main view
        setContentView(R.layout.activity_map);
        mainContent = ViewUtils.findView(this, R.id.map_main_content);
        mapMainLayout = ViewUtils.findView(this, R.id.map_main_layout);
        deviceListLayout = ViewUtils.findView(this, R.id.map_device_list_layout);
        deviceDetailLayout = ViewUtils.findView(this, R.id.map_device_detail_layout);
        setMessageLayout = ViewUtils.findView(this, R.id.map_set_message_layout);
        deviceStatusPattern = ViewUtils.findView(this, R.id.map_device_status_patterm);
        locateFunction = ViewUtils.findView(this, R.id.map_function_locate);
        alarmFunction = ViewUtils.findView(this, R.id.map_function_alarm);
        lockFunction = ViewUtils.findView(this, R.id.map_function_lock);
        easerFunction = ViewUtils.findView(this, R.id.map_function_easer);
        lockIcon = ViewUtils.findView(lockFunction, R.id.item_mapfunction_icon);
        lockAnimOverlay = ViewUtils.findView(lockFunction, R.id.item_mapfunction_icon_2);
        whistleIcon = ViewUtils.findView(alarmFunction, R.id.item_mapfunction_icon);

        mapMainBg = ViewUtils.findView(this, R.id.map_main_bg);
        TextView titleView = ViewUtils.findView(this, R.id.title_left);
        ViewUtils.findView(this, R.id.action_right).setVisibility(View.GONE);
        titleView.setText(R.string.select_device_new);

        onTrackHook();
        // updateDeviceList returns false only when the adapter has no items. NEW_TASK together
        // with CLEAR_TASK then removes this activity along with the rest of its task.
        if (!updateDeviceList(defaultDeviceInfo)) {
            Intent intent = new Intent(mContext, FindMyPhoneActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        baiduMapView = ViewUtils.findView(this, R.id.bmapView);

        // 隐藏zoom按钮，内置
        baiduMapView.showZoomControls(false);

        // 显示比例尺
        baiduMapView.showScaleControl(true);

        baiduMap = baiduMapView.getMap();

        // The MapView's second child is treated as the locator image only if it is an ImageView.
        // It gets an 8 dp margin, for example 24 px at density 3.0, and 0.8 alpha.
        View locatorView = baiduMapView.getChildAt(1);
        if ((null != locatorView) && locatorView instanceof ImageView) {
            int margin = (int) (getResources().getDisplayMetrics().density * 8.0F);
            locatorView.setPadding(margin, 0, 0, margin);
            locatorView.setAlpha(0.8F);
        }

        UiSettings setting = baiduMap.getUiSettings();
        // 支持旋转手势
        setting.setRotateGesturesEnabled(true);
        // 支持视角手势
        setting.setOverlookingGesturesEnabled(true);
        // 设置地图倾角
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder(baiduMap.getMapStatus())
                .overlook(-15.0F).build());
        baiduMap.animateMapStatus(u);

        // 室内图
        baiduMap.setIndoorEnable(true);

        centerButton = ViewUtils.findView(this, R.id.map_imbt_center);
        centerProgressBar = ViewUtils.findView(this, R.id.map_center_pb);
        setMessagePattern = ViewUtils.findView(this, R.id.map_setmessage_patterm);
        // Shows the stored phone number, or the unset placeholder when none is saved.
        // getPhoneNumberText later treats that placeholder as no number.
        setMessagePattern.setmArrowText(
                TextUtils.isEmpty(MapPreferences.getPhoneNumber())
                        ? getResources().getText(R.string.set_message_unset).toString()
                        : MapPreferences.getPhoneNumber());
    }

    private void setStatusText(String text) {
        // deviceStatusPattern exists only in the single-pane layout, so these four status setters
        // do nothing in split mode.
        if (null == deviceStatusPattern) {
            return;
        }
        deviceStatusPattern.setmText(text);
    }

    private void setStatusTextColor(boolean b) {
        if (null == deviceStatusPattern) {
            return;
        }
        // set status text light color
        deviceStatusPattern.setTextColor(b);
    }

    private void setStatusSubText(String text) {
        if (null == deviceStatusPattern) {
            return;
        }
        deviceStatusPattern.setmSecondtext(text);
    }

    private void setStatusSubTextColor(boolean b) {
        if (null == deviceStatusPattern) {
            return;
        }
        // set sub text light color
        deviceStatusPattern.setSecondTextColor(b);
    }

    /**
     * A track request needs the default device id. Without one the flag stays set and nothing is
     * fetched.
     */
    private void restoreMapIfTrajectory() {
        if (trajectoryActive) {
            if (null == defaultDeviceInfo) {
                return;
            }
            requestTrajectory();
        }
    }

    /**
     * Restores from DeviceListManager's copy, not from the bundle. needRestore is raised unless
     * the device is missing, or, when the map was shown, its state is missing. homeUpEnabled is
     * preset so the up arrow counts as already on.
     */
    private void restoreData(Bundle savedInstanceState) {
        HwLog.d("MapActivity", "Restore data");
        defaultDeviceInfo = DeviceListManager.getInstance().getDefaultDeviceInfo();
        if (null == defaultDeviceInfo) {
            HwLog.d("MapActivity", "restoreData: defaultDeviceInfo is null");
            return;
        }
        deviceState = DeviceListManager.getInstance().getDeviceState(defaultDeviceInfo.getDeviceID());
        if (mapShown) {
            String deviceId = defaultDeviceInfo.getDeviceID();
            deviceState = DeviceListManager.getInstance().getDeviceState(deviceId);
            if (null == deviceState) {
                HwLog.d("MapActivity", "restoreData: deviceState is null");
                return;
            }
            homeUpEnabled = true;
        }
        needRestore = true;
    }

    public static void setLastMapProvider(MapProvider provider) {
        lastMapProvider = provider;
    }

    public static MapProvider getLastMapProvider() {
        return lastMapProvider;
    }

    /**
     * Example: siteId 0, 1 or absent gives BAIDU, and siteId 7 gives GOOGLE. A provider already
     * held in lastMapProvider from an earlier switch wins over both. siteId is stored either way,
     * because other methods read it.
     */
    private void initMapProvider() {
        siteId = PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                .getInt("siteId", 0);
        if (lastMapProvider != null) {
            mapProvider = lastMapProvider;
            return;
        }
        if (siteId != 0 && siteId != 1) {
            mapProvider = MapProvider.GOOGLE;
        } else {
            mapProvider = MapProvider.BAIDU;
        }
        lastMapProvider = mapProvider;
    }

    @Override
    protected void onPause() {
        HwLog.i("MapActivity", "onPause");
        super.onPause();
        // In multi-window mode the maps keep running while the activity is paused; onStop pauses
        // them instead.
        if (splitMode) {
            return;
        }
        if (baiduMapView != null) {
            baiduMapView.onPause();
        }
        if (mapWebView != null) {
            mapWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        HwLog.i("MapActivity", "onResume");
        super.onResume();
        // isSplitMode tests for a missing Baidu view, so this also returns after onDestroy has
        // nulled it.
        if (isSplitMode()) {
            HwLog.i("MapActivity", "on split mode return");
            return;
        }
        // The restore runs before the map views resume, so the restored markers and page are in
        // place when drawing starts.
        applyRestoredState();
        if (baiduMapView != null) {
            baiduMapView.onResume();
        }
        if (mapWebView != null) {
            mapWebView.onResume();
        }
        if (null != defaultDeviceInfo && null != deviceState) {
            refreshDeviceInfoView();
        }
        // Reapplies the saved color's theme directly. applyActionBarColor would skip it, because
        // the color has not changed.
        applyActionBarTheme(lastActionBarColor);
        // On the web map, the track page state is rebuilt from the stored list after a resume.
        if (isGoogleMap() && null != deviceState && trajectoryActive) {
            loadTrajectory(trajectoryList, false);
        }
    }

    /**
     * With a known location, the map is shown and markers are rebuilt, and the plain page is
     * reloaded when no track is stored. Without a location, the background replaces both maps.
     * Then the detail page or the list is shown, following mapShown.
     */
    private void applyRestoredState() {
        if (needRestore) {
            if (null != defaultDeviceInfo && null != deviceState) {
                if (deviceState.hasLocation()) {
                    showMapPage();
                    removeMarkers();
                    setMapMainView(getMarkerIcon(), true, true);
                    if (trajectoryList == null || trajectoryList.size() == 0) {
                        drawTrajectoryMap();
                        refreshGoogleMapView(true, true);
                    }
                } else {
                    mapMainBg.setVisibility(View.VISIBLE);
                    baiduMapView.setVisibility(View.GONE);
                    mapWebView.setVisibility(View.GONE);
                    deviceStatusPattern.setVisibility(View.VISIBLE);
                }
            }
            if (mapShown) {
                showDeviceDetailPage();
                refreshUi();
            } else {
                updateDeviceList(defaultDeviceInfo);
            }
            needRestore = false;
        }
    }

    @Override
    protected void onStop() {
        HwLog.i("MapActivity", "onStop");
        super.onStop();

        if (!splitMode) {
            return;
        }

        if (baiduMapView != null) {
            baiduMapView.onPause();
        }
        if (mapWebView != null) {
            mapWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        HwLog.i("MapActivity", "onDestroy");
        // The layout listener is attached to the window's decor view, so it is removed before the
        // superclass tears down.
        detachLayoutListener();
        super.onDestroy();
        if (baiduMapView != null) {
            baiduMapView.onDestroy();
            baiduMapView = null;
        }

        // The icons exist only when initMapIcons ran, and lockGreenIcon stands in for the whole
        // set.
        if (null != lockGreenIcon) {
            lockGreenIcon.recycle();
            lockGrayIcon.recycle();
            phoneGreenIcon.recycle();
            phoneGrayIcon.recycle();
            cleanGreenIcon.recycle();
            cleanGrayIcon.recycle();
            whistleGreenIcon.recycle();
            whistleGrayIcon.recycle();
            locationIcon.recycle();
        }

        // LocalBroadcastManager keeps a receiver until it is unregistered. Unregistering here
        // stops callbacks into the destroyed activity.
        if (null != stateReceiver) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }

        // The handler reference is dropped, and mContext is nulled below. MapMessageHandler checks
        // mContext first, so any delayed message still queued does nothing.
        if (null != mHandler) {
            mHandler.removeMessages(4003);
            mHandler = null;
        }

        if (null != actionBarMode) {
            actionBarMode = null;
        }

        defaultDeviceInfo = null;
        deviceState = null;
        jsBridge = null;
        mContext = null;

        if (null != buttonClickListener) {
            buttonClickListener = null;
        }
    }

    /**
     * Caches every menu item that the action bar helpers use. The color is applied here, because
     * applyActionBarColor returns early while the overflow and close-mode items are still null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        HwLog.d("MapActivity", "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        refreshMenuItem = menu.findItem(R.id.menu_refresh);
        instructionsMenuItem = menu.findItem(R.id.menu_instructions);
        settingMenuItem = menu.findItem(R.id.menu_setting);
        exitMenuItem = menu.findItem(R.id.menu_exit);
        changeMapItem = menu.findItem(R.id.menu_change_map);
        refreshMenuItem.setActionView(R.layout.progress_actionbar);
        closeModeMenuItem = menu.findItem(R.id.closemode_menus);
        overflowMenuItem = menu.findItem(R.id.overflow_menus);

        applyActionBarColor(R.color.emui_white_bg);
        updateActionBarIcons(actionBarMode);
        setActionBarTitle(getResources().getString(R.string.phone_findback_title_new));
        getActionBar().setDisplayHomeAsUpEnabled(false);
        // refresh lock icon when the map of a device is shown
        if (defaultDeviceInfo != null && !isSplitMode() && mapShown) {
            refreshLockUi();
        }

        if (mapProvider == MapProvider.GOOGLE) {
            changeMapItem.setTitle(getString(R.string.change_to_baidu_map));
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home, setting and exit consume the event; the other items also fall through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                resetToDeviceList();
                return true;
            case R.id.closemode_menus:
                toggleDeviceList();
                break;
            case R.id.menu_instructions:
                DeviceUtils.openUserAgreement();
                break;
            case R.id.menu_setting:
                openMoreSettings();
                return true;
            case R.id.menu_exit:
                quitApp(mContext);
                return true;
            case R.id.menu_change_map:
                switchMapProvider();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Acts on the first back press only. Split mode exits at once. The list page, or a missing
     * list, goes through toHomeScreen's double press. The detail page returns to the list.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (splitMode) {
                exitApp();
                return true;
            } else if (deviceListLayout == null) {
                toHomeScreen();
                return true;
            } else if (View.VISIBLE == deviceListLayout.getVisibility()) {
                toHomeScreen();
                return true;
            } else {
                resetToDeviceList();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases the manager's device data before finishing, so a later launch reads the list again.
     */
    private void exitApp() {
        DeviceListManager.getInstance().release();
        finish();
    }

    /**
     * Example: a press at 10 000 ms stores the time and shows the toast. A press at 11 500 ms is
     * within 2000 ms and opens the home screen, and the stored time is reset so the next press
     * asks again. If the home intent cannot start, the data is released and the activity finishes.
     */
    private void toHomeScreen() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime < 2000L) {
            lastBackPressTime = 0L;
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                HwLog.e("MapActivity", "toHomeScreen: " + e.getMessage());
                DeviceListManager.getInstance().release();
                finish();
            } catch (SecurityException e) {
                HwLog.e("MapActivity", "toHomeScreen: " + e.getMessage());
                DeviceListManager.getInstance().release();
                finish();
            }
        } else {
            lastBackPressTime = currentTime;
            Toast.makeText(getApplicationContext(), R.string.quit_confirm, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the map page and clears overlays. It requests a track only for a device that
     * supports track reports and whose lock state is 0; otherwise it leaves track mode and draws
     * the single marker. deviceState must be set.
     */
    public void refreshTrackReport() {
        loadMapPage();
        if (!deviceState.isSupportTrackReport()) {
            setMapMainView(getMarkerIcon(), true, true);
            HwLog.d("MapActivity", "the device is not SupportTrackReport");
            trajectoryActive = false;
            return;
        }
        if (0 == deviceState.getLockState()) {
            requestTrajectory();
        } else {
            trajectoryActive = false;
            trajectoryMarkerListener = null;
            setMapMainView(getMarkerIcon(), true, true);
        }
    }

    /**
     * false clears countryCode at once. true runs CountryDetailTask on a new thread, and the
     * logging reads deviceState, so the state must be set in that case.
     */
    public void startCountryDetect(boolean isMapStart) {
        if (!isMapStart) {
            countryCode = "";
            return;
        }
        new Thread(new CountryDetailTask(this)).start();
        HwLog.d("countryDetail->start", deviceState.getLatitude() + "---" + deviceState.getLongitude());
        HwLog.d("countryDetail->start", countryCode);
    }

    /**
     * Returns true and refreshes the UI only when the intent and the default device exist, the
     * intent's deviceId is absent or equals the default id, and the manager holds a state for that
     * id. A broadcast about another device is ignored.
     */
    public boolean updateDeviceFromIntent(Intent intent) {
        if (intent == null) {
            HwLog.i("MapActivity", "initDeviceInfo intent is null");
            return false;
        }

        if (null == defaultDeviceInfo) {
            HwLog.i("MapActivity", "StateReceiver: defaultDeviceInfo is null");
            return false;
        }

        String defaultDeviceId = defaultDeviceInfo.getDeviceID();
        String deviceId = null;
        try {
            deviceId = intent.getStringExtra("deviceId");
        } catch (Exception e) {
            HwLog.e("MapActivity", "get deviceId exception");
        }
        if (deviceId != null && !deviceId.equals(defaultDeviceId)) {
            HwLog.i("MapActivity", "notifyDeviceId: is not equal to current deviceID");
            return false;
        }

        // get deviceState
        deviceState = DeviceListManager.getInstance().getDeviceState(defaultDeviceId);
        if (deviceState == null) {
            HwLog.i("MapActivity", "deviceState is null");
            return false;
        }
        // update ui
        refreshUi();
        return true;
    }

    /**
     * While a change is in progress, the row shows a spinner instead of its arrow. A failure flag
     * also shows a toast. Extras that cannot be read count as false.
     */
    public void onModifyPhoneNumRefresh(Context context, Intent intent) {
        boolean isModifyingPhoneNum = false;
        boolean isModifyFail = false;
        try {
            isModifyingPhoneNum = intent.getBooleanExtra("isModifyingPhoneNum", false);
            isModifyFail = intent.getBooleanExtra("isModifyPhoneFail", false);
        } catch (Exception e) {
            HwLog.e("MapActivity", "noticeModifyPhoneNumRefresh" + e.getMessage());
        }
        if (isModifyingPhoneNum) {
            HwLog.i("MapActivity", "noticeModifyPhoneNumRefresh");
            setMessagePattern.setmProgressBarRightVisible(true);
            setMessagePattern.setmArrowRightVisible(false);
        } else {
            setMessagePattern.setmProgressBarRightVisible(false);
            setMessagePattern.setmArrowRightVisible(true);
        }
        if (isModifyFail) {
            Toast.makeText(context, R.string.modify_phoneNum_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ends a phone number query. It hides the spinner, then shows the decrypted number or the
     * unset placeholder and mirrors the result into MapPreferences. On a query failure it shows a
     * toast and keeps the stored number.
     */
    public void onModifyPhoneNumState(Intent intent) {
        if (intent == null) {
            HwLog.d("MapActivity", "setModifyPhoneNumState the intent is null");
            return;
        }

        // a running locate request keeps the progress bar
        if (!refreshing) {
            setMessagePattern.setmProgressBarRightVisible(false);
            setMessagePattern.setmArrowRightVisible(true);
        }
        refreshing = false;

        boolean isFail = false;
        boolean isNotifyChange = false;
        String phoneNum = null;
        try {
            isFail = intent.getBooleanExtra("isQueryModifyPhoneFail", false);
            phoneNum = intent.getStringExtra("phoneNum");
            isNotifyChange = intent.getBooleanExtra("isNotifyChange", false);
        } catch (Exception e) {
            HwLog.e("MapActivity", "setModifyPhoneNumState" + e.getMessage());
        }

        if (isFail) {
            Toast.makeText(mContext, R.string.modify_phoneNum_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        if (phoneNum != null) {
            // Decryption comes before the default check, so the check sees the plain number.
            phoneNum = CipherUtils.decrypt(mContext, phoneNum);
        }

        // not notify change or phonenum value is default, just clear the preference, else show the phonenum
        boolean isDefault = isDefaultPhoneNumber(phoneNum);
        // Example: isNotifyChange true with the number "3399" still resets the row to the
        // placeholder and stores "".
        if (isNotifyChange && !isDefault) {
            setMessagePattern.setmArrowText(phoneNum);
            MapPreferences.setPhoneNumber(phoneNum);
        } else {
            setMessagePattern.setmArrowText(getResources().getText(R.string.set_message_unset).toString());
            MapPreferences.setPhoneNumber("");
        }
    }

    /**
     * null, an empty string and the literal "3399" all count as no number.
     */
    private boolean isDefaultPhoneNumber(String phonenum) {
        return "3399".equals(phonenum) || TextUtils.isEmpty(phonenum);
    }

    public void showUnlockStatus() {
        // Online state 0 counts as online throughout this class. The offline text is shown in the
        // non-light color.
        setLockButtonState(ButtonState.LOADING);
        if (0 == deviceState.getOnlineState()) {
            setStatusText(getString(R.string.unlock_device_online_new));
            setStatusTextColor(true);
        } else {
            setStatusText(getString(R.string.unlock_device_offline_new));
            setStatusTextColor(false);
        }
    }

    /**
     * Registers only once. StateReceiver routes every listed action through
     * handleDeviceStatusBroadcast and its helpers.
     */
    private void registerStateReceiver() {
        if (null == stateReceiver) {
            stateReceiver = new StateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.android.hicloud.intent.PHONEFINDER_DEVICE_STATUS_REFRESH");
            filter.addAction("com.huawei.android.hicloud.intent.PHONEFINDER_LOCKSCREEN_SUCCESS");
            filter.addAction("com.huawei.android.hicloud.intent.PHONEFINDER_LOCKSCREEN_FAIL");
            filter.addAction("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_DEVICE_STATUS_REFRESH_BUT_STILL_CENTER_MARKER");
            filter.addAction("com.huawei.android.hicloud.intent.PHONEFINDER_READDEVICELIST_FAIL");
            filter.addAction("com.huawei.android.hicloud.intent.PHONEFINDER_READDEVICELIST_SUCCESS");
            filter.addAction("com.huawei.android.hicloud.intent.PHONEFINDER_LOCKSCREEN_SUCCESS");
            filter.addAction("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_STOPLOSSMODE_REFRESH");
            filter.addAction("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_MODIFYPHONENUM_REFRESH");
            filter.addAction("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_MODIFYPHONENUM_STATE");
            filter.addAction("com.huawei.android.hicloud.intent.ACTION_FINDMYPHONE_ACHIEVE_TRAJECTORY_SUCCESS");
            filter.addAction("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_LOCATE_DEVICE_REFRESH");
            filter.addAction("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_UNLOCK_DEVICE_REFRESH");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(stateReceiver, filter);
        }
    }

    /**
     * One ButtonClickListener serves the center button, all four actions and the set-message row.
     * drawTrajectory replaces the marker listener set here with trajectoryMarkerListener whenever
     * it runs.
     */
    private void bindListeners() {
        buttonClickListener = new ButtonClickListener(this);
        baiduMap.setOnMarkerClickListener(new TrajectoryMarkerClickListener());
        baiduMap.setOnMapStatusChangeListener(new MapStatusChangeHandler());
        centerButton.setOnClickListener(buttonClickListener);
        locateFunction.setOnClickListener(buttonClickListener);
        alarmFunction.setOnClickListener(buttonClickListener);
        lockFunction.setOnClickListener(buttonClickListener);
        easerFunction.setOnClickListener(buttonClickListener);
        setMessageLayout.setOnClickListener(buttonClickListener);
    }

    /**
     * With the list hidden (the detail page), the device is located again; with the list showing,
     * the device list is read again. Either way the manager refreshes the default device's state.
     */
    public void toggleDeviceList() {
        if (View.GONE == deviceListLayout.getVisibility()) {
            refreshDeviceList();
        } else {
            startLocating();
        }

        if (defaultDeviceInfo != null && !TextUtils.isEmpty(defaultDeviceInfo.getDeviceID())) {
            DeviceListManager.getInstance().refreshDeviceState(defaultDeviceInfo.getDeviceID());
        }
    }

    /**
     * Both calls always run. resetGoogleMap does nothing on the Baidu provider outside track mode,
     * and moveMapToDevice does nothing on GOOGLE, so the active provider does the work.
     */
    private void recenterMap() {
        // google map
        resetGoogleMap();
        // baidu map
        moveMapToDevice();
        if (isGoogleMap()) {
            centerButton.setVisibility(View.GONE);
        }
    }

    /**
     * SDK initialization must come before any Baidu map object. The marker height comes from the
     * offline icon, and every state icon is scaled to it so the center and offset markers line up.
     */
    private void initMapIcons() {
        SDKInitializer.initialize(mContext.getApplicationContext());

        onlineIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_online);
        offlineIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_offline);
        markerHeight = offlineIcon.getBitmap().getHeight();

        lockGreenIcon = LayoutUtils.createScaledDescriptor(mContext.getApplicationContext(),
                R.drawable.img_lock_green, markerHeight);
        lockGrayIcon = LayoutUtils.createScaledDescriptor(mContext.getApplicationContext(),
                R.drawable.img_lock_gray, markerHeight);
        phoneGreenIcon = LayoutUtils.createScaledDescriptor(mContext.getApplicationContext(),
                R.drawable.img_phone_green, markerHeight);
        phoneGrayIcon = LayoutUtils.createScaledDescriptor(mContext.getApplicationContext(),
                R.drawable.img_phone_gray, markerHeight);
        cleanGreenIcon = LayoutUtils.createScaledDescriptor(mContext.getApplicationContext(),
                R.drawable.img_clean_green, markerHeight);
        cleanGrayIcon = LayoutUtils.createScaledDescriptor(mContext.getApplicationContext(),
                R.drawable.img_clean_gray, markerHeight);
        whistleGreenIcon = LayoutUtils.createScaledDescriptor(mContext.getApplicationContext(),
                R.drawable.img_phone_green, markerHeight);
        whistleGrayIcon = LayoutUtils.createScaledDescriptor(mContext.getApplicationContext(),
                R.drawable.img_phone_gray, markerHeight);
        // With the default theme, getMapIconPath returns "normal" and the bundled resource is
        // used. A matching theme loads the icon from its asset folder instead.
        if ("normal".equals(getMapIconPath("ic_location.png", false))) {
            locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location);
        } else {
            locationIcon = BitmapDescriptorFactory.fromAsset(getMapIconPath("ic_location.png", false));
        }
        // MapInitTask is posted to the UI thread once the icons are ready.
        runOnUiThread(new MapInitTask(this));
    }

    /**
     * Returns the number shown in the row, or "" when the row is missing, empty or still shows the
     * unset placeholder.
     */
    private String getPhoneNumberText() {
        if (null != setMessagePattern && null != setMessagePattern.getmArrowText()) {
            String phoneNumText = setMessagePattern.getmArrowText().getText().toString();
            String defaultPhoneNumText = (String) getResources().getText(R.string.set_message_unset);
            if (!TextUtils.isEmpty(phoneNumText) && !defaultPhoneNumText.equals(phoneNumText)) {
                return phoneNumText;
            }
            return "";
        }
        return "";
    }

    /**
     * open the phone number setting page
     */
    private void openPhoneNumberSetting(Context context) {
        // With no number yet, this opens SettingInformationActivity to enter one. An existing
        // number goes through ConfirmActivity first. Both screens get the encrypted number and the
        // device's app and ROM versions.
        if (null == defaultDeviceInfo) {
            HwLog.e("MapActivity", "Default device info is null");
            return;
        }
        String defaultDeviceId = defaultDeviceInfo.getDeviceID();

        if (TextUtils.isEmpty(getPhoneNumberText())) {
            Intent intent = new Intent(context, SettingInformationActivity.class);
            intent.putExtra("isPhoneNumberNull", true);
            intent.putExtra("defaultdeviceid", defaultDeviceId);
            intent.putExtra("phoneNumber", CipherUtils.encrypt(context, getPhoneNumberText()));
            intent.putExtra("app_version", defaultDeviceInfo.getAppVersion());
            intent.putExtra("rom_version", defaultDeviceInfo.getRomVersion());
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, ConfirmActivity.class);
            intent.putExtra("isPhoneNumberNull", false);
            intent.putExtra("defaultdeviceid", defaultDeviceId);
            intent.putExtra("phoneNumber", CipherUtils.encrypt(context, getPhoneNumberText()));
            intent.putExtra("app_version", defaultDeviceInfo.getAppVersion());
            intent.putExtra("rom_version", defaultDeviceInfo.getRomVersion());
            startActivity(intent);
        }
    }

    /**
     * Cached so that onClearDataClick can pass it without asking LoginInfo again.
     */
    private void checkSystemAccount() {
        systemAccount = LoginInfo.isSystemAccount(mContext);
    }

    /**
     * Handles message 4003. The chosen device arrives in the bundle under "defaultdevice" and is
     * stored in the manager even when null. A valid device becomes current, its uuid goes to
     * LoginInfo, a locate starts and the provider switches to BAIDU if it was GOOGLE.
     */
    private void onDeviceInfoMessage(Message msg) {
        Bundle b = msg.getData();
        if (null != b) {
            defaultDeviceInfo = (DeviceInfo) b.getSerializable("defaultdevice");
            DeviceListManager.getInstance().setDefaultDeviceInfo(defaultDeviceInfo);
            if (null == defaultDeviceInfo) {
                HwLog.e("MapActivity", "default device info is null");
                return;
            }
            deviceState = DeviceListManager.getInstance().getDeviceState(defaultDeviceInfo.getDeviceID());
            LoginInfo.setUuid(defaultDeviceInfo.getUuid().toString());

            if (TextUtils.isEmpty(defaultDeviceInfo.getRomVersion())) {
                HwLog.d("MapActivity", "choose device with empty romVersion");
            }
            if (TextUtils.isEmpty(defaultDeviceInfo.getAppVersion())) {
                HwLog.d("MapActivity", "choose device with empty appVersion");
            }
            beginLocateDevice(defaultDeviceInfo.getDeviceID());
            switchMapIfGoogle();
        }
    }

    /**
     * Switches only when the current provider is GOOGLE, so afterwards the provider is BAIDU.
     */
    public void switchMapIfGoogle() {
        if (isGoogleMap()) {
            switchMapProvider();
        }
    }

    /**
     * Only a fragment that is still attached is asked to refresh.
     */
    public void refreshSplitMapFragment() {
        if ((null != splitMapFragment) && !splitMapFragment.isDetached()) {
            splitMapFragment.refreshMap();
        }
    }

    /**
     * Returns to the list page with a white bar, the app title and the OPTION menu.
     */
    private void resetToDeviceList() {
        showDeviceListPage();
        setActionBarMode(R.color.emui_white_bg, false, getString(R.string.phone_findback_title_new),
                ActionBarMode.OPTION);
    }

    /**
     * Settings need the network; without it, the covering error tip is shown instead.
     */
    private void openMoreSettings() {
        // network check
        if (!DeviceUtils.isNetworkConnected(mContext)) {
            showNetErrorTip(NetErrorTip.TipType.COVER);
            return;
        }

        startActivity(new Intent(mContext, MoreSettingActivity.class));
    }

    /**
     * locatingRequested is raised first, so a pending message 111 cannot redraw the list over the
     * detail page this locate opens.
     */
    private void refreshDeviceList() {
        locatingRequested = true;
        DeviceListManager.getInstance().resetLocateState();
        beginLocateDevice(defaultDeviceInfo.getDeviceID());
    }

    /**
     * Starts the ringing frames only when they are not running, so no second WhistleTimeoutTask is
     * queued. The task is posted 5000 ms later on a new main-thread Handler.
     */
    private void startWhistleAnimation() {
        AnimationDrawable frameAnim = (AnimationDrawable) whistleIcon.getDrawable();
        if (frameAnim != null && !frameAnim.isRunning()) {
            frameAnim.start();
            new Handler().postDelayed(new WhistleTimeoutTask(this), 5000L);
        }
    }

    /**
     * Selecting frame 0 before stopping leaves the icon on its first frame.
     */
    private void stopWhistleAnimation() {
        AnimationDrawable frameAnim = (AnimationDrawable) whistleIcon.getDrawable();
        frameAnim.selectDrawable(0);
        frameAnim.stop();
    }

    public static void setTrajectoryActive(boolean active) {
        trajectoryActive = active;
    }

    public static boolean isTrajectoryEnabled() {
        return trajectoryActive;
    }

    /**
     * The tween is built once and keeps its end state. If it has already started, the call returns
     * so the spin does not restart. stopLockAnimation drops it so the next start builds a new one.
     */
    private void startLockAnimation() {
        lockIcon.setImageDrawable(getDrawable(R.drawable.lock_button_tween_layer1));
        lockAnimOverlay.setVisibility(View.VISIBLE);
        if (lockAnimation == null) {
            lockAnimation = AnimationUtils.loadAnimation(this, R.anim.lock_anim);
            LinearInterpolator lin = new LinearInterpolator();
            lockAnimation.setInterpolator(lin);
            lockAnimation.setFillAfter(true);
        } else if (lockAnimation.hasStarted()) {
            return;
        }
        lockIcon.startAnimation(lockAnimation);
    }

    /**
     * Clearing the reference lets startLockAnimation build and start a fresh tween next time.
     */
    private void stopLockAnimation() {
        lockIcon.clearAnimation();
        lockIcon.invalidate();
        lockAnimation = null;
        lockIcon.setImageDrawable(getDrawable(R.drawable.lock_img_selector));
        lockAnimOverlay.setVisibility(View.GONE);
    }

    /**
     * Stops any spin, then sets the normal selector icon.
     */
    private void resetLockIcon() {
        stopLockAnimation();
        lockIcon.setImageDrawable(getDrawable(R.drawable.lock_img_selector));
    }

    /**
     * An online device gets a confirm dialog whose play button runs WhistleClickListener. An
     * offline device, or a missing default device, puts the button into loading and runs
     * WhistleDelayTask after 1000 ms.
     */
    private void onWhistleClick() {
        HwLog.d("MapActivity", "Click whistle device");
        if (!DeviceUtils.isNetworkConnected(mContext)) {
            showNetErrorTip(NetErrorTip.TipType.COVER);
            return;
        }

        if (defaultDeviceInfo != null && !TextUtils.isEmpty(defaultDeviceInfo.getDeviceID())) {
            DeviceListManager.getInstance().refreshDeviceState(defaultDeviceInfo.getDeviceID());
        }
        // whistling makes showMarkerWithInfo do nothing until beginLocateDevice clears it on the
        // next locate.
        whistling = true;
        boolean online = false;
        if (null == defaultDeviceInfo) {
            HwLog.e("MapActivity", "Default device info is null");
        } else {
            String defaultDeviceId = defaultDeviceInfo.getDeviceID();
            deviceState = DeviceListManager.getInstance().getDeviceState(defaultDeviceId);
            // Needs a state for the default id. Online means state 0.
            online = 0 == deviceState.getOnlineState();
            if (online) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getString(R.string.whistle_device_ring))
                        .setMessage(getString(R.string.whistle_device_tips))
                        .setPositiveButton(getString(R.string.whistle_device_play),
                                new WhistleClickListener(this, defaultDeviceId))
                        .setNegativeButton(getString(R.string.cancel), null);
                // set AlertDialog style
                alertDialog = builder.create();
                DeviceUtils.applyDialogStyle(this, alertDialog);
                alertDialog.show();
            }
        }

        if (!online) {
            setWhistleButtonState(ButtonState.LOADING);
            new Handler().postDelayed(new WhistleDelayTask(this), 1000L);
        }
    }

    /**
     * Passes everything the confirm screen needs through extras, with islock true. A missing
     * network, device or state stops before that.
     */
    private void onLockDeviceClick() {
        HwLog.d("MapActivity", "Click lock decive");
        if (!DeviceUtils.isNetworkConnected(mContext)) {
            showNetErrorTip(NetErrorTip.TipType.COVER);
            return;
        }

        if (null == defaultDeviceInfo) {
            HwLog.e("MapActivity", "Default device info is null");
            return;
        }
        String defaultDeviceId = defaultDeviceInfo.getDeviceID();
        deviceState = DeviceListManager.getInstance().getDeviceState(defaultDeviceId);
        if (deviceState == null) {
            HwLog.e("MapActivity", "onClickLockDevice error for deviceState is null");
            return;
        }

        Intent mIntent = new Intent(mContext, ConfirmActivity.class);
        mIntent.putExtra("islock", true);
        mIntent.putExtra("defaultdeviceid", defaultDeviceId);
        mIntent.putExtra("devicename", defaultDeviceInfo.getDeviceAliasName());
        mIntent.putExtra("issupportlostpattern", deviceState.isSupportLostPattern());
        mIntent.putExtra("islockscreen", deviceState.isLockScreen());
        mIntent.putExtra("onstate", deviceState.getOnlineState());
        mIntent.putExtra("lockstate", deviceState.getLockState());
        mIntent.putExtra("isSupportTrackReport", deviceState.isSupportTrackReport());
        mIntent.putExtra("app_version", defaultDeviceInfo.getAppVersion());
        mIntent.putExtra("rom_version", defaultDeviceInfo.getRomVersion());
        mContext.startActivity(mIntent);
    }

    /**
     * Opens the same confirm screen as locking, with islock false. It adds issystemaccount, omits
     * the lock-only extras and expects deviceState to be present.
     */
    private void onClearDataClick() {
        HwLog.d("MapActivity", "Click clear data");
        if (!DeviceUtils.isNetworkConnected(mContext)) {
            showNetErrorTip(NetErrorTip.TipType.COVER);
            return;
        }

        if (null == defaultDeviceInfo) {
            HwLog.e("MapActivity", "Default device info is null");
            return;
        }
        String defaultDeviceId = defaultDeviceInfo.getDeviceID();
        deviceState = DeviceListManager.getInstance().getDeviceState(defaultDeviceId);

        Intent mIntent = new Intent(mContext, ConfirmActivity.class);
        mIntent.putExtra("islock", false);
        mIntent.putExtra("defaultdeviceid", defaultDeviceId);
        mIntent.putExtra("devicename", defaultDeviceInfo.getDeviceAliasName());
        mIntent.putExtra("issupportlostpattern", deviceState.isSupportLostPattern());
        mIntent.putExtra("onstate", deviceState.getOnlineState());
        mIntent.putExtra("issystemaccount", systemAccount);
        mIntent.putExtra("app_version", defaultDeviceInfo.getAppVersion());
        mIntent.putExtra("rom_version", defaultDeviceInfo.getRomVersion());
        mContext.startActivity(mIntent);
    }

    /**
     * Clearing locatingRequested lets the later message 111 rebuild the list. The manager's
     * device-list broadcasts come back through StateReceiver.
     */
    private void startLocating() {
        locatingRequested = false;
        updateActionBarIcons(ActionBarMode.LOCATING);
        DeviceListManager.getInstance().readDeviceList(mContext);
    }

    /**
     * A failed device list read leaves the screen unchanged.
     */
    private void onReadDeviceListFail(Context context, Intent intent) {
        // Empty function
    }

    /**
     * The devicelist extra wraps the list as its first element. A non-empty list schedules message
     * 111 after 2000 ms; an empty one opens SettingUninstrumentActivity and finishes.
     */
    private void onReadDeviceListSuccess(Context context, Intent intent) {
        if (null == context || null == intent) {
            return;
        }
        HwLog.d("MapActivity", "Handle broadcast: read device list success");
        ArrayList list = intent.getParcelableArrayListExtra("devicelist");
        if (null != list) {
            ArrayList deviceList = (ArrayList) list.get(0);
            if (null != deviceList && deviceList.size() != 0) {
                mHandler.sendEmptyMessageDelayed(111, 2000L);
            } else {
                Intent notSuportIntent = new Intent(mContext, SettingUninstrumentActivity.class);
                mContext.startActivity(notSuportIntent);
                finish();
            }
        }
    }

    /**
     * Track results are ignored in split mode and without a device state. A null or empty track
     * reloads the plain page and shows a single marker. Otherwise the current position is appended
     * as an end point, the list is sorted and filtered, drawn on both maps and zoomed through
     * message 103.
     */
    public void onAchieveTrajectory(Context context, Intent intent) {
        if (MapPreferences.isSplitMode()) {
            return;
        }
        if (null == context || null == intent) {
            return;
        }
        if (null == deviceState) {
            return;
        }
        HwLog.d("MapActivity", "Handle broadcast: achieve trajectory success");
        ArrayList list = intent.getParcelableArrayListExtra("tracks");
        if (null != list) {
            ArrayList tracks = (ArrayList) list.get(0);

            if (null == tracks) {
                drawTrajectoryMap();
                trajectoryActive = false;
                setMapMainView(getMarkerIcon(), true, true);
                HwLog.d("MapActivity", "trajectory is null");
                return;
            }
            if (tracks.size() == 0) {
                drawTrajectoryMap();
                trajectoryActive = false;
                setMapMainView(getMarkerIcon(), true, true);
                HwLog.d("MapActivity", "trajectoryNoMove");
                return;
            }
            if (tracks.size() >= 1) {
                trajectoryActive = true;
                LocateResult endResult = new LocateResult(deviceState.getAccuracy(),
                        deviceState.getLocateTime().longValue(), deviceState.getLatitude(),
                        deviceState.getLongitude(), deviceState.getLatitudeWgs(), deviceState.getLongitudeWgs());
                // The clone leaves the broadcast's list unchanged. With 3 received points plus the
                // end point, the sort sees 4 entries.
                ArrayList newTrajectory = (ArrayList) tracks.clone();
                newTrajectory.add(endResult);
                ArrayList<LocateResult> sorted = TrajectoryUtil.sortTrajectory(newTrajectory);

                // Whichever entry sorts last gets accuracy 0. drawTrajectory uses that value as
                // the radius of the end circle.
                sorted.get(sorted.size() - 1).setAccuracy(0.0);

                filteredTrajectoryList.clear();
                TrajectoryUtil.filterTrajectory(filteredTrajectoryList, sorted, false);
                // When needFilterAgain says so, a second pass with the last argument set to true
                // runs over the first pass's output.
                if (TrajectoryUtil.needFilterAgain(filteredTrajectoryList)) {
                    ArrayList temp = (ArrayList) filteredTrajectoryList.clone();
                    filteredTrajectoryList.clear();
                    TrajectoryUtil.filterTrajectory(filteredTrajectoryList, temp, true);
                }
                trajectoryList = TrajectoryUtil.sortTrajectory(filteredTrajectoryList);
                deviceState.setTrajectory(trajectoryList);

                HwLog.d("MapActivity", "trajectory detail" + trajectoryList);
                HwLog.d("MapActivity", "trajectory Allsize -->" + trajectoryList.size());

                loadTrajectory(trajectoryList, true);
                drawTrajectory(trajectoryList, true);
                mHandler.sendEmptyMessageDelayed(103, 0L);
                refreshDeviceInfoView();
            }
        }
    }

    /**
     * Loads the plain page unless a load is already pending. Message 101, 500 ms later, redraws
     * the markers on both maps.
     */
    private void drawTrajectoryMap() {
        if (googleLoading) {
            return;
        }
        mapWebView.loadUrl("file:///android_asset/map.html");
        googleLoading = true;
        mHandler.sendEmptyMessageDelayed(101, 500L);
    }

    /**
     * Loads the track page and ends the guard set by drawTrajectoryMap.
     */
    private void resetMapView() {
        mapWebView.loadUrl("file:///android_asset/mapwithtrajectory.html");
        googleLoading = false;
    }

    /**
     * Clears every overlay first, so the page reload starts from an empty Baidu map.
     */
    private void loadMapPage() {
        clearMapOverlays();
        drawTrajectoryMap();
    }

    /**
     * baiduMap.clear() runs only when track overlays exist. On the Baidu provider, the marker
     * fields and the circle are dropped so the next draw creates new ones. The info window is
     * always hidden and forgotten.
     */
    private void clearMapOverlays() {
        if (null != trajectoryOverlay) {
            baiduMap.clear();
            trajectoryOverlay.remove();
        }
        if (!isGoogleMap()) {
            removeMarkers();
            centerMarker = null;
            accuracyCircle = null;
        }
        baiduMap.hideInfoWindow();
        infoWindow = null;
    }

    /**
     * Serializes the track for the web page. The clone is shallow, so the WGS and date fields
     * written below also change the caller's LocateResult objects. Each entry's toString is
     * followed by a comma, so two entries give "[A,B,]".
     */
    private void loadTrajectory(ArrayList<LocateResult> locateList, boolean isTrajectory) {
        StringBuilder strBuilder = new StringBuilder();
        ArrayList<LocateResult> results = (ArrayList<LocateResult>) locateList.clone();
        for (int i = 0; i < results.size(); i++) {
            LocateResult result = results.get(i);
            if (isTrajectory) {
                // coordinate transformation
                LatLng latlng = toLatLng(true, result);
                result.setLatitude_WGS(latlng.latitude);
                result.setLongitude_WGS(latlng.longitude);
            }
            long time = result.getCreateTime();
            String timeDetail = MapResourceUtil.formatTime(this, time);
            result.setDayDetail(formatDay(time));
            result.setTimeDetail(timeDetail);
            strBuilder.append(result.toString());
            strBuilder.append(",");
        }

        String datalist = "[" + strBuilder.toString() + "]";
        jsBridge.locateResult = datalist;

        // toHexString of an opaque color gives eight digits with alpha first, for example
        // "ff3a7bd5", and dropping two characters gives "#3a7bd5".
        String color = Integer.toHexString(getResources().getColor(R.color.attention_color));
        String lineColor = "#" + color.subSequence(2, color.length());
        jsBridge.lineColor = lineColor;
        jsBridge.midIconPath = getMapIconPath("ic_location.png", true);
        HwLog.d("MapActivity", "trajectory detail -->" + lineColor);
        HwLog.d("MapActivity", "trajectory detail -->" + datalist);
        // The page is cleared, given the track and icon data, and then has its end marker
        // refreshed; each step is posted to the UI thread.
        clearGoogleMap();
        notifyGoogleTrajectory();
        refreshGoogleEndMarker();
    }

    /**
     * The theme color becomes six hex digits in the same way as the line color. The two listed
     * colors select a themed asset folder, at xxhdpi or at xhdpi on low resolution. Otherwise
     * needPath gives "images/" plus the name, and false gives "normal". Example: black theme at
     * low resolution gives "dark/res/drawable-xhdpi/ic_location.png".
     */
    private String getMapIconPath(String iconName, boolean needPath) {
        String color = Integer.toHexString(getColor(R.color.theme_color));
        String themeColor = (String) color.subSequence(2, color.length());
        String rootPath = "/res/drawable-xxhdpi/";
        if (LayoutUtils.isLowResolution(this)) {
            rootPath = "/res/drawable-xhdpi/";
        }
        if ("000000".equals(themeColor)) {
            return "dark" + rootPath + iconName;
        } else if ("00b5e2".equals(themeColor)) {
            return "honor" + rootPath + iconName;
        } else if (needPath) {
            return "images/" + iconName;
        } else {
            return "normal";
        }
    }

    /**
     * RefreshMapTask is posted to the UI thread. Message 103 calls this after it sets
     * jsBridge.zoom.
     */
    private void postRefreshMap() {
        runOnUiThread(new RefreshMapTask(this));
    }

    /**
     * Icon data is updated before ClearMapTask is posted, so the page sees the current icons.
     */
    private void notifyGoogleTrajectory() {
        updateGoogleIconInfo();
        runOnUiThread(new ClearMapTask(this));
    }

    /**
     * An end point gets the center icon at zIndex 10, anchored at its middle, plus a hidden offset
     * marker at zIndex 9. Other points get the location icon at zIndex 8, anchored near its
     * bottom. TrajectoryMarkerClickListener tests these zIndex values. Each call moves
     * centerLatLng and trajectoryOverlay to the new point.
     */
    private void addMarker(LatLng point, boolean end) {
        BitmapDescriptor bitmap = end ? getCenterMarkerIcon() : locationIcon;
        MarkerOptions option;
        if (end) {
            option = new MarkerOptions().position(point)
                    .icon(bitmap).zIndex(10).anchor(0.5F, 0.5F);
            MarkerOptions offsetOption = new MarkerOptions().position(point)
                    .icon(getMarkerIcon()).zIndex(9).anchor(0.5F, 0.74F);
            offsetMarker = (Marker) baiduMap.addOverlay(offsetOption);
            offsetMarker.setVisible(false);
        } else {
            option = new MarkerOptions().position(point)
                    .icon(bitmap).zIndex(8).anchor(0.5F, 0.85F);
        }
        centerLatLng = point;
        trajectoryOverlay = baiduMap.addOverlay(option);
    }

    /**
     * Draws the track on the Baidu map: a marker for each point from the last 24 hours except the
     * final one, an end marker and circle at the final point, and a dotted line. With isMoveCenter
     * it also moves to the midpoint at a zoom fitted to the spread. The list must not be empty.
     */
    private void drawTrajectory(ArrayList<LocateResult> trajectory, boolean isMoveCenter) {
        removeMarkers();
        LocateResult first = trajectory.get(0);
        LocateResult last = trajectory.get(trajectory.size() - 1);

        LatLng lastPoint = new LatLng(last.getLatitude(), last.getLongitude());
        // Distances are measured from the first point. Track points go through toLatLng without
        // conversion, and the last point uses its raw coordinates.
        LatLng firstPoint = toLatLng(false, first);
        int maxRadius = 0;
        List<LatLng> points = new ArrayList<LatLng>();
        prepareMarkerClickListener();
        for (int i = 0; i < trajectory.size() - 1; i++) {
            LocateResult item = trajectory.get(i);
            long time = item.getCreateTime();
            // only points of the last 24 hours
            if ((Calendar.getInstance().getTimeInMillis() - time) <= DateUtils.DAY_IN_MILLIS) {
                LatLng point = toLatLng(false, item);
                points.add(point);
                addMarker(point, false);
                baiduMap.setOnMarkerClickListener(trajectoryMarkerListener);
                // maxRadius keeps the largest distance in meters from the first point. Index 0 is
                // skipped because it is that point.
                if (i >= 1) {
                    int distance = (int) DistanceUtil.getDistance(firstPoint, point);
                    if (maxRadius <= distance) {
                        maxRadius = distance;
                    }
                }
            }
        }

        // draw last marker
        addMarker(lastPoint, true);
        baiduMap.setOnMarkerClickListener(trajectoryMarkerListener);
        drawAccuracyCircle(lastPoint, last.getAccuracy());
        points.add(lastPoint);

        HwLog.d("MapActivity", "trajectory Reallysize -->" + points.size());
        // With a single point there is no line and no zoom change; only the end marker and circle
        // remain.
        if (points.size() < 2) {
            return;
        }
        double centerLatitude = (firstPoint.latitude + lastPoint.latitude) / 2.0;
        double centerLongitude = (firstPoint.longitude + lastPoint.longitude) / 2.0;
        centerLatLng = new LatLng(centerLatitude, centerLongitude);
        // Distance thresholds in meters, widest first, used to pick a zoom level for the spread of
        // the track.
        int[] baseZoom = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500,
                100, 50, 20, 0};
        int zoomTrack = (int) DistanceUtil.getDistance(firstPoint, lastPoint);
        if (maxRadius <= zoomTrack) {
            maxRadius = zoomTrack;
        }

        int zoomSize;
        // zoomSize stops at the first threshold below maxRadius, and the zoom is that index plus
        // 4. Example: maxRadius 3000 passes indices 0 to 9 (5000 >= 3000) and stops at 2000,
        // giving zoom 14. A spread of 0 passes all 17 entries and gives 21.
        for (zoomSize = 0; zoomSize < 17 && baseZoom[zoomSize] >= maxRadius; zoomSize++) {
        }
        locateZoom = zoomSize + 4;
        if (isMoveCenter) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(centerLatLng, locateZoom);
            baiduMap.animateMapStatus(u);
        }

        drawPolyline(points);
    }

    /**
     * One listener is shared by every track marker until track mode clears it.
     */
    private void prepareMarkerClickListener() {
        if (trajectoryMarkerListener == null) {
            trajectoryMarkerListener = new TrajectoryMarkerListener(this);
        }
    }

    /**
     * With isTrajectory false, the stored coordinates are returned unchanged. With true, the WGS
     * pair is used when both parts are nonzero and is converted with transformGps and an empty
     * country code; otherwise the plain pair is converted with transformChina.
     */
    private LatLng toLatLng(boolean isTrajectory, LocateResult result) {
        Map<String, Double> map = getCoordinateMap(isTrajectory, result);
        double latF = map.get("latF").doubleValue();
        double lngF = map.get("lngF").doubleValue();
        if (isTrajectory) {
            if ((0.0 != result.getLatitude_WGS()) && (0.0 != result.getLongitude_WGS())) {
                LatLngResult latlngResult = TrajectoryUtil.transformGps(latF, lngF, "");
                latF = latlngResult.getLatitude();
                lngF = latlngResult.getLongitude();
            } else {
                LatLngResult latlngResult = TrajectoryUtil.transformChina(latF, lngF);
                latF = latlngResult.getLatitude();
                lngF = latlngResult.getLongitude();
            }
        }
        return new LatLng(latF, lngF);
    }

    /**
     * The keys "latF" and "lngF" are what toLatLng reads. A zero in either WGS part falls back to
     * the plain pair.
     */
    private Map<String, Double> getCoordinateMap(boolean isTrajectory, LocateResult result) {
        Map<String, Double> coordinatemap = new HashMap<String, Double>();
        if (isTrajectory && (0.0 != result.getLatitude_WGS()) && (0.0 != result.getLongitude_WGS())) {
            coordinatemap.put("latF", result.getLatitude_WGS());
            coordinatemap.put("lngF", result.getLongitude_WGS());
        } else {
            coordinatemap.put("latF", result.getLatitude());
            coordinatemap.put("lngF", result.getLongitude());
        }
        return coordinatemap;
    }

    /**
     * Draws a 4 px dotted line in the attention color and stores it as trajectoryOverlay.
     */
    private void drawPolyline(List<LatLng> list) {
        PolylineOptions option = new PolylineOptions().color(getResources().getColor(R.color.attention_color))
                .width(4).points(list).dottedLine(true);
        trajectoryOverlay = baiduMap.addOverlay(option);
    }

    /**
     * Builds an info window with date and time for a marker. Time and radius come from the track
     * entry whose coordinates equal the marker's exactly, and the last match wins. Without a match
     * both are 0. The center marker uses the device accuracy as its radius.
     */
    public void showMarkerInfoWindow(Marker marker, boolean isCenter) {
        if (null == deviceState) {
            return;
        }
        LatLng currentPoint = marker.getPosition();
        long currentTime = 0L;
        double currentRadius = 0.0;
        if (null != trajectoryList) {
            for (LocateResult item : trajectoryList) {
                if ((0.0 == Math.abs(item.getLatitude() - currentPoint.latitude))
                        && (0.0 == Math.abs(item.getLongitude() - currentPoint.longitude))) {
                    currentTime = item.getCreateTime();
                    currentRadius = item.getAccuracy();
                }
            }
        }
        double radius = isCenter ? deviceState.getAccuracy() : currentRadius;
        String time = MapResourceUtil.formatTime(this, currentTime);
        View locationView = LayoutInflater.from(this).inflate(R.layout.baidu_infowindow, null);
        View contentView = ViewUtils.findView(locationView, R.id.id_marker_info);
        RelativeLayout infoTimeInDay = ViewUtils.findView(locationView, R.id.info_timeinday);
        TextView infoTime = ViewUtils.findView(contentView, R.id.info_time);
        TextView infoDay = ViewUtils.findView(contentView, R.id.info_day);
        LatLng infopoint = new LatLng(currentPoint.latitude, currentPoint.longitude);
        infoDay.setVisibility(View.VISIBLE);
        infoTimeInDay.setVisibility(View.GONE);
        infoTime.setText(time);
        infoDay.setText(formatDay(currentTime));
        // Example: centerInfoOffset 120 and markerHeight 60 give offsetY -(120 - 60 - 6) = -54.
        // Track markers use -infoWindowOffset.
        int offsetY = isCenter ? 0 - (centerInfoOffset - markerHeight - INFO_OFFSET_SMALL) : 0 - infoWindowOffset;
        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(contentView), infopoint, offsetY, null);
        baiduMap.showInfoWindow(infoWindow);

        // The accuracy circle moves to the tapped marker with the chosen radius.
        drawAccuracyCircle(marker.getPosition(), radius);
    }

    /**
     * Date only, with an abbreviated month, formatted for the current locale.
     */
    private String formatDay(long time) {
        return DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Takes the device and its state from the manager only when no device is set yet.
     */
    private void initDefaultDevice() {
        if (defaultDeviceInfo == null) {
            defaultDeviceInfo = DeviceListManager.getInstance().getDefaultDeviceInfo();
            if (null != defaultDeviceInfo) {
                deviceState = DeviceListManager.getInstance().getDeviceState(defaultDeviceInfo.getDeviceID());
            }
        }
    }

    /**
     * Starts a locate for deviceId. It checks the network, the id and the default device, switches
     * the UI to its locating look, reports the operation and asks the manager to locate. Nothing
     * is sent when the manager has no state for the id.
     */
    private void beginLocateDevice(String deviceId) {
        // network check
        if (!DeviceUtils.isNetworkConnected(mContext)) {
            showNetErrorTip(NetErrorTip.TipType.COVER);
            return;
        }

        if (null == deviceId || deviceId.isEmpty()) {
            HwLog.e("MapActivity", "beginLocateDevice: deviceId is invalid");
            return;
        }
        if (null == defaultDeviceInfo) {
            HwLog.e("MapActivity", "Default device info is null");
            return;
        }
        String deviceName = defaultDeviceInfo.getDeviceAliasName();
        if (null == deviceName || deviceName.isEmpty()) {
            // An empty alias is shown as the no-name string in the title.
            deviceName = getString(R.string.nodevicename);
        }
        deviceState = DeviceListManager.getInstance().getDeviceState(deviceId);
        if (null == deviceState) {
            return;
        }
        // Clears countryCode before the new locate.
        startCountryDetect(false);
        DeviceListManager.getInstance().setLocating(true);

        // Lock state 0 keeps the accent bar. Every other lock state is overwritten with 3 and a
        // white bar, which refreshLockState shows as idle.
        if (0 == deviceState.getLockState()) {
            applyActionBarColor(R.color.emui_accent);
            deviceState.setLockState(0);
        } else {
            applyActionBarColor(R.color.emui_white_bg);
            deviceState.setLockState(3);
        }

        refreshAfterLocate(deviceName);

        // start
        HwLog.d("MapActivity", "deviceId : " + deviceId);
        HwLog.i("MapActivity", "Begin locating device: " + deviceName);
        // The report code "01001" and the device's versions go along with the locate request.
        String reportInfo = ReportUtils.buildReportInfo("01001", defaultDeviceInfo.getAppVersion(),
                defaultDeviceInfo.getRomVersion());
        DeviceListManager.getInstance().locateDevice(mContext, deviceId, reportInfo);
        // update flag
        locatingRequested = true;
        // These flags are reset after the request. The offset marker is hidden once more on the
        // next draw, and showMarkerWithInfo works again after a ring.
        markerOffsetInit = false;
        whistling = false;
        startLocatingAnim();
    }

    /**
     * RefreshMarkerTask is posted to the UI thread.
     */
    private void startLocatingAnim() {
        runOnUiThread(new RefreshMarkerTask(this));
    }

    /**
     * Puts the detail page into its locating look: LOCATING menu, locate state 0, the "locating"
     * status, all three actions disabled and the markers hidden. With clear state 2, the whole
     * action group is disabled as well.
     */
    private void refreshAfterLocate(String deviceName) {
        if (null == deviceState) {
            HwLog.e("MapActivity", "Refresh after locate device: device state is null");
            return;
        }

        showDeviceDetailPage();
        setActionBarMode(R.color.emui_white_bg, true, deviceName, ActionBarMode.LOCATING);
        locateFunction.setLoading(true);
        refreshing = true;
        whitelistAllowed = false;
        deviceState.setLocateState(0);
        if (2 == deviceState.getClearState()) {
            disableActionButtons();
        } else {
            enableActionButtons();
        }
        setDeviceInfoTexts("", getString(R.string.locating_new));
        setStatusSubTextColor(true);
        setStatusTextColor(true);
        setClearButtonState(ButtonState.DISABLE);
        setLockButtonState(ButtonState.DISABLE);
        setWhistleButtonState(ButtonState.DISABLE);
        hideMarkers();
        centerButton.setVisibility(View.GONE);
    }

    /**
     * Chooses the green set for online state 0 and the gray set for any other value.
     */
    private BitmapDescriptor getMarkerIcon() {
        if (0 == deviceState.getOnlineState()) {
            return getOnlineIcon();
        }
        return getOfflineIcon();
    }

    /**
     * Order of priority: whistle state 2, then clear state 2, then lock state 0 or 7, else the
     * phone icon. Example: whistle 2 together with lock 0 gives the whistle icon.
     */
    private BitmapDescriptor getOnlineIcon() {
        if (2 == deviceState.getWhistleState()) {
            return whistleGreenIcon;
        } else if (2 == deviceState.getClearState()) {
            return cleanGreenIcon;
        } else if ((0 == deviceState.getLockState()) || (7 == deviceState.getLockState())) {
            return lockGreenIcon;
        } else {
            return phoneGreenIcon;
        }
    }

    /**
     * Same order as the online set, except that lock states 0, 1, 4, 6 and 7 all give the gray
     * lock.
     */
    private BitmapDescriptor getOfflineIcon() {
        if (2 == deviceState.getWhistleState()) {
            return whistleGrayIcon;
        } else if (2 == deviceState.getClearState()) {
            return cleanGrayIcon;
        } else if ((0 == deviceState.getLockState()) || (1 == deviceState.getLockState())
                || (4 == deviceState.getLockState()) || (6 == deviceState.getLockState())
                || (7 == deviceState.getLockState())) {
            return lockGrayIcon;
        } else {
            return phoneGrayIcon;
        }
    }

    /**
     * Sub text by locate state: 3 failure, 2 without a location no history, 0 empty, otherwise the
     * last locate time. It also sets the sub text color. In track mode, the time of the last track
     * point replaces the state's locate time.
     */
    private String getLocateStatusText() {
        if (3 == deviceState.getLocateState()) {
            setStatusSubTextColor(false);
            return getString(R.string.locatedevice_fail);
        } else if (2 == deviceState.getLocateState() && !deviceState.hasLocation()) {
            setStatusSubTextColor(true);
            return getString(R.string.no_history_location);
        } else if (0 == deviceState.getLocateState()) {
            setStatusSubTextColor(true);
            return "";
        } else {
            setStatusSubTextColor(true);
            String lastLocate = getString(R.string.last_locate_time_new,
                    MapResourceUtil.formatTime(this, deviceState.getLocateTime()));
            return (trajectoryActive && (null != trajectoryList) && trajectoryList.size() > 0)
                    ? getString(R.string.last_locate_time_new, MapResourceUtil.formatTime(this,
                    Long.valueOf(trajectoryList.get(trajectoryList.size() - 1).getCreateTime())))
                    : lastLocate;
        }
    }

    /**
     * Main status text. Locate state 0 comes first, then clear states 2 and 3, then any pending
     * operation result, then the lock text for the online or offline case. Each branch sets the
     * text color too.
     */
    private String getDeviceStatusText() {
        if (0 == deviceState.getLocateState()) {
            setStatusSubTextColor(true);
            return getString(R.string.locating_new);
        }
        int onState = deviceState.getOnlineState();
        if (2 == deviceState.getClearState()) {
            setStatusTextColor(true);
            return getString(R.string.clear_device_success);
        } else if (3 == deviceState.getClearState()) {
            setStatusTextColor(false);
            return getString(R.string.cleardata_fail);
        }
        setStatusTextColor(true);
        String onlineText = getWhistleOrLockStatusText();
        if (null != onlineText) {
            return onlineText;
        }
        if (0 == onState) {
            return getOnlineLockStatusText();
        }
        return getOfflineLockStatusText();
    }

    /**
     * Clear state 1 comes first. Then lock 0 shows lock_success, 1 and 7 locking_device_online, 3
     * a text chosen by locate state, 4 unlock_device_online_new and 5 unlock_device_success_new.
     * Lock states 2 and 6 reach the logged default and return "".
     */
    private String getOnlineLockStatusText() {
        int lockState = deviceState.getLockState();
        HwLog.i("Clearlossmode", "" + deviceState.getLockState());
        if (1 == deviceState.getClearState()) {
            return getString(R.string.clearing_device_online);
        }

        switch (lockState) {
            case 0:
                return getString(R.string.lock_success);
            case 1:
            case 7:
                return getString(R.string.locking_device_online);
            case 3:
                if (0 == deviceState.getLocateState()) {
                    return "";
                } else if (1 == deviceState.getLocateState()) {
                    return getString(R.string.devicestate_online_new);
                } else {
                    return getString(R.string.located_online_without_location);
                }
            case 4:
                return getString(R.string.unlock_device_online_new);
            case 5:
                return getString(R.string.unlock_device_success_new);
            default:
                HwLog.e("MapActivity", "Get online statement error, lock state=" + lockState);
                return "";
        }
    }

    /**
     * Clear state 1 comes first. Lock 2 shows lock_fail, and 4 switches to the non-light color.
     * Lock state 5 reaches the logged default and returns "".
     */
    private String getOfflineLockStatusText() {
        if (1 == deviceState.getClearState()) {
            return getString(R.string.clearing_device_offline);
        }
        int lockState = deviceState.getLockState();
        setStatusTextColor(true);
        switch (lockState) {
            case 0:
                return getString(R.string.lock_success);
            case 1:
            case 7:
                return getString(R.string.locking_device_offline);
            case 2:
                return getString(R.string.lock_fail);
            case 3:
                if (0 == deviceState.getLocateState()) {
                    return "";
                }
                return getString(R.string.devicestate_offline_new);
            case 4:
                setStatusTextColor(false);
                return getString(R.string.unlock_device_offline_new);
            default:
                HwLog.e("MapActivity", "Get offline statement error, lock state=" + lockState);
                return "";
        }
    }

    /**
     * The pending operation type is read and cleared at once, so its result text appears only on
     * the first refresh after the operation. Type 0 tries the whistle text, then the lock failure
     * text; 1 lock failure; 2 unlock failure; 3 whistle. Any other type, or no match, returns
     * null, and the lock text is used instead.
     */
    private String getWhistleOrLockStatusText() {
        int statusType = PendingOperation.getOperationType();
        PendingOperation.clearOperationType();
        switch (statusType) {
            case 0: {
                String onlineText = getWhistleOrLockFailText();
                if (null != onlineText) {
                    return onlineText;
                }
                break;
            }
            case 1:
                if (2 == deviceState.getLockState()) {
                    setStatusTextColor(false);
                    return getString(R.string.lock_fail);
                }
                break;
            case 2:
                if (6 == deviceState.getLockState()) {
                    setStatusTextColor(false);
                    return getString(R.string.unlock_fail_new);
                }
                break;
            case 3: {
                String onlineText = getWhistleStatusText();
                if (null != onlineText) {
                    return onlineText;
                }
                break;
            }
            default:
                return null;
        }
        return null;
    }

    /**
     * A whistle text also asks the manager to refresh the device state.
     */
    private String getWhistleOrLockFailText() {
        String string = getWhistleStatusText();
        if (string != null) {
            if (defaultDeviceInfo != null && !TextUtils.isEmpty(defaultDeviceInfo.getDeviceID())) {
                DeviceListManager.getInstance().refreshDeviceState(defaultDeviceInfo.getDeviceID());
            }
            return string;
        }
        String lockFailText = getLockFailText();
        if (lockFailText != null) {
            return lockFailText;
        }
        return null;
    }

    /**
     * Whistle states 1, 2 and 3 give the waiting, success and failure texts. 0 and any other value
     * return null.
     */
    private String getWhistleStatusText() {
        if (1 == deviceState.getWhistleState()) {
            setStatusTextColor(true);
            return getString(R.string.whistle_device_waiting);
        }
        if (2 == deviceState.getWhistleState()) {
            setStatusTextColor(true);
            return getString(R.string.whistle_device_success);
        }
        if (3 == deviceState.getWhistleState()) {
            setStatusTextColor(false);
            return getString(R.string.whistle_device_fail);
        }
        return null;
    }

    /**
     * Lock state 2 gives lock_fail and 6 unlock_fail_new, both in the non-light color; anything
     * else returns null.
     */
    private String getLockFailText() {
        if (2 == deviceState.getLockState()) {
            setStatusTextColor(false);
            return getString(R.string.lock_fail);
        }
        if (6 == deviceState.getLockState()) {
            setStatusTextColor(false);
            return getString(R.string.unlock_fail_new);
        }
        return null;
    }

    private void onLocateDetailHook() {
        // empty function
    }

    private void onDeviceDetailHook() {
        // empty function
    }

    private void onTrackHook() {
        // empty function
    }

    /**
     * Creates the adapter once and gives it mHandler, then marks deviceInfo as selected and hides
     * the detail page. Returns false only when the adapter exists and is empty; a missing list
     * view counts as success.
     */
    private boolean updateDeviceList(DeviceInfo deviceInfo) {
        if (null == deviceListAdapter) {
            deviceListView = ViewUtils.findView(this, R.id.device_list_lv);
            if (null != deviceListView) {
                deviceListAdapter = new DeviceListAdapter(getApplicationContext(), mHandler);
                deviceListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                        LinearLayoutManager.VERTICAL, false));
                deviceListView.setAdapter(deviceListAdapter);
            }
        }
        if (deviceListAdapter != null) {
            deviceListAdapter.setSelectedDevice(deviceInfo);
            deviceDetailLayout.setVisibility(View.GONE);
            if (0 == deviceListAdapter.getItemCount()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Title, color and menu are applied in this order. The up arrow changes only when it differs
     * from homeUpEnabled.
     */
    private void setActionBarMode(int colorType, boolean isHomeAsUpEnable, String deviceName, ActionBarMode type) {
        if (null == actionBar) {
            HwLog.e("MapActivity", "mActionBar is null");
            return;
        }

        setActionBarTitle(deviceName);
        applyActionBarColor(colorType);
        updateActionBarIcons(type);
        if (homeUpEnabled != isHomeAsUpEnable) {
            actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnable);
            homeUpEnabled = isHomeAsUpEnable;
        }
    }

    /**
     * Does nothing until the menu exists, or when the color equals lastActionBarColor. Otherwise
     * it themes the bar and turns the title and up flags off and on again. It also calls
     * invalidateAllViews on the platform bar view by reflection, and failures there are only
     * logged.
     */
    private void applyActionBarColor(int color) {
        if (null == actionBar) {
            HwLog.e("MapActivity", "mActionBar is null");
            return;
        }
        if (null == overflowMenuItem) {
            HwLog.e("MapActivity", "overFlow is null");
            return;
        }
        if (null == closeModeMenuItem) {
            HwLog.e("MapActivity", "closeMode is null");
            return;
        }

        if (lastActionBarColor == color) {
            return;
        }

        lastActionBarColor = color;

        applyActionBarTheme(color);

        int options = actionBar.getDisplayOptions();
        actionBar.setDisplayOptions(options & ~ActionBar.DISPLAY_SHOW_TITLE & ~ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setDisplayOptions(options | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);

        int actionbarId = getResources().getIdentifier("action_bar", "id", "android");
        View action = getWindow().getDecorView().findViewById(actionbarId);
        if (null != action) {
            try {
                Method method = action.getClass().getDeclaredMethod("invalidateAllViews");
                method.setAccessible(true);
                method.invoke(action);
            } catch (NoSuchMethodException e) {
                HwLog.e("MapActivity", "Set ActionBar color: " + e.getMessage());
            } catch (IllegalAccessException e) {
                HwLog.e("MapActivity", "Set ActionBar color: " + e.getMessage());
            } catch (InvocationTargetException e) {
                HwLog.e("MapActivity", "Set ActionBar color: " + e.getMessage());
            }
        }
    }

    /**
     * false hides the provider switch but keeps the overflow. true shows both only for a device
     * located outside China, as isInChina judges it with countryCode. Without a location, the
     * overflow is hidden.
     */
    private void setMapChangeItemVisible(boolean visible) {
        if (null != overflowMenuItem && null != changeMapItem) {
            if (!visible) {
                changeMapItem.setVisible(visible);
                overflowMenuItem.setVisible(true);
                return;
            }
            if (null != deviceState && deviceState.hasLocation()) {
                boolean showChange = !TrajectoryUtil.isInChina(deviceState.getLatitude(), deviceState.getLongitude(),
                        countryCode);
                changeMapItem.setVisible(showChange);
                overflowMenuItem.setVisible(showChange);
                return;
            }
            overflowMenuItem.setVisible(false);
            return;
        }
        HwLog.e("MapActivity", "mapChangeItemControl--mapChangeItem is null");
    }

    /**
     * Sets menu visibility for the mode and records the mode in actionBarMode; the menu items must
     * exist. LOCATING hides the options while the refresh item is hidden and brings them back when
     * the list is showing. REFRESH and OPTION also end the loading state of the locate button.
     */
    private void updateActionBarIcons(ActionBarMode type) {
        if (null == actionBar) {
            HwLog.e("MapActivity", "mActionBar is null");
            return;
        }

        switch (type) {
            case LOCATING:
                if (!refreshMenuItem.isVisible()) {
                    instructionsMenuItem.setVisible(false);
                    settingMenuItem.setVisible(false);
                    exitMenuItem.setVisible(false);
                    if (View.VISIBLE == deviceListLayout.getVisibility()) {
                        refreshMenuItem.setVisible(true);
                    }
                    closeModeMenuItem.setVisible(false);
                    setMapChangeItemVisible(true);
                }
                if (View.VISIBLE == deviceListLayout.getVisibility()) {
                    instructionsMenuItem.setVisible(true);
                    settingMenuItem.setVisible(true);
                    exitMenuItem.setVisible(true);
                    setMapChangeItemVisible(false);
                }
                break;
            case REFRESH:
                instructionsMenuItem.setVisible(false);
                settingMenuItem.setVisible(false);
                exitMenuItem.setVisible(false);
                refreshMenuItem.setVisible(false);
                if (View.VISIBLE == deviceListLayout.getVisibility()) {
                    closeModeMenuItem.setVisible(true);
                }
                setMapChangeItemVisible(true);
                locateFunction.setLoading(false);
                break;
            case OPTION:
                instructionsMenuItem.setVisible(true);
                settingMenuItem.setVisible(true);
                exitMenuItem.setVisible(true);
                refreshMenuItem.setVisible(false);
                if (View.VISIBLE == deviceListLayout.getVisibility()) {
                    closeModeMenuItem.setVisible(true);
                }
                setMapChangeItemVisible(false);
                locateFunction.setLoading(false);
                break;
            default:
                HwLog.w("MapActivity", "Set ActionBar icon type error: type=" + type);
                return;
        }
        actionBarMode = type;
    }

    /**
     * A null title keeps the current one.
     */
    private void setActionBarTitle(String title) {
        if (null == actionBar) {
            HwLog.e("MapActivity", "mActionBar is null");
            return;
        }
        if (null != title) {
            actionBar.setTitle(title);
        }
    }

    /**
     * LOADING turns on the spinner and keeps the current enabled state. ABLE and DISABLE set the
     * enabled state and turn the spinner off. The lock and whistle setters below follow the same
     * pattern.
     */
    private void setClearButtonState(ButtonState type) {
        switch (type) {
            case LOADING:
                easerFunction.setLoading(true);
                return;
            case ABLE:
                easerFunction.setEnabled(true);
                break;
            case DISABLE:
                easerFunction.setEnabled(false);
                break;
            default:
                HwLog.w("MapActivity", "Set clear icon type error: type=" + type);
                return;
        }
        easerFunction.setLoading(false);
    }

    private void setLockButtonState(ButtonState type) {
        switch (type) {
            case LOADING:
                lockFunction.setLoading(true);
                return;
            case ABLE:
                // The overlay image shows only while lock state is 0.
                if (0 == deviceState.getLockState()) {
                    lockAnimOverlay.setVisibility(View.VISIBLE);
                } else {
                    lockAnimOverlay.setVisibility(View.GONE);
                }
                lockFunction.setEnabled(true);
                lockIcon.setImageDrawable(getDrawable(R.drawable.lock_img_selector));
                break;
            case DISABLE:
                lockAnimOverlay.setVisibility(View.GONE);
                resetLockIcon();
                lockFunction.setEnabled(false);
                break;
            default:
                HwLog.w("MapActivity", "Set lock icon type error: type=" + type);
                return;
        }
        lockFunction.setLoading(false);
    }

    private void setWhistleButtonState(ButtonState type) {
        switch (type) {
            case LOADING:
                alarmFunction.setLoading(true);
                return;
            case ABLE:
                alarmFunction.setEnabled(true);
                break;
            case DISABLE:
                alarmFunction.setEnabled(false);
                break;
            default:
                HwLog.w("MapActivity", "Set whistle icon type error: type=" + type);
                return;
        }
        alarmFunction.setLoading(false);
    }

    /**
     * Baidu provider only. In track mode it centers on centerLatLng at locateZoom, or at 16 when
     * that is 0; otherwise it centers on the center marker at 16. The center button hides after
     * either move.
     */
    private void moveMapToDevice() {
        if (!isGoogleMap() && baiduMap != null && centerButton != null) {
            if (trajectoryActive) {
                if (null == centerLatLng) {
                    return;
                }
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(centerLatLng,
                        0.0 == locateZoom ? ZOOM_LEVEL : locateZoom);
                baiduMap.animateMapStatus(u);
            } else {
                if (centerMarker == null) {
                    return;
                }
                LatLng point = centerMarker.getPosition();
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
                        new LatLng(point.latitude, point.longitude), ZOOM_LEVEL);
                baiduMap.animateMapStatus(u);
            }
            centerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the options menu, because it sets closeModeMenuItem and refreshMenuItem.
     */
    private void showDeviceListPage() {
        updateDeviceList(defaultDeviceInfo);
        deviceListLayout.setVisibility(View.VISIBLE);
        deviceDetailLayout.setVisibility(View.GONE);
        onTrackHook();
        onLocateDetailHook();
        actionBar.setDisplayHomeAsUpEnabled(false);
        closeModeMenuItem.setVisible(true);
        refreshMenuItem.setVisible(false);
    }

    /**
     * deviceListLayout is null in split mode, and then this does nothing.
     */
    private void showDeviceDetailPage() {
        if (deviceListLayout != null) {
            deviceListLayout.setVisibility(View.GONE);
            deviceDetailLayout.setVisibility(View.VISIBLE);
            onDeviceDetailHook();
            actionBar.setDisplayHomeAsUpEnabled(true);
            closeModeMenuItem.setVisible(false);
            refreshMenuItem.setVisible(false);
        }
    }

    /**
     * Swaps the background for the Baidu view and enables the actions.
     */
    private void showMapPage() {
        HwLog.d("MapActivity", "show map view");
        mapMainBg.setVisibility(View.GONE);
        enableActionButtons();
        baiduMapView.setVisibility(View.VISIBLE);
    }

    /**
     * This method and disableActionButtons both show the set-message row only when
     * whitelistAllowed is set.
     */
    private void enableActionButtons() {
        alarmFunction.setEnabled(true);
        lockFunction.setEnabled(true);
        easerFunction.setEnabled(true);
        setMessageLayout.setVisibility(whitelistAllowed ? View.VISIBLE : View.GONE);
    }

    private void disableActionButtons() {
        alarmFunction.setEnabled(false);
        lockFunction.setEnabled(false);
        easerFunction.setEnabled(false);
        setMessageLayout.setVisibility(whitelistAllowed ? View.VISIBLE : View.GONE);
    }

    /**
     * The markers leave the map, but their fields stay set; callers null centerMarker when they
     * want setMarkerPosition to rebuild it. The circle field is cleared, so drawAccuracyCircle
     * makes a new circle with the current color.
     */
    private void removeMarkers() {
        HwLog.d("MapActivity", "clear map overlay");
        if (null != centerMarker) {
            centerMarker.remove();
        }
        if (null != offsetMarker) {
            offsetMarker.remove();
        }
        if (null != accuracyCircle) {
            accuracyCircle.remove();
            accuracyCircle = null;
        }
    }

    /**
     * Central refresh of the detail page. It is skipped in split mode, on the list page and
     * without a state. Order: visibility and colors, the locate section, the status texts, then
     * the actions. A failed locate (3) disables every action, and clear state 2 stops before the
     * whistle and lock parts.
     */
    private void refreshUi() {
        HwLog.i("MapActivity", "refresh ui");
        if (isSplitMode()) {
            HwLog.i("MapActivity", "isCurrentSplit");
            return;
        }
        if (View.VISIBLE == deviceListLayout.getVisibility()) {
            HwLog.i("MapActivity", "mDeviceListContain is visible");
            return;
        }
        if (null == deviceState) {
            HwLog.i("MapActivity", "deviceState is null");
            return;
        }
        refreshLockVisibility();
        setStatusTextColor(true);
        setStatusSubTextColor(true);
        refreshLocateUi();
        refreshDeviceInfoView();
        // locate failed, no further actions
        if (3 == deviceState.getLocateState()) {
            setClearButtonState(ButtonState.DISABLE);
            setLockButtonState(ButtonState.DISABLE);
            setWhistleButtonState(ButtonState.DISABLE);
            return;
        }
        refreshClearUi();
        // cleaned, no further actions
        if (2 == deviceState.getClearState()) {
            return;
        }
        refreshWhistleUi();
        refreshLockUi();
        setSplitLineVisible(!MapPreferences.isFullScreen());
    }

    /**
     * An offline device (state not 0) allows the set-message row; an online one hides it.
     */
    private void refreshLockVisibility() {
        if (deviceState.getOnlineState() == 0) {
            whitelistAllowed = false;
        } else {
            whitelistAllowed = true;
        }
        if (2 == deviceState.getClearState()) {
            disableActionButtons();
        } else {
            enableActionButtons();
        }
    }

    /**
     * Makes sure the web page was loaded once, then acts on locate state: 0 locating, 1 refresh, 2
     * result, 3 failure.
     */
    private void refreshLocateUi() {
        showOutsideGoogleDevice();
        int state = deviceState.getLocateState();
        HwLog.d("MapActivity", "Refresh locate UI, state=" + state);
        switch (state) {
            case 0:
                showLocatingState();
                break;
            case 1:
                showRefreshState();
                break;
            case 2:
                refreshLocateResult();
                break;
            case 3:
                showOutsideDeviceState();
                break;
            default:
                HwLog.e("MapActivity", "Refresh locate UI parameter wrong, locate state=" + state);
                break;
        }
    }

    /**
     * centerMarker is nulled so the next result builds fresh markers.
     */
    private void showLocatingState() {
        removeMarkers();
        centerMarker = null;
        centerButton.setVisibility(View.GONE);
        updateActionBarIcons(ActionBarMode.LOCATING);
    }

    /**
     * Track mode recenters; otherwise the single marker and the web map are redrawn. If the
     * background still shows, message 1000 hides it 200 ms later.
     */
    private void showRefreshState() {
        updateActionBarIcons(ActionBarMode.REFRESH);
        if (trajectoryActive) {
            recenterMap();
        } else {
            setMapMainView(getMarkerIcon(), true, true);
            refreshGoogleMapView(true, true);
        }
        if (View.GONE != mapMainBg.getVisibility()) {
            mHandler.sendEmptyMessageDelayed(1000, 200L);
        }
    }

    /**
     * Without a location, both maps are hidden behind the background and the Baidu markers are
     * dropped. With one, both providers' views are redrawn and the background is hidden.
     */
    private void refreshLocateResult() {
        updateActionBarIcons(ActionBarMode.REFRESH);
        // no location
        if (!deviceState.hasLocation()) {
            removeMarkers();
            baiduMapView.setVisibility(View.GONE);
            removeGoogleMarker();
            mapWebView.setVisibility(View.GONE);
            mapMainBg.setVisibility(View.VISIBLE);
            if (!isGoogleMap()) {
                centerMarker = null;
            }
        } else {
            setMapMainView(getMarkerIcon(), true, true);
            refreshGoogleMapView(true, true);
            mapMainBg.setVisibility(View.GONE);
        }
    }

    /**
     * Locate failure: hides both maps behind the background and shows the sub text in the
     * non-light color.
     */
    private void showOutsideDeviceState() {
        removeMarkers();
        baiduMapView.setVisibility(View.GONE);
        removeGoogleMarker();
        mapWebView.setVisibility(View.GONE);
        mapMainBg.setVisibility(View.VISIBLE);
        updateActionBarIcons(ActionBarMode.REFRESH);
        setStatusSubTextColor(false);
        if (!isGoogleMap()) {
            centerMarker = null;
        }
    }

    /**
     * Clear state 1 disables ringing outright; otherwise the whistle state decides.
     */
    private void refreshWhistleUi() {
        if (isSplitMode()) {
            return;
        }
        if (null == deviceState) {
            return;
        }
        if (1 == deviceState.getClearState()) {
            setWhistleButtonState(ButtonState.DISABLE);
            return;
        }

        int state = deviceState.getWhistleState();
        HwLog.d("MapActivity", "Refresh whistle UI, state=" + state);
        refreshWhistleState(state);
    }

    /**
     * State 0 disables the button only for an offline device without lost-pattern support. 1 shows
     * loading, 2 enables it with the ringing animation, and 3 enables it with the failure color.
     * Unknown states ask the manager for a refresh.
     */
    private void refreshWhistleState(int state) {
        switch (state) {
            case 0:
                if (1 == deviceState.getOnlineState() && !deviceState.isSupportLostPattern()) {
                    setWhistleButtonState(ButtonState.DISABLE);
                } else {
                    setWhistleButtonState(ButtonState.ABLE);
                }
                return;
            case 1:
                setWhistleButtonState(ButtonState.LOADING);
                break;
            case 2:
                setWhistleButtonState(ButtonState.ABLE);
                setActionBarMode(R.color.emui_white_bg, true, defaultDeviceInfo.getDeviceAliasName(), actionBarMode);
                startWhistleAnimation();
                break;
            case 3:
                setStatusTextColor(false);
                setWhistleButtonState(ButtonState.ABLE);
                break;
            default:
                HwLog.e("MapActivity", "Refresh whistle UI parameter wrong, whistle state=" + state);
                if (defaultDeviceInfo != null && !TextUtils.isEmpty(defaultDeviceInfo.getDeviceID())) {
                    DeviceListManager.getInstance().refreshDeviceState(defaultDeviceInfo.getDeviceID());
                }
                break;
        }
    }

    /**
     * Clear state 0 enables erase unless the device is offline without lost-pattern support. 1
     * spins while online and disables otherwise. 2 disables every action. 3 enables erase again
     * with the failure color.
     */
    private void refreshClearUi() {
        int state = deviceState.getClearState();
        HwLog.d("MapActivity", "Refresh clear UI, state=" + state);
        switch (state) {
            case 0:
                enableActionButtons();
                if (1 == deviceState.getOnlineState() && !deviceState.isSupportLostPattern()) {
                    setClearButtonState(ButtonState.DISABLE);
                    break;
                }
                setClearButtonState(ButtonState.ABLE);
                break;
            case 1:
                enableActionButtons();
                if (0 == deviceState.getOnlineState()) {
                    setClearButtonState(ButtonState.LOADING);
                    break;
                }
                setClearButtonState(ButtonState.DISABLE);
                break;
            case 2:
                setClearButtonState(ButtonState.DISABLE);
                disableActionButtons();
                setActionBarMode(R.color.emui_white_bg, true, defaultDeviceInfo.getDeviceAliasName(), actionBarMode);
                break;
            case 3:
                setStatusTextColor(false);
                setClearButtonState(ButtonState.ABLE);
                break;
            default:
                HwLog.e("MapActivity", "Refresh clear UI parameter wrong, clear state=" + state);
                break;
        }
    }

    /**
     * Lock states 0, 1 and 2 each have their own display. Other states stop the lock animation and
     * go to refreshLockState.
     */
    private void refreshLockUi() {
        if (isSplitMode()) {
            return;
        }
        if (null == deviceState) {
            return;
        }
        if (1 == deviceState.getClearState()) {
            setLockButtonState(ButtonState.DISABLE);
            return;
        }
        int state = deviceState.getLockState();
        HwLog.d("MapActivity", "Refresh lock UI, state=" + state);
        switch (state) {
            case 0:
                showLockedDisplay();
                break;
            case 1:
                showUnlockingMode();
                break;
            case 2:
                showUnlockedMode();
                break;
            default:
                stopLockAnimation();
                refreshLockState(state);
                break;
        }
    }

    /**
     * ABLE runs first so the overlay is shown, then DISABLE overrides it when lost pattern is
     * unsupported. The locked title and the spinning icon appear only once the locate has
     * finished.
     */
    private void showLockedDisplay() {
        setLockButtonState(ButtonState.ABLE);
        if (!deviceState.isSupportLostPattern()) {
            setLockButtonState(ButtonState.DISABLE);
            setStatusTextColor(true);
        }
        if (0 != deviceState.getLocateState()) {
            setActionBarMode(R.color.emui_accent, true, getString(R.string.locked_mode), ActionBarMode.REFRESH);
            lockFunction.setmText(getString(R.string.locked_mode));
            startLockAnimation();
        }
    }

    /**
     * Reloads the state from the manager by the default id, so both must be set.
     */
    private void showUnlockingMode() {
        deviceState = DeviceListManager.getInstance().getDeviceState(defaultDeviceInfo.getDeviceID());
        applyActionBarColor(R.color.emui_white_bg);
        if (0 == deviceState.getOnlineState()) {
            setLockButtonState(ButtonState.LOADING);
        } else {
            if (!deviceState.isSupportLostPattern()) {
                setLockButtonState(ButtonState.DISABLE);
            } else {
                setLockButtonState(ButtonState.ABLE);
            }
        }
        lockFunction.setmText(getString(R.string.lock_device));
        stopLockAnimation();
    }

    /**
     * Unlocked: white bar, plain lock label and failure-colored text.
     */
    private void showUnlockedMode() {
        setLockButtonState(ButtonState.ABLE);
        applyActionBarColor(R.color.emui_white_bg);
        setStatusTextColor(false);
        lockFunction.setmText(getString(R.string.lock_device));
        stopLockAnimation();
    }

    /**
     * Loads the track page first. The manager's answer comes back as the trajectory broadcast that
     * onAchieveTrajectory handles.
     */
    private void requestTrajectory() {
        resetMapView();
        DeviceListManager.getInstance().queryTrajectory(mContext, defaultDeviceInfo.getDeviceID());
    }

    /**
     * 3 and 5 go to showDeviceIdleLock, 4 to showLockingMode, 6 to showLockedMode and 7 to
     * showClearingLockState.
     */
    private void refreshLockState(int state) {
        switch (state) {
            case 3:
            case 5:
                showDeviceIdleLock();
                break;
            case 4:
                showLockingMode();
                break;
            case 6:
                showLockedMode();
                break;
            case 7:
                showClearingLockState();
                break;
            default:
                HwLog.e("MapActivity", "Refresh clear UI parameter wrong, lock state=" + state);
                break;
        }
    }

    /**
     * Online: spinner only. Offline: accent locked-mode bar with the button enabled.
     */
    private void showLockingMode() {
        if (0 == deviceState.getOnlineState()) {
            setLockButtonState(ButtonState.LOADING);
        } else {
            setActionBarMode(R.color.emui_accent, true, getString(R.string.locked_mode), ActionBarMode.REFRESH);
            setLockButtonState(ButtonState.ABLE);
            setStatusTextColor(false);
        }
    }

    private void showLockedMode() {
        setLockButtonState(ButtonState.ABLE);
        setActionBarMode(R.color.emui_accent, true, getString(R.string.locked_mode), ActionBarMode.REFRESH);
        lockFunction.setmText(getString(R.string.locked_mode));
        setStatusTextColor(false);
    }

    /**
     * Online: spinner. Otherwise the locked-mode bar and label, with the button enabled only when
     * lost pattern is supported.
     */
    private void showClearingLockState() {
        if (0 == deviceState.getOnlineState()) {
            setLockButtonState(ButtonState.LOADING);
        } else {
            setActionBarMode(R.color.emui_accent, true, getString(R.string.locked_mode), ActionBarMode.REFRESH);
            lockFunction.setmText(getString(R.string.locked_mode));
            if (!deviceState.isSupportLostPattern()) {
                setLockButtonState(ButtonState.DISABLE);
                return;
            }
            setLockButtonState(ButtonState.ABLE);
        }
    }

    private void showDeviceIdleLock() {
        // offline & not support lost pattern
        if ((1 == deviceState.getOnlineState()) && !deviceState.isSupportLostPattern()) {
            setLockButtonState(ButtonState.DISABLE);
        } else {
            setLockButtonState(ButtonState.ABLE);
        }
        applyActionBarColor(R.color.emui_white_bg);
        setActionBarTitle(defaultDeviceInfo.getDeviceAliasName());
        updateActionBarIcons(actionBarMode);
        lockFunction.setmText(getString(R.string.lock_device));
        // Resetting locateZoom to 0 makes later zooms fall back to ZOOM_LEVEL.
        locateZoom = 0.0F;
    }

    /**
     * The sub text is computed before the main text, and both helpers set text colors on the way.
     */
    private void refreshDeviceInfoView() {
        HwLog.d("MapActivity", "Refresh device info view");
        setDeviceInfoTexts(getLocateStatusText(), getDeviceStatusText());
    }

    /**
     * null leaves a line unchanged, while "" clears it.
     */
    private void setDeviceInfoTexts(String subText, String text) {
        if (null != subText) {
            setStatusSubText(subText);
        }
        if (null != text) {
            setStatusText(text);
        }
    }

    /**
     * Shows the device on the Baidu map. On GOOGLE it only hides the Baidu view, and without a
     * location it shows the background. With isMarkerCenter, needAnimation true jumps with
     * setMapStatus at the chosen zoom, while false animates a pan that keeps the zoom.
     */
    private void setMapMainView(BitmapDescriptor icon, boolean isMarkerCenter, boolean needAnimation) {
        HwLog.i("MapActivity", "refresh map main view, isMarkCenter:" + isMarkerCenter);

        if (null != deviceState && deviceState.hasLocation()) {
            if (null == baiduMap) {
                HwLog.e("MapActivity", "baidu map is null");
                return;
            }

            if (isGoogleMap()) {
                baiduMapView.setVisibility(View.GONE);
                return;
            }
            if (View.VISIBLE != baiduMapView.getVisibility()) {
                baiduMapView.setVisibility(View.VISIBLE);
                mapWebView.setVisibility(View.GONE);
                mapMainBg.setVisibility(View.GONE);
            }
            LatLng point = getDeviceLatLng();
            setMarkerPosition(point, icon);
            initMarkerOffset();
            if (isMarkerCenter) {
                if (needAnimation) {
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point,
                            trajectoryActive && 0.0 != locateZoom ? locateZoom : ZOOM_LEVEL);
                    baiduMap.setMapStatus(u);
                } else {
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                    baiduMap.animateMapStatus(u);
                }
                centerButton.setVisibility(View.GONE);
            }
            if (View.VISIBLE != baiduMapView.getVisibility()) {
                baiduMapView.setVisibility(View.VISIBLE);
                mapWebView.setVisibility(View.GONE);
                mapMainBg.setVisibility(View.GONE);
            }
            return;
        }
        baiduMapView.setVisibility(View.GONE);
        mapWebView.setVisibility(View.GONE);
        mapMainBg.setVisibility(View.VISIBLE);
    }

    /**
     * Plain coordinates are used. They are converted, with transformGps and then to Baidu
     * coordinates, only when the site is not 0 or 1, the device sent no WGS pair and the point
     * lies inside China.
     */
    private LatLng getDeviceLatLng() {
        Map<String, Double> coordinate = getCoordinateValues(false);
        double latitude = coordinate.get("latF").doubleValue();
        double longitude = coordinate.get("lngF").doubleValue();
        if (siteId != 0 && siteId != 1
                && 0.0 == deviceState.getLatitudeWgs()
                && 0.0 == deviceState.getLongitudeWgs()
                && TrajectoryUtil.isInChina(latitude, longitude, countryCode)) {
            LatLngResult latLng = TrajectoryUtil.transformGps(latitude, longitude, countryCode);
            LatLngResult latLngResult = TrajectoryUtil.toBaiduCoordinate(latLng.getLatitude(), latLng.getLongitude());
            latitude = latLngResult.getLatitude();
            longitude = latLngResult.getLongitude();
        }
        return new LatLng(latitude, longitude);
    }

    /**
     * In track mode the marker goes to the last track point, loaded from deviceState when the list
     * is null, and nothing is drawn for an empty track. The first call builds the center marker
     * and the hidden offset marker; later calls move them and refresh their icons. The circle
     * follows with the device accuracy.
     */
    private void setMarkerPosition(LatLng point, BitmapDescriptor icon) {
        HwLog.d("MapActivity", "set markers position");
        if (deviceState == null) {
            return;
        }

        LatLng markerPoint = point;
        if (trajectoryActive) {
            if (trajectoryList == null) {
                trajectoryList = deviceState.getTrajectory();
            }
            if (trajectoryList == null || trajectoryList.size() == 0) {
                return;
            }
            markerPoint = new LatLng(trajectoryList.get(trajectoryList.size() - 1).getLatitude(),
                    trajectoryList.get(trajectoryList.size() - 1).getLongitude());
        }
        if (null == centerMarker) {
            removeMarkers();
            OverlayOptions option = createCenterMarkerOptions(markerPoint);
            centerMarker = (Marker) baiduMap.addOverlay(option);

            MarkerOptions offsetOption = new MarkerOptions().position(markerPoint)
                    .icon(icon).zIndex(9).anchor(0.5F, 0.74F);
            offsetMarker = (Marker) baiduMap.addOverlay(offsetOption);
            offsetMarker.setVisible(false);
        } else {
            centerMarker.setPosition(markerPoint);
            centerMarker.setIcon(getCenterMarkerIcon());
            offsetMarker.setPosition(markerPoint);
            offsetMarker.setIcon(icon);
            centerMarker.setVisible(true);
        }
        drawAccuracyCircle(markerPoint, deviceState.getAccuracy());
    }

    /**
     * Hides the offset marker on the first draw after a locate and leaves it alone after that.
     */
    private void initMarkerOffset() {
        HwLog.d("MapActivity", "init marker offset");
        if (markerOffsetInit) {
            return;
        }
        markerOffsetInit = true;
        if (null != offsetMarker) {
            offsetMarker.setVisible(false);
        }
    }

    /**
     * Same zIndex 10 and middle anchor as the end marker in addMarker, so the click listener
     * treats both alike.
     */
    private OverlayOptions createCenterMarkerOptions(LatLng point) {
        return new MarkerOptions().position(point)
                .icon(getCenterMarkerIcon()).zIndex(10).anchor(0.5F, 0.5F);
    }

    /**
     * Round online or offline pin, whatever the lock or clear state.
     */
    private BitmapDescriptor getCenterMarkerIcon() {
        return (0 == deviceState.getOnlineState()) ? onlineIcon : offlineIcon;
    }

    /**
     * The dialog is kept in alertDialog, and refreshUi redraws the detail page behind it.
     */
    private void showLockSuccessDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(mContext.getResources().getString(R.string.lock_success))
                .setPositiveButton(R.string.phonefinder_notify_know, null);

        // set AlertDialog style
        alertDialog = mBuilder.create();
        DeviceUtils.applyDialogStyle(this, alertDialog);
        alertDialog.show();
        refreshUi();
    }

    /**
     * Its confirm button runs OffLocateDialogListener.
     */
    private void showLocateFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.switcher_off_locate_fail_title))
                .setMessage(mContext.getResources().getString(R.string.switcher_off_locate_fail_message))
                .setPositiveButton(mContext.getResources().getString(R.string.switcher_off_locate_fail_confirm),
                        new OffLocateDialogListener(this));
        // set AlertDialog style
        alertDialog = builder.create();
        DeviceUtils.applyDialogStyle(this, alertDialog);
        alertDialog.show();
    }

    private void showLockFailDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(mContext.getResources().getString(R.string.lock_fail))
                .setPositiveButton(R.string.phonefinder_notify_know, null);
        // set AlertDialog style
        alertDialog = mBuilder.create();
        DeviceUtils.applyDialogStyle(this, alertDialog);
        alertDialog.show();
        refreshUi();
    }

    /**
     * Redraws after a state refresh that keeps the marker. It is skipped without a state or an
     * offset marker, and while a ring request is pending. Track mode redraws the track and keeps
     * the info window open if the offset marker was showing.
     */
    private void showMarkerWithInfo() {
        if (null == deviceState) {
            return;
        }

        if (null == offsetMarker) {
            return;
        }

        if (whistling) {
            return;
        }

        // trajectory
        if (trajectoryActive) {
            boolean isVisible = offsetMarker.isVisible();
            clearMapOverlays();
            drawTrajectory(trajectoryList, false);
            if (isVisible) {
                offsetMarker.setVisible(isVisible);
                infoWindowShown = true;
                showMarkerInfoWindow(offsetMarker, true);
            } else {
                hideMarkerOffset(false);
            }
            return;
        }
        // no trajectory
        startLocatingAnim();
        refreshGoogleMapView(false, true);
        setMapMainView(getMarkerIcon(), true, false);
        refreshDeviceInfoView();
    }

    /**
     * Split mode only. The left image switches between a full-width map (rate 0.0) and the 0.4
     * split, and keeps MapPreferences, the split line and the map fragment in step.
     */
    public void appBarOnclick(View view) {
        if (view.getId() == R.id.app_bar_img_left) {
            HwLog.d("MapActivity", "onclick fullscreen");
            if (!MapPreferences.isFullScreen()) {
                splitContainer.setDisplayRate(0.0F);
                MapPreferences.setFullScreen(true);
                setSplitLineVisible(false);
                splitMapFragment.setFullScreen(true);
            } else {
                splitContainer.setDisplayRate(0.4F);
                MapPreferences.setFullScreen(false);
                setSplitLineVisible(true);
                splitMapFragment.setFullScreen(false);
            }
        }
    }

    /**
     * The right pane gets a 1 px start margin while the line shows, and 0 without it.
     */
    private void setSplitLineVisible(boolean visible) {
        if (null == splitContainer) {
            return;
        }
        if (visible) {
            splitContainer.getSplitLine().setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rtParams = (RelativeLayout.LayoutParams) splitContainer
                    .getRightLayout().getLayoutParams();
            rtParams.setMarginStart(1);
            splitContainer.getRightLayout().setLayoutParams(rtParams);
        } else {
            splitContainer.getSplitLine().setVisibility(View.GONE);
            RelativeLayout.LayoutParams rtParams = (RelativeLayout.LayoutParams) splitContainer
                    .getRightLayout().getLayoutParams();
            rtParams.setMarginStart(0);
            splitContainer.getRightLayout().setLayoutParams(rtParams);
        }
    }

    /**
     * True in the two-pane layout, where initViews never ran, and after onDestroy.
     */
    private boolean isSplitMode() {
        return baiduMapView == null;
    }

    /**
     * On Baidu it expects the offset marker and the circle to exist whenever the center marker
     * does.
     */
    private void hideMarkers() {
        HwLog.d("MapActivity", "hide mark");
        if (isGoogleMap()) {
            removeGoogleMarker();
        } else if (null != centerMarker) {
            centerMarker.setVisible(false);
            offsetMarker.setVisible(false);
            accuracyCircle.setVisible(false);
        }
    }

    /**
     * Switches the provider, updates the menu title and lastMapProvider, then redraws the marker
     * and starts fadeOutMapView, whose end listener reveals the chosen map.
     */
    private void switchMapProvider() {
        if (isGoogleMap()) {
            HwLog.i("MapActivity", "change map to baidu");
            mapProvider = MapProvider.BAIDU;
            changeMapItem.setTitle(getString(R.string.change_to_google_map));
            hideMarkerOffset(false);
        } else {
            HwLog.i("MapActivity", "change map to google");
            mapProvider = MapProvider.GOOGLE;
            changeMapItem.setTitle(getString(R.string.change_to_baidu_map));
            startLocatingAnim();
        }
        lastMapProvider = mapProvider;

        if (null != centerButton) {
            centerButton.setVisibility(View.GONE);
        }

        if (deviceState == null) {
            return;
        }
        setMapMainView(getMarkerIcon(), true, true);
        fadeOutMapView();
    }

    /**
     * Also lowers infoWindowShown, so the window does not come back after the next map move.
     */
    private void hideMarkerOffset(boolean isVisible) {
        HwLog.d("MapActivity", "hide marker offset");
        infoWindowShown = false;
        if (offsetMarker != null) {
            offsetMarker.setVisible(isVisible);
        }
        if (baiduMap != null) {
            baiduMap.hideInfoWindow();
        }
    }

    /**
     * Logs on every call, and the drawing code calls it often.
     */
    private boolean isGoogleMap() {
        boolean result = mapProvider == MapProvider.GOOGLE;
        HwLog.d("MapActivity", "is google map:" + result);
        return result;
    }

    /**
     * JavaScript and DOM storage are on for the bundled map pages, and file access is off. Page
     * scripts reach jsBridge under the name "Android".
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        HwLog.i("MapActivity", "init WebView");
        mapWebView = ViewUtils.findView(this, R.id.map_web_view);
        mapWebView.setWebViewClient(new MapWebViewClient());
        mapWebView.setWebChromeClient(new MapWebChromeClient());

        WebSettings settings = mapWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);

        jsBridge = new MapJsBridge(this);
        mapWebView.addJavascriptInterface(jsBridge, "Android");
    }

    /**
     * Sets jsBridge.lat and lng for the web map and posts GoogleMapRefreshTask. On GOOGLE the WGS
     * pair is preferred. Without a WGS pair and with a site other than 0 or 1, transformGps is
     * used. Otherwise a missing WGS pair gets the China transform when inside China, and a present
     * one gets transformGps.
     */
    public void refreshGoogleMapMode() {
        HwLog.d("MapActivity", "set google latF lngF");
        Map<String, Double> coordinate = getCoordinateValues(isGoogleMap());
        double latitude = coordinate.get("latF").doubleValue();
        double longitude = coordinate.get("lngF").doubleValue();
        if (0.0 == deviceState.getLatitudeWgs() && 0.0 == deviceState.getLongitudeWgs()
                && siteId != 0 && siteId != 1) {
            setGoogleCoordinates(latitude, longitude);
        } else {
            setGoogleCoordinatesByMode(latitude, longitude);
        }
        runOnUiThread(new GoogleMapRefreshTask(this));
    }

    /**
     * Sites other than 0 or 1 always take the GPS transform here.
     */
    private void setGoogleCoordinates(double latF, double lngF) {
        setGoogleCoordinatesGps(latF, lngF);
    }

    private void setGoogleCoordinatesByMode(double latF, double lngF) {
        if (0.0 == deviceState.getLatitudeWgs() && 0.0 == deviceState.getLongitudeWgs()) {
            setChineseGoogleCoordinates(latF, lngF);
        } else {
            setGoogleCoordinatesGps(latF, lngF);
        }
    }

    private void setChineseGoogleCoordinates(double latF, double lngF) {
        HwLog.d("MapActivity", "chinese old phone");
        if (TrajectoryUtil.isInChina(latF, lngF, countryCode)) {
            LatLngResult latLng = TrajectoryUtil.transformChina(latF, lngF);
            jsBridge.lat = latLng.getLatitude();
            jsBridge.lng = latLng.getLongitude();
        } else {
            setGoogleCoordinatesGps(latF, lngF);
        }
    }

    /**
     * countryCode is passed on, so the result depends on the last country detection.
     */
    public void setGoogleCoordinatesGps(double latF, double lngF) {
        HwLog.d("MapActivity", "transformgps");
        LatLngResult latLngResult = TrajectoryUtil.transformGps(latF, lngF, countryCode);
        jsBridge.lat = latLngResult.getLatitude();
        jsBridge.lng = latLngResult.getLongitude();
    }

    /**
     * On GOOGLE, a WGS pair with both parts nonzero is preferred; otherwise the plain pair is
     * used.
     */
    private Map<String, Double> getCoordinateValues(boolean isGoogle) {
        Map<String, Double> coordinatemap = new HashMap<String, Double>();
        if (isGoogle && (0.0 != deviceState.getLatitudeWgs()) && (0.0 != deviceState.getLongitudeWgs())) {
            coordinatemap.put("latF", deviceState.getLatitudeWgs());
            coordinatemap.put("lngF", deviceState.getLongitudeWgs());
        } else {
            coordinatemap.put("latF", deviceState.getLatitude());
            coordinatemap.put("lngF", deviceState.getLongitude());
        }
        return coordinatemap;
    }

    /**
     * Icon data is refreshed before GoogleMarkerTask is posted.
     */
    public void addGoogleMarker() {
        HwLog.d("MapActivity", "add google marker");
        updateGoogleIconInfo();
        runOnUiThread(new GoogleMarkerTask(this));
    }

    /**
     * Does nothing on the Baidu provider.
     */
    private void removeGoogleMarker() {
        HwLog.d("MapActivity", "remove google marker");
        if (!isGoogleMap()) {
            return;
        }
        runOnUiThread(new GoogleRemoveMarkerTask(this));
    }

    /**
     * In track mode it sends message 103 on either provider; otherwise it posts GoogleResetTask,
     * and only on GOOGLE.
     */
    private void resetGoogleMap() {
        HwLog.d("MapActivity", "reset google map");
        if (trajectoryActive) {
            mHandler.sendEmptyMessage(103);
            return;
        }

        if (!isGoogleMap()) {
            return;
        }
        runOnUiThread(new GoogleResetTask(this));
    }

    /**
     * Reached from the page through MapJsBridge.showCenterBtn; it posts only when the button is
     * not already visible.
     */
    private void showGoogleCenterButton() {
        if (!isGoogleMap()) {
            return;
        }
        if ((null != centerButton) && (centerButton.getVisibility() != View.VISIBLE)) {
            runOnUiThread(new GoogleCenterTask(this));
        }
    }

    /**
     * GOOGLE only. The first time, it shows the web view over the Baidu view. With needAnimation
     * it removes the marker, updates the coordinates, recenters if asked and adds the marker
     * again. Without a location, the background is shown.
     */
    private void refreshGoogleMapView(boolean isMarkerCenter, boolean needAnimation) {
        HwLog.d("MapActivity", "refresh map main view, isMarkCenter:" + isMarkerCenter + ", noChangeMarker:"
                + needAnimation);
        if (null == mapWebView) {
            return;
        }

        if (!isGoogleMap()) {
            mapWebView.setVisibility(View.GONE);
            return;
        }

        if ((null != deviceState) && deviceState.hasLocation()) {
            if (View.VISIBLE != mapWebView.getVisibility()) {
                mapWebView.setVisibility(View.VISIBLE);
                mapMainBg.setVisibility(View.GONE);
                baiduMapView.setVisibility(View.GONE);
                if (null != centerMarker) {
                    centerMarker.setVisible(false);
                    offsetMarker.setVisible(false);
                }
                if (accuracyCircle != null) {
                    accuracyCircle.setVisible(false);
                }
            }

            if (needAnimation) {
                removeGoogleMarker();
            }
            refreshGoogleMapMode();
            if (isMarkerCenter) {
                resetGoogleMap();
            }
            if (needAnimation) {
                addGoogleMarker();
            }
            return;
        }

        mapWebView.setVisibility(View.GONE);
        mapMainBg.setVisibility(View.VISIBLE);
        baiduMapView.setVisibility(View.GONE);
    }

    /**
     * Does nothing until the page is ready. Track mode loads mapwithtrajectory.html and clears
     * googleLoading; otherwise map.html is loaded and googleLoading stays set. Message 101 redraws
     * after 1000 ms.
     */
    public void loadGoogleMap() {
        HwLog.d("MapActivity", "load google map");
        if (webPageReady) {
            googleLoaded = true;
            googleLoading = true;
            baiduMapView.setVisibility(View.GONE);
            if (trajectoryActive) {
                googleLoading = false;
                mapWebView.loadUrl("file:///android_asset/mapwithtrajectory.html");
            } else {
                mapWebView.loadUrl("file:///android_asset/map.html");
            }
            mHandler.sendEmptyMessageDelayed(101, 1000L);
        }
    }

    /**
     * Runs its loading path only once. For a site other than 0 or 1, or a remembered GOOGLE
     * choice, the Baidu view is hidden. The page is loaded for either provider, and the web view
     * is hidden again while Baidu stays visible.
     */
    private void showOutsideGoogleDevice() {
        HwLog.d("MapActivity", "show outside device");
        if (googleLoaded) {
            return;
        }
        if ((siteId != 0 && siteId != 1) || MapProvider.GOOGLE == lastMapProvider) {
            changeMapItem.setTitle(getString(R.string.change_to_baidu_map));
            baiduMapView.setVisibility(View.GONE);
        }
        loadGoogleMap();

        if (isGoogleMap()) {
            refreshGoogleMapView(true, false);
        }

        if (View.VISIBLE == baiduMapView.getVisibility()) {
            mapWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the normal map background and hides the center spinner.
     */
    public void hideLoadingBackground() {
        mapMainLayout.setBackgroundDrawable(getResources().getDrawable(R.color.map_bg_color));
        centerProgressBar.setVisibility(View.GONE);
    }

    /**
     * Hides both maps and their markers behind a gray background with a spinner while a provider
     * switch runs.
     */
    public void showLoadingBackground() {
        hideMarkers();
        baiduMapView.setVisibility(View.GONE);
        mapWebView.setVisibility(View.GONE);
        mapMainLayout.setBackgroundDrawable(getResources().getDrawable(R.color.gray_white_30));
        centerProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the web view, shows the loading background, then runs a 1500 ms animation at alpha 0
     * on mapMainBg. MapAnimationEndListener makes the actual switch when it ends.
     */
    public void fadeOutMapView() {
        if (!isGoogleMap()) {
            mapWebView.setVisibility(View.INVISIBLE);
        }

        if (isGoogleMap() && View.INVISIBLE != mapWebView.getVisibility()) {
            mapWebView.setVisibility(View.INVISIBLE);
        }
        showLoadingBackground();

        // animation
        AlphaAnimation a = new AlphaAnimation(0.0F, 0.0F);
        a.setDuration(1500L);
        mapMainBg.startAnimation(a);
        a.setAnimationListener(new MapAnimationEndListener());
    }

    /**
     * GoogleClearTask is posted to the UI thread.
     */
    protected void clearGoogleMap() {
        HwLog.d("MapActivity", "clear google map");
        runOnUiThread(new GoogleClearTask(this));
    }

    /**
     * Icon data is refreshed before GoogleEndMarkerTask is posted.
     */
    protected void refreshGoogleEndMarker() {
        HwLog.d("MapActivity", "refresh google end mark");
        updateGoogleIconInfo();
        runOnUiThread(new GoogleEndMarkerTask(this));
    }

    /**
     * Sets icon paths and sizes for the page. Each size is a third of the bitmap size, so a 144 x
     * 96 icon gives 48 x 32. If either bitmap fails to load, the previous sizes stay.
     */
    private void updateGoogleIconInfo() {
        if (null == jsBridge) {
            return;
        }

        jsBridge.iconPath = getGoogleMarkerIconPath();
        jsBridge.iconOffsetPath = getGoogleEndIconPath();

        Bitmap offsetBitmap = MapResourceUtil.loadBitmap(this, jsBridge.iconOffsetPath);
        Bitmap iconBitmap = MapResourceUtil.loadBitmap(this, jsBridge.iconPath);

        if (null != iconBitmap && offsetBitmap != null) {
            jsBridge.sizeXOffset = offsetBitmap.getWidth() / 3;
            jsBridge.sizeYOffset = offsetBitmap.getHeight() / 3;
            jsBridge.sizeX = iconBitmap.getWidth() / 3;
            jsBridge.sizeY = iconBitmap.getHeight() / 3;
            iconBitmap.recycle();
        }
    }

    /**
     * The end icon follows online state: the green set for 0, the gray set otherwise.
     */
    private String getGoogleEndIconPath() {
        if (0 == deviceState.getOnlineState()) {
            return getGreenIconPath();
        }
        return getGrayIconPath();
    }

    /**
     * Round pin path for the page, matching getCenterMarkerIcon.
     */
    private String getGoogleMarkerIconPath() {
        if (0 == deviceState.getOnlineState()) {
            return "images/ic_location_online.png";
        }
        return "images/ic_location_offline.png";
    }

    /**
     * Clear state 2 comes first, then lock state 0, then the phone icon.
     */
    private String getGreenIconPath() {
        if (2 == deviceState.getClearState()) {
            return "images/img_clean_green.png";
        } else if (0 == deviceState.getLockState()) {
            return "images/img_lock_green.png";
        } else {
            return "images/img_phone_green.png";
        }
    }

    /**
     * Clear state 2 comes first. Lock states 0 and 1 give the gray lock, and every other lock
     * state gives the gray phone.
     */
    private String getGrayIconPath() {
        if (2 == deviceState.getClearState()) {
            return "images/img_clean_gray.png";
        } else if ((0 != deviceState.getLockState()) && (1 != deviceState.getLockState())) {
            return "images/img_phone_gray.png";
        } else {
            return "images/img_lock_gray.png";
        }
    }

    /**
     * Reports code "01016" once the page reports a successful load.
     */
    protected void reportMapLoaded() {
        ReportUtils.report(this, "success", null, "01016", 1, "0", null, "MapActivity");
    }

    /**
     * Before API 17 nothing changes. Otherwise every direct TextView child of the platform action
     * bar view gets the color; nested views are left alone.
     */
    private void setActionBarTextColor(int colorRes) {
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 > AndroidVersion.getSdkInt()) {
            return;
        }
        int actionbarId = getResources().getIdentifier("action_bar", "id", "android");
        View view = getWindow().getDecorView().findViewById(actionbarId);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = group.getChildAt(i);
                if (childAt instanceof TextView) {
                    ((TextView) childAt).setTextColor(getResources().getColor(colorRes));
                }
            }
        }
    }

    /**
     * If the accent background applies, the status bar and text turn white and the icons get the
     * white filter. Any other color uses the default background, the 90 or 80 variant depending on
     * API level, with primary-colored icons. The menu items must exist.
     */
    private void applyActionBarTheme(int color) {
        if (null != actionBar && overflowMenuItem != null && closeModeMenuItem != null) {
            if (color == R.color.emui_accent
                    && ActionBarColorUtil.setBackground(actionBar, getResources().getDrawable(R.color.emui_accent))) {
                getWindow().setStatusBarColor(getColor(R.color.emui_accent));
                setActionBarTextColor(R.color.emui_white);
                Drawable backIcon = getDrawable(R.drawable.ic_toolbar_back_white);
                Drawable moreIcon = getDrawable(R.drawable.home_more_white);
                Drawable refreshIcon = getDrawable(R.drawable.home_refresh_white);
                backIcon.setColorFilter(getColor(R.color.actionbar_filter_color_white), PorterDuff.Mode.SRC_ATOP);
                moreIcon.setColorFilter(getColor(R.color.actionbar_filter_color_white), PorterDuff.Mode.SRC_ATOP);
                refreshIcon.setColorFilter(getColor(R.color.actionbar_filter_color_white), PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(backIcon);
                overflowMenuItem.setIcon(moreIcon);
                closeModeMenuItem.setIcon(refreshIcon);
            } else {
                int backgroundColor;
                if (AndroidVersion.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    backgroundColor = R.color.bg_actionbar_default_90;
                } else {
                    backgroundColor = R.color.bg_actionbar_default_80;
                }
                if (ActionBarColorUtil.setBackground(actionBar, getResources().getDrawable(backgroundColor))) {
                    getWindow().setStatusBarColor(getColor(backgroundColor));
                    setActionBarTextColor(R.color.emui_primary);
                }
                Drawable backIcon = getDrawable(R.drawable.home_up_indicator_black);
                Drawable moreIcon = getDrawable(R.drawable.home_more_black);
                Drawable refreshIcon = getDrawable(R.drawable.home_refresh_black);
                backIcon.setColorFilter(getColor(R.color.emui_primary), PorterDuff.Mode.SRC_ATOP);
                moreIcon.setColorFilter(getColor(R.color.emui_primary), PorterDuff.Mode.SRC_ATOP);
                refreshIcon.setColorFilter(getColor(R.color.emui_primary), PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(backIcon);
                overflowMenuItem.setIcon(moreIcon);
                closeModeMenuItem.setIcon(refreshIcon);
            }
        }
    }

    /**
     * Any touch while the tip is showing dismisses it and turns the first-use tip off for good;
     * the touch is still delivered.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (instructionsPopup != null && instructionsPopup.isShowing()) {
            HwLog.d("MapActivity", "dismiss firstUseInstructionsPop");
            instructionsPopup.dismiss();
            LoginState.setShowFirstUseTip(false);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The fill color is chosen only when the circle is created; later calls only move and resize
     * it. The radius is truncated to whole meters, so 35.7 becomes 35.
     */
    private void drawAccuracyCircle(LatLng point, double radius) {
        if (accuracyCircle == null) {
            CircleOptions options = new CircleOptions().center(point).radius((int) radius);
            if (deviceState.getOnlineState() == 0) {
                options.fillColor(getColor(R.color.accuracy_green));
            } else {
                options.fillColor(getColor(R.color.accuracy_gray));
            }
            accuracyCircle = (Circle) baiduMap.addOverlay(options);
        } else {
            accuracyCircle.setCenter(point);
            accuracyCircle.setRadius((int) radius);
            accuracyCircle.setVisible(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns window x and y for the tip popup, or {0, 0} when no tip is inflated. Split mode
     * places it above the bottom-bar icon, and otherwise below the overflow icon. The triangle
     * lines up with the anchor's center, and the side is mirrored for RTL.
     */
    public int[] calculateTipPosition(boolean needMeasure, View anchor) {
        int[] coors = new int[2];
        int[] anchorLocation = new int[2];
        if (null != tipView && null != tipTriangle) {
            if (needMeasure) {
                tipView.measure(0, 0);
            }
            int triangleHalfWidth = tipTriangle.getMeasuredWidth() / 2;
            int tipWidth = tipView.getMeasuredWidth();
            int tipHeight = tipView.getMeasuredHeight();
            int anchorWidth = anchor.getMeasuredWidth();
            int anchorHeight = anchor.getMeasuredHeight();
            anchor.getLocationInWindow(anchorLocation);
            int iconSize = (int) LayoutUtils.dpToPx(this, 24);
            int padding = (int) getResources().getDimension(R.dimen.padding_m);
            boolean isRtl = View.LAYOUT_DIRECTION_RTL == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
            if (MapPreferences.isSplitMode()) {
                // tip above the bottom bar
                anchorLocation[1] = anchorLocation[1] + anchorHeight / 2 - iconSize / 2;
                if (isRtl) {
                    coors[0] = anchorLocation[0] - tipWidth + (anchorWidth / 2 + triangleHalfWidth);
                } else {
                    coors[0] = anchorLocation[0] + anchorWidth / 2 - triangleHalfWidth;
                }
                coors[1] = anchorLocation[1] - tipHeight - padding;
            } else {
                // tip below the overflow menu
                anchorLocation[1] = anchorLocation[1] - anchorHeight / 2 + iconSize / 2;
                if (isRtl) {
                    coors[0] = anchorLocation[0] + anchorWidth / 2 - triangleHalfWidth;
                } else {
                    // Example for LTR: anchor x 900, width 96, tip width 500 and triangle
                    // half-width 12 give 900 - 500 + (48 + 12) = 460.
                    coors[0] = anchorLocation[0] - tipWidth + (anchorWidth / 2 + triangleHalfWidth);
                }
                coors[1] = anchorLocation[1] + anchorHeight + padding;
            }
            return coors;
        }
        return coors;
    }

    /**
     * Uses 242 of 255 alpha and a maximum width of two thirds of the screen, such as 720 px on a
     * 1080 px screen. The measure taken before layout can be rough, so a mode 1 listener on the
     * tip moves it after its first layout.
     */
    public void showFirstUseInstructionsTip(View anchor) {
        if (null != instructionsPopup && instructionsPopup.isShowing()) {
            return;
        }
        tipView = LayoutInflater.from(this).inflate(R.layout.instructions_tip, null);
        if (MapPreferences.isSplitMode()) {
            ViewUtils.findView(tipView, R.id.tip_triangle_above).setVisibility(View.GONE);
            tipTriangle = ViewUtils.findView(tipView, R.id.tip_triangle_bottom);
        } else {
            ViewUtils.findView(tipView, R.id.tip_triangle_bottom).setVisibility(View.GONE);
            tipTriangle = ViewUtils.findView(tipView, R.id.tip_triangle_above);
        }
        TextView contentView = ViewUtils.findView(tipView, R.id.instructions_tip_content);
        Drawable background = getDrawable(R.drawable.bg_tips_firstuser);
        if (null != background) {
            background.setAlpha(242);
        }
        contentView.setBackground(background);
        contentView.setMaxWidth(LayoutUtils.getDisplayMetrics(this).widthPixels * 2 / 3);
        contentView.setText(StringFormatter.format(R.string.first_use_instructions_tips,
                getString(R.string.instructions)));
        int[] coors = calculateTipPosition(true, anchor);
        instructionsPopup = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        instructionsPopup.showAtLocation(anchor, Gravity.TOP | Gravity.START, coors[0], coors[1]);
        attachTipLayoutListener();
    }

    /**
     * A mode 0 listener on the decor view waits for a layout in which the overflow anchor exists,
     * then shows the tip.
     */
    public void attachTopLayoutListener() {
        if (!firstUseTipEnabled) {
            return;
        }
        if (null == topLayoutListener) {
            topLayoutListener = new MapLayoutListener(this, 0);
        }
        topLayoutListener.attachListener(getWindow().getDecorView());
    }

    /**
     * Only the top listener is removed here; updateTipPosition removes the tip listener.
     */
    public void detachLayoutListener() {
        if (null != topLayoutListener) {
            topLayoutListener.detachListener(getWindow().getDecorView());
            topLayoutListener = null;
        }
    }

    /**
     * Needs the inflated tip view, which showFirstUseInstructionsTip creates.
     */
    private void attachTipLayoutListener() {
        if (null == tipView) {
            return;
        }

        if (null == tipLayoutListener) {
            tipLayoutListener = new MapLayoutListener(this, 1);
        }
        tipLayoutListener.attachListener(tipView);
    }

    /**
     * Acts once: the tip listener is detached before repositioning, and -1 keeps the popup's size.
     */
    public void updateTipPosition() {
        if (null != tipLayoutListener && null != tipView) {
            tipLayoutListener.detachListener(tipView);
            tipLayoutListener = null;
        }

        if (null == instructionsPopup) {
            return;
        }

        int[] coors = calculateTipPosition(false, getOverflowAnchorView());
        instructionsPopup.update(coors[0], coors[1], -1, -1);
    }

    /**
     * Returns while the anchor is missing, keeping the top listener attached so the next layout
     * tries again.
     */
    public void showTipAtOverflow() {
        View anchor = getOverflowAnchorView();
        if (null == anchor) {
            return;
        }

        if (null != topLayoutListener) {
            topLayoutListener.detachListener(getWindow().getDecorView());
            topLayoutListener = null;
        }
        showFirstUseInstructionsTip(anchor);
    }

    /**
     * Split mode anchors to the bottom bar's more icon; otherwise to the overflow menu view in the
     * window.
     */
    private View getOverflowAnchorView() {
        View anchor = null;
        if (MapPreferences.isSplitMode()) {
            ItemTabItem item = ViewUtils.findView(this, R.id.bottom_bar_more);
            if (null != item) {
                anchor = item.getIcon();
            }
        } else {
            anchor = ViewUtils.findView(getWindow().getDecorView(), R.id.overflow_menus);
        }
        return anchor;
    }

    // mode 0 shows the tip at the overflow menu, mode 1 moves the shown tip
    public static class MapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Stops the same listener from being added twice, and a listener that was never added from
         * being removed.
         */
        private boolean attached = false;

        /**
         * A weak reference, so the view tree's listener does not keep a destroyed activity alive.
         */
        private WeakReference<MapActivity> activityRef;

        private int mode;

        public MapLayoutListener(MapActivity activity, int mode) {
            activityRef = new WeakReference<MapActivity>(activity);
            this.mode = mode;
        }

        public void attachListener(View anchor) {
            if (attached) {
                return;
            }
            if (null == anchor) {
                return;
            }
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(this);
            attached = true;
        }

        public void detachListener(View anchor) {
            if (!attached) {
                return;
            }
            if (null == anchor) {
                return;
            }
            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            attached = false;
        }

        @Override
        public void onGlobalLayout() {
            MapActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            switch (mode) {
                case 0:
                    activity.showTipAtOverflow();
                    break;
                case 1:
                    activity.updateTipPosition();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * keep showing the info window when the map stops moving.
     */
    private class MapStatusChangeHandler implements BaiduMap.OnMapStatusChangeListener {

        @Override
        public void onMapStatusChange(MapStatus status) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus status) {
            if (infoWindowShown) {
                baiduMap.showInfoWindow(infoWindow);
            }
        }

        @Override
        public void onMapStatusChangeStart(MapStatus status) {
            // Reads as (center marker present and visible) or track mode. The center button
            // appears when the user moves a map that shows the device or a track.
            if (null != centerMarker && centerMarker.isVisible() || isTrajectoryActive()) {
                centerButton.setVisibility(View.VISIBLE);
            }
            baiduMap.hideInfoWindow();
        }

        @Override
        public void onMapStatusChangeStart(MapStatus status, int reason) {
        }
    }

    // marker with zIndex 10 is the center marker, 9 its offset marker
    private class TrajectoryMarkerClickListener implements BaiduMap.OnMarkerClickListener {

        @Override
        public boolean onMarkerClick(Marker marker) {
            // A tap on the center marker reveals the offset marker and the current infoWindow. A
            // tap on the offset marker hides both. Track point markers at zIndex 8 change nothing.
            if (10 == marker.getZIndex()) {
                if (null != offsetMarker) {
                    offsetMarker.setVisible(true);
                }
                infoWindowShown = true;
                baiduMap.showInfoWindow(infoWindow);
            } else if (9 == marker.getZIndex()) {
                if (null != offsetMarker) {
                    offsetMarker.setVisible(false);
                }
                infoWindowShown = false;
                baiduMap.hideInfoWindow();
            }
            return false;
        }
    }

    /**
     * Passes both callbacks straight to the base class.
     */
    private static class MapWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    private class MapWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation marks the page as not ready, so loadGoogleMap will not reload until
            // initMapSuccess. Link taps open in an external viewer, and returning true keeps the
            // WebView on its own page.
            webPageReady = false;
            WebView.HitTestResult hit = view.getHitTestResult();
            if (null != hit) {
                int type = hit.getType();
                if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        HwLog.i("MapActivity", "MapWebViewClient:" + e.getMessage());
                    }
                }
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            HwLog.e("MapActivity", "onReceivedSslError");
            // TLS errors cancel the request.
            handler.cancel();
        }
    }

    /**
     * State the page reads through its getters. The activity writes the public fields before
     * posting its update tasks.
     */
    private class MapJsBridge {

        public int sizeX;
        public String iconOffsetPath;
        public String lineColor;
        public double lng;
        public int sizeY;
        public float zoom;
        public int sizeYOffset;
        public double lat;
        public String locateResult;
        public String iconPath;
        public int sizeXOffset;
        public String midIconPath;

        private WeakReference<MapActivity> activityRef;

        public MapJsBridge(MapActivity sender) {
            activityRef = new WeakReference<MapActivity>(sender);
        }

        @JavascriptInterface
        public double getLat() {
            return lat;
        }

        @JavascriptInterface
        public String getLocateResult() {
            return locateResult;
        }

        @JavascriptInterface
        public double getLng() {
            return lng;
        }

        @JavascriptInterface
        public double getAccuracy() {
            // getAccuracy and isOnline read the activity's current deviceState directly, not a
            // copied value.
            return deviceState.getAccuracy();
        }

        @JavascriptInterface
        public boolean isOnline() {
            return deviceState.getOnlineState() == 0;
        }

        @JavascriptInterface
        public double getZoom() {
            return zoom;
        }

        @JavascriptInterface
        public int getSizeX() {
            return sizeX;
        }

        @JavascriptInterface
        public int getSizeY() {
            return sizeY;
        }

        @JavascriptInterface
        public int getSizeXOffset() {
            return sizeXOffset;
        }

        @JavascriptInterface
        public int getSizeYOffset() {
            return sizeYOffset;
        }

        @JavascriptInterface
        public String getIconPath() {
            return iconPath;
        }

        @JavascriptInterface
        public String getIconOffsetPath() {
            return iconOffsetPath;
        }

        @JavascriptInterface
        public String getMidIconPath() {
            return midIconPath;
        }

        @JavascriptInterface
        public String getLineColor() {
            return lineColor;
        }

        /**
         * Called by the page once it has loaded. It pushes coordinates and the marker, marks the
         * page ready and reports the load; bridge calls arrive off the main thread, which is why
         * the activity's work is posted.
         */
        @JavascriptInterface
        public void initMapSuccess() {
            HwLog.i("MapActivity", "init google map success");
            MapActivity activity = activityRef.get();
            if (activity != null) {
                activity.refreshGoogleMapMode();
                activity.addGoogleMarker();
            }
            webPageReady = true;
            reportMapLoaded();
        }

        /**
         * Called by the page, for example when the user moves the web map, to bring back the
         * center button.
         */
        @JavascriptInterface
        public void showCenterBtn() {
            activityRef.get().showGoogleCenterButton();
        }

        @JavascriptInterface
        public void Log(String msg) {
            HwLog.i("GoogleMap", msg);
        }

        @JavascriptInterface
        public void LogDebug(String msg) {
            HwLog.d("GoogleMap", msg);
        }
    }

    private class MapAnimationEndListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs after fadeOutMapView. It hides the loading look, and on a failed locate it
            // keeps the maps hidden. Otherwise it shows the chosen provider's view, hides or
            // redraws markers depending on the menu mode, and jumps to the track end for lock
            // state 0.
            HwLog.d("MapActivity", "on animation end");
            hideLoadingBackground();
            // show outside view for any case
            if (3 == deviceState.getLocateState()) {
                baiduMapView.setVisibility(View.GONE);
                return;
            }
            if (View.GONE == mapMainBg.getVisibility()) {
                if (!isGoogleMap()) {
                    baiduMapView.setVisibility(View.VISIBLE);
                } else {
                    mapWebView.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(101, 500L);
                    refreshGoogleMapView(true, false);
                }
                // locating
                if (actionBarMode == ActionBarMode.LOCATING) {
                    hideMarkers();
                } else {
                    // locate end
                    if (!isGoogleMap() && !isTrajectoryActive()) {
                        if (0 == deviceState.getLockState()) {
                            removeMarkers();
                            centerMarker = null;
                        }
                        setMapMainView(getMarkerIcon(), true, true);
                    }
                    refreshGoogleMapView(true, true);
                    refreshDeviceInfoView();
                }
                // jump to end point
                if (0 != deviceState.getLockState()) {
                    return;
                }

                // The web map gets the track again plus message 103; the Baidu map moves to
                // centerLatLng at locateZoom, or at 16.
                if (isGoogleMap()) {
                    loadTrajectory(trajectoryList, false);
                    mHandler.sendEmptyMessageDelayed(103, 0L);
                } else {
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(centerLatLng,
                            0.0 == locateZoom ? ZOOM_LEVEL : locateZoom);
                    baiduMap.animateMapStatus(u);
                }
            }
        }
    }

    private class MapMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Codes: 1000 hides the background, 1001 resets the action bar, 4003 carries the
            // chosen device, and all others go to dispatchDelayedMessage.
            HwLog.d("MapActivity", "Handle message, id=" + msg.what);

            if (mContext == null) {
                HwLog.e("MapActivity", "mContext is null");
                return;
            }
            switch (msg.what) {
                case 1000:
                    // hide main background
                    mapMainBg.setVisibility(View.GONE);
                    break;
                case 1001:
                    // reset action bar
                    if (isSplitMode()) {
                        return;
                    }
                    if (!MapActivity.mapShown) {
                        applyActionBarColor(R.color.emui_white_bg);
                        actionBar.setDisplayHomeAsUpEnabled(false);
                    }
                    break;
                case 4003:
                    // device info
                    onDeviceInfoMessage(msg);
                    // After a device is chosen, the manager refreshes its state.
                    if (defaultDeviceInfo != null
                            && !TextUtils.isEmpty(defaultDeviceInfo.getDeviceID())) {
                        DeviceListManager.getInstance().refreshDeviceState(
                                defaultDeviceInfo.getDeviceID());
                    }
                    break;
                default:
                    dispatchDelayedMessage(msg);
                    break;
            }
        }

        private void dispatchDelayedMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    refreshGoogleMapView(true, false);
                    setMapMainView(getMarkerIcon(), true, true);
                    centerButton.setVisibility(View.GONE);
                    break;
                case 103:
                    if (0.0 != locateZoom) {
                        // Example: locateZoom 14 gives the page zoom 12; without a track zoom the
                        // page uses 15.
                        jsBridge.zoom = locateZoom - 2.0F;
                    } else {
                        jsBridge.zoom = 15.0F;
                    }
                    postRefreshMap();
                    break;
                case 111: {
                    // Skipped while a locate is pending, so the detail page is not replaced by the
                    // list's menu and selection.
                    if (locatingRequested) {
                        HwLog.d("MapActivity", "refreshUI break refreshDeviceList");
                        return;
                    }
                    updateActionBarIcons(ActionBarMode.OPTION);
                    initDefaultDevice();
                    updateDeviceList(defaultDeviceInfo);
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    // receive device state broadcasts
    private class StateReceiver extends BroadcastReceiver {

        /**
         * Each action goes through handleDeviceStatusBroadcast, then handleLockBroadcast, then
         * handleSystemBroadcast; an action that none of them knows changes nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.e("MapActivity", "Receive broadcast, intent is null");
                return;
            }

            if (intent.getAction() == null) {
                HwLog.e("MapActivity", "Receive broadcast, action is null");
                return;
            }

            HwLog.d("MapActivity", "Receive broadcast, intent action=" + intent.getAction());
            handleDeviceStatusBroadcast(context, intent);
        }

        private void handleDeviceStatusBroadcast(Context context, Intent intent) {
            if ("com.huawei.android.hicloud.intent.PHONEFINDER_DEVICE_STATUS_REFRESH".equals(intent.getAction())) {
                updateDeviceFromIntent(intent);
                int responseCode = 0;
                try {
                    responseCode = intent.getIntExtra("responseCode", 0);
                } catch (Exception e) {
                    HwLog.e("MapActivity", "get locateResultCode");
                }
                // Response codes 8, 3 and 990 show the locate-failure dialog. Any other code, or
                // an unreadable extra (0), does not.
                if (responseCode == 8 || responseCode == 3 || responseCode == 990) {
                    showLocateFailDialog();
                }
            } else if ("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_LOCATE_DEVICE_REFRESH"
                    .equals(intent.getAction())) {
                // the map is not changed while the device is locating
                if (!updateDeviceFromIntent(intent) || locating) {
                    return;
                }
                refreshTrackReport();
            } else {
                handleLockBroadcast(context, intent);
            }
        }

        private void handleLockBroadcast(Context context, Intent intent) {
            if ("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_UNLOCK_DEVICE_REFRESH"
                    .equals(intent.getAction())) {
                // Leaves track mode and redraws the single marker, but only for a matching device
                // that supports track reports.
                if (!updateDeviceFromIntent(intent)) {
                    return;
                }

                HwLog.i("MapActivity", "unlock success");
                if (!deviceState.isSupportTrackReport()) {
                    HwLog.d("MapActivity", "the device is not SupportTrackReport");
                    return;
                }
                if (isTrajectoryActive()) {
                    loadMapPage();
                    drawTrajectoryMap();
                    trajectoryActive = false;
                }
                setMapMainView(getMarkerIcon(), true, true);
                refreshGoogleMapView(true, false);
                trajectoryMarkerListener = null;
            } else if ("com.huawei.android.hicloud.intent.PHONEFINDER_LOCKSCREEN_SUCCESS".equals(intent.getAction())) {
                showLockSuccessDialog();
            } else if ("com.huawei.android.hicloud.intent.PHONEFINDER_LOCKSCREEN_FAIL".equals(intent.getAction())) {
                showLockFailDialog();
            } else {
                handleSystemBroadcast(context, intent);
            }
        }

        private void handleSystemBroadcast(Context context, Intent intent) {
            if ("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_DEVICE_STATUS_REFRESH_BUT_STILL_CENTER_MARKER"
                    .equals(intent.getAction())) {
                showMarkerWithInfo();
            } else if ("com.huawei.android.hicloud.intent.PHONEFINDER_READDEVICELIST_SUCCESS"
                    .equals(intent.getAction())) {
                onReadDeviceListSuccess(context, intent);
            } else if ("com.huawei.android.hicloud.intent.PHONEFINDER_READDEVICELIST_FAIL"
                    .equals(intent.getAction())) {
                onReadDeviceListFail(context, intent);
            } else if ("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_STOPLOSSMODE_REFRESH"
                    .equals(intent.getAction())) {
                showUnlockStatus();
            } else if ("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_MODIFYPHONENUM_REFRESH"
                    .equals(intent.getAction())) {
                onModifyPhoneNumRefresh(context, intent);
            } else if ("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_MODIFYPHONENUM_STATE"
                    .equals(intent.getAction())) {
                onModifyPhoneNumState(intent);
            } else if ("com.huawei.android.hicloud.intent.ACTION_FINDMYPHONE_ACHIEVE_TRAJECTORY_SUCCESS"
                    .equals(intent.getAction())) {
                onAchieveTrajectory(context, intent);
            }
        }
    }

    /**
     * BAIDU uses the embedded MapView; GOOGLE uses the WebView pages driven through MapJsBridge.
     */
    public enum MapProvider {
        BAIDU, GOOGLE
    }

    /**
     * LOADING shows a spinner and leaves the enabled state alone; ABLE and DISABLE set the enabled
     * state and stop the spinner.
     */
    public enum ButtonState {
        LOADING, ABLE, DISABLE
    }

    /**
     * Menu layout chosen by updateActionBarIcons: LOCATING while a locate runs, REFRESH after a
     * result and OPTION on the list page.
     */
    public enum ActionBarMode {
        LOCATING, REFRESH, OPTION
    }
}
