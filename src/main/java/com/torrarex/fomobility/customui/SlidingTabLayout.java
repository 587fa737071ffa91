package com.torrarex.fomobility.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torrarex.fomobility.customuiadapter.ViewPagerAdapter;

/**
 * The tab strip of a ViewPager: one tab per page, a tab click shows its page, and the selected tab
 * is underlined in the indicator color.
 * The second argument of setViewPager is the screen's tab type: TAB_TYPE_ICONS (0, the home screen,
 * whose ViewPagerAdapter is built with icons) shows the icons from ViewPagerAdapter.getDrawableId;
 * TAB_TYPE_LIGHT_TITLES (1, follow-ups, on the app color) shows the page titles in white; the other
 * types (2 cases, 3 add crop/product, both on a gray strip) show them in black.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    public static final int TAB_TYPE_ICONS = 0;
    public static final int TAB_TYPE_LIGHT_TITLES = 1;

    private static final int TAB_PADDING_DP = 12;
    private static final int TITLE_TEXT_SIZE_SP = 12;
    private static final float DISABLED_TAB_ALPHA = 0.5f;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    private boolean clickEnabled = true;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Must be set before setViewPager: true gives every tab an equal share of the width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The indicator takes these colors in turn, by tab position.
     */
    public void setSelectedIndicatorColors(final int... colors) {
        tabStrip.setColorizer(new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return colors[position % colors.length];
            }
        });
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setColorizer(tabColorizer);
    }

    public void setViewPager(ViewPager viewPager, int tabType) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        viewPager.addOnPageChangeListener(new PageListener());
        populateTabStrip(tabType);
    }

    /**
     * While clicks are off, tab clicks do nothing and the tabs other than the selected one are
     * drawn translucent.
     */
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setAlpha(clickEnabled || i == viewPager.getCurrentItem() ? 1f : DISABLED_TAB_ALPHA);
        }
    }

    /**
     * Draws every tab fully opaque again.
     */
    public void setAllChildOpaque() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setAlpha(1f);
        }
    }

    private void populateTabStrip(int tabType) {
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (tabType == TAB_TYPE_ICONS) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(((ViewPagerAdapter) adapter).getDrawableId(i));
                tab = icon;
            } else {
                TextView title = new TextView(getContext());
                title.setText(adapter.getPageTitle(i));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SP);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setAllCaps(true);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(tabType == TAB_TYPE_LIGHT_TITLES ? Color.WHITE : Color.BLACK);
                tab = title;
            }
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickEnabled) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabStrip.addView(tab, params);
        }
        tabStrip.onPageChanged(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageChanged(position, positionOffset);
            scrollToTab(position);
        }

        @Override
        public void onPageSelected(int position) {
            // A page change without a scroll (setCurrentItem before layout) gets no
            // onPageScrolled, so the indicator is moved here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageChanged(position, 0f);
                scrollToTab(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }

    /**
     * The row of tabs. It draws a faint line along its bottom and, over it, the indicator under the
     * selected tab, sliding towards the next tab while the pager is between pages.
     */
    private static class TabStrip extends LinearLayout {
        private static final int INDICATOR_THICKNESS_DP = 3;
        private static final int BORDER_THICKNESS_DP = 1;
        private static final int BORDER_COLOR = 0x26000000;
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

        private final Paint paint = new Paint();
        private final int indicatorThickness;
        private final int borderThickness;
        private TabColorizer colorizer = new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return DEFAULT_INDICATOR_COLOR;
            }
        };
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            indicatorThickness = (int) (INDICATOR_THICKNESS_DP * density);
            borderThickness = (int) (BORDER_THICKNESS_DP * density);
        }

        void setColorizer(TabColorizer colorizer) {
            this.colorizer = colorizer;
            invalidate();
        }

        void onPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            paint.setColor(BORDER_COLOR);
            canvas.drawRect(0, height - borderThickness, getWidth(), height, paint);
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && next != null) {
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            paint.setColor(colorizer.getIndicatorColor(selectedPosition));
            canvas.drawRect(left, height - indicatorThickness, right, height, paint);
        }
    }
}
