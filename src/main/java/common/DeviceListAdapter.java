/*
 * Binds a RecyclerView to a private copy of DeviceListManager's device list, one ListPatterm row
 * per device. Each row shows the device's alias, or a no-name string, and its terminal type, and
 * the selected device is marked. The copy is taken at construction and refreshed only by
 * setSelectedDevice, so the rows change only through that call. Each holder remembers the device
 * it was last bound to and, on a tap, posts it to the screen's handler.
 */
package common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.findmyphone.DeviceInfo;
import com.huawei.android.findmyphone.ui.widget.ListPatterm;

import java.util.ArrayList;
import java.util.List;

/**
 * The device list of the map screen and of the split device-list pane: a row a device of the last list
 * read (name and type). A tap sends message 4003 with the device under "defaultdevice" to the screen.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceHolder> {
    public static final int MSG_DEVICE_SELECTED = 4003;

    private final Context context;
    private final Handler handler;
    /**
     * A snapshot rather than the manager's live list; clear-then-addAll keeps this same list
     * object for the adapter.
     */
    private final List<DeviceInfo> devices = new ArrayList<>();
    /**
     * Compared by device id, not by reference, so a device object from a newer list read still
     * matches.
     */
    private DeviceInfo selectedDevice;

    public DeviceListAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        devices.addAll(DeviceListManager.getInstance().getDeviceList());
    }

    /** Marks the screen's device (null: none) and shows the manager's latest list. */
    public void setSelectedDevice(DeviceInfo device) {
        selectedDevice = device;
        // The whole list is replaced and notifyDataSetChanged redraws every row, because both the
        // list and the selection may have changed.
        devices.clear();
        devices.addAll(DeviceListManager.getInstance().getDeviceList());
        notifyDataSetChanged();
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListPatterm row = new ListPatterm(context, null);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new DeviceHolder(row);
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        DeviceInfo device = devices.get(position);
        String name = device.getDeviceAliasName();
        // An empty or null alias shows the no-name string instead.
        holder.row.setmText(TextUtils.isEmpty(name) ? context.getString(R.string.nodevicename) : name);
        holder.row.setmSecondtext(device.getTerminalType());
        // setSelected runs on every bind, true or false, so recycled rows that showed another
        // selection are reset.
        holder.row.setSelected(null != selectedDevice && TextUtils.equals(selectedDevice.getDeviceID(),
                device.getDeviceID()));
        // Stored on each bind because holders are recycled: a tap must send the device now shown,
        // not the one the holder was made for.
        holder.device = device;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /** A row; its tap hands the device to the screen. */
    class DeviceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ListPatterm row;
        private DeviceInfo device;

        DeviceHolder(ListPatterm row) {
            super(row);
            this.row = row;
            row.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A holder not yet bound has no device, and an adapter built without a handler can't
            // report taps, so both cases ignore the tap.
            if (null == handler || null == device) {
                return;
            }
            Message msg = handler.obtainMessage(MSG_DEVICE_SELECTED);
            Bundle data = new Bundle();
            // DeviceInfo travels as a Serializable under "defaultdevice"; obtainMessage ties the
            // message to this handler.
            data.putSerializable("defaultdevice", device);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }
}
