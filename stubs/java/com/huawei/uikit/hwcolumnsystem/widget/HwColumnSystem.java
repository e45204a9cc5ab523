// Stand-in for the vendor UI kit's column system: the column count from the screen width.
package com.huawei.uikit.hwcolumnsystem.widget;

import android.content.Context;

/**
 * Columns of the layout grid: 4 below 600dp wide, 8 below 840dp, else 12.
 */
public class HwColumnSystem {
    private final Context context;

    public HwColumnSystem(Context context) {
        this.context = context;
    }

    public int getTotalColumnCount() {
        int widthDp = context.getResources().getConfiguration().screenWidthDp;
        return widthDp < 600 ? 4 : widthDp < 840 ? 8 : 12;
    }
}
