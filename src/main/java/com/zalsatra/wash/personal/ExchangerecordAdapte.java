/*
 * Adapts the MessageBean list owned by ExchangerecordActivity to rows of the message item layout;
 * getView reuses recycled rows through a ViewHoder kept in the row's tag and fills each row with a
 * fixed title, the entry's body and its date.
 */
package com.zalsatra.wash.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.MessageBean;

import java.util.ArrayList;

/** 
* 兑换记录适配器 
*/
public class ExchangerecordAdapte extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<MessageBean> list;
	
	public ExchangerecordAdapte(Context context, ArrayList<MessageBean> list) {
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Keeps the caller's list reference, so getCount and getView see rows the activity adds
		// before it calls notifyDataSetChanged.
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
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
		// A row is inflated, and its four text views looked up, only when no recycled view is
		// passed in; reused rows read the same holder back from the tag.
		if(convertView==null){
			ViewHoder viewHoder= new ViewHoder();
			convertView=inflater.inflate(R.layout.item_layout_msg, null);
			viewHoder.tv_msg_title=(TextView)convertView.findViewById(R.id.tv_msg_title);
			viewHoder.tv_msg_title_right=(TextView)convertView.findViewById(R.id.tv_msg_title_right);
			viewHoder.tv_msg_content=(TextView)convertView.findViewById(R.id.tv_msg_content);
			viewHoder.tv_msg_time=(TextView)convertView.findViewById(R.id.tv_msg_time);
			convertView.setTag(viewHoder);
		}
		ViewHoder viewHoder=(ViewHoder)convertView.getTag();
		viewHoder.tv_msg_title.setText("兑换消息");
		// INVISIBLE hides the right-hand title but keeps its space in the row layout.
		viewHoder.tv_msg_title_right.setVisibility(View.INVISIBLE);
		viewHoder.tv_msg_content.setText(list.get(position).getBody());
		viewHoder.tv_msg_time.setText(list.get(position).getDate());
		return convertView;
	}
	class ViewHoder {
		TextView tv_msg_title, tv_msg_title_right,tv_msg_content,tv_msg_time;
	}

}
