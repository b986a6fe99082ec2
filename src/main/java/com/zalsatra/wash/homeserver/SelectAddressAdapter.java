/*
 * Binds the shared address list to rows of a SlideListView and handles each row's edit and delete
 * actions. Edit opens EditAddressActivity for the row's bean through the hosting activity with
 * request code 1. Delete asks for confirmation in a dialog, then posts the row's id to the server
 * behind a progress dialog. The server outcome reaches handler as a message, which on success
 * drops the row from the list and clears the "address" preferences cache if it holds that address.
 * selectedPosition carries the tapped row from the click to this response.
 */
package com.zalsatra.wash.homeserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.yu.utils.Wating;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.AddressBean;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.view.SlideListView;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The same list object the activity fills; this adapter removes from it directly after a
	 * delete succeeds.
	 */
	private ArrayList<AddressBean> addresslist;
	private LayoutInflater inflater;
	private SlideListView lv_select_list;
	/**
	 * Started in delAddress and stopped at the top of handleMessage, whatever the outcome.
	 */
	private Wating wating = new Wating();
	/**
	 * Set by each edit or delete tap; handler removes whatever row it names when the delete
	 * response arrives.
	 */
	private int selectedPosition = 0;//被选中的位置
	/**
	 * context must be an Activity, since the edit action casts it to start an activity for a
	 * result.
	 */
	public SelectAddressAdapter(Context context, ArrayList<AddressBean> addresslist, SlideListView lv_select_list) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.addresslist = addresslist;
		this.lv_select_list = lv_select_list;
	}

	@Override
	public int getCount() {
		 // The row count follows the shared list directly, so no separate count has to be kept in
		 // sync.
		 return addresslist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		ViewHoder viewHoder;
		// Recycled row views keep their ViewHoder in the tag, so view lookups run only when a row
		// is first inflated; the click listeners are replaced on every bind so they capture the
		// current position.
		if(arg1 == null) {
			viewHoder = new ViewHoder();
			arg1 = inflater.inflate(R.layout.item_layout_selectaddress, null);
			viewHoder.tv_confirmorder_name = (TextView) arg1.findViewById(R.id.tv_confirmorder_name);
			viewHoder.tv_confirmorder_tel = (TextView) arg1.findViewById(R.id.tv_confirmorder_tel);
			viewHoder.tv_confirmorder_address = (TextView) arg1.findViewById(R.id.tv_confirmorder_address);
			viewHoder.tvEdit = (TextView) arg1.findViewById(R.id.tvEdit);
			viewHoder.delete = (TextView) arg1.findViewById(R.id.delete);
			arg1.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) arg1.getTag();
		}
		viewHoder.tv_confirmorder_name.setText(addresslist.get(position).getUsername());
		viewHoder.tv_confirmorder_tel.setText(addresslist.get(position).getTel());
		viewHoder.tv_confirmorder_address.setText(addresslist.get(position).getAddress());
		viewHoder.tvEdit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				selectedPosition=position;
				lv_select_list.turnToNormal();
				//编辑地址
				Intent intent=new Intent(context, EditAddressActivity.class);
				Bundle bundle=new Bundle();
				// The bean travels as a Serializable extra under "address"; the result for request
				// code 1 arrives in the hosting activity, which reloads on result code 1.
				bundle.putSerializable("address", (Serializable) addresslist.get(selectedPosition));
				intent.putExtras(bundle);
				((Activity)context).startActivityForResult(intent, 1);
			}
			
		});
		
		viewHoder.delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				selectedPosition=position;
				lv_select_list.turnToNormal();
				// Only opens the confirmation; nothing is sent until the user agrees.
				showDel(addresslist.get(selectedPosition).getId(), selectedPosition);
			}
			
		});
		return arg1;
	}
	
	/**
	 * Holds one row's views and is stored as that row's tag.
	 */
	class ViewHoder {
		TextView tv_confirmorder_name;
		TextView tv_confirmorder_tel;
		TextView tv_confirmorder_address;
		TextView tvEdit;
		TextView delete;
	}
	
	/**
	 * 删除地址
	 * @param ids
	 */
	private void delAddress(String ids, int postion) {
		wating.startProgressDialog(context);
		String[] names = {"ids"};
		String[] values =  {ids};
		// Each outcome is sent to handler as a message with a Constants code; on success the
		// response body goes along unchanged.
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/often/delOftenApp.app", names, values, new HttpConnectUtil.HttpCallbackListener() {
			
			@Override
			public void onSuccess(String response) {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_OK;
				msg.obj = response;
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
		});
	}
	
	public void showDel(final String ids, final int postion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The confirming button is set as the negative button and cancel as the neutral one; only
        // confirming calls delAddress.
        builder.setTitle("系统提示").setMessage("确定删除地址？")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //执行相关操作
                    	delAddress(ids, postion);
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
	
	/**
	 * Created along with the adapter, which the activity builds in initData, so it uses that
	 * thread's looper and can update the list and adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			String result;
			switch (msg.what) {
			case Constants.CODE_OK:
				result = msg.obj + "";
				try {
					if(!TextUtils.isEmpty(result)) {
						// Expects a JSON object whose boolean "state" reports the delete; a
						// missing key or a non-object body throws into the catch, and no toast is
						// shown.
						JSONObject job = new JSONObject(result);
						boolean state = job.getBoolean("state");
						if(state) {
							ToastUtils.showToast(context, "删除成功", 100);
							SharedPreferences address = context.getSharedPreferences("address", Context.MODE_PRIVATE);
							// If the deleted address is the one cached as picked, its four keys
							// are removed so the deleted id does not stay selected.
							String id = address.getString("id", "");
							if(addresslist.get(selectedPosition).getId().equals(id)) {
								SharedPreferences.Editor editor = address.edit();
								editor.remove("id").remove("name").remove("tel").remove("address");
								editor.commit();
							}
							// Example: with three rows and selectedPosition 1, removing index 1
							// leaves two rows, and getCount returns 2 on the next layout.
							addresslist.remove(selectedPosition);
							notifyDataSetChanged();
						} else {
							ToastUtils.showToast(context, "删除失败", 100);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Errors and missing network only show a toast; the row stays in the list.
			case Constants.CODE_ERROR:
				ToastUtils.showToast(context, "访问异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(context, "网络异常", 100);
				break;
			}
		};
	};

}
