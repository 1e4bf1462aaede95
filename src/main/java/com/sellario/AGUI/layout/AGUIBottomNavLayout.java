/*
 * Horizontal bar of equal-width tabs built in code from BottomNavTab entries. The setters only
 * store data. build() throws away any old tab views and creates an icon and a name for each tab.
 * setSelectedTab repaints icons and name colours from the stored lists. A tap first repaints the
 * selection, then passes the tab's position to the listener.
 */
package com.sellario.AGUI.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellario.AGUI.layout.model.BottomNavTab;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal tabs, each an icon above its name. Set the data source and styles, then build();
 * a tap selects the tab and reports its position to the item click listener.
 */
public class AGUIBottomNavLayout extends LinearLayout {
    private List<BottomNavTab> tabs = new ArrayList<>();
    /**
     * Matches tabs by index; only build fills it, so before build setSelectedTab has nothing to
     * repaint.
     */
    private final List<ImageView> iconViews = new ArrayList<>();
    private final List<TextView> nameViews = new ArrayList<>();
    /**
     * 0, the first tab, until setDataSource or setSelectedTab changes it.
     */
    private int selectedIndex;
    private int iconWidthDp = 24;
    private int iconHeightDp = 24;
    private int textSizeSp = 12;
    /**
     * A colour id of 0 leaves the TextView's default colour, since setSelectedTab skips it.
     */
    private int normalColorRes;
    private int selectedColorRes;
    private OnItemOnclickListener onItemOnclickListener;

    public AGUIBottomNavLayout(Context context) {
        this(context, null);
    }

    public AGUIBottomNavLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AGUIBottomNavLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setDataSource(List<BottomNavTab> tabs, int defaultIndex) {
        this.tabs = tabs;
        this.selectedIndex = defaultIndex;
    }

    /**
     * Icon size in dp.
     */
    public void setTabIconStyle(int width, int height) {
        this.iconWidthDp = width;
        this.iconHeightDp = height;
    }

    /**
     * Text size in sp; the colours are colour resource ids.
     */
    public void setTabNameStyle(int textSize, int normalColorRes, int selectedColorRes) {
        this.textSizeSp = textSize;
        this.normalColorRes = normalColorRes;
        this.selectedColorRes = selectedColorRes;
    }

    public void build() {
        removeAllViews();
        iconViews.clear();
        nameViews.clear();
        // Icon size and text size are read here, so the style setters must come before build to
        // take effect; the name colours are read later, on each selection.
        for (int i = 0; i < tabs.size(); i++) {
            // Copied into a final local so each click listener keeps its own tab index.
            final int position = i;
            LinearLayout tabView = new LinearLayout(getContext());
            tabView.setOrientation(VERTICAL);
            tabView.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            tabView.addView(icon, new LayoutParams(dp(iconWidthDp), dp(iconHeightDp)));
            TextView name = new TextView(getContext());
            name.setText(tabs.get(i).getName());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            name.setGravity(Gravity.CENTER);
            tabView.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedTab(position);
                    if (onItemOnclickListener != null) {
                        onItemOnclickListener.onItemClick(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the bar evenly: four tabs on a 1080 px bar get 270 px
            // each.
            addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            iconViews.add(icon);
            nameViews.add(name);
        }
        // Paints the first selection; a default index outside 0..size-1 leaves every tab
        // unselected.
        setSelectedTab(selectedIndex);
    }

    public void setOnItemOnclickListener(OnItemOnclickListener onItemOnclickListener) {
        this.onItemOnclickListener = onItemOnclickListener;
    }

    /**
     * Shows the tab at position as selected and every other as not; it does not call the
     * listener.
     */
    public void setSelectedTab(int position) {
        // Stored even before build, so a later build selects this position.
        selectedIndex = position;
        for (int i = 0; i < iconViews.size(); i++) {
            BottomNavTab tab = tabs.get(i);
            boolean selected = i == position;
            iconViews.get(i).setImageResource(selected ? tab.getSelectedIconRes() : tab.getUnselectedIconRes());
            int colorRes = selected ? selectedColorRes : normalColorRes;
            if (colorRes != 0) {
                nameViews.get(i).setTextColor(ContextCompat.getColor(getContext(), colorRes));
            }
            // setSelected also drives any state-list colours or drawables the name view has.
            nameViews.get(i).setSelected(selected);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: 24 dp at density 1.33 is 31.92, which becomes 31
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Gets the tapped position after the selection is repainted, even when that tab was already
     * selected.
     */
    public interface OnItemOnclickListener {
        void onItemClick(int position);
    }
}
