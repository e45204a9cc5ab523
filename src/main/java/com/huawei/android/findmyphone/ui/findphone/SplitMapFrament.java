/*
 * Shows the selected device in the split layout: its location, accuracy circle and state badge go
 * on a Baidu MapView, or, for the Google provider, onto a local web page that reads values from
 * MapJsBridge. onStart binds everything in a fixed order. After that, broadcasts reach
 * StateReceiver, and many of them reload deviceState from DeviceListManager and call refreshUI,
 * which branches into locate, clear, whistle and lock handling keyed on DeviceState's integer
 * states. Trajectory mode replaces the single marker with a filtered, sorted path that both the
 * Baidu overlays and the page's JSON use. View work is posted as UI-thread tasks or MapHandler
 * messages.
 */
package com.huawei.android.findmyphone.ui.findphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.findmyphone.DeviceInfo;
import com.huawei.android.findmyphone.findmyphone.LocateResult;
import com.huawei.android.findmyphone.ui.widget.ItemMapFuntion;
import com.huawei.android.findmyphone.ui.widget.ListPatterm;
import com.huawei.android.findmyphone.ui.widget.NetErrorTip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.PendingOperation;
import common.DeviceUtils;
import common.ReportUtils;
import common.LoginInfo;
import common.MapResourceUtil;
import common.MapPreferences;
import common.TrajectoryUtil;
import common.LatLngResult;
import common.CipherUtils;
import common.GoogleMarkerTask;
import common.WhistleDelayTask;
import common.MapInitTask;
import common.TrajectoryMarkerListener;
import common.ClearMapTask;
import common.GoogleEndMarkerTask;
import common.GoogleMapRefreshTask;
import common.GoogleRemoveMarkerTask;
import common.GoogleResetTask;
import common.AnimationEndListener;
import common.RunUiRefreshTask;
import common.ButtonClickListener;
import common.MenuItemClickListener;
import common.MapHandler;
import common.RefreshMarkerTask;
import common.CountryDetailTask;
import common.SettingClickListener;
import common.GoogleClearTask;
import common.CancelClickListener;
import common.GoogleCenterTask;
import common.WhistleClickListener;
import common.AndroidVersion;
import common.HwLog;
import common.LayoutUtils;
import common.ViewUtils;
import common.DeviceListManager;
import common.DeviceState;

/**
 * Displays the fragment of map view
 */
public class SplitMapFrament extends Fragment {
    /**
     * The three marker layers are told apart only by z-index. MarkerClickListener compares a
     * tapped marker's z-index with the online and info values to decide whether to show or hide
     * the info window, so these three values must stay distinct.
     */
    private static final int MARKER_ONLINE_Z_INDEX = 10;
    private static final int MARKER_INFO_Z_INDEX = 9;
    private static final int MARKER_OFFLINE_Z_INDEX = 8;

    /**
     * Stored in locateMode by updateLocateButtons. LOCATING hides the option button. Any other
     * mode stops the locate button's spinner and lets setOptionVisible decide whether the option
     * button shows.
     */
    public enum LocateMode {
        LOCATING,
        REFRESH,
        OPTION
    }

    /**
     * Passed to the clear, lock and whistle button setters. LOADING only turns the spinner on and
     * returns, leaving the enabled flag as it was. ABLE and DISABLE set the enabled flag and then
     * end the spinner.
     */
    public enum ButtonState {
        LOADING,
        ABLE,
        DISABLE
    }

    /**
     * Snapshot of MapActivity.isLocating() taken once in the constructor. While it is true,
     * locate-refresh broadcasts still update device info but skip refreshLocateMap for the whole
     * life of this fragment.
     */
    public boolean hostLocating;
    /**
     * Sentinel compared against zoom. While zoom is still 0.0, meaning drawTrajectory has not
     * chosen a level, centering falls back to zoom level 16.
     */
    private static final double ZOOM_UNSET = 0.0;

    /**
     * Passed to TrajectoryUtil.isInChina and transformGps for coordinate conversion.
     * beginLocateDevice resets it to empty through startCountryDetect(false) before each locate.
     */
    public String countryCode = "";

    private Activity activity;

    // The context
    private Context context;

    /**
     * Root inflated in onCreateView. Every lookup in bindViews, bindTitleBar and setAppBarColor
     * searches under it, so those calls depend on the view having been created first.
     */
    private View mainView;

    /**
     * Placeholder shown instead of the maps when there is no location or locating failed. Several
     * checks treat its GONE visibility as the sign that a map is on screen.
     */
    private FrameLayout mapMainBg;

    private View mapMainContent;

    private View mainLayout;

    private View deviceDetailLayout;

    private View setMessageLayout;

    private ImageView bottomLine;

    // The list view of device status
    private ListPatterm statusPatterm;

    // The icon of device locating
    private ItemMapFuntion locateFunction;

    // The icon of alarm to device
    private ItemMapFuntion alarmFunction;

    // The icon of lock to device
    private ItemMapFuntion lockFunction;

    /**
     * Clear-data button, driven by setClearButtonState and the enable and disable helpers.
     */
    private ItemMapFuntion easerFunction;

    /**
     * When true, the marker, centering and last-locate text follow the last point of the stored
     * trajectory and the trajectory zoom instead of deviceState's own location. It is written back
     * to MapActivity on unlock and read from it in restoreTrajectoryMode.
     */
    public boolean trajectoryMode;

    /**
     * Non-null only while registered. registerStateReceiver and unregisterStateReceiver use it as
     * the guard against registering twice or unregistering a receiver that is not registered.
     */
    private StateReceiver stateReceiver;

    private BaiduMap baiduMap;

    private WebView mapWebView;

    private InfoWindow infoWindow;

    /**
     * Remembers that the info window was open. A pan or zoom start hides the window, and
     * MapStatusChangeListener reopens it when the change finishes while this flag is still set.
     */
    public boolean infoWindowShown;

    /**
     * Baidu marker at the device position. A null value makes updateLocationMarker build fresh
     * location and badge markers on its next call, which is why several paths set it to null after
     * removeMarkers.
     */
    private Marker locationMarker;

    /**
     * Reused by drawAccuracyCircle. While it is null, the next call adds a new circle overlay.
     */
    private Circle accuracyCircle;

    /**
     * State badge drawn just above the location marker. It stays hidden until the location marker
     * is tapped.
     */
    private Marker infoMarker;

    /**
     * Holds the last overlay added in trajectory drawing: a marker from addTrajectoryMarker or,
     * after a full draw, the dotted polyline. clearBaiduMap clears the whole Baidu map only while
     * this is non-null.
     */
    private Overlay trajectoryLine;

    private ImageButton centerButton;

    private ProgressBar centerProgress;

    private ListPatterm setMessagePatterm;

    private BitmapDescriptor onlineIcon;

    private BitmapDescriptor offlineIcon;

    private BitmapDescriptor lockGreenIcon;

    private BitmapDescriptor lockGrayIcon;

    private BitmapDescriptor phoneGreenIcon;

    private BitmapDescriptor phoneGrayIcon;

    private BitmapDescriptor cleanGreenIcon;

    private BitmapDescriptor cleanGrayIcon;

    private BitmapDescriptor whistleGreenIcon;

    private BitmapDescriptor whistleGrayIcon;

    private BitmapDescriptor locationIcon;

    /**
     * Pixel height of the offline location icon. Badge icons are scaled to it, and showMarkerInfo
     * subtracts it when it places the info window above an online marker.
     */
    private int iconHeight;

    private AlertDialog dialog;

    /**
     * Set once map.html has been requested, so loadGoogleNormalMap does not load it again. Loading
     * the trajectory page resets it to false, which lets the normal page be loaded again later.
     */
    private boolean mapLoaded;

    /**
     * Only ever set, in loadGoogleMap, so after the first load refreshOutSideDevice returns at
     * once.
     */
    private boolean googleMapLoading;

    /**
     * Controls whether the set-phone-number row is visible. updateSetPhoneNumState sets it for any
     * device whose online state is not 0, and refreshAfterLocate clears it.
     */
    private boolean mapSetPhoneNum;

    private String iconStateCode = "0";

    private DeviceInfo defaultDeviceInfo;

    private DeviceState deviceState;

    private View appProgressView;

    private TextView titleText;

    private View appBarLeft;

    private View appBarRight;

    private View appOptionView;

    private MenuItem refreshItem;

    private MenuItem instructionsItem;

    private MenuItem settingItem;

    private MenuItem exitItem;

    private MenuItem changeMapItem;

    /**
     * The last color passed to setAppBarColor. setFullScreen picks dark icons while it is
     * emui_white and white icons for any other value.
     */
    private int titleColor = R.color.emui_white;

    /**
     * Used negated as the info window offset for trajectory points other than the current
     * position.
     */
    private int infoOffsetX;

    private View.OnClickListener clickListener;

    /**
     * Listener installed on the Baidu map while trajectory markers are drawn. addTrajectoryHook
     * creates it only when it is null, and leaving trajectory mode sets it back to null so a later
     * draw creates a new one.
     */
    private BaiduMap.OnMarkerClickListener markerClickListener = null;

    /**
     * Used for online markers: the info window offset is -(windowOffsetY - iconHeight - 6). For
     * example, windowOffsetY 120 and iconHeight 60 give an offset of -54.
     */
    private int windowOffsetY;

    private MapJsBridge jsBridge;

    private String deviceAliasName;

    /**
     * Current provider. isGoogleMap reads it in almost every drawing path to route work to the web
     * view or to the Baidu view.
     */
    private MapActivity.MapProvider mapType = MapActivity.MapProvider.BAIDU;

    private Animation lockAnimation;

    private ImageView whistleIcon;

    private ImageView lockIcon;

    private ImageView lockLoadingIcon;

    /**
     * Starts true. shouldOverrideUrlLoading sets it to false and initMapSuccess sets it back to
     * true, and loadGoogleMap loads a page only while it is true.
     */
    private boolean googleMapReady = true;

    private boolean stateReady;

    /**
     * Set by clearMapFragment and cleared when a new device is selected. While it is set,
     * bindTitleBar keeps the title empty and the refresh button hidden.
     */
    private boolean dataCleared = false;

    private String pendingPhoneNum = "";

    /**
     * True from an ACTION_UI_REFRESH_DEVICE broadcast until a device is selected again. refreshUI
     * and the redraw part of onResume do nothing while it is set.
     */
    private boolean refreshing = false;

    private Handler handler;

    private MapView baiduMapView;

    /**
     * Filtered, time-sorted trajectory. Its last entry is treated as the current position for
     * trajectory markers and for the last-locate text, and showMarkerInfo searches it to find a
     * tapped point's time and accuracy.
     */
    private ArrayList<LocateResult> locateResults = new ArrayList<>();

    /**
     * Scratch list that TrajectoryUtil.filterTrajectory fills. handleTrajectoryAchieved clears it
     * before each filtering pass.
     */
    private ArrayList<LocateResult> trajectoryResults = new ArrayList<>();

    private LocateMode locateMode = LocateMode.REFRESH;

    /**
     * Target for re-centering in trajectory mode. addTrajectoryMarker sets it to each point it
     * adds, and drawTrajectory finally replaces it with the midpoint of start and end when the
     * path has at least two vertices.
     */
    private LatLng centerLatLng;

    /**
     * Zoom level chosen by drawTrajectory from the path length. A value of 0.0 means no level has
     * been chosen yet.
     */
    private float zoom;

    /**
     * Read from preferences in loadSiteAndMapType. Values 0 and 1 pick Baidu on first run and skip
     * the extra coordinate conversion in getDeviceLatLng and updateGoogleMapData.
     */
    private int siteId;

    /**
     * Set when the whistle button is clicked and reset on each new locate. refreshMapOnLocateEnd
     * does nothing while it is set.
     */
    private boolean whistling;

    private boolean isSystemAccount;

    /**
     * Set by refreshAfterLocate. handleModifyPhoneNumState leaves the phone-number spinner running
     * on the first state broadcast after a locate, then clears this flag.
     */
    protected boolean locating;

    /**
     * Lets hideInfoMarkerOnce hide the badge only on its first call after each locate starts, so
     * later taps can show the badge without it being hidden again.
     */
    private boolean markerHidden;

    /**
     * Reads the host's locating flag once, at construction. The MapHandler is also created here,
     * before any view exists, so messages can be queued from the first lifecycle callback.
     */
    public SplitMapFrament() {
        super();
        hostLocating = MapActivity.isLocating();
        initHandler();
    }

    /**
     * These static accessors expose private members to code outside this class through an explicit
     * fragment argument rather than through instance methods.
     */
    public static WebView getMapWebView(SplitMapFrament frament) {
        return frament.mapWebView;
    }

