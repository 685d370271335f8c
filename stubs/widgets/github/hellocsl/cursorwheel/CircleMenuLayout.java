/*
 * Stand-in for the CursorWheelLayout library's CircleMenuLayout (not served by a registry here): a
 * ViewGroup that lays one item (icon over text) per entry around a centre item, and reports taps on
 * an item or on the centre. Only the members that SOSActivity calls.
 */
package github.hellocsl.cursorwheel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CircleMenuLayout extends ViewGroup {

    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }

    private OnMenuItemClickListener listener;
    private final TextView center;

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        center = new TextView(context);
        // The centre item's text, size and colours are fixed in this stub; a general-purpose menu
        // library would not build an "SOS" centre of its own.
        center.setText("SOS");
        center.setTextSize(28);
        center.setTextColor(Color.WHITE);
        center.setGravity(Gravity.CENTER);
        center.setBackgroundColor(Color.rgb(198, 40, 40));
        center.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.itemCenterClick(v);
                }
            }
        });
        addView(center);
    }

    public void setMenuItemIconsAndTexts(int[] icons, String[] texts) {
        removeViews(1, getChildCount() - 1);
        for (int i = 0; i < texts.length; i++) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(icons[i]);
            item.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
            TextView text = new TextView(getContext());
            text.setText(texts[i]);
            text.setTextColor(Color.rgb(38, 50, 56));
            item.addView(text);
            final int pos = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.itemClick(v, pos);
                    }
                }
            });
            addView(item);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(dp(300), widthMeasureSpec), getDefaultSize(dp(300), heightMeasureSpec));
        int size = MeasureSpec.makeMeasureSpec(dp(96), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(size, size);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx = (r - l) / 2, cy = (b - t) / 2, half = dp(48);
        int radius = Math.min(cx, cy) - half;
        int items = getChildCount() - 1;
        for (int i = 0; i < getChildCount(); i++) {
            int x = cx, y = cy;
            if (i > 0) {
                double angle = 2 * Math.PI * (i - 1) / items - Math.PI / 2;
                x += (int) (radius * Math.cos(angle));
                y += (int) (radius * Math.sin(angle));
            }
            getChildAt(i).layout(x - half, y - half, x + half, y + half);
        }
    }
}
