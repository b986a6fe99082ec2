package com.zalsatra.wash.xListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsatra.wash.R;

/**
 * 下拉刷新, 上拉加载的列表: 头部占位置 0, 下拉过头部高度松开时 onRefresh, 上拉到底松开时 onLoadMore
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float OFFSET_RADIO = 1.8f; // 拉动的阻力
	private IXListViewListener listener;
	private final View headerContent;
	private final TextView headerHint, headerTime;
	private final ProgressBar headerProgress;
	private final View footerContent;
	private final TextView footerHint;
	private final int headerHeight;
	private float lastY;
	private float pulledUp;
	private boolean refreshing, loading, pullLoad, pulled;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		setHeaderHeight(0);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(INVISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private int headerVisible() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
		if (!refreshing) {
			headerHint.setText(height > headerHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void startLoadMore() {
		if (pullLoad && !loading && listener != null) {
			loading = true;
			footerHint.setText(R.string.xlistview_header_hint_loading);
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulledUp = 0;
			pulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (headerVisible() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (headerVisible() + deltaY / OFFSET_RADIO));
				setSelection(0);
				pulled = true;
				return true;
			}
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				pulledUp -= deltaY;
			}
			break;
		default:
			if (getFirstVisiblePosition() == 0 && headerVisible() > 0) {
				if (headerVisible() > headerHeight && !refreshing && listener != null) {
					refreshing = true;
					headerProgress.setVisibility(VISIBLE);
					headerHint.setText(R.string.xlistview_header_hint_loading);
					listener.onRefresh();
				}
				setHeaderHeight(refreshing ? headerHeight : 0);
			} else if (pulledUp > headerHeight) {
				startLoadMore();
			}
			if (pulled) { // 下拉松开不算点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