    public static ImageButton getCenterButton(SplitMapFrament frament) {
        return frament.centerButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        HwLog.i("SplitMapFrament", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HwLog.i("SplitMapFrament", "onCreateView");
        mainView = inflater.inflate(R.layout.fragment_split_map, container, false);
        return mainView;
    }

    /**
     * Order matters. loadDeviceInfo sets activity and context, which loadIcons, the receiver and
     * every dialog need. bindViews must run before bindListeners, and bindListeners creates
     * clickListener before bindTitleBar attaches it to the title bar buttons. Views and icons are
     * rebound on every start, but the receiver's null guard keeps it from being registered twice.
     */
    @Override
    public void onStart() {
        HwLog.i("SplitMapFrament", "onStart");
        loadDeviceInfo();
        loadSiteAndMapType();
        loadIcons();
        bindViews();
        bindWebView();
        registerStateReceiver();
        bindListeners();
        bindTitleBar();
        loadIsSystemAccount();
        restoreTrajectoryMode();
        super.onStart();
    }

    private void restoreTrajectoryMode() {
        trajectoryMode = MapActivity.isTrajectoryActive();
        // Trajectory mode is restored only in the split layout and when a device is known.
        if (trajectoryMode && MapPreferences.isSplitMode() && null != defaultDeviceInfo) {
            initTrajectoryMode();
        }
    }

    /**
     * Get site id and map type
     */
    private void loadSiteAndMapType() {
        String filename = "com.huawei.android.remotecontrol.FINDMYPHONE";
        SharedPreferences sp = PhoneFinderApplication.getInstance().getSharedPreferences(filename, Context.MODE_PRIVATE);
        siteId = sp.getInt("siteId", 0);
        MapActivity.MapProvider type = MapActivity.getLastMapProvider();
        // type value [Baidu, Google, null], first time type is null
        if (null != type) {
            mapType = type;
        } else {
            // On first run the provider follows the site: siteId 0 or 1 gives Baidu and anything
            // else gives Google, so siteId 2 gives Google. The choice is saved, and later starts
            // reuse the saved value and ignore the site.
            if (siteId == 0 || siteId == 1) {
                mapType = MapActivity.MapProvider.BAIDU;
            } else {
                mapType = MapActivity.MapProvider.GOOGLE;
            }
            MapActivity.setLastMapProvider(mapType);

        }
    }

    public static void performRefreshClick(SplitMapFrament frament) {
        frament.onRefreshClick();
    }

    public static void performWhistleClick(SplitMapFrament frament) {
        frament.clickWhistle();
    }

    public static void performLockClick(SplitMapFrament frament) {
        frament.onLockDeviceClick();
    }

    public static void performClearClick(SplitMapFrament frament) {
        frament.onClearDataClick();
    }

    public static void openPhoneSetting(SplitMapFrament frament, Context context) {
        frament.onSetPhoneNumClick(context);
    }

    public static void showOptionMenu(SplitMapFrament frament, View view) {
        frament.showPopupMenu(view);
    }

    public static BitmapDescriptor getPhoneGreenIcon(SplitMapFrament frament) {
        return frament.phoneGreenIcon;
    }

    public static BitmapDescriptor getLocationIcon(SplitMapFrament frament) {
        return frament.locationIcon;
    }

    public static void setWindowOffsetY(SplitMapFrament frament, int offset) {
        frament.windowOffsetY = offset;
    }

    public static void setInfoOffsetX(SplitMapFrament frament, int offset) {
        frament.infoOffsetX = offset;
    }

    private void loadDeviceInfo() {
        activity = this.getActivity();
        // Without an attached activity it returns before context is set.
        if (null == activity) {
            return;
        }

        context = this.getContext();

        // The default device and its state are fetched only when no device is held yet, so a
        // device chosen earlier by a broadcast survives the next onStart.
        if (defaultDeviceInfo == null) {
            defaultDeviceInfo = DeviceListManager.getInstance().getDefaultDeviceInfo();
            if (null != defaultDeviceInfo) {
                deviceState = DeviceListManager.getInstance().getDeviceState(defaultDeviceInfo.getDeviceID());
            }
        }
    }

    private void bindViews() {
        mapMainBg = ViewUtils.findView(mainView, R.id.map_main_bg);
        mapMainContent = ViewUtils.findView(mainView, R.id.map_main_content);
        mainLayout = ViewUtils.findView(mainView, R.id.map_main_layout);
        deviceDetailLayout = ViewUtils.findView(mainView, R.id.map_device_detail_layout);
        setMessageLayout = ViewUtils.findView(mainView, R.id.map_set_message_layout);
        bottomLine = ViewUtils.findView(mainView, R.id.line_bottom);
        statusPatterm = ViewUtils.findView(mainView, R.id.map_device_status_patterm);
        locateFunction = ViewUtils.findView(mainView, R.id.map_function_locate);
        alarmFunction = ViewUtils.findView(mainView, R.id.map_function_alarm);
        lockFunction = ViewUtils.findView(mainView, R.id.map_function_lock);
        easerFunction = ViewUtils.findView(mainView, R.id.map_function_easer);
        // The whistle icon and the two lock images are looked up inside their function items. The
        // frame animation and the lock animation run on these inner images.
        whistleIcon = ViewUtils.findView(alarmFunction, R.id.item_mapfunction_icon);
        lockIcon = ViewUtils.findView(lockFunction, R.id.item_mapfunction_icon);
        lockLoadingIcon = ViewUtils.findView(lockFunction, R.id.item_mapfunction_icon_2);

        baiduMapView = ViewUtils.findView(mainView, R.id.bmapView);
        // Zoom buttons are hidden and the scale bar is shown. adjustMapScaleLocation then pads the
        // scale view, and the map starts with a slight tilt.
        baiduMapView.showZoomControls(false);
        baiduMapView.showScaleControl(true);
        baiduMap = baiduMapView.getMap();
        adjustMapScaleLocation(baiduMapView);
        adjustMapRotationAngle();
        baiduMap.setIndoorEnable(true);

        centerButton = ViewUtils.findView(mainView, R.id.map_imbt_center);
        centerProgress = ViewUtils.findView(mainView, R.id.map_center_pb);
        setMessagePatterm = ViewUtils.findView(mainView, R.id.map_setmessage_patterm);
        // Shows the saved phone number, or the unset label when none is saved. getPhoneNumText
        // later turns that label back into an empty string.
        setMessagePatterm.setmArrowText(TextUtils.isEmpty(MapPreferences.getPhoneNumber()) ?
            getResources().getText(R.string.set_message_unset).toString() :
            MapPreferences.getPhoneNumber());
    }

    /**
     * Adjust location of map's scale
     */
    private void adjustMapScaleLocation(MapView baiduMapView) {
        // Reaches into the MapView's children by position. The child at index 1 is padded only if
        // it is an ImageView. The pad is 8 dp in pixels, so density 3.0 gives 24 px on the left
        // and bottom, and the view is drawn at 80 percent opacity.
        View mapScaleParent = baiduMapView.getChildAt(1);
        if (mapScaleParent != null && mapScaleParent instanceof ImageView) {
            int pad = (int) (getResources().getDisplayMetrics().density * 8.0f);
            mapScaleParent.setPadding(pad, 0, 0, pad);
            mapScaleParent.setAlpha(0.8f);
        }
    }

    /**
     * Adjust rotation angle of map
     */
    private void adjustMapRotationAngle() {
        // Enables rotation and tilt gestures, then animates from the current map status to an
        // overlook of -15 degrees, keeping the current target and zoom.
        UiSettings uiSettings = baiduMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setOverlookingGesturesEnabled(true);
        MapStatus mapStatus = new MapStatus.Builder(baiduMap.getMapStatus()).overlook(-15.0f).build();
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.animateMapStatus(statusUpdate);
    }

    /**
     * Sets the content of status text view in device status list view
     *
     * @param text the content of status text view
     */
    private void setStatusText(String text) {
        // Each status setter returns quietly while the status row is not bound yet.
        if (null == statusPatterm) {
            return;
        }
        statusPatterm.setmText(text);
    }

    private void setStatusTextColor(boolean isOnline) {
        if (null == statusPatterm) {
            return;
        }
        statusPatterm.setTextColor(isOnline);
    }

    private void setStatusSubText(String text) {
        if (null == statusPatterm) {
            return;
        }
        statusPatterm.setmSecondtext(text);
    }

    private void setStatusSubTextColor(boolean isOnline) {
        if (null == statusPatterm) {
            return;
        }
        statusPatterm.setSecondTextColor(isOnline);
    }

    private void bindTitleBar() {
        // bind title bar
        titleText = (TextView) mainView.findViewById(R.id.app_bar_title);
        appBarLeft = mainView.findViewById(R.id.app_bar_img_left);
        appBarLeft.setVisibility(View.VISIBLE);
        appBarRight = mainView.findViewById(R.id.app_bar_img_right);
        TextView appBarTitleMargin = ViewUtils.findView(mainView, R.id.app_bar_title_marg);
        appBarTitleMargin.setVisibility(View.VISIBLE);

        // The title and refresh button depend on the device: only a known device whose data was
        // not cleared shows its alias and the refresh button. Otherwise both are blanked.
        if (defaultDeviceInfo != null) {
            if (dataCleared) {
                appBarRight.setVisibility(View.GONE);
                setTitleText(null);
            } else {
                appBarRight.setVisibility(View.VISIBLE);
                setTitleText(defaultDeviceInfo.getDeviceAliasName());
            }
        } else {
            appBarRight.setVisibility(View.GONE);
            setTitleText(null);
        }

        // clickListener was created by bindListeners, which onStart calls just before this method.
        // The same listener serves the refresh and option buttons.
        appBarRight.setOnClickListener(clickListener);
        appProgressView = mainView.findViewById(R.id.app_bar_progress);
        appProgressView.setVisibility(View.GONE);
        appOptionView = mainView.findViewById(R.id.app_bar_img_option);
        appOptionView.setOnClickListener(clickListener);
        setLocateModeStub();
        // setAppBarColor also calls setFullScreen, so the title bar icon drawables are set here as
        // well.
        setAppBarColor(R.color.emui_white);
    }

    /**
     * for init icons such as ic_location.
     */
    private void loadIcons() {
        onlineIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_online);
        offlineIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_offline);
        // All badge icons are scaled to this height so the badges line up with the location
        // marker.
        iconHeight = offlineIcon.getBitmap().getHeight();
        lockGreenIcon = LayoutUtils.createScaledDescriptor(context.getApplicationContext(), R.drawable.img_lock_green, iconHeight);
        lockGrayIcon = LayoutUtils.createScaledDescriptor(context.getApplicationContext(),R.drawable.img_lock_gray, iconHeight);
        phoneGreenIcon = LayoutUtils.createScaledDescriptor(context.getApplicationContext(), R.drawable.img_phone_green, iconHeight);
        phoneGrayIcon = LayoutUtils.createScaledDescriptor(context.getApplicationContext(), R.drawable.img_phone_gray, iconHeight);

