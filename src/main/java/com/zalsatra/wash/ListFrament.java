/*
 * Shows the order screen: a two-page ViewPager with two checkable tab labels and a cursor line. A
 * tab click switches the page, scrolling moves the cursor in step with the pages, and the page
 * selection marks the matching tab as checked.
 */
package com.zalsatra.wash;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.yu.base.BaseFrament;
import com.yu.base.BaseTitleBar;
import com.zalsatra.wash.list.ViewPagerAdatapter;
import com.zalsatra.wash.view.CursorView;
import com.zalsatra.wash.view.ViewPagerCompat;

public class ListFrament extends BaseFrament implements View.OnClickListener {


    private BaseTitleBar title_bar;
    private View view;
    private ViewPagerCompat vp_order_list;
    private CursorView v_bule_line;
    private CheckedTextView tv_order_wait;
    private CheckedTextView tv_order_finish;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.main_frament_activity_list, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void initView() {
        title_bar = (BaseTitleBar) view.findViewById(R.id.title_bar);
        vp_order_list = (ViewPagerCompat) view.findViewById(R.id.vp_order_list);
        v_bule_line = (CursorView) view.findViewById(R.id.v_bule_line);
        tv_order_wait = (CheckedTextView) view.findViewById(R.id.tv_order_wait);
        tv_order_finish = (CheckedTextView) view.findViewById(R.id.tv_order_finish);

    }

    @Override
    public void initData() {
        title_bar.setTitle("订单");
        // The left title area is hidden but still takes up its space.
        title_bar.setLeftLayoutVisibility(View.INVISIBLE);
        setImmerseLayout(title_bar.layout_title);
        // Uses the child fragment manager because the page fragments are nested inside this
        // fragment.
        ViewPagerAdatapter adatapter = new ViewPagerAdatapter(getChildFragmentManager());
        vp_order_list.setAdapter(adatapter);

    }

    @Override
    public void addListener() {
        tv_order_wait.setOnClickListener(this);
        tv_order_finish.setOnClickListener(this);
        vp_order_list.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

                // Passes the page index and the scroll fraction to the cursor, so the line follows
                // the swipe and is not just redrawn once the swipe ends.
                v_bule_line.setXY(arg0, arg1);
            }

            @Override
            public void onPageSelected(int arg0) {
                // Clears both tabs first, so only the tab for the selected page stays checked. Any
                // index other than 0 or 1 leaves both unchecked.
                clearCheak();
                switch (arg0) {
                    case 0:
                        tv_order_wait.setChecked(true);
                        break;
                    case 1:
                        tv_order_finish.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void clearCheak() {
        tv_order_wait.setChecked(false);
        tv_order_finish.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order_wait:
                // Passing false jumps without animation. The page-change listener still receives
                // the selection and updates the tab check state.
                vp_order_list.setCurrentItem(0, false);
                break;
            case R.id.tv_order_finish:
                vp_order_list.setCurrentItem(1, false);
                break;
        }

    }
}
