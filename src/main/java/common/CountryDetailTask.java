/*
 * Reverse-geocodes the default device's last known position on whatever thread runs the task. The
 * resulting ISO country code is stored on the map host that built the task. The default device and
 * its DeviceState come from DeviceListManager. Nothing happens when there is no device, no state,
 * no location or no geocoder. A failed lookup is only logged, leaving the host's code as it was.
 */
package common;

import android.location.Address;
import android.location.Geocoder;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.findmyphone.DeviceInfo;
import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the country of the selected device's position (run on its own thread: the platform geocoder
 * blocks) and gives its code to the map screen, which then tells China from elsewhere by it.
 */
public class CountryDetailTask implements Runnable {
    private static final String TAG = "CountryDetailTask";

    /**
     * Only one of these is set, by the chosen constructor; the activity is checked first when
     * storing the result.
     */
    private MapActivity activity;
    private SplitMapFrament frament;

    public CountryDetailTask(MapActivity activity) {
        this.activity = activity;
    }

    public CountryDetailTask(SplitMapFrament frament) {
        this.frament = frament;
    }

    @Override
    public void run() {
        DeviceInfo device = DeviceListManager.getInstance().getDefaultDeviceInfo();
        DeviceState state = null == device ? null : DeviceListManager.getInstance().getDeviceState(device.getDeviceID());
        // Geocoder.isPresent is false on devices without a geocoding backend, where
        // getFromLocation would fail anyway.
        if (null == state || !state.hasLocation() || !Geocoder.isPresent()) {
            return;
        }
        try {
            // Locale.ENGLISH fixes the locale of the returned address, and the limit of 1 asks
            // only for the best match.
            List<Address> addresses = new Geocoder(PhoneFinderApplication.getInstance(), Locale.ENGLISH)
                    .getFromLocation(state.getLatitude(), state.getLongitude(), 1);
            // An empty result or an address without a country leaves the host's code untouched.
            if (null == addresses || addresses.isEmpty() || null == addresses.get(0).getCountryCode()) {
                return;
            }
            String code = addresses.get(0).getCountryCode();
            if (activity != null) {
                MapActivity.setCountryCode(activity, code);
            } else {
                // The pane's field is written directly from this thread, while the activity path
                // goes through MapActivity.setCountryCode.
                frament.countryCode = code;
            }
        } catch (IOException e) {
            HwLog.e(TAG, "country of the device: " + e.getMessage());
        }
    }
}
