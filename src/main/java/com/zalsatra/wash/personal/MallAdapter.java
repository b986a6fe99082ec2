/*
 * Shows a list of ListBean goods as rows with an image, a name and a points price, and lets the
 * user redeem one. Tapping a row's button reads the user id from the "appinfo" preferences and the
 * address id from the "address" preferences. With no address it opens SelectAddressActivity
 * instead. With an address it asks for confirmation, then getGoods posts the order. The HTTP
 * callbacks relay the outcome as Messages to handler, which stops the progress dialog, shows a
 * toast, stores the returned points and count in "appinfo" and calls onSuccessListener, so
 * setOnSuccessListener must be called before any redemption completes.
 */
package com.zalsatra.wash.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.yu.utils.Wating;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.ListBean;
import com.zalsatra.wash.homeserver.SelectAddressActivity;
import com.zalsatra.wash.info.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MallAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Kept by reference as passed in; getCount, getView and each click all index it by position.
	 */
	private ArrayList<ListBean> malllist;
	private Wating wating = new Wating();
	private onSuccessListener onSuccessListener;
	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the thread
	 * that created the adapter; the wait dialog is stopped first for every message type.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			switch (msg.what) {
			case Constants.CODE_OK:
				// A null obj becomes the text "null", which JSONObject rejects, so it ends in the
				// catch block with no toast and no listener call.
				String result = "" + msg.obj;
				try {
					JSONObject job = new JSONObject(result);
					// A missing key throws here, which skips the preference update and the
					// listener below.
					String state = "" + job.get("state");
					if ("2".equals(state)) {
						ToastUtils.showToast(context, "兑换成功", 100);
					} else if ("1".equals(state)) {
						ToastUtils.showToast(context, "积分不足", 100);
					} else if ("0".equals(state)) {
						ToastUtils.showToast(context, "兑换失败", 100);
					}
					// Runs for every state value, including failure and unknown states, so the
					// stored points and count always mirror the latest server reply.
					SharedPreferences sp = context.getSharedPreferences("appinfo",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("u_jifen", "" + job.get("integral"));
					editor.putString("count", "" + job.get("count"));
					editor.commit();
					// Called unconditionally once the JSON parses, whether or not the exchange
					// succeeded.
					onSuccessListener.onSuccess();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(context, "获取异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(context, "网络异常", 100);
				break;

			default:
				break;
			}
		}

	};

	public MallAdapter(Context context, ArrayList<ListBean> malllist) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.malllist = malllist;
	}

	@Override
	public int getCount() {
		return malllist.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is exposed; rows are read from malllist by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and its views cached in a ViewHolder tag; recycled rows skip
		// this and reuse the tag.
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_layout_mall, null);
			viewHolder.iv_mall_img = (ImageView) convertView
					.findViewById(R.id.iv_mall_img);
			viewHolder.tv_mall_name = (TextView) convertView
					.findViewById(R.id.tv_mall_name);
			viewHolder.tv_mall_product = (TextView) convertView
					.findViewById(R.id.tv_mall_product);
			viewHolder.btn_mall_duihuan = (TextView) convertView
					.findViewById(R.id.btn_mall_duihuan);
			convertView.setTag(viewHolder);
		}
		// Read back from the tag so new and recycled rows go through the same binding code.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		ImageLoader.getInstance().displayImage(
				"https://203.0.113.10:8080/fwdj/" + malllist.get(position).getImg(),
				viewHolder.iv_mall_img);
		viewHolder.tv_mall_name.setText(malllist.get(position).getName());
		// The points value gets a fixed suffix, so a product value of 200 shows as "200积分".
		viewHolder.tv_mall_product.setText(new StringBuilder()
				.append(malllist.get(position).getProduct()).append("积分")
				.toString());
		// Replaced on every bind so a recycled row's button acts on its current position, not the
		// one it was first built for.
		viewHolder.btn_mall_duihuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String goodsId = malllist.get(position).getId();
				SharedPreferences sp = context.getSharedPreferences("appinfo",
						Context.MODE_PRIVATE);
				String userId = sp.getString("u_id", "");
				SharedPreferences spaddress = context.getSharedPreferences(
						"address", Context.MODE_PRIVATE);
				String address_id = spaddress.getString("id", "");
				// An empty stored id means no address has been chosen; logout resets it to empty.
				if (!"".equals(address_id)) {
					showDialog(goodsId, userId, address_id);
				} else {
					Intent intent = new Intent(context,
							SelectAddressActivity.class);
					intent.putExtra("ischeak", true);
					context.startActivity(intent);
					ToastUtils.showToast(context, "请选择地址", 100);
				}

			}
		});
		return convertView;
	}

	/**
	 * Shows the wait dialog before posting; handler stops it when any of the three callbacks
	 * reports back.
	 */
	private void getGoods(String goodsId, String userId, String oftenId) {
		wating.startProgressDialog(context);
		HttpConnectUtil.HttpCallbackListener httpCallback = new HttpConnectUtil.HttpCallbackListener() {

			@Override
			public void onSuccess(String result) {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_OK;
				msg.obj = result;
				handler.sendMessage(msg);

			}

			@Override
			public void onError(Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_ERROR;
				handler.sendMessage(msg);

			}

			@Override
			public void notNet() {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_NONET;
				handler.sendMessage(msg);
			}
		};
		// The oftenId field carries the address id chosen in the click handler.
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/store/saveGoodsIndentApp.app",
				new String[] { "goodsId", "userId", "oftenId" }, new String[] {
						goodsId, userId, oftenId }, httpCallback);
	}

	public void showDialog(final String goodsId, final String userId,
			final String oftenId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		// Confirming is wired to the negative button and cancelling to the neutral one.
		builder.setTitle("提醒").setMessage("你确定要兑换该商品吗？")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getGoods(goodsId, userId, oftenId);
						dialog.dismiss();

					}
				});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	class ViewHolder {
		ImageView iv_mall_img;
		TextView tv_mall_name;
		TextView tv_mall_product;
		TextView btn_mall_duihuan;
	}

	public interface onSuccessListener {
		void onSuccess();
	}

	public void setOnSuccessListener(onSuccessListener onSuccessListener) {
		this.onSuccessListener = onSuccessListener;
	}
}
