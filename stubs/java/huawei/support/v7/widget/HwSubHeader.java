// Stand-in for the vendor UI kit's list with sub-headers: a plain support RecyclerView.
package huawei.support.v7.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class HwSubHeader extends RecyclerView {
    public HwSubHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