        phoneGrayIcon = LayoutUtils.createScaledDescriptor(context.getApplicationContext(), R.drawable.img_phone_gray, iconHeight);
        cleanGreenIcon = LayoutUtils.createScaledDescriptor(context.getApplicationContext(),R.drawable.img_clean_green, iconHeight);
        cleanGrayIcon = LayoutUtils.createScaledDescriptor(context.getApplicationContext(), R.drawable.img_clean_gray, iconHeight);
        whistleGreenIcon = LayoutUtils.createScaledDescriptor(context.getApplicationContext(), R.drawable.img_phone_green, iconHeight);
        whistleGrayIcon = LayoutUtils.createScaledDescriptor(context.getApplicationContext(), R.drawable.img_phone_gray, iconHeight);
        // For a non-web path, getMapIconPath returns "normal" unless the theme color selects a
        // themed asset folder. In that case the bundled drawable is used; otherwise the icon is
        // loaded from assets.
        if ("normal".equals(getMapIconPath("ic_location.png", false))) {
            locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location);
        } else {
            locationIcon = BitmapDescriptorFactory.fromAsset(getMapIconPath("ic_location.png", false));
        }
        // Posted to the UI thread only after every icon has been created.
        activity.runOnUiThread(new MapInitTask(this));
    }

    /**
     * Binds click and map listeners
     */
    private void bindListeners() {
        // One ButtonClickListener serves every button. The Baidu map starts with the default
        // marker-click and status-change listeners, and trajectory drawing later installs
        // markerClickListener in place of the marker-click one.
        clickListener = new ButtonClickListener(this);
        baiduMap.setOnMarkerClickListener(new MarkerClickListener());
        baiduMap.setOnMapStatusChangeListener(new MapStatusChangeListener());
        centerButton.setOnClickListener(clickListener);
        locateFunction.setOnClickListener(clickListener);
        lockFunction.setOnClickListener(clickListener);
        easerFunction.setOnClickListener(clickListener);
        alarmFunction.setOnClickListener(clickListener);
        setMessageLayout.setOnClickListener(clickListener);
    }

    /**
     * Handle the event for central button clicking
     */
    public void onCenterButtonClick() {
        HwLog.d("SplitMapFrament", "Click ImbtCenter");
        // resetMap runs first, so the web map or the trajectory view is re-centered even when no
        // Baidu marker exists. moveMapToDevice returns at once for Google, which is why the button
        // is hidden separately below.
        resetMap();
        if (null == locationMarker) {
            return;
        }
        moveMapToDevice();
        if (isGoogleMap()) {
            centerButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        HwLog.i("SplitMapFrament", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        HwLog.i("SplitMapFrament", "onResume");
        super.onResume();
        // The map views get their own onResume calls before the early returns, so they resume even
        // while refreshing or without a device state.
        if (null != baiduMapView) {
            baiduMapView.onResume();
        }
        if (null != mapWebView) {
            mapWebView.onResume();
        }

        if (refreshing) {
            return;
        }

        if (null == deviceState) {
            return;
        }

        // In trajectory mode on Google, the page JSON is rebuilt with isGps false, so stored
        // points are not converted again.
        if (isGoogleMap() && trajectoryMode) {
            updateTrajectoryDetail(locateResults, false);
        }

        int ori = getResources().getConfiguration().orientation;
        // The full redraw of map, texts and buttons happens only in landscape orientation.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            showMapView();
            refreshMap();
            refreshDeviceInfoView();
            refreshUI();
        }
    }

    /**
     * Clears the google map on the UI thread
     */
    private void clearGoogleMap() {
        HwLog.d("SplitMapFrament", "clear google map");
        activity.runOnUiThread(new GoogleClearTask(this));
    }

    ///////////////////////////////////////////////////////
    // Life Cycle
    ///////////////////////////////////////////////////////
    @Override
    public void onDestroy() {
        HwLog.i("SplitMapFrament", "onDestroy");
        super.onDestroy();
        // The receiver stays registered until destroy, so broadcasts keep arriving while the
        // fragment is stopped.
        unregisterStateReceiver();
    }

    /**
     * Receives the device state broadcasts
     */
    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.d("SplitMapFrament", "StateReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                HwLog.d("SplitMapFrament", "StateReceiver action is null");
                return;
            }
            HwLog.d("SplitMapFrament", "Receive broadcast, intent action=" + action);

            // A status refresh reloads the state and redraws. Response codes 8, 3 and 990 also
            // show the locate-failed dialog, whose button blanks the map and asks for the device
            // list to be reloaded.
            if ("com.huawei.android.hicloud.intent.PHONEFINDER_DEVICE_STATUS_REFRESH".equals(action)) {
                initDeviceInfoFromIntent(intent);

                int notifyresultCode = 0;
                // An exception while reading the extra leaves the code at 0, so no dialog is
                // shown.
                try {
                    notifyresultCode = intent.getIntExtra("responseCode", 0);
                } catch (Exception e) {
                    HwLog.e("SplitMapFrament", "get locateResultCode exception");
                }
                if (notifyresultCode == 8
                        || notifyresultCode == 3
                        || notifyresultCode == 990) {
                    showLocateFailDialog();
                }
                return;
            }
            // Any other action goes to dispatchAction and, if unmatched there, to handleAction.
            dispatchAction(context, intent, action);
        }

        private void dispatchAction(Context context, Intent intent, String action) {
            if ("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_LOCATE_DEVICE_REFRESH".equals(action)) {
                // If the host was locating when this fragment was made, the refresh still updates
                // device info but skips rebuilding the locate map.
                if (!initDeviceInfoFromIntent(intent) || hostLocating) {
                    return;
                }
                refreshLocateMap();
            } else if ("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_UNLOCK_DEVICE_REFRESH".equals(action)) {
                // An unlock refresh leaves trajectory mode and records that on the host. For
                // devices that report tracks, it then drops the trajectory overlays, reloads the
                // plain web map and redraws the single marker.
                if (!initDeviceInfoFromIntent(intent)) {
                    return;
                }
                trajectoryMode = false;
                MapActivity.setTrajectoryActive(trajectoryMode);
                initDeviceInfoFromIntent(intent);
                HwLog.i("SplitMapFrament", "unlock success");
                if (!deviceState.isSupportTrackReport()) {
                    HwLog.d("SplitMapFrament", "the device is not SupportTrackReport");
                    return;
                }
                clearHistoryTrajectory();
                loadGoogleNormalMap();
                refreshMapMainView(currentMarkerIcon(), true, true);
                // Clearing the listener makes the next trajectory draw create a fresh
                // TrajectoryMarkerListener.
                markerClickListener = null;
            } else if ("com.huawei.android.hicloud.intent.PHONEFINDER_LOCKSCREEN_SUCCESS".equals(action)) {
                showLockSuccessDialog();
            } else if ("com.huawei.android.hicloud.intent.PHONEFINDER_LOCKSCREEN_FAIL".equals(action)) {
                showLockFailDialog();
            } else {
                handleAction(context, intent, action);
            }
        }
    }

    private void handleAction(Context context, Intent intent, String action) {
        // Selecting a device takes it from the intent, resets refreshing and dataCleared, and
        // starts a locate. A missing extra or a missing state stops before any locate begins.
        if ("com.huawei.android.findmyphone.intent.ACTION_UI_DEVICE_SELECTED_BEGIN_LOCATE".equals(action)) {
            refreshing = false;
            try {
                // If reading the extra throws, the assignment does not happen and the previous
                // device stays.
                defaultDeviceInfo = (DeviceInfo) intent.getSerializableExtra("defaultdevice");
            } catch (Exception e) {
                HwLog.e("SplitMapFrament", "get defaultdevice exception");
            }
            if (null == defaultDeviceInfo) {
                return;
            }
            deviceState = DeviceListManager.getInstance().getDeviceState(defaultDeviceInfo.getDeviceID());
            if (deviceState == null) {
                return;
            }
            dataCleared = false;
            beginLocateDevice(defaultDeviceInfo.getDeviceID());
        } else if ("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_MODIFYPHONENUM_REFRESH".equals(action)) {
            handleModifyPhoneNumRefresh(context, intent);
        } else if ("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_MODIFYPHONENUM_STATE".equals(action)) {
            handleModifyPhoneNumState(intent);
        } else if ("com.huawei.android.findmyphone.intent.ACTION_UI_REFRESH_DEVICE".equals(action)) {
            if (deviceState == null) {
                return;
            }
            // The accent color is applied after clearMapFragment has set the bar to white, so lock
            // state 0 still ends with the accent bar.
            refreshing = true;
            clearMapFragment();
            if (0 == deviceState.getLockState()) {
                setAppBarColor(R.color.emui_accent);
            }
        } else if ("com.huawei.android.hicloud.intent.ACTION_FINDMYPHONE_ACHIEVE_TRAJECTORY_SUCCESS".equals(action)) {
            handleTrajectoryAchieved(context, intent);
        } else if ("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_DEVICE_STATUS_REFRESH_BUT_STILL_CENTER_MARKER"
                .equals(action)) {
            refreshMapOnLocateEnd();
        } else if ("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_STOPLOSSMODE_REFRESH".equals(action)) {
            refreshUnlockState();
        }
    }

    /**
     * Register state receiver
     */
    private void registerStateReceiver() {
        // LocalBroadcastManager delivers only broadcasts sent inside this app process. Every
        // action added to this filter is handled in onReceive, dispatchAction or handleAction.
        if (null == stateReceiver) {
            stateReceiver = new StateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.android.hicloud.intent.PHONEFINDER_DEVICE_STATUS_REFRESH");
            filter.addAction("com.huawei.android.hicloud.intent.PHONEFINDER_LOCKSCREEN_SUCCESS");
            filter.addAction("com.huawei.android.hicloud.intent.PHONEFINDER_LOCKSCREEN_FAIL");
            filter.addAction("com.huawei.android.findmyphone.intent.ACTION_UI_DEVICE_SELECTED_BEGIN_LOCATE");
            filter.addAction("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_MODIFYPHONENUM_REFRESH");
            filter.addAction("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_MODIFYPHONENUM_STATE");
            filter.addAction("com.huawei.android.findmyphone.intent.ACTION_UI_REFRESH_DEVICE");
            filter.addAction("com.huawei.android.hicloud.intent.ACTION_FINDMYPHONE_ACHIEVE_TRAJECTORY_SUCCESS");
            filter.addAction("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_LOCATE_DEVICE_REFRESH");
            filter.addAction("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_UNLOCK_DEVICE_REFRESH");
            filter.addAction("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_DEVICE_STATUS_REFRESH_BUT_STILL_CENTER_MARKER");
            filter.addAction("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_STOPLOSSMODE_REFRESH");
            LocalBroadcastManager.getInstance(context).registerReceiver(stateReceiver, filter);
        }
    }

    /**
     * Starts detecting the country of the device location, or clears the country code
     *
     * @param detect whether to detect the country
     */
    public void startCountryDetect(boolean detect) {
        // With detect false only the code is cleared. beginLocateDevice does this before each
        // locate, so the previous country does not feed coordinate conversion for the new result.
        // With detect true, CountryDetailTask runs on a new background thread.
        if (!detect) {
            countryCode = "";
            return;
        }

        new Thread(new CountryDetailTask(this)).start();

        HwLog.d("countryDetail->start", deviceState.getLatitude() + "---" + deviceState.getLongitude());
        HwLog.d("countryDetail->start", countryCode);
    }

    /**
     * Redraws the map after a locate refresh while keeping the marker in the center
     */
    public void refreshMapOnLocateEnd() {
        // Skipped while there is no state, before any badge marker exists, or after a whistle
        // click.
        if (null == deviceState) {
            return;
        }
        if (null == infoMarker) {
            return;
        }
        if (whistling) {
            return;
        }
        if (trajectoryMode) {
            // Visibility of the info marker and the info window are read before clearBaiduMap
            // removes them, so the open info window can be restored after redrawing.
            boolean visible = infoMarker.isVisible();
            InfoWindow shownWindow = infoWindow;
            clearBaiduMap();
            drawTrajectory(locateResults, false);
            if (visible) {
                infoMarker.setVisible(visible);
                infoWindowShown = true;
                infoWindow = shownWindow;
                baiduMap.showInfoWindow(infoWindow);
            } else {
                setInfoMarkerVisible(false);
            }
            return;
        }
        // Outside trajectory mode it posts the marker refresh, pans the Baidu map to the device
        // without resetting the zoom, and updates the status texts.
        startLocateAnimation();
        refreshMapView(false, true);
        refreshMapMainView(currentMarkerIcon(), true, false);
        refreshDeviceInfoView();
    }

    private void setInfoMarkerVisible(boolean visible) {
        // Whatever the argument, the info window is hidden and infoWindowShown is cleared; only
        // the badge's visibility follows the argument.
        infoWindowShown = false;
        if (infoMarker != null) {
            infoMarker.setVisible(visible);
        }
        if (baiduMap != null) {
            baiduMap.hideInfoWindow();
        }
    }

    public void clearHistoryTrajectory() {
        HwLog.d("SplitMapFrament", "clear history trajectory");
        clearBaiduMap();
        loadGoogleNormalMap();
    }

    private void clearBaiduMap() {
        HwLog.d("SplitMapFrament", "clear baidu map");
        // The whole Baidu map is cleared only when a trajectory overlay was drawn.
        if (null != trajectoryLine) {
            baiduMap.clear();
            trajectoryLine.remove();
        }
        // On Google the Baidu marker and circle references are kept. On Baidu they are removed and
        // nulled, so the next refresh builds new ones.
        if (!isGoogleMap()) {
            removeMarkers();
            locationMarker = null;
            accuracyCircle = null;
        }
        baiduMap.hideInfoWindow();
        infoWindow = null;
    }

    private void loadGoogleNormalMap() {
        HwLog.d("SplitMapFrament", "load google normal");
        // map.html is loaded at most once until loadGoogleTrajectoryMap resets mapLoaded. Handler
        // message 1001 is then posted after 500 ms.
        if (mapLoaded) {
            return;
        }
        mapWebView.loadUrl("file:///android_asset/map.html");
        mapLoaded = true;
        handler.sendEmptyMessageDelayed(1001, 500L);
    }

    public void initTrajectoryMode() {
        HwLog.d("SplitMapFrament", "init trajectory mode");
        // The web view is switched to the trajectory page before the query is started.
        // handleTrajectoryAchieved consumes the trajectory-success broadcast. This path requires
        // defaultDeviceInfo to be set.
        loadGoogleTrajectoryMap();
        DeviceListManager.getInstance().queryTrajectory(context, defaultDeviceInfo.getDeviceID());
    }

    private void loadGoogleTrajectoryMap() {
        HwLog.d("SplitMapFrament", "load google trajectory");
        mapWebView.loadUrl("file:///android_asset/mapwithtrajectory.html");
        mapLoaded = false;
    }

    public void onChangeMapClick() {
        changeMap();
    }

    /**
     * Handle the event of lock device clicking
     */
    private void onLockDeviceClick() {
        HwLog.d("SplitMapFrament", "Click lock decive");
        if (!DeviceUtils.isNetworkConnected(context)) {
            showNetworkAlert(context);
            return;
        }
        if (defaultDeviceInfo == null) {
            HwLog.e("SplitMapFrament", "Default device info is null");
            return;
        }
        String defaultDeviceId = defaultDeviceInfo.getDeviceID();
        // The state is reread before building the intent, so the extras carry the latest lock,
        // online and capability values. islock true tells this request apart from
        // onClearDataClick, which sends false.
        deviceState = DeviceListManager.getInstance().getDeviceState(defaultDeviceId);

        Intent intent = new Intent(context, ConfirmActivity.class);
        intent.putExtra("islock", true);
        intent.putExtra("defaultdeviceid", defaultDeviceId);
        intent.putExtra("devicename", defaultDeviceInfo.getDeviceAliasName());
        intent.putExtra("issupportlostpattern", deviceState.isSupportLostPattern());
        intent.putExtra("islockscreen", deviceState.isLockScreen());
        intent.putExtra("onstate", deviceState.getOnlineState());
        intent.putExtra("lockstate", deviceState.getLockState());
        intent.putExtra("isSupportTrackReport", deviceState.isSupportTrackReport());
        intent.putExtra("app_version", defaultDeviceInfo.getAppVersion());
        intent.putExtra("rom_version", defaultDeviceInfo.getRomVersion());
        context.startActivity(intent);
    }

    private void showNetworkAlert(Context context) {
        // Inside MapActivity the host shows its cover-type network error tip. In any other
        // activity the cast throws, mapactivity stays null, and a settings dialog is shown
        // instead.
        MapActivity mapactivity = null;
        try {
            mapactivity = (MapActivity) this.getActivity();
        } catch (ClassCastException cce) {
            HwLog.e("SplitMapFrament", "setNetworkAlertWithDestory" + "--" + "ClassCastException=" + cce.getMessage());
        }
        if (null != mapactivity) {
            mapactivity.showNetErrorTip(NetErrorTip.TipType.COVER);
            return;
        }
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setTitle(context.getResources().getString(R.string.cloudbackup_alert))
                .setMessage(context.getResources().getString(R.string.cloudbackup_settingalert_msg))
                .setPositiveButton(R.string.setting_general_title, new SettingClickListener(this, context))
                .setNegativeButton(R.string.cloudbackup_Cancel, new CancelClickListener(this));
        AlertDialog dialog = dlgBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        DeviceUtils.applyDialogStyle(context, dialog);
        // show is guarded because it can throw when the window is no longer valid.
        try {
            dialog.show();
        } catch (Exception ex) {
            HwLog.e("SplitMapFrament", "setNetworkAlertWithDestory exception" + ex.getMessage());
        }
    }

    /**
     * Handles the event of clear device data clicking
     */
    private void onClearDataClick() {
        HwLog.d("SplitMapFrament", "Click clear data");
        if (!DeviceUtils.isNetworkConnected(context)) {
            showNetworkAlert(context);
            return;
        }
        if (defaultDeviceInfo == null) {
            HwLog.e("SplitMapFrament", "Default device info is null");
            return;
        }
        String defaultDeviceId = defaultDeviceInfo.getDeviceID();
        deviceState = DeviceListManager.getInstance().getDeviceState(defaultDeviceId);

        // Unlike the lock request, this one carries the system-account flag and has no lock-state
        // or lock-screen extras.
        Intent intent = new Intent(context, ConfirmActivity.class);
        intent.putExtra("islock", false);
        intent.putExtra("defaultdeviceid", defaultDeviceId);
        intent.putExtra("devicename", defaultDeviceInfo.getDeviceAliasName());
        intent.putExtra("issupportlostpattern", deviceState.isSupportLostPattern());
        intent.putExtra("onstate", deviceState.getOnlineState());
        intent.putExtra("issystemaccount", isSystemAccount);
        intent.putExtra("app_version", defaultDeviceInfo.getAppVersion());
        intent.putExtra("rom_version", defaultDeviceInfo.getRomVersion());
        context.startActivity(intent);
    }

    /**
     * Begins to locate selected device
     *
     * @param deviceId the id of selected device
     */
    private void beginLocateDevice(String deviceId) {
        // Checks run in this order: network, id, device, then state. Each failure returns before
        // DeviceListManager is told that locating has begun.
        if (!DeviceUtils.isNetworkConnected(context)) {
            showNetworkAlert(context);
            return;
        }
        if (null == deviceId || deviceId.isEmpty()) {
            HwLog.e("SplitMapFrament", "beginLocateDevice: deviceId is invalid");
            return;
        }
        if (defaultDeviceInfo == null) {
            HwLog.e("SplitMapFrament", "Default device info is null");
            return;
        }
        String deviceAliasName = defaultDeviceInfo.getDeviceAliasName();
        // An empty alias falls back to the no-name string for the title.
        if (null == deviceAliasName || deviceAliasName.isEmpty()) {
            deviceAliasName = getString(R.string.nodevicename);
        }
        deviceState = DeviceListManager.getInstance().getDeviceState(deviceId);
        if (null == deviceState) {
            return;
        }
        startCountryDetect(false);
        DeviceListManager.getInstance().setLocating(true);

        // Lock state 0 turns the bar accent color and stays 0. Any other lock state is reset to 3
        // for the new locate, with a white bar.
        if (0 == deviceState.getLockState()) {
            setAppBarColor(R.color.emui_accent);
            deviceState.setLockState(0);
        } else {
            setAppBarColor(R.color.emui_white);
            deviceState.setLockState(3);
        }
        refreshAfterLocate(deviceAliasName);
        HwLog.i("SplitMapFrament", "Begin locating device: " + deviceAliasName);
        String appVer = defaultDeviceInfo.getAppVersion();
        String romVer = defaultDeviceInfo.getRomVersion();
        // The report parameter combines a fixed operation code with the device's app and ROM
        // versions.
        String parameter = ReportUtils.buildReportInfo("01001", appVer, romVer);

        DeviceListManager.getInstance().locateDevice(context, deviceId, parameter);
        // Resetting markerHidden lets hideInfoMarkerOnce hide the badge again on the next redraw.
        // Clearing whistling lets refreshMapOnLocateEnd run once the locate ends.
        markerHidden = false;
        whistling = false;
        startLocateAnimation();
    }

    private void startLocateAnimation() {
        activity.runOnUiThread(new RefreshMarkerTask(this));
    }

    /**
     * Puts the UI into the locating state
     *
     * @param deviceAliasName the title to show
     */
    private void refreshAfterLocate(String deviceAliasName) {
        HwLog.d("SplitMapFrament", "refresh after locate");
        if (null == deviceState) {
            HwLog.e("SplitMapFrament", "Refresh after locate device: device state is null");
            return;
        }
        // LOCATING mode hides the refresh and option buttons until a locate result arrives.
        applyLocateUi(R.color.emui_white, true, deviceAliasName, LocateMode.LOCATING);
        showMapView();
        locateFunction.setLoading(true);
        locating = true;
        mapSetPhoneNum = false;
        // The new locate starts in locate state 0.
        deviceState.setLocateState(0);
        stateReady = true;
        // Clear state 2 keeps the function buttons disabled; otherwise they are enabled. The
        // clear, lock and whistle buttons are then disabled again below until the result comes in.
        if (2 == deviceState.getClearState()) {
            disableFunctions();
        } else {
            enableFunctions();
        }
        setDeviceInfoTexts("", getString(R.string.locating_new));
        setStatusSubTextColor(true);
        setStatusTextColor(true);
        setClearButtonState(ButtonState.DISABLE);
        setLockButtonState(ButtonState.DISABLE);
        setWhistleButtonState(ButtonState.DISABLE);
        hideLocateMarkers();
        centerButton.setVisibility(View.GONE);
    }

    public void unregisterStateReceiver() {
        HwLog.d("SplitMapFrament", "unregister broadcast");
        // The receiver is nulled so a later onStart registers a new one.
        if (null != stateReceiver) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    ///////////////////////////////////////////////////////
    // Map Operation
    ///////////////////////////////////////////////////////

    private void applyLocateUi(int color, boolean clearCache, String title, LocateMode mode) {
        // Applies title, bar color and locate mode in one step. Refresh branches use it to switch
        // between the accent locked look and the plain look.
        setTitleText(title);
        setAppBarColor(color);
        updateLocateButtons(mode);
        setLocateModeStub();
    }

    /**
     * Sets app bar background color
     *
     * @param color the color to be set
     */
    private void setAppBarColor(int color) {
        View appBarMain = ViewUtils.findView(mainView, R.id.app_main_bar);
        TextView bartitle = ViewUtils.findView(mainView, R.id.app_bar_title);
        int appMainBarColor;
        // Any color other than emui_accent takes the plain branch. Both branches tint the status
        // bar and bar background, and the color is stored so setFullScreen picks matching icons.
        if (color == R.color.emui_accent) {
            activity.getWindow().setStatusBarColor(activity.getColor(R.color.emui_accent));
            appBarMain.setBackgroundColor(activity.getColor(R.color.emui_accent));
            bartitle.setTextColor(getResources().getColor(R.color.emui_white));
            HwLog.d("SplitMapFrament", "setBackgroundColor emui_accent");
        } else {
            // API 17 and above use the 90 variant of the default bar color; older versions use the
            // 80 variant.
            if (AndroidVersion.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                appMainBarColor = R.color.bg_actionbar_default_90;
            } else {
                appMainBarColor = R.color.bg_actionbar_default_80;
            }
            activity.getWindow().setStatusBarColor(activity.getColor(appMainBarColor));
            appBarMain.setBackgroundColor(activity.getColor(appMainBarColor));
            bartitle.setTextColor(getResources().getColor(R.color.emui_primary));
            HwLog.d("SplitMapFrament", "setBackgroundColor emui_white");
        }
        titleColor = color;
        setFullScreen(MapPreferences.isFullScreen());
    }

    private void setOptionVisible(boolean visible) {
        if (null == appOptionView) {
            HwLog.e("SplitMapFrament", "mapChangeItemControl--appBarImgOption is null");
            return;
        }
        if (!visible) {
            appOptionView.setVisibility(View.GONE);
            return;
        }

        // The option menu holds only the map switch item. It appears only when the device has a
        // location and isInChina reports false, and stays hidden without a location.
        if (null != deviceState && deviceState.hasLocation()) {
            boolean inChina = TrajectoryUtil.isInChina(deviceState.getLatitude(), deviceState.getLongitude(), countryCode);
            appOptionView.setVisibility(inChina ? View.GONE : View.VISIBLE);
        } else {
            appOptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the title bar buttons for the given locate mode
     */
    private void updateLocateButtons(LocateMode mode) {
        // Both branches hide the progress view and the refresh button. They differ only in the
        // option button and in whether the locate spinner is stopped.
        if (mode == LocateMode.LOCATING) {
            appProgressView.setVisibility(View.GONE);
            appBarRight.setVisibility(View.GONE);
            setOptionVisible(false);
        } else {
            appProgressView.setVisibility(View.GONE);
            appBarRight.setVisibility(View.GONE);
            setOptionVisible(true);
            locateFunction.setLoading(false);
        }
        locateMode = mode;
    }

    /**
     * Refreshes unlocking state
     */
    public void refreshUnlockState() {
        // Called on the stop-loss-mode broadcast. The lock button goes into loading, and the text
        // and color follow the online state, where 0 counts as online.
        setLockButtonState(ButtonState.LOADING);
        if (0 == deviceState.getOnlineState()) {
            setStatusText(getString(R.string.unlock_device_online_new));
            setStatusTextColor(true);
        } else {
            setStatusText(getString(R.string.unlock_device_offline_new));
            setStatusTextColor(false);
        }
    }

    private void setTitleText(String deviceAliasName) {
        titleText.setText(deviceAliasName);
    }

    private void setLocateModeStub() {
    }

    /**
     * Enables or disables clear button
     *
     * @param type the state of clear button
     */
    private void setClearButtonState(ButtonState type) {
        // LOADING returns before setLoading(false), so it does not touch the enabled flag. ABLE
        // and DISABLE set the flag and then end loading.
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
                HwLog.w("SplitMapFrament", "Set clear icon type error: type=" + type);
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
                // With lock state 0 the extra loading image stays visible beside the lock icon.
                // The icon is reset to the selector drawable in either case.
                if (0 == deviceState.getLockState()) {
                    lockLoadingIcon.setVisibility(View.VISIBLE);
                } else {
                    lockLoadingIcon.setVisibility(View.GONE);
                }
                lockFunction.setEnabled(true);
                lockIcon.setImageDrawable(getResources().getDrawable(R.drawable.lock_img_selector));
                break;
            case DISABLE:
                // DISABLE also stops the lock animation and restores the selector image through
                // resetLockAnim.
                lockLoadingIcon.setVisibility(View.GONE);
                resetLockAnim();
                lockFunction.setEnabled(false);
                break;
            default:
                HwLog.w("SplitMapFrament", "Set lock icon type error: type=" + type);
                return;
        }
        lockFunction.setLoading(false);
    }

    /**
     * Moves the baidu map to the device location or the trajectory center
     */
    private void moveMapToDevice() {
        if (isGoogleMap()) {
            return;
        }
        if (null == baiduMap || null == centerButton) {
            return;
        }

        // Trajectory mode centers on centerLatLng at the trajectory zoom, or at 16 when no zoom
        // was chosen. Otherwise the map centers on the location marker at 16. The center button is
        // hidden only after a move actually happens.
        if (trajectoryMode) {
            if (null == centerLatLng) {
                return;
            }
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(centerLatLng,
                    ZOOM_UNSET == zoom ? 16.0f : zoom);
            baiduMap.animateMapStatus(update);
        } else {
            if (null == locationMarker) {
                return;
            }
            LatLng latlng = locationMarker.getPosition();
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latlng.latitude, latlng.longitude), 16.0f);
            baiduMap.animateMapStatus(update);
        }

        centerButton.setVisibility(View.GONE);
    }

    /**
     * Show map view and device detail information
     */
    private void showMapView() {
        HwLog.i("SplitMapFrament", "showMapView");

        // The detail panel is always shown. The Baidu view replaces the placeholder only when a
        // location exists, and the web view is left unchanged.
        deviceDetailLayout.setVisibility(View.VISIBLE);

        if (null != deviceState && deviceState.hasLocation()) {
            mapMainBg.setVisibility(View.GONE);
            baiduMapView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide map view
     */
    private void hideMapView() {
        HwLog.i("SplitMapFrament", "hideMapView");
        mapMainBg.setVisibility(View.VISIBLE);
        baiduMapView.setVisibility(View.GONE);
        mapWebView.setVisibility(View.GONE);
        // The default device is reread from DeviceListManager, and the detail panel is hidden when
        // no device is left.
        defaultDeviceInfo = DeviceListManager.getInstance().getDefaultDeviceInfo();
        if (null == defaultDeviceInfo) {
            deviceDetailLayout.setVisibility(View.GONE);
        }
    }

    private void enableFunctions() {
        alarmFunction.setEnabled(true);
        lockFunction.setEnabled(true);
        easerFunction.setEnabled(true);
        // The phone-number row follows mapSetPhoneNum in both enable and disable, so only
        // updateSetPhoneNumState and refreshAfterLocate decide whether it shows.
        setMessageLayout.setVisibility(mapSetPhoneNum ? View.VISIBLE : View.GONE);
    }

    private void disableFunctions() {
        alarmFunction.setEnabled(false);
        lockFunction.setEnabled(false);
        easerFunction.setEnabled(false);
        setMessageLayout.setVisibility(mapSetPhoneNum ? View.VISIBLE : View.GONE);
    }

    private void removeMarkers() {
        // Overlays are removed, but locationMarker and infoMarker are not nulled. Callers that
        // want updateLocationMarker to rebuild must null locationMarker themselves. The circle
        // reference is nulled here, so drawAccuracyCircle adds a new one.
        if (null != locationMarker) {
            locationMarker.remove();
        }
        if (null != infoMarker) {
            infoMarker.remove();
        }
        if (null != accuracyCircle) {
            accuracyCircle.remove();
            accuracyCircle = null;
        }
    }

    /**
     * Refresh UI
     */
    private void refreshUI() {
        HwLog.d("SplitMapFrament", "refreshUI");
        // Redraws in order: locate state (maps and markers), texts, phone row, then buttons.
        // Locate state 3 disables clear, lock and whistle and stops. Clear state 2 stops after the
        // clear UI, leaving whistle and lock as that branch set them.
        if (refreshing) {
            return;
        }

        setStatusTextColor(true);
        refreshLocateState();
        refreshDeviceInfoView();
        updateSetPhoneNumState();

        if (3 == deviceState.getLocateState()) {
            setClearButtonState(ButtonState.DISABLE);
            setLockButtonState(ButtonState.DISABLE);
            setWhistleButtonState(ButtonState.DISABLE);
            return;
        }
        refreshClearUi();

        if (2 == deviceState.getClearState()) {
            return;
        }

        refreshWhistleUi();
        refreshLockUi();
    }

    /**
     * Refresh device locate info
     */
    private void refreshLocateState() {
        // Runs on every call, but after its first web-map load it returns at once.
        refreshOutSideDevice();
        int locateState = deviceState.getLocateState();
        HwLog.d("SplitMapFrament", "Refresh locate UI, state=" + locateState);
        switch (locateState) {
            // State 0 is the state a new locate starts in. Old markers are removed, locationMarker
            // is nulled for a rebuild, and the locating title bar is used.
            case 0:
                removeMarkers();
                locationMarker = null;
                centerButton.setVisibility(View.GONE);
                updateLocateButtons(LocateMode.LOCATING);
                break;
            case 1:
                showLocatedResult();
                break;
            // State 2 shows the marker and centers the maps when a location exists. Otherwise both
            // maps are hidden behind the placeholder.
            case 2:
                updateLocateButtons(LocateMode.REFRESH);
                if (false == deviceState.hasLocation()) {
                    removeMarkers();
                    baiduMapView.setVisibility(View.GONE);
                    removeGoogleMarker();
                    mapWebView.setVisibility(View.GONE);
                    mapMainBg.setVisibility(View.VISIBLE);
                    if (false == isGoogleMap()) {
                        locationMarker = null;
                    }
                } else {
                    refreshMapMainView(currentMarkerIcon(), true, true);
                    refreshMapView(true, true);
                    mapMainBg.setVisibility(View.GONE);
                }
                break;
            // State 3 hides both maps, shows the placeholder and colors the sub text as a failure,
            // matching the failure text from getLastLocateText.
            case 3:
                removeMarkers();
                baiduMapView.setVisibility(View.GONE);
                removeGoogleMarker();
                mapWebView.setVisibility(View.GONE);
                mapMainBg.setVisibility(View.VISIBLE);
                updateLocateButtons(LocateMode.REFRESH);
                setStatusSubTextColor(false);
                if (false == isGoogleMap()) {
                    locationMarker = null;
                }
                break;
            default:
                HwLog.e("SplitMapFrament", "Refresh locate UI parameter wrong, locate state=" + locateState);
                break;
        }
    }

    private void showLocatedResult() {
        updateLocateButtons(LocateMode.REFRESH);
        // In trajectory mode the result goes through the center-button path, which resets the web
        // view and moves the Baidu map to the trajectory center.
        if (trajectoryMode) {
            onCenterButtonClick();
        } else {
            refreshMapMainView(currentMarkerIcon(), true, true);
            refreshMapView(true, true);
        }
        // If the placeholder is still visible after the redraw, handler message 1000 is posted 200
        // ms later.
        if (View.GONE != mapMainBg.getVisibility()) {
            handler.sendEmptyMessageDelayed(1000, 200L);
        }
    }

    private void refreshClearUi() {
        int clearState = deviceState.getClearState();
        HwLog.d("SplitMapFrament", "Refresh clear UI, state=" + clearState);
        switch (clearState) {
            case 0:
                enableFunctions();
                // Clear state 0 disables the clear button only for a device with online state 1
                // that lacks lost-pattern support; every other combination enables it.
                if (1 == deviceState.getOnlineState()
                        && false == deviceState.isSupportLostPattern()) {
                    setClearButtonState(ButtonState.DISABLE);
                } else {
                    setClearButtonState(ButtonState.ABLE);
                }
                break;
            case 1:
                enableFunctions();
                // Clear state 1 shows the spinner for an online device (state 0) and disables the
                // button otherwise.
                if (0 == deviceState.getOnlineState()) {
                    setClearButtonState(ButtonState.LOADING);
                } else {
                    setClearButtonState(ButtonState.DISABLE);
                }
                break;
            case 2:
                // Clear state 2 disables every function and returns the bar to the plain look with
                // the device name, keeping the current locate mode.
                disableFunctions();
                applyLocateUi(R.color.emui_white, true, defaultDeviceInfo.getDeviceAliasName(), locateMode);
                break;
            case 3:
                setStatusTextColor(false);
                setClearButtonState(ButtonState.ABLE);
                break;
            default:
                HwLog.e("SplitMapFrament", "Refresh clear UI parameter wrong, clear state=" + clearState);
                break;
        }
    }

    private void refreshLockUi() {
        if (null == deviceState) {
            return;
        }

        // Clear state 1 disables the lock button before the lock state is consulted.
        if (1 == deviceState.getClearState()) {
            setLockButtonState(ButtonState.DISABLE);
            return;
        }

        int lockState = deviceState.getLockState();
        HwLog.d("SplitMapFrament", "Refresh lock UI, state=" + lockState);
        switch (lockState) {
            case 0:
                // Lock state 0 first calls ABLE, which also shows the loading image, and then
                // DISABLE when lost pattern is unsupported. Once locate state is not 0, the accent
                // locked look and the animation start, and returning skips the stopLockAnim call
                // at the end.
                setLockButtonState(ButtonState.ABLE);
                if (!deviceState.isSupportLostPattern()) {
                    setLockButtonState(ButtonState.DISABLE);
                }
                if (0 != deviceState.getLocateState()) {
                    applyLocateUi(R.color.emui_accent, true,
                            getString(R.string.locked_mode), LocateMode.REFRESH);
                    lockFunction.setmText(getString(R.string.locked_mode));
                    startLockAnim();
                    return;
                }
                break;

            case 1:
                if (0 == deviceState.getOnlineState()) {
                    setLockButtonState(ButtonState.LOADING);
                } else {
                    // Same order as case 0: ABLE and then DISABLE when the device lacks the lost
                    // pattern.
                    setLockButtonState(ButtonState.ABLE);
                    if (false == deviceState.isSupportLostPattern()) {
                        setLockButtonState(ButtonState.DISABLE);
                    }
                }
                lockFunction.setmText(getString(R.string.lock_device));
                break;

            case 2:
                setLockButtonState(ButtonState.ABLE);
                // Lock state 2 returns to the plain bar and colors the status text as a failure.
                setAppBarColor(R.color.emui_white);
                setStatusTextColor(false);
                break;
            default:
                refreshOtherLockState(lockState);
                break;
        }
        // Every path that does not return stops the lock animation, including the cases handled in
        // refreshOtherLockState.
        stopLockAnim();
    }

    private void refreshOtherLockState(int lockState) {
        switch (lockState) {
            // States 3 and 5 share the cleared-device layout: plain bar, device name and the
            // lock-device label.
            case 3:
            case 5:
                refreshClearedDeviceUi();
                break;
            case 4:
                // State 4 shows the spinner for an online device. Otherwise it applies the accent
                // locked look with the lock button enabled.
                if (0 == deviceState.getOnlineState()) {
                    setLockButtonState(ButtonState.LOADING);
                    break;
                }
                applyLocateUi(R.color.emui_accent, true, getString(R.string.locked_mode),
                        LocateMode.REFRESH);
                setLockButtonState(ButtonState.ABLE);
                setStatusTextColor(false);
                break;
            case 6:
                setLockButtonState(ButtonState.ABLE);
                applyLocateUi(R.color.emui_accent, true, getString(R.string.locked_mode),
                        LocateMode.REFRESH);
                lockFunction.setmText(getString(R.string.locked_mode));
                setStatusTextColor(false);
                break;
            case 7:
                // State 7 shows the spinner for an online device. Otherwise it applies the locked
                // look, and the button ends disabled when lost pattern is unsupported; that return
                // also skips stopLockAnim.
                if (0 == deviceState.getOnlineState()) {
                    setLockButtonState(ButtonState.LOADING);
                    break;
                }
                applyLocateUi(R.color.emui_accent, true, getString(R.string.locked_mode),
                        LocateMode.REFRESH);
                lockFunction.setmText(getString(R.string.locked_mode));
                if (false == deviceState.isSupportLostPattern()) {
                    setLockButtonState(ButtonState.DISABLE);
                    return;
                }
                setLockButtonState(ButtonState.ABLE);
                break;
            default:
                HwLog.e("SplitMapFrament", "Refresh clear UI parameter wrong, lock state=" + lockState);
                break;
        }
    }

    /**
     * Refresh UI for device which has been cleared
     */
    private void refreshClearedDeviceUi() {
        // Same rule as the clear and whistle buttons: only online state 1 without lost-pattern
        // support disables the lock button.
        if (1 == deviceState.getOnlineState() && false == deviceState.isSupportLostPattern()) {
            setLockButtonState(ButtonState.DISABLE);
        } else {
            setLockButtonState(ButtonState.ABLE);
        }
        setAppBarColor(R.color.emui_white);
        setTitleText(defaultDeviceInfo.getDeviceAliasName());
        updateLocateButtons(locateMode);
        lockFunction.setmText(getString(R.string.lock_device));
    }

    private void refreshDeviceInfoView() {
        HwLog.d("SplitMapFrament", "Refresh device info view");
        // Both getters also set the text colors as a side effect. A null from either leaves the
        // old text in place.
        setDeviceInfoTexts(getLastLocateText(), getDeviceStatusText());
    }

    private void setDeviceInfoTexts(String sub, String text) {
        // Null keeps the field unchanged, while an empty string blanks it.
        if (null != sub) {
            setStatusSubText(sub);
        }

        if (null != text) {
            setStatusText(text);
        }
    }

    public void refreshMap() {
        if (null != deviceState) {
            // Without a location both maps are hidden behind the placeholder. With one, the Baidu
            // marker is refreshed and centered.
            if (deviceState.hasLocation()) {
                showMapView();
                refreshMapMainView(currentMarkerIcon(), true, true);
            } else {
                hideMapView();
            }
        }
    }

    private void showLockSuccessDialog() {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setTitle(context.getResources().getString(R.string.lock_success)).
                setPositiveButton(R.string.phonefinder_notify_know, null);
        // The dialog is kept in the dialog field. refreshUI runs right after, so the buttons
        // reflect the new lock state.
        dialog = dlgBuilder.create();
        DeviceUtils.applyDialogStyle(context, dialog);
        dialog.show();
        refreshUI();
    }

    private void showLockFailDialog() {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setTitle(context.getResources().getString(R.string.lock_fail)).
                setPositiveButton(R.string.phonefinder_notify_know, null);
        dialog = dlgBuilder.create();
        DeviceUtils.applyDialogStyle(context, dialog);
        dialog.show();
        refreshUI();
    }

    private void onRefreshClick() {
        HwLog.i("SplitMapFrament", "onclick refresh");
        if (defaultDeviceInfo == null) {
            HwLog.d("SplitMapFrament", "defaultDeviceInfoF is null");
            return;
        }
        // The device list is reread, a locate starts for the current device, and a local broadcast
        // tells other components that a refresh began.
        DeviceListManager.getInstance().readDeviceList(context);
        beginLocateDevice(defaultDeviceInfo.getDeviceID());
        Intent intent = new Intent("com.huawei.android.findmyphone.intent.ACTION_UI_DEVICE_BEGIN_REFRESH");
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
    }

    private void onSetPhoneNumClick(Context context) {
        HwLog.d("SplitMapFrament", "click set phone num");
        if (defaultDeviceInfo == null) {
            HwLog.e("SplitMapFrament", "Default device info is null");
            return;
        }
        String defaultDeviceId = defaultDeviceInfo.getDeviceID();

        // With no number set, SettingInformationActivity opens to enter one; with a number,
        // ConfirmActivity opens. Both intents carry the current number encrypted with CipherUtils,
        // which in the first case is the encryption of an empty string.
        if (TextUtils.isEmpty(getPhoneNumText())) {
            Intent intent = new Intent(context, SettingInformationActivity.class);

            intent.putExtra("isPhoneNumberNull", true);
            intent.putExtra("defaultdeviceid", defaultDeviceId);
            intent.putExtra("phoneNumber", CipherUtils.encrypt(context, getPhoneNumText()));
            intent.putExtra("app_version", defaultDeviceInfo.getAppVersion());
            intent.putExtra("rom_version", defaultDeviceInfo.getRomVersion());
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, ConfirmActivity.class);

            intent.putExtra("isPhoneNumberNull", false);
            intent.putExtra("defaultdeviceid", defaultDeviceId);
            intent.putExtra("phoneNumber", CipherUtils.encrypt(context, getPhoneNumText()));
            intent.putExtra("app_version", defaultDeviceInfo.getAppVersion());
            intent.putExtra("rom_version", defaultDeviceInfo.getRomVersion());
            startActivity(intent);
        }
    }

    /**
     * Reads the number back from the row's arrow text rather than from preferences. Both the unset
     * label and empty text give an empty string.
     */
    private String getPhoneNumText() {
        String str = "";
        if ((setMessagePatterm == null || setMessagePatterm.getmArrowText() == null)) {
            return str;
        }
        str = setMessagePatterm.getmArrowText().getText().toString();
        String unsetText = (String) getResources().getText(R.string.set_message_unset);
        if (TextUtils.isEmpty(str) || unsetText.equals(str)) {
            str = "";
        }
        return str;
    }

    /**
     * Clears the map fragment when the device list is refreshed
     */
    private void clearMapFragment() {
        HwLog.d("SplitMapFrament", "clearMapFragment");
        applyLocateUi(R.color.emui_white, true, null, LocateMode.LOCATING);
        // Setting dataCleared makes a later bindTitleBar keep the title empty and the refresh
        // button hidden.
        dataCleared = true;
        appProgressView.setVisibility(View.GONE);
        setOptionVisible(false);
        appBarRight.setVisibility(View.GONE);
        hideMapView();
    }

    /**
     * Shows dialog of locate failed of switcher off
     */
    public void showLocateFailDialog() {
        HwLog.d("SplitMapFrament", "noticeSwitcherOffLocateFail");

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        // The confirm button runs ReloadDeviceClickListener, which blanks the map and asks for the
        // device list again.
        dlgBuilder.setTitle(context.getResources().getString(R.string.switcher_off_locate_fail_title))
                .setMessage(context.getResources().getString(R.string.switcher_off_locate_fail_message))
                .setPositiveButton(context.getResources().getString(R.string.switcher_off_locate_fail_confirm), new ReloadDeviceClickListener());

        dialog = dlgBuilder.create();
        DeviceUtils.applyDialogStyle(context, dialog);
        dialog.show();
    }

    public boolean initDeviceInfoFromIntent(Intent intent) {
        HwLog.d("SplitMapFrament", "init device info");
        // Returns false without redrawing when no device is held, when the intent names another
        // device, or when no state exists. An intent without a deviceId extra counts as meant for
        // the current device. On true, refreshUI has already run.
        if (null == defaultDeviceInfo) {
            HwLog.d("SplitMapFrament", "StateReceiver: defaultDeviceInfoF is null");
            return false;
        }
        String defaultDeviceId = defaultDeviceInfo.getDeviceID();

        String notifyDeviceId = null;
        try {
            notifyDeviceId = intent.getStringExtra("deviceId");
        } catch (Exception e) {
            HwLog.e("SplitMapFrament", "initDeviceInfo exception");
        }
        if (null != notifyDeviceId) {
            if (!notifyDeviceId.equals(defaultDeviceId)) {
                HwLog.d("SplitMapFrament", "notifyDeviceId: is not equal to current deviceID");
                return false;
            }
        }

        deviceState = DeviceListManager.getInstance().getDeviceState(defaultDeviceId);
        if (deviceState == null) {
            return false;
        }
        refreshUI();
        return true;
    }

    /**
     * Init handler
     */
    private void initHandler() {
        this.handler = new MapHandler(this);
    }

    public static void endMapSwitch(SplitMapFrament frament) {
        frament.onSwitchAnimationEnd();
    }

    public static void refreshUi(SplitMapFrament frament) {
        frament.refreshUI();
    }

    public static View getMapMainBg(SplitMapFrament frament) {
        return frament.mapMainBg;
    }

    /**
     * The web map is refreshed first without re-adding its marker, then the Baidu marker is
     * redrawn and centered with the zoom reset.
     */
    public static void redrawMarkers(SplitMapFrament frament) {
        frament.refreshMapView(true, false);
        frament.refreshMapMainView(frament.currentMarkerIcon(), true, true);
    }

    public static float getZoom(SplitMapFrament frament) {
        return frament.zoom;
    }

    public static MapJsBridge getJsBridge(SplitMapFrament frament) {
        return frament.jsBridge;
    }

    /**
     * Shown only for online devices. The play button passes the device id to WhistleClickListener,
     * and cancel just closes the dialog.
     */
    private void showWhistleDialog(String defaultDeviceId) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setTitle(getString(R.string.whistle_device_ring))
                .setMessage(getString(R.string.whistle_device_tips))
                .setPositiveButton(getString(R.string.whistle_device_play),
                        new WhistleClickListener(this, defaultDeviceId))
                .setNegativeButton(getString(R.string.cancel), null);
        dialog = dlgBuilder.create();
        DeviceUtils.applyDialogStyle(context, dialog);
        dialog.show();
    }

    private void startWhistleDelay() {
        // Used for offline devices instead of the dialog. The whistle button shows loading at
        // once, and WhistleDelayTask runs one second later on a Handler bound to the calling
        // thread's looper.
        setWhistleButtonState(ButtonState.LOADING);
        new Handler().postDelayed(new WhistleDelayTask(this), 1000L);
    }

    private void refreshWhistleUi() {
        if (null == deviceState) {
            return;
        }

        // Clear state 1 disables the whistle button before the whistle state is consulted.
        if (1 == deviceState.getClearState()) {
            setWhistleButtonState(ButtonState.DISABLE);
            return;
        }

        int whistleState = deviceState.getWhistleState();
        HwLog.d("SplitMapFrament", "Refresh whistle UI, state=" + whistleState);
        switch (whistleState) {
            case 0:
                // Whistle state 0 follows the shared rule: the button is disabled only for online
                // state 1 without lost-pattern support.
                if (1 == deviceState.getOnlineState() && false == deviceState.isSupportLostPattern()) {
                    setWhistleButtonState(ButtonState.DISABLE);
                } else {
                    setWhistleButtonState(ButtonState.ABLE);
                }
                return;
            case 1:
                // Whistle state 1 shows the spinner for an online device and disables the button
                // otherwise. State 2 also restores the plain bar with the device name.
                if (0 == deviceState.getOnlineState()) {
                    setWhistleButtonState(ButtonState.LOADING);
                    break;
                }
                setWhistleButtonState(ButtonState.DISABLE);
                break;
            case 2:
                setWhistleButtonState(ButtonState.ABLE);
                applyLocateUi(R.color.emui_white, true, defaultDeviceInfo.getDeviceAliasName(), locateMode);
                break;
            case 3:
                setStatusTextColor(false);
                setWhistleButtonState(ButtonState.ABLE);
                break;
            default:
                // An unknown whistle state asks DeviceListManager to refresh the device state when
                // a device id is known.
                HwLog.e("SplitMapFrament", "Refresh whistle UI parameter wrong, whistle state=" + whistleState);
                if (null != defaultDeviceInfo && !TextUtils.isEmpty(defaultDeviceInfo.getDeviceID())) {
                    DeviceListManager.getInstance().refreshDeviceState(defaultDeviceInfo.getDeviceID());
                }
                break;
        }
    }

    /**
     * Receive data response from server and show them on map
     *
     * @param context intent context
     * @param intent intent containing trajectory points
     */
    public void handleTrajectoryAchieved(Context context, Intent intent) {
        // Ignored while the fragment is not visible. The tracks extra is a list whose first
        // element is the list of points.
        if (!isVisible()) {
            return;
        }
        if (null == context || null == intent) {
            return;
        }
        if (null == deviceState) {
            return;
        }
        HwLog.d("SplitMapFrament", "Handle broadcast: achieve trajectory success");
        ArrayList tracks = intent.getParcelableArrayListExtra("tracks");

        if (null == tracks) {
            return;
        }
        ArrayList<LocateResult> results = (ArrayList<LocateResult>) tracks.get(0);
        // A null or empty point list falls back to the normal web map and the single Baidu marker,
        // and trajectory mode is turned off.
        if (null == results) {
            loadGoogleNormalMap();
            trajectoryMode = false;
            refreshMapMainView(currentMarkerIcon(), true, true);
            HwLog.d("SplitMapFrament", "trajectory is null");
            return;
        } else if (results.size() == 0) {
            loadGoogleNormalMap();
            trajectoryMode = false;
            refreshMapMainView(currentMarkerIcon(), true, true);
            HwLog.d("SplitMapFrament", "trajectoryNoMove");
            return;
        } else if (results.size() >= 1) {
            trajectoryMode = true;

            // The current location is added as one more point so the path ends at the latest fix.
            // After sorting, the last element's accuracy is set to 0.
            LocateResult currentLocateResult = new LocateResult(deviceState.getAccuracy(),
                deviceState.getLocateTime().longValue(), deviceState.getLatitude(), deviceState.getLongitude(),
                deviceState.getLatitudeWgs(), deviceState.getLongitudeWgs());

            ArrayList<LocateResult> collection = results;
            // The points are cloned before the current location is appended, so the list read from
            // the intent is not changed.
            ArrayList<LocateResult> withCurrent = (ArrayList<LocateResult>) collection.clone();
            withCurrent.add(currentLocateResult);
            collection = TrajectoryUtil.sortTrajectory(withCurrent);
            collection.get(collection.size() - 1).setAccuracy(0.0);
            trajectoryResults.clear();
            // filterTrajectory fills trajectoryResults from the sorted list. When needFilterAgain
            // says so, a copy is filtered a second time with the flag set to true.
            TrajectoryUtil.filterTrajectory(trajectoryResults, collection, false);
            if (TrajectoryUtil.needFilterAgain(trajectoryResults)) {
                ArrayList<LocateResult> temp = (ArrayList<LocateResult>) trajectoryResults.clone();
                trajectoryResults.clear();
                TrajectoryUtil.filterTrajectory(trajectoryResults, temp, true);
            }

            // The final list is sorted again, stored on deviceState for updateLocationMarker, and
            // drawn on both maps. Handler message 103 is sent at once, and the texts then show the
            // last point's time.
            locateResults = TrajectoryUtil.sortTrajectory(trajectoryResults);
            deviceState.setTrajectory(locateResults);
            HwLog.d("SplitMapFrament", "trajectory Allsize -->" + locateResults.size());
            updateTrajectoryDetail(locateResults, true);
            drawTrajectory(locateResults, true);
            handler.sendEmptyMessageDelayed(103, 0L);
            refreshDeviceInfoView();
        }
    }

    /**
     * Show the device path of trajectory mode
     */
    private void drawTrajectory(ArrayList<LocateResult> trajectoryResults, boolean isMoveCenter) {
        // Needs at least one point, since the first and last elements are read directly. The last
        // point is drawn as the online marker with the accuracy circle, and earlier points become
        // location-icon markers and polyline vertices.
        removeMarkers();
        ArrayList<LocateResult> results = (ArrayList<LocateResult>) trajectoryResults.clone();
        LocateResult start = results.get(0);
        LocateResult end = results.get(results.size() - 1);
        LatLng endLatlng = new LatLng(end.getLatitude(), end.getLongitude());
        LatLng startLatlng = toMapLatLng(false, start);
        // Largest distance in metres from the start to any drawn point after the first one.
        int farthestDistance = 0;
        List<LatLng> list = new ArrayList<>();
        addTrajectoryHook();

        for (int i = 0; i < results.size() - 1; i++) {
            LocateResult val = results.get(i);
            long createTime = val.getCreateTime();
            Calendar c = Calendar.getInstance();
            long curTime = c.getTimeInMillis();
            // Only points from the last 24 hours are drawn
            if ((curTime - createTime) <= 86400000L) {
                LatLng latlng = toMapLatLng(false, val);
                list.add(latlng);
                addTrajectoryMarker(latlng, false);
                baiduMap.setOnMarkerClickListener(markerClickListener);
                if (i >= 1) {
                    int distance = (int) DistanceUtil.getDistance(startLatlng, latlng);
                    if (farthestDistance <= distance) {
                        farthestDistance = distance;
                    }
                }
            }
        }
        addTrajectoryMarker(endLatlng, true);
        baiduMap.setOnMarkerClickListener(markerClickListener);
        drawAccuracyCircle(endLatlng, end.getAccuracy());

        list.add(endLatlng);
        HwLog.d("SplitMapFrament", "trajectory Reallysize -->" + list.size());
        // With fewer than two vertices no center, zoom or line is set, so centerLatLng stays at
        // the end marker.
        if (list.size() < 2) {
            return;
        }
        double lat = (startLatlng.latitude + endLatlng.latitude) / 2.0;
        double lng = (startLatlng.longitude + endLatlng.longitude) / 2.0;
        centerLatLng = new LatLng(lat, lng);
        // Thresholds in metres, from wide to narrow. Zoom is 4 plus the index of the first
        // threshold below the longest distance. For example, 3000 m passes 2000000 down to 5000
        // (indexes 0 to 9) and stops at 2000 (index 10), giving 14. A distance of 0 passes all 17
        // entries and gives 21.
        int[] zoomThresholds = new int[]{2000000, 1000000, 500000, 200000, 100000, 50000, 25000,
            20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        int distance = (int) DistanceUtil.getDistance(startLatlng, endLatlng);
        int maxDist = farthestDistance <= distance ? distance : farthestDistance;

        // Pick the zoom level from the largest distance on the path
        int i = 0;
        for (; i < zoomThresholds.length; i++) {
            if (zoomThresholds[i] < maxDist) {
                break;
            }
        }
        zoom = i + 4;
        // Only the first draw animates to the center; redraws after a locate keep the current
        // view.
        if (isMoveCenter) {
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(centerLatLng, zoom);
            baiduMap.animateMapStatus(update);
        }
        drawPolyline(list);
    }

    private void addTrajectoryHook() {
        // Created only when missing, so redraws keep the same listener.
        if (null == markerClickListener) {
            markerClickListener = new TrajectoryMarkerListener(this);
        }
    }

    /***
     * Show dotted line of trajectory mode
     */
    private void drawPolyline(List<LatLng> list) {
        // Dotted 6-pixel line in the accent color. The new overlay replaces trajectoryLine, so
        // after a full draw only the line is tracked there.
        OverlayOptions lineOptions = new PolylineOptions()
            .color(getResources().getColor(R.color.emui_accent))
            .width(6).points(list).dottedLine(true);
        trajectoryLine = baiduMap.addOverlay(lineOptions);
    }

    public void showMarkerInfo(Marker marker, boolean isOnline) {
        if (null == deviceState) {
            return;
        }
        // The tapped point is found in locateResults by exact coordinate equality, and the last
        // match wins. With no match the time and range stay 0. For the current-position marker,
        // the accuracy comes from deviceState instead.
        LatLng ll = marker.getPosition();
        long createTime = 0L;
        double range = 0.0;
        if (null != locateResults) {
            for (LocateResult val : locateResults) {
                if (0.0 == Math.abs(val.getLatitude() - ll.latitude)) {
                    if (0.0 == Math.abs(val.getLongitude() - ll.longitude)) {
                        createTime = val.getCreateTime();
                        range = val.getAccuracy();
                    }
                }
            }
        }
        double distance = isOnline ? deviceState.getAccuracy() : range;
        String time = MapResourceUtil.formatTime(getContext(), createTime);
        View view = LayoutInflater.from(context).inflate(R.layout.baidu_infowindow, null);
        RelativeLayout relativeLayout = ViewUtils.findView(view, R.id.id_marker_info);
        RelativeLayout timeLayout = ViewUtils.findView(view, R.id.info_timeinday);
        TextView timeNowDate = ViewUtils.findView(relativeLayout, R.id.info_time);
        TextView day = ViewUtils.findView(relativeLayout, R.id.info_day);
        LatLng ll2 = new LatLng(ll.latitude, ll.longitude);
        day.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.GONE);
        timeNowDate.setText(time);
        day.setText(formatDay(createTime));
        // Online markers lift the window above the icon by windowOffsetY minus iconHeight minus 6
        // pixels. Other points use infoOffsetX.
        int offset = isOnline ? 0 - (windowOffsetY - iconHeight - 6) : 0 - infoOffsetX;
        // The inflated info layout is rendered to a bitmap for the window, and the accuracy circle
        // is moved to the tapped point with that radius.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(relativeLayout);
        infoWindow = new InfoWindow(bitmap, ll2, offset, null);
        baiduMap.showInfoWindow(infoWindow);
        drawAccuracyCircle(marker.getPosition(), distance);
    }

    private LatLng toMapLatLng(boolean isBaiduMap, LocateResult val) {
        // With isBaiduMap false the stored latitude and longitude come back unchanged. With true,
        // a point without WGS values goes through transformChina, and a point with them goes
        // through transformGps on those values with an empty country code.
        Map<String, Double> map = buildLatLngMap(isBaiduMap, val);
        double latF = map.get("latF");
        double lngF = map.get("lngF");
        if (isBaiduMap) {
            if (0 == val.getLatitude_WGS() || 0 == val.getLongitude_WGS()) {
                LatLngResult pair = TrajectoryUtil.transformChina(latF, lngF);
                latF = pair.getLatitude();
                lngF = pair.getLongitude();
            } else {
                LatLngResult pair = TrajectoryUtil.transformGps(latF, lngF, "");
                latF = pair.getLatitude();
                lngF = pair.getLongitude();
            }

        }
        return new LatLng(latF, lngF);
    }

    private Map<String, Double> buildLatLngMap(boolean isBaiduMap, LocateResult val) {
        double latF, lngF;
        Map<String, Double> map = new HashMap<>();
        // WGS values are preferred only for the true case, and only when both are non-zero.
        if (isBaiduMap && (0 != val.getLatitude_WGS() && 0 != val.getLongitude_WGS())) {
            latF = val.getLatitude_WGS();
            lngF = val.getLongitude_WGS();
        } else {
            latF = val.getLatitude();
            lngF = val.getLongitude();
        }

        map.put("latF", latF);
        map.put("lngF", lngF);
        return map;
    }

    /**
     * Builds the trajectory json for the google map
     *
     * @param trajectory history trajectory locate results
     */
    private void updateTrajectoryDetail(ArrayList<LocateResult> trajectory, boolean isGps) {
        StringBuilder jsonBuilder = new StringBuilder();
        // The clone is shallow, so with isGps true the WGS fields written here change the
        // LocateResult objects shared with the caller. Each point also gets its formatted day and
        // time before its toString output is appended.
        ArrayList<LocateResult> list = (ArrayList<LocateResult>) trajectory.clone();
        for (int i = 0; i < list.size(); i++) {
            LocateResult val = list.get(i);
            if (isGps) {
                LatLng wgsLatlng = toMapLatLng(true, val);
                val.setLatitude_WGS(wgsLatlng.latitude);
                val.setLongitude_WGS(wgsLatlng.longitude);
            }

            long createTime = val.getCreateTime();
            String time = MapResourceUtil.formatTime(getContext(), createTime);
            val.setDayDetail(formatDay(createTime));
            val.setTimeDetail(time);
            jsonBuilder.append(val.toString());
            jsonBuilder.append(",");
        }

        String trajectoryJson = "[" + jsonBuilder.toString() + "]";
        jsBridge.locateResultJson = trajectoryJson;
        // The color goes out as hex without its alpha byte. toHexString of an opaque ARGB int
        // gives eight digits, and dropping the first two leaves the RGB part, so ff3366cc becomes
        // #3366cc.
        String lineColor = Integer.toHexString(getResources().getColor(R.color.emui_accent));
        lineColor = "#" + ((String) lineColor.subSequence(2, lineColor.length()));
        jsBridge.lineColor = lineColor;
        jsBridge.midIconPath = getMapIconPath("ic_location.png", true);
        HwLog.d("SplitMapFrament", "trajectory detail -->" + lineColor);
        HwLog.d("SplitMapFrament", "trajectory detail -->" + trajectoryJson);

        // Clearing the page, pushing the trajectory and adding the end marker are posted as
        // UI-thread tasks in that order.
        clearGoogleMap();
        notifyGoogleTrajectory();
        addGoogleEndMarker();
    }

    private void addTrajectoryMarker(LatLng point, boolean isOnline) {
        BitmapDescriptor bitmapDescriptor;
        // The end point gets the online-state location icon plus a hidden state badge at the info
        // z-index, as in updateLocationMarker. Other points get the plain location icon at the
        // offline z-index, anchored lower than center.
        if (isOnline) {
            bitmapDescriptor = getMarkerIcon();
        } else {
            bitmapDescriptor = locationIcon;
        }
        MarkerOptions markerOptions;
        if (isOnline) {
            markerOptions = new MarkerOptions().position(point).icon(bitmapDescriptor).zIndex(MARKER_ONLINE_Z_INDEX).anchor(0.5f, 0.5f);
            MarkerOptions markerInfoOptions = new MarkerOptions().position(point).icon(currentMarkerIcon()).zIndex(MARKER_INFO_Z_INDEX).anchor(0.5f, 0.74f);
            infoMarker = (Marker) baiduMap.addOverlay(markerInfoOptions);
            infoMarker.setVisible(false);
        } else {
            markerOptions = new MarkerOptions().position(point).icon(bitmapDescriptor).zIndex(MARKER_OFFLINE_Z_INDEX).anchor(0.5f, 0.85f);
        }
        // Each call moves centerLatLng and trajectoryLine to the newest marker.
        centerLatLng = point;
        trajectoryLine = baiduMap.addOverlay(markerOptions);
    }

    private void notifyGoogleTrajectory() {
        updateGoogleMapInfo();
        activity.runOnUiThread(new ClearMapTask(this));
    }

    private String getMapIconPath(String mapIcon, boolean isBaidu) {
        // The theme color's hex, with its alpha byte removed, is compared against two fixed values
        // that select a themed asset folder at xxhdpi, or at xhdpi on low-resolution screens.
        // Otherwise a true second argument gives "images/" plus the name, and false gives the
        // marker "normal", which loadIcons treats as the bundled drawable.
        int themeColor = context.getColor(R.color.theme_color);
        String hex = Integer.toHexString(themeColor);
        hex = (String) hex.subSequence(2, hex.length());
        String resPath = "/res/drawable-xxhdpi/";
        if (LayoutUtils.isLowResolution(context)) {
            resPath = "/res/drawable-xhdpi/";
        }
        if ("000000".equals(hex)) {
            return "dark" + resPath + mapIcon;
        }

        if ("00b5e2".equals(hex)) {
            return "honor" + resPath + mapIcon;
        }

        if (isBaidu) {
            return "images/" + mapIcon;
        }
        return "normal";
    }

    /**
     * Formats the date of a locate time
     *
     * @param times  item clicked of time
     * @return formatted string of dates
     */
    private String formatDay(long times) {
        // Date only, with an abbreviated month, formatted for the device locale.
        return DateUtils.formatDateTime(context, times, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    private void setWhistleButtonState(ButtonState type) {
        // LOADING starts the whistle frame animation and returns. ABLE and DISABLE rewind it to
        // the first frame and end loading.
        switch (type) {
            case LOADING:
                startLoadingAnim();
                alarmFunction.setLoading(true);
                return;
            case ABLE:
                alarmFunction.setEnabled(true);
                break;
            case DISABLE:
                alarmFunction.setEnabled(false);
                break;
            default:
                HwLog.w("SplitMapFrament", "Set whistle icon type error: type=" + type);
                return;
        }
        stopLoadingAnim();
        alarmFunction.setLoading(false);
    }

    private void changeMap() {
        HwLog.d("SplitMapFrament", "changeMap");
        // Toggles the provider, retitles the menu item if the menu was ever opened, and saves the
        // choice. Switching to Baidu hides the badge and info window, and switching to Google
        // posts the marker refresh task. Both then redraw the Baidu marker, which on Google only
        // hides the Baidu view, and start the loading transition.
        if (isGoogleMap()) {
            mapType = MapActivity.MapProvider.BAIDU;
            if (null != changeMapItem) {
                changeMapItem.setTitle(getString(R.string.change_to_google_map));
            }
            setInfoMarkerVisible(false);
        } else {
            mapType = MapActivity.MapProvider.GOOGLE;
            if (null != changeMapItem) {
                changeMapItem.setTitle(getString(R.string.change_to_baidu_map));
            }
            startLocateAnimation();
        }
        MapActivity.setLastMapProvider(mapType);
        if (null != centerButton) {
            centerButton.setVisibility(View.GONE);
        }

        refreshMapMainView(currentMarkerIcon(), true, true);
        refreshMapOnLoad();
    }

    /**
     * Refreshes the baidu map, or hides it when the google map is used
     *
     * @param icon the icon of the device state marker
     * @param setCenter move the map to the device location
     * @param resetZoom reset the zoom level instead of animating
     */
    private void refreshMapMainView(BitmapDescriptor icon, boolean setCenter, boolean resetZoom) {
        if (null == baiduMap) {
            HwLog.d("SplitMapFrament", "refreshMapMainView baidumap is null");
            return;
        }
        if (null == baiduMapView) {
            HwLog.d("SplitMapFrament", "mMapViewFragment is null");
            return;
        }
        // On Google this only hides the Baidu view.
        if (isGoogleMap()) {
            baiduMapView.setVisibility(View.GONE);
            return;
        }
        if (deviceState == null) {
            return;
        }
        if (View.VISIBLE != baiduMapView.getVisibility()) {
            baiduMapView.setVisibility(View.VISIBLE);
        }
        LatLng latLng = getDeviceLatLng();
        HwLog.d("SplitMapFrament", "marker is null: " + (null == locationMarker));
        updateLocationMarker(latLng, icon);
        hideInfoMarkerOnce();
        // setCenter with resetZoom jumps to the device at the trajectory zoom when one is set in
        // trajectory mode, or at 16 otherwise. Without resetZoom the map animates a pan and keeps
        // its zoom.
        if (setCenter) {
            HwLog.d("SplitMapFrament", "ismarkcenter");
            if (resetZoom) {
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(latLng,
                        trajectoryMode && ZOOM_UNSET != zoom ? zoom : 16.0f);
                baiduMap.setMapStatus(update);
            } else {
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
                baiduMap.animateMapStatus(update);
            }
            centerButton.setVisibility(View.GONE);
        }
        if (View.VISIBLE != baiduMapView.getVisibility()) {
            HwLog.d("SplitMapFrament", "mapview invisible, set visible");
            baiduMapView.setVisibility(View.VISIBLE);
        }
    }

    private LatLng getDeviceLatLng() {
        Map<String, Double> map = getLatLngMap(false);
        double latF = map.get("latF");
        double lngF = map.get("lngF");
        // For sites other than 0 and 1, a location without WGS values that lies in China is
        // converted twice: first with transformGps, then with toBaiduCoordinate for the Baidu map.
        // Every other location is used as stored.
        if (siteId != 0 && siteId != 1 && 0.0 == deviceState.getLatitudeWgs() && 0.0 == deviceState.getLongitudeWgs()
                && TrajectoryUtil.isInChina(latF, lngF, countryCode)) {
            HwLog.d("SplitMapFrament", "trans gps to wgs");
            LatLngResult gcjPair = TrajectoryUtil.transformGps(latF, lngF, countryCode);
            LatLngResult pair = TrajectoryUtil.toBaiduCoordinate(gcjPair.getLatitude(), gcjPair.getLongitude());
            latF = pair.getLatitude();
            lngF = pair.getLongitude();
        }
        return new LatLng(latF, lngF);
    }

    private void updateLocationMarker(LatLng latLng, BitmapDescriptor icon) {
        if (deviceState == null) {
            return;
        }
        LatLng point = latLng;
        // In trajectory mode the marker goes to the last stored trajectory point instead of
        // latLng, and with no stored trajectory nothing is drawn.
        if (trajectoryMode) {
            locateResults = deviceState.getTrajectory();
            if (locateResults == null || locateResults.size() == 0) {
                return;
            }
            LocateResult last = locateResults.get(locateResults.size() - 1);
            point = new LatLng(last.getLatitude(), last.getLongitude());
        }
        // A null location marker rebuilds both markers after removeMarkers. Otherwise both are
        // moved and given new icons, and the location marker is shown again while the badge keeps
        // its visibility.
        if (null == locationMarker) {
            removeMarkers();
            OverlayOptions options = buildLocationMarkerOptions(point);
            locationMarker = (Marker) baiduMap.addOverlay(options);
            MarkerOptions markerInfoOptions = new MarkerOptions().position(point).icon(icon).zIndex(MARKER_INFO_Z_INDEX).anchor(0.5f, 0.74f);
            infoMarker = (Marker) baiduMap.addOverlay(markerInfoOptions);
            infoMarker.setVisible(false);
        } else {
            locationMarker.setPosition(point);
            locationMarker.setIcon(getMarkerIcon());
            infoMarker.setPosition(point);
            infoMarker.setIcon(icon);
            locationMarker.setVisible(true);
        }
        drawAccuracyCircle(point, deviceState.getAccuracy());
    }

    private void hideInfoMarkerOnce() {
        // beginLocateDevice resets the flag, so the badge is hidden on the first redraw after each
        // locate and stays under tap control afterwards.
        if (markerHidden) {
            return;
        }
        markerHidden = true;
        infoMarker.setVisible(false);
    }

    private OverlayOptions buildLocationMarkerOptions(LatLng point) {
        return new MarkerOptions().position(point).icon(getMarkerIcon()).zIndex(MARKER_ONLINE_Z_INDEX).anchor(0.5f, 0.5f);
    }

    private BitmapDescriptor getMarkerIcon() {
        if (deviceState == null) {
            return null;
        }
        // Online state 0 gives the online location icon; any other state gives the offline one.
        return 0 == deviceState.getOnlineState() ? onlineIcon : offlineIcon;
    }

    private BitmapDescriptor currentMarkerIcon() {
        if (deviceState == null) {
            return null;
        }
        // The badge color follows the online state: green for state 0, gray otherwise.
        if (0 == deviceState.getOnlineState()) {
            return getOnlineStateIcon();
        }
        return getOfflineStateIcon();
    }

    private BitmapDescriptor getOnlineStateIcon() {
        if (deviceState == null) {
            return null;
        }
        // Priority is whistle state 2, then clear state 2, then lock. Lock states 0 and 7 show the
        // lock badge and every other state the phone badge, so whistle 2 with lock 0 still shows
        // the whistle badge.
        if (2 == deviceState.getWhistleState()) {
            return whistleGreenIcon;
        }
        if (2 == deviceState.getClearState()) {
            return cleanGreenIcon;
        }
        if (0 != deviceState.getLockState() && 7 != deviceState.getLockState()) {
            return phoneGreenIcon;
        }
        return lockGreenIcon;
    }

    private BitmapDescriptor getOfflineStateIcon() {
        if (2 == deviceState.getWhistleState()) {
            return whistleGrayIcon;
        }
        if (2 == deviceState.getClearState()) {
            return cleanGrayIcon;
        }
        int lockState = deviceState.getLockState();
        // The offline badge uses a wider lock set: states 0, 1, 4, 6 and 7 show the gray lock
        // badge.
        if (0 != lockState && 1 != lockState && 4 != lockState && 6 != lockState && 7 != lockState) {
            return phoneGrayIcon;
        }
        return lockGrayIcon;
    }

    private String getLastLocateText() {
        if (deviceState == null) {
            return null;
        }
        // Sets the sub text color as a side effect. Locate state 0 gives an empty string. In
        // trajectory mode with points, the time of the last trajectory point replaces the device's
        // locate time.
        if (3 == deviceState.getLocateState()) {
            setStatusSubTextColor(false);
            return getString(R.string.locatedevice_fail);
        }
        if (2 == deviceState.getLocateState() && false == deviceState.hasLocation()) {
            setStatusSubTextColor(true);
            return getString(R.string.no_history_location);
        }
        if (0 == deviceState.getLocateState()) {
            setStatusSubTextColor(true);
            return "";
        }
        setStatusSubTextColor(true);
        String text = getString(R.string.last_locate_time_new, MapResourceUtil.formatTime(getContext(), deviceState.getLocateTime()));
        return trajectoryMode && null != locateResults && locateResults.size() > 0
                ? getString(R.string.last_locate_time_new,
                MapResourceUtil.formatTime(getContext(), Long.valueOf(locateResults.get(locateResults.size() - 1).getCreateTime())))
                : text;
    }

    private String getDeviceStatusText() {
        if (deviceState == null) {
            return null;
        }
        // Priority: locating text, clear success, clear failure, a pending operation's result,
        // then the online or offline statement.
        if (0 == deviceState.getLocateState()) {
            setStatusSubTextColor(true);
            return getString(R.string.locating_new);
        }
        int onState = deviceState.getOnlineState();
        if (2 == deviceState.getClearState()) {
            setStatusTextColor(true);
            return getString(R.string.clear_device_success);
        }
        if (3 == deviceState.getClearState()) {
            setStatusTextColor(false);
            return getString(R.string.cleardata_fail);
        }
        setStatusTextColor(true);
        String text = getOperationResultText();
        if (text != null) {
            return text;
        }
        if (0 == onState) {
            return getOnlineStatement();
        }
        return getOfflineStatement();
    }

    /**
     * Returns the result text of the last remote operation, if any
     */
    private String getOperationResultText() {
        // The pending type is cleared right after it is read. Type 0 checks whistle and then lock
        // results. Type 1 gives the lock-failure text when lock state is 2, type 2 the
        // unlock-failure text when lock state is 6, and type 3 the whistle text. Any other type
        // gives null.
        int operation = PendingOperation.getOperationType();
        PendingOperation.clearOperationType();
        switch (operation) {
            case 0: {
                String text = getDefaultOperationText();
                if (null != text) {
                    return text;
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
                String text = getWhistleResultText();
                if (text != null) {
                    return text;
                }
                break;
            }
            default:
                return null;
        }
        return null;
    }

    private String getDefaultOperationText() {
        // A whistle result wins over a lock result, and it also requests a device-state refresh
        // when a device id is known.
        String text = getWhistleResultText();
        if (text != null) {
            if (defaultDeviceInfo != null && !TextUtils.isEmpty(defaultDeviceInfo.getDeviceID())) {
                DeviceListManager.getInstance().refreshDeviceState(defaultDeviceInfo.getDeviceID());
            }
            return text;
        }
        String lockText = getLockResultText();
        if (lockText != null) {
            return lockText;
        }
        return null;
    }

    private String getLockResultText() {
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

    private String getWhistleResultText() {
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

    private String getOnlineStatement() {
        int lockState = deviceState.getLockState();
        HwLog.i("Clearlossmode", "" + deviceState.getLockState());
        // Clear state 1 overrides the lock state. For lock state 3 the text depends on the locate
        // state: empty while it is 0, the online text only for 1, and the no-location text for any
        // other value. Unknown lock states are logged and give an empty string.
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
                }
                if (1 != deviceState.getLocateState()) {
                    return getString(R.string.located_online_without_location);
                }
                return getString(R.string.devicestate_online_new);
            case 4:
                return getString(R.string.unlock_device_online_new);
            case 5:
                return getString(R.string.unlock_device_success_new);
            default:
                HwLog.e("SplitMapFrament", "Get online statement error, lock state=" + lockState);
                return "";
        }
    }

    private String getOfflineStatement() {
        int lockState = deviceState.getLockState();
        // Offline mirrors the online statement, with its own lock-failure text for state 2. Lock
        // state 4 also switches the status text to the failure color.
        if (1 == deviceState.getClearState()) {
            return getString(R.string.clearing_device_offline);
        }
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
                HwLog.e("SplitMapFrament", "Get offline statement error, lock state=" + lockState);
                return "";
        }
    }

    /**
     * Sets the title bar icons according to the title color
     *
     * @param isShrink whether to show the shrink icon only
     */
    public void setFullScreen(boolean isShrink) {
        // The icon shade follows titleColor: the plain bar gets dark icons and the accent bar gets
        // white ones. Shrink mode swaps only the left icon and returns.
        if (isShrink) {
            if (titleColor == R.color.emui_white) {
                appBarLeft.setBackgroundResource(R.drawable.ic_toolbar_shrink);
            } else {
                appBarLeft.setBackgroundResource(R.drawable.ic_toolbar_shrink_white);
            }
            return;
        }
        if (titleColor == R.color.emui_white) {
            appBarLeft.setBackgroundResource(R.drawable.home_full_black);
            appBarRight.setBackgroundResource(R.drawable.home_refresh_black);
            appOptionView.setBackgroundResource(R.drawable.home_more_black);
        } else {
            appBarLeft.setBackgroundResource(R.drawable.home_full_white);
            appBarRight.setBackgroundResource(R.drawable.home_refresh_white);
            appOptionView.setBackgroundResource(R.drawable.home_more_white);
        }
    }

    /**
     * Hides the maps and fades in the map background before the map is switched
     */
    public void refreshMapOnLoad() {
        // Both branches leave the web view INVISIBLE before the mask is shown.
        if (!isGoogleMap()) {
            mapWebView.setVisibility(View.INVISIBLE);
        }
        if (isGoogleMap() && View.INVISIBLE != mapWebView.getVisibility()) {
            mapWebView.setVisibility(View.INVISIBLE);
        }
        showLoadingMask();
        // Alpha goes from 0 to 0, so nothing visibly fades. The animation acts as a 1.5-second
        // timer whose end event reaches AnimationEndListener.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 0.0f);
        animation.setDuration(1500L);
        mapMainBg.startAnimation(animation);
        animation.setAnimationListener(new AnimationEndListener(this));
    }

    private void onSwitchAnimationEnd() {
        if (deviceState == null) {
            return;
        }
        // The mask ends first. After a failed locate (state 3) the Baidu view stays hidden, and
        // the map content returns only when the placeholder is already gone.
        hideLoadingMask();
        if (3 == deviceState.getLocateState()) {
            baiduMapView.setVisibility(View.GONE);
            return;
        }
        if (View.GONE == mapMainBg.getVisibility()) {
            showMapContent();
        }
    }

    private void showMapContent() {
        // The chosen map is shown. Google also gets handler message 1001 after 500 ms and a view
        // reset.
        if (!isGoogleMap()) {
            baiduMapView.setVisibility(View.VISIBLE);
        } else {
            mapWebView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(1001, 500L);
            refreshMapView(true, false);
        }
        // While locating, the markers stay hidden. Otherwise the Baidu marker is redrawn, rebuilt
        // from scratch for lock state 0, and the web map and texts are refreshed.
        if (locateMode == LocateMode.LOCATING) {
            hideLocateMarkers();
        } else {
            if (!isGoogleMap() && !trajectoryMode) {
                if (0 == deviceState.getLockState()) {
                    removeMarkers();
                    locationMarker = null;
                }
                refreshMapMainView(currentMarkerIcon(), true, true);
            }
            refreshMapView(true, true);
            refreshDeviceInfoView();
        }
        // With lock state 0 the trajectory view is restored: on Google by rebuilding the page JSON
        // and sending message 103, and on Baidu by animating to centerLatLng.
        if (0 != deviceState.getLockState()) {
            return;
        }
        if (isGoogleMap()) {
            updateTrajectoryDetail(locateResults, false);
            handler.sendEmptyMessageDelayed(103, 0L);
        } else {
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(centerLatLng,
                    ZOOM_UNSET == zoom ? 16.0f : zoom);
            baiduMap.animateMapStatus(update);
        }
    }

    /**
     * Refresh google map, if the map is not initialized, just return
     *
     * @param resetMap remove all marker and reset map to replace them
     * @param refreshMarker remove the location marker and add it again
     */
    private void refreshMapView(boolean resetMap, boolean refreshMarker) {
        HwLog.d("SplitMapFrament", "refresh map main view");
        if (null == mapWebView) {
            return;
        }

        // For Baidu this only hides the web view.
        if (!isGoogleMap()) {
            mapWebView.setVisibility(View.GONE);
            return;
        }
        // When the web view becomes visible, the Baidu overlays are hidden so only one map shows
        // markers.
        if (View.VISIBLE != mapWebView.getVisibility()) {
            mapWebView.setVisibility(View.VISIBLE);
            if (null != locationMarker) {
                locationMarker.setVisible(false);
                infoMarker.setVisible(false);
                accuracyCircle.setVisible(false);
            }
        }

        // Posts in this order: remove the old web marker, push the location, reset the view, then
        // add the marker again.
        if (refreshMarker) {
            removeGoogleMarker();
        }
        updateGoogleMapData();
        if (resetMap) {
            resetMap();
        }

        if (refreshMarker) {
            addGoogleMarker();
        }
    }

    /**
     * Add marker based on map and device data
     */
    public void addGoogleMarker() {
        HwLog.d("SplitMapFrament", "add google marker");
        // Icon paths and sizes are written to the bridge before GoogleMarkerTask is posted, so the
        // page reads current values.
        updateGoogleMapInfo();
        activity.runOnUiThread(new GoogleMarkerTask(this));
    }

    /**
     * Update map information
     */
    private void updateGoogleMapInfo() {
        if (null == jsBridge) {
            return;
        }

        jsBridge.iconPath = getGoogleLocationIconPath();
        jsBridge.iconOffsetPath = getGoogleStateIconPath();

        Bitmap offsetBitmap = MapResourceUtil.loadBitmap(getContext(), jsBridge.iconOffsetPath);
        Bitmap iconBitmap = MapResourceUtil.loadBitmap(getContext(), jsBridge.iconPath);

        // Sizes are a third of the bitmap's pixels, so a 90x120 icon gives 30 and 40. When either
        // bitmap fails to load, the previous sizes stay.
        if (null != iconBitmap && null != offsetBitmap) {
            jsBridge.sizeXOffset = offsetBitmap.getWidth() / 3;
            jsBridge.sizeYOffset = offsetBitmap.getHeight() / 3;
            jsBridge.sizeX = iconBitmap.getWidth() / 3;
            jsBridge.sizeX = iconBitmap.getWidth() / 3;
            jsBridge.sizeY = iconBitmap.getHeight() / 3;
            iconBitmap.recycle();
        }
    }

    private String getGoogleStateIconPath() {
        // Online state 0 picks the green set; any other state picks the gray set.
        if (0 == deviceState.getOnlineState()) {
            return getGreenIconPath();
        }
        return getGrayIconPath();
    }

    private String getGoogleLocationIconPath() {
        if (0 == deviceState.getOnlineState()) {
            return "images/ic_location_online.png";
        }
        return "images/ic_location_offline.png";
    }

    private String getGreenIconPath() {
        String path;
        // Clear state 2 wins over the lock state in both colors. Green uses the lock badge only
        // for lock state 0, while gray uses it for states 0 and 1.
        if (2 == deviceState.getClearState()) {
            path = "images/img_clean_green.png";
        } else if (0 == deviceState.getLockState()) {
            path = "images/img_lock_green.png";
        } else {
            path = "images/img_phone_green.png";
        }
        return path;
    }

    private String getGrayIconPath() {
        String path;
        if (2 == deviceState.getClearState()) {
            path = "images/img_clean_gray.png";
        } else if (0 == deviceState.getLockState()
                || 1 == deviceState.getLockState()) {
            path = "images/img_lock_gray.png";
        } else {
            path = "images/img_phone_gray.png";
        }
        return path;
    }

    public void updateGoogleMapData() {
        // On Google, stored WGS values are preferred when both are non-zero. When both are 0 on
        // sites other than 0 and 1, the coordinates go through transformGps; otherwise
        // setGoogleLatLng decides. GoogleMapRefreshTask is posted afterwards.
        Map<String, Double> map = getLatLngMap(isGoogleMap());
        double latF = map.get("latF");
        double lngF = map.get("lngF");
        if (0 == deviceState.getLatitudeWgs() && 0 == deviceState.getLongitudeWgs()
            && (siteId != 0 && siteId != 1)) {
            setGoogleLatLngGps(latF, lngF);
        } else {
            setGoogleLatLng(latF, lngF);
        }
        activity.runOnUiThread(new GoogleMapRefreshTask(this));
    }

    private void setGoogleLatLngGps(double latF, double lngF) {
        setGoogleLatLngWgs(latF, lngF);
    }

    /**
     * Sets google marker on map of web
     */
    public void setGoogleLatLngWgs(double latF, double lngF) {
        // Converts with transformGps using the current country code and stores the result on the
        // bridge, where the page reads it through getLat and getLng.
        LatLngResult pair = TrajectoryUtil.transformGps(latF, lngF, countryCode);
        latF = pair.getLatitude();
        lngF = pair.getLongitude();
        jsBridge.lat = latF;
        jsBridge.lng = lngF;
    }

    private void setGoogleLatLng(double latF, double lngF) {
        // Without WGS values, a location inside China goes through transformChina and any other
        // location through transformGps. With WGS values, transformGps is used.
        if (0 == deviceState.getLatitudeWgs() && 0 == deviceState.getLongitudeWgs()) {
            setGoogleLatLngTrans(latF, lngF);
        } else {
            setGoogleLatLngWgs(latF, lngF);
        }
    }

    /**
     * Sets google marker on map of web
     */
    private void setGoogleLatLngTrans(double latF, double lngF) {
        if (TrajectoryUtil.isInChina(latF, lngF, countryCode)) {
            LatLngResult pair = TrajectoryUtil.transformChina(latF, lngF);
            latF = pair.getLatitude();
            lngF = pair.getLongitude();
            jsBridge.lat = latF;
            jsBridge.lng = lngF;
        } else {
            setGoogleLatLngWgs(latF, lngF);
        }

    }

    private Map<String, Double> getLatLngMap(boolean preferWgs) {
        double latF, lngF;
        Map<String, Double> map = new HashMap<>();
        // A zero in either WGS field counts as having no WGS value, so the stored latitude and
        // longitude are used instead.
        if (preferWgs && (0 != deviceState.getLatitudeWgs() && 0 != deviceState.getLongitudeWgs())) {
            latF = deviceState.getLatitudeWgs();
            lngF = deviceState.getLongitudeWgs();
        } else {
            latF = deviceState.getLatitude();
            lngF = deviceState.getLongitude();
        }

        map.put("latF", latF);
        map.put("lngF", lngF);
        return map;
    }

    /**
     * Runs a UI refresh on the UI thread
     */
    public void runUiRefresh() {
        activity.runOnUiThread(new RunUiRefreshTask(this));
    }

    /**
     * Add end point marker based on map and device data
     */
    protected void addGoogleEndMarker() {
        HwLog.d("SplitMapFrament", "refresh google end mark");
        updateGoogleMapInfo();
        activity.runOnUiThread(new GoogleEndMarkerTask(this));
    }

    public void hideLoadingMask() {
        // The mask is a gray-white background on the main layout plus the center progress spinner.
        // showLoadingMask also hides both map views while it shows.
        mainLayout.setBackgroundDrawable(getResources().getDrawable(R.color.map_bg_color));
        centerProgress.setVisibility(View.GONE);
    }

    public void showLoadingMask() {
        hideLocateMarkers();
        baiduMapView.setVisibility(View.GONE);
        mapWebView.setVisibility(View.GONE);
        mainLayout.setBackgroundDrawable(getResources().getDrawable(R.color.gray_white_30));
        centerProgress.setVisibility(View.VISIBLE);
    }

    private void hideLocateMarkers() {
        // On Google the web marker is removed. On Baidu the three overlays are only hidden, so the
        // next refresh can show them again without rebuilding.
        if (isGoogleMap()) {
            removeGoogleMarker();
        } else if (null != locationMarker) {
            locationMarker.setVisible(false);
            infoMarker.setVisible(false);
            accuracyCircle.setVisible(false);
        }
    }

    /**
     * Remove marker of location
     */
    private void removeGoogleMarker() {
        HwLog.d("SplitMapFrament", "remove google marker");
        // Does nothing unless Google is the current provider.
        if (!isGoogleMap()) {
            return;
        }
        activity.runOnUiThread(new GoogleRemoveMarkerTask(this));
    }

    private void resetMap() {
        HwLog.d("SplitMapFrament", "reset map");
        // In trajectory mode the reset goes through handler message 103 instead of GoogleResetTask.
        if (trajectoryMode) {
            handler.sendEmptyMessage(103);
            return;
        }
        if (!isGoogleMap()) {
            return;
        }
        activity.runOnUiThread(new GoogleResetTask(this));
    }

    /**
     * Show action bar menu
     *
     * @param view the anchor of popup menu
     */
    private void showPopupMenu(View view) {
        HwLog.d("SplitMapFrament", "showPopupMenu");
        PopupMenu popupMenu = new PopupMenu(context, view);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.actionbar_split_menu, menu);
        refreshItem = menu.findItem(R.id.menu_refresh);
        instructionsItem = menu.findItem(R.id.menu_instructions);
        settingItem = menu.findItem(R.id.menu_setting);
        exitItem = menu.findItem(R.id.menu_exit);
        changeMapItem = menu.findItem(R.id.menu_change_map);

        // Only the map switch item is shown, and its title offers the provider that is not
        // current. The items are kept in fields so changeMap and refreshOutSideDevice can retitle
        // the switch later.
        refreshItem.setVisible(false);
        instructionsItem.setVisible(false);
        settingItem.setVisible(false);
        exitItem.setVisible(false);
        changeMapItem.setVisible(true);

        if (isGoogleMap()) {
            changeMapItem.setTitle(getString(R.string.change_to_baidu_map));
        } else {
            changeMapItem.setTitle(getString(R.string.change_to_google_map));
        }
        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this));
        popupMenu.show();
    }

    /**
     * Loads the google map once, hiding the baidu map outside the baidu sites
     */
    private void refreshOutSideDevice() {
        HwLog.d("SplitMapFrament", "show out side device");
        // Once loadGoogleMap has started a load, later calls return at once. On sites other than 0
        // and 1 the Baidu view is hidden and the menu offers Baidu. The web view is hidden at the
        // end only if the Baidu view is still visible.
        if (googleMapLoading) {
            return;
        }
        if (siteId != 0 && siteId != 1) {
            if (null != changeMapItem) {
                changeMapItem.setTitle(getString(R.string.change_to_baidu_map));
            }
            baiduMapView.setVisibility(View.GONE);
        }
        loadGoogleMap();
        if (isGoogleMap()) {
            refreshMapView(true, false);
        }
        if (View.VISIBLE == baiduMapView.getVisibility()) {
            mapWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Load google map
     */
    private void loadGoogleMap() {
        HwLog.d("SplitMapFrament", "load google map");
        // Loads only while googleMapReady is true, and then also hides the Baidu view. The
        // trajectory page leaves mapLoaded false so loadGoogleNormalMap may later load map.html.
        // Handler message 1001 follows one second after either page.
        if (googleMapReady) {
            googleMapLoading = true;
            mapLoaded = true;
            baiduMapView.setVisibility(View.GONE);
            if (trajectoryMode) {
                mapLoaded = false;
                mapWebView.loadUrl("file:///android_asset/mapwithtrajectory.html");
            } else {
                mapWebView.loadUrl("file:///android_asset/map.html");
            }
            handler.sendEmptyMessageDelayed(1001, 1000L);
        }
    }

    private void updateSetPhoneNumState() {
        if (deviceState == null) {
            return;
        }
        stateReady = true;
        // The phone-number row shows for any device whose online state is not 0. The enable or
        // disable call then reapplies that visibility together with the button states.
        if (deviceState.getOnlineState() == 0) {
            HwLog.d("SplitMapFrament", "setMapSetPhoneNum false");
            mapSetPhoneNum = false;
        } else {
            HwLog.d("SplitMapFrament", "setMapSetPhoneNum true");
            mapSetPhoneNum = true;
        }
        if (2 == deviceState.getClearState()) {
            disableFunctions();
        } else {
            enableFunctions();
        }
    }

    protected void refreshLocateMap() {
        HwLog.d("SplitMapFrament", "refresh locate map");
        // The trajectory is always cleared first. Devices without track reporting just redraw the
        // single marker. With track reporting, lock state 0 starts trajectory mode and queries the
        // path, and any other lock state drops the trajectory and redraws the marker.
        clearHistoryTrajectory();
        if (!deviceState.isSupportTrackReport()) {
            refreshMapMainView(currentMarkerIcon(), true, true);
            HwLog.d("SplitMapFrament", "the device is not SupportTrackReport");
            trajectoryMode = false;
            return;
        }
        if (0 == deviceState.getLockState()) {
            initTrajectoryMode();
        } else {
            trajectoryMode = false;
            markerClickListener = null;
            refreshMapMainView(currentMarkerIcon(), true, true);
        }
    }

    public void handleModifyPhoneNumRefresh(Context context, Intent intent) {
        boolean isModifying = false;
        boolean isModifyFail = false;
        try {
            // Missing extras read as false. An exception while reading keeps whatever was read
            // before it.
            isModifying = intent.getBooleanExtra("isModifyingPhoneNum", false);
            isModifyFail = intent.getBooleanExtra("isModifyPhoneFail", false);
        } catch (Exception e) {
            HwLog.e("SplitMapFrament", "noticeModifyPhoneNumRefresh exception");
        }
        // When not modifying, the spinner stops. The fail flag shows the failure toast.
        if (isModifying) {
            setMessagePatterm.setmProgressBarRightVisible(true);
            setMessagePatterm.setmArrowRightVisible(false);
        } else {
            setMessagePatterm.setmProgressBarRightVisible(false);
            setMessagePatterm.setmArrowRightVisible(true);
        }
        if (isModifyFail) {
            Toast.makeText(context, R.string.modify_phoneNum_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public void handleModifyPhoneNumState(Intent intent) {
        // The first state broadcast after a locate leaves the spinner as it is, because locating
        // is still true. Every broadcast then clears the flag.
        if (!locating) {
            setMessagePatterm.setmProgressBarRightVisible(false);
            setMessagePatterm.setmArrowRightVisible(true);
        }
        locating = false;
        boolean isQueryFail = false;
        boolean isNotifyChange = false;
        String phoneNum = null;
        try {
            isQueryFail = intent.getBooleanExtra("isQueryModifyPhoneFail", false);
            phoneNum = intent.getStringExtra("phoneNum");
            isNotifyChange = intent.getBooleanExtra("isNotifyChange", false);
        } catch (Exception e) {
            HwLog.e("SplitMapFrament", "setModifyPhoneNumState exception");
        }
        if (isQueryFail) {
            Toast.makeText(context, R.string.modify_phoneNum_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (phoneNum != null) {
            // The number arrives encrypted and is decrypted before it is checked.
            phoneNum = CipherUtils.decrypt(context, phoneNum);
        }
        boolean isUnset = isPhoneNumUnset(phoneNum);
        // Only a change notice with a real number updates the row and the saved number. Anything
        // else shows the unset label and saves an empty string.
        if (isNotifyChange && !isUnset) {
            setMessagePatterm.setmArrowText(phoneNum);
            MapPreferences.setPhoneNumber(phoneNum);
        } else {
            setMessagePatterm.setmArrowText(getResources().getText(R.string.set_message_unset).toString());
            MapPreferences.setPhoneNumber("");
        }
    }

    private boolean isPhoneNumUnset(String phoneNum) {
        // An empty value or the fixed string checked here both count as unset.
        return "3399".equals(phoneNum) || TextUtils.isEmpty(phoneNum);
    }

    private void drawAccuracyCircle(LatLng point, double radius) {
        // A new circle is created with the given radius; later calls move, resize and show it.
        if (accuracyCircle == null) {
            // The fill color is chosen only when the circle is created: green for online state 0,
            // gray otherwise. The radius is truncated to whole metres, so 35.9 becomes 35.
            CircleOptions circleOptions = new CircleOptions().center(point).radius((int) radius);
            if (deviceState.getOnlineState() == 0) {
                circleOptions.fillColor(context.getColor(R.color.accuracy_green));
            } else {
                circleOptions.fillColor(context.getColor(R.color.accuracy_gray));
            }
            accuracyCircle = (Circle) baiduMap.addOverlay(circleOptions);
        } else {
            accuracyCircle.setCenter(point);
            accuracyCircle.setRadius((int) radius);
            accuracyCircle.setVisible(true);
        }
    }

    private void startLoadingAnim() {
        // The whistle icon's drawable is cast to AnimationDrawable, and start is skipped while it
        // is already running.
        AnimationDrawable anim = (AnimationDrawable) whistleIcon.getDrawable();
        if (anim != null && !anim.isRunning()) {
            anim.start();
        }
    }

    private void stopLoadingAnim() {
        // Rewinds to the first frame before stopping, so the idle icon is shown.
        AnimationDrawable anim = (AnimationDrawable) whistleIcon.getDrawable();
        anim.selectDrawable(0);
        anim.stop();
    }

    private void startLockAnim() {
        // The first call swaps in the tween layer image, shows the loading image, and loads the
        // lock animation with a linear interpolator and fill-after. Later calls reuse the
        // animation and return if it has already started. stopLockAnim nulls it, so the next start
        // builds it again.
        if (lockAnimation == null) {
            lockIcon.setImageDrawable(context.getDrawable(R.drawable.lock_button_tween_layer1));
            lockLoadingIcon.setVisibility(View.VISIBLE);
            lockAnimation = AnimationUtils.loadAnimation(context, R.anim.lock_anim);
            LinearInterpolator lin = new LinearInterpolator();
            if (null != lockAnimation) {
                lockAnimation.setInterpolator(lin);
                lockAnimation.setFillAfter(true);
            }
        } else {
            if (lockAnimation.hasStarted()) {
                return;
            }
        }
        lockIcon.startAnimation(lockAnimation);
    }

    private void stopLockAnim() {
        // Clears the animation, restores the selector image and hides the loading image.
        lockIcon.clearAnimation();
        lockIcon.invalidate(); // Call force update
        lockAnimation = null;
        lockIcon.setImageDrawable(context.getDrawable(R.drawable.lock_img_selector));
        lockLoadingIcon.setVisibility(View.GONE);
    }

    private void resetLockAnim() {
        stopLockAnim();
        lockIcon.setImageDrawable(context.getDrawable(R.drawable.lock_img_selector));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindWebView() {
        // bind WebView
        mapWebView = ViewUtils.findView(mainView, R.id.map_web_view);
        mapWebView.setWebViewClient(new MapWebViewClient());
        mapWebView.setWebChromeClient(new MapWebChromeClient());
        WebSettings webSettings = mapWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        jsBridge = new MapJsBridge(this);
        mapWebView.addJavascriptInterface(jsBridge, "Android");
    }

    private void showCenterBtnIfNeeded() {
        // Reached from the page through the bridge. For Google it posts GoogleCenterTask only when
        // the center button is not already visible.
        if (!isGoogleMap()) {
            return;
        }
        if (null == centerButton) {
            return;
        }
        if (View.VISIBLE == centerButton.getVisibility()) {
            return;
        }
        activity.runOnUiThread(new GoogleCenterTask(this));

    }

    private void clickWhistle() {
        HwLog.d("SplitMapFrament", "Click whistle device");
        if (!DeviceUtils.isNetworkConnected(context)) {
            showNetworkAlert(context);
            return;
        }
        // whistling is set first, so refreshMapOnLocateEnd leaves the map alone. An online device
        // (state 0) gets a confirm dialog. An offline device, or a missing default device, goes
        // straight to the delayed loading state.
        whistling = true;
        boolean isOnline = false;
        if (null == defaultDeviceInfo) {
            HwLog.e("SplitMapFrament", "Default device info is null");
        } else {
            String defaultDeviceId = defaultDeviceInfo.getDeviceID();
            deviceState = DeviceListManager.getInstance().getDeviceState(defaultDeviceId);
            isOnline = 0 == deviceState.getOnlineState();
            if (isOnline) {
                showWhistleDialog(defaultDeviceId);
            }
        }

        if (!isOnline) {
            startWhistleDelay();
        }
    }

    private boolean isGoogleMap() {
        // Logs on every call, and is called from most drawing paths.
        boolean flag = mapType == MapActivity.MapProvider.GOOGLE;
        HwLog.d("SplitMapFrament", "isGoogle: " + flag);
        return flag;
    }

    private class MapWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load on any certificate error.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops every navigation inside the view. Links the user tapped (anchor
            // or image anchor hit types) open in an external ACTION_VIEW activity instead. Any
            // navigation also sets googleMapReady to false, which blocks loadGoogleMap until
            // initMapSuccess.
            googleMapReady = false;
            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            if (null != hitTestResult) {
                int hittype = hitTestResult.getType();
                if (WebView.HitTestResult.SRC_ANCHOR_TYPE == hittype
                        || WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE == hittype) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        HwLog.i("SplitMapFrament", "MapWebViewClient:" + e.getMessage());
                    }

                }
            }
            return true;
        }
    }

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

    public static class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
        private NoOpClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public static class NoOpDialogListener implements android.content.DialogInterface.OnClickListener {
        private NoOpDialogListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    private class MarkerClickListener implements BaiduMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Tapping the location marker (online z-index) shows the badge and the info window.
            // Tapping the badge (info z-index) hides both. Other markers leave the info window as
            // it is.
            if (MARKER_ONLINE_Z_INDEX == marker.getZIndex()) {
                if (null != infoMarker) {
                    infoMarker.setVisible(true);
                }
                infoWindowShown = true;
                baiduMap.showInfoWindow(infoWindow);
            } else if (MARKER_INFO_Z_INDEX == marker.getZIndex()) {
                if (null != infoMarker) {
                    infoMarker.setVisible(false);
                }
                infoWindowShown = false;
                baiduMap.hideInfoWindow();
            }
            return false;
        }
    }

    private class MapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {
        @Override
        public void onMapStatusChangeStart(MapStatus mapstatus, int reason) {
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapstatus) {
            // Any pan or zoom start shows the center button when a visible location marker exists
            // or trajectory mode is on, and it hides the info window. The finish callback reopens
            // the window if infoWindowShown is still set.
            if (null != locationMarker && true == locationMarker.isVisible()
                || trajectoryMode) {
                centerButton.setVisibility(View.VISIBLE);
            }
            baiduMap.hideInfoWindow();
        }

        @Override
        public void onMapStatusChange(MapStatus mapstatus) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapstatus) {
            if (infoWindowShown) {
                baiduMap.showInfoWindow(infoWindow);
            }
        }
    }

    /**
     * Holds values the map pages read through getters. The Java side writes the fields before
     * posting the tasks that make the page read them. Methods called from JavaScript run on the
     * WebView's bridge thread, not on the UI thread.
     */
    public class MapJsBridge {
        /**
         * Weak reference used by the callbacks. The getters instead read the enclosing fragment's
         * deviceState directly.
         */
        private WeakReference<SplitMapFrament> fragmentRef;

        public double lat;

        public double lng;

        public String locateResultJson;

        public float zoom;

        public int sizeX;

        public int sizeY;

        public int sizeXOffset;

        public int sizeYOffset;

        public String iconPath;

        public String iconOffsetPath;

        public String midIconPath;

        public String lineColor;

        public MapJsBridge(SplitMapFrament frament) {
            fragmentRef = new WeakReference<>(frament);
        }

        @JavascriptInterface
        public boolean isOnline() {
            // Online state 0 counts as online, the same test the Java side uses.
            return deviceState.getOnlineState() == 0;
        }

        @JavascriptInterface
        public double getLng() {
            return lng;
        }

        @JavascriptInterface
        public double getLat() {
            return lat;
        }

        @JavascriptInterface
        public double getAccuracy() {
            return deviceState.getAccuracy();
        }

        @JavascriptInterface
        public String getLocateResult() {
            return locateResultJson;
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

        @JavascriptInterface
        public void initMapSuccess() {
            HwLog.i("SplitMapFrament", "init google map success");
            SplitMapFrament frament = fragmentRef.get();
            if (null != frament) {
                frament.updateGoogleMapData();
                frament.addGoogleMarker();
            }
            googleMapReady = true;
            MapActivity host = (MapActivity) getActivity();
            if (null != host) {
                host.reportMapLoaded();
            }
        }

        @JavascriptInterface
        public void showCenterBtn() {
            SplitMapFrament frament = fragmentRef.get();
            frament.showCenterBtnIfNeeded();
        }

        /**
         * Page log lines are written under the GoogleMap tag, at info level here and at debug
         * level in LogDebug.
         */
        @JavascriptInterface
        public void Log(String log) {
            HwLog.i("GoogleMap", log);
        }

        @JavascriptInterface
        public void LogDebug(String log) {
            HwLog.d("GoogleMap", log);
        }
    }

    private class ReloadDeviceClickListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Blanks the map, asks for the device list to be reloaded through a local broadcast,
            // and hides the map view, which also rereads the default device.
            clearMapFragment();
            Intent intent = new Intent("com.huawei.android.findmyphone.intent.ACTION_UI_RELOAD_DEVICE_LIST");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            hideMapView();
        }
    }

    private void loadIsSystemAccount() {
        // Read on every start. Only the clear-data request forwards it.
        isSystemAccount = LoginInfo.isSystemAccount(getContext());
    }

}
