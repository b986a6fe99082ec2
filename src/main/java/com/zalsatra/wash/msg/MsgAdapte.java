package com.zalsatra.wash.msg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.MessageBean;

import java.util.ArrayList;

/**
 * Lists MessageBean items and reuses row views through a ViewHoder kept as the view's tag.
 */
public class MsgAdapte extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<MessageBean> messagelist;
	private Context context;

	public MsgAdapte(Context context, ArrayList<MessageBean> messagelist) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.messagelist = messagelist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return messagelist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder viewHoder;
		if (convertView == null) {
			viewHoder = new ViewHoder();
			convertView = inflater.inflate(R.layout.item_layout_msg, null);
			viewHoder.tv_msg_title = (TextView) convertView
					.findViewById(R.id.tv_msg_title);
			viewHoder.tv_msg_title_right = (TextView) convertView
					.findViewById(R.id.tv_msg_title_right);
			viewHoder.tv_msg_content = (TextView) convertView
					.findViewById(R.id.tv_msg_content);
			viewHoder.tv_msg_time = (TextView) convertView
					.findViewById(R.id.tv_msg_time);
			convertView.setTag(viewHoder);
		}
		// Recycled views arrive here with the holder already set as their tag by the branch above.
		viewHoder = (ViewHoder) convertView.getTag();
		// A fixed suffix is appended after the head text.
		viewHoder.tv_msg_title.setText(messagelist.get(position).getHead()
				+ "\u6d88\u606f");
		viewHoder.tv_msg_content.setText(messagelist.get(position).getBody());
		viewHoder.tv_msg_time.setText(messagelist.get(position).getDate());
		// State "1" clears the blue dot, and any other state (including null) shows it. Both
		// branches set the drawable because a recycled view may still hold the previous row's
		// drawable.
		if ("1".equals(messagelist.get(position).getState())) {
			viewHoder.tv_msg_title.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable btn_drawable = context.getResources().getDrawable(R.drawable.img_point_blue);
			// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
			// minimum size.
			btn_drawable.setBounds(0, 0, btn_drawable.getMinimumWidth(), btn_drawable.getMinimumHeight());
			viewHoder.tv_msg_title.setCompoundDrawables(btn_drawable, null, null,
							null);
		}
		// Type "0" hides the right title but keeps its space (INVISIBLE, not GONE), and type "1"
		// shows it.
		if ("0".equals(messagelist.get(position).getType())) {
			viewHoder.tv_msg_title_right.setVisibility(TextView.INVISIBLE);
		} else if ("1".equals(messagelist.get(position).getType())) {
			viewHoder.tv_msg_title_right.setVisibility(TextView.VISIBLE);
		}
		return convertView;

	}

	class ViewHoder {
		TextView tv_msg_title;
		TextView tv_msg_title_right;
		TextView tv_msg_content;
		TextView tv_msg_time;
	}
}
