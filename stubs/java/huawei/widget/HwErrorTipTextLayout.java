// Stand-in for the vendor UI kit's error-tip layout: its children (an edit text) with an error line below.
package huawei.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HwErrorTipTextLayout extends LinearLayout {
    private TextView errorView;

    public HwErrorTipTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setError(CharSequence error) {
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setTextColor(Color.RED);
            addView(errorView);
        }
        errorView.setText(error);
        errorView.setVisibility(error == null ? View.GONE : View.VISIBLE);
    }
}
