/*
 * List adapter for user comments: addComments turns a JSON array into CommentBean items appended
 * to a list shared with the caller, and getView fills one recycled row per item. Each bean's
 * source code is shown by its display name, and the avatar is loaded from the server through the
 * shared image loader.
 */
package com.zalsatra.wash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.bean.CommentBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户评价: 内容, 服务, 时间, 城市, 手机号, 头像
 */
public class CommentAdapte extends BaseAdapter {

	// 服务类型代码与显示名称
	private static final String[] TYPES = { Constants.QCZL, Constants.KS, Constants.JZFW, Constants.JJXY, Constants.MRMJ };
	/**
	 * Parallel to TYPES: the name at an index is shown for the code at the same index, so both
	 * arrays must keep the same order and length.
	 */
	private static final String[] TYPE_NAMES = { "汽车租赁", "开锁", "家政服务", "洁净洗衣", "美容美甲" };

	private LayoutInflater inflater;
	/**
	 * The same list object the activity passes in, so items added here are visible to it too.
	 */
	private ArrayList<CommentBean> list;

	public CommentAdapte(Context context, ArrayList<CommentBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * 把回复 data 中的评价加到列表后面, 再刷新
	 */
	public void addComments(JSONArray data) throws JSONException {
		// Each element must have every key read below; a missing one throws JSONException out of
		// the loop, leaving earlier elements of this call in the list without a refresh.
		for (int i = 0; i < data.length(); i++) {
			JSONObject job = data.getJSONObject(i);
			CommentBean bean = new CommentBean();
			bean.setContent(job.getString("content"));
			bean.setSource(job.getString("source"));
			bean.setCreatedate(job.getString("createdate"));
			// The reply's city value is stored in the bean's form field.
			bean.setForm(job.getString("city"));
			bean.setImg(job.getString("img"));
			bean.setPhone(job.getString("phone"));
			list.add(bean);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so every view below is set on each call to avoid showing a previous
		// item's values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_layout_comment, null);
		}
		CommentBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(bean.getContent());
		// A source not among TYPES gives -1 and is shown as its raw text.
		int type = Arrays.asList(TYPES).indexOf(bean.getSource());
		((TextView) convertView.findViewById(R.id.tv_comment_type)).setText(type < 0 ? bean.getSource() : TYPE_NAMES[type]);
		((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(bean.getCreatedate());
		((TextView) convertView.findViewById(R.id.tv_comment_form)).setText(bean.getForm());
		((TextView) convertView.findViewById(R.id.tv_comment_tel)).setText(bean.getPhone());
		ImageView photo = (ImageView) convertView.findViewById(R.id.iv_comment_photo);
		// Empty or missing image paths fall back to the default avatar; others are prefixed with
		// SERVERIP.
		if (bean.getImg() == null || bean.getImg().length() == 0) {
			photo.setImageResource(R.drawable.img_default_avatar);
		} else {
			ImageLoader.getInstance().displayImage(Constants.SERVERIP + bean.getImg(), photo);
		}
		return convertView;
	}
}
