/*
 * Shows the user's points. A cached total from the "appinfo" preferences is displayed at once, and
 * a POST with the stored user id then fetches fresh figures. The network callbacks never touch
 * views: each posts a Message to handler. handleMessage stops the loading indicator and then
 * either fills the total and three breakdown labels from the JSON reply or shows a toast. Two
 * clickable views open the points mall and a help page.
 */
package com.zalsatra.wash.personal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yu.base.BaseFrament;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.info.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 * 
 */
public class FramentMyintegral extends BaseFrament implements View.OnClickListener{
	private View view;
	private Button btn_integral_mall;
	private TextView tv_what_getinteger,tv_jifen_number,tv_myjifen_xiadan,tv_myjifen_zhifu,tv_myjifen_duihuan;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The root is stored before super.onCreateView is called, so the field is already set for
		// any code the base class runs from there.
		view = inflater.inflate(R.layout.personal_activity_jifen, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	public void initView() {
		btn_integral_mall=(Button) view.findViewById(R.id.btn_integral_mall);
		tv_what_getinteger=(TextView) view.findViewById(R.id.tv_what_getinteger);
		
		tv_jifen_number=(TextView) view.findViewById(R.id.tv_jifen_number);
		
		tv_myjifen_xiadan=(TextView) view.findViewById(R.id.tv_myjifen_xiadan);
		tv_myjifen_zhifu=(TextView) view.findViewById(R.id.tv_myjifen_zhifu);
		tv_myjifen_duihuan=(TextView) view.findViewById(R.id.tv_myjifen_duihuan);
	}

	public void initData() {
		// Mode 0 is MODE_PRIVATE. The cached "u_jifen" value shows until the server replies; with
		// nothing cached the label reads "0分".
		SharedPreferences sp=getActivity().getSharedPreferences("appinfo",0);
		tv_jifen_number.setText(sp.getString("u_jifen", "0")+"分");
		
		// A missing user id is sent as an empty string; the request is still made.
		getMoneyDetails(sp.getString("u_id", ""));
	}
	
	public void addListener() {
		btn_integral_mall.setOnClickListener(this);
		tv_what_getinteger.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_integral_mall: //积分商城 
			intent=new Intent(getActivity(), IntegralmallActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_what_getinteger: //如何获取积分
			intent=new Intent(getActivity(), PersonalInfoActivity.class);
			intent.putExtra("topID", "402880e656d522e40156d52828310000");
			intent.putExtra("title", "如何获取积分");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 获取积分明细
	private void getMoneyDetails(String userId) {
		startLoading();
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/wallet/findFlowAllByUserIdApp.app", new String[] {
				"userId" }, new String[] { userId },new HttpConnectUtil.HttpCallbackListener() {
					@Override
					public void onSuccess(String result) {
						// The reply is forwarded as msg.obj, so parsing and view updates happen in
						// handleMessage rather than on the callback's thread.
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
				});
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the fragment, and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				// Concatenation turns a null obj into the text "null", which passes the empty
				// check, then fails JSON parsing and lands in the catch.
				String result = ""+msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject job = new JSONObject(result);
						// Go by the keys, not the local names. "integral" fills the total,
						// "countIntegral" and "fwdjIntegral" fill the two "+" labels, and
						// "conversionIntegral" fills the "-" label. get throws on any missing key,
						// and then none of the four labels change.
						String integral = job.get("countIntegral")+"";
						
						String countIntegral = job.get("conversionIntegral")+"";
						
						String conversionIntegral = job.get("fwdjIntegral")+"";
						String fwdjIntegral = job.get("integral")+"";
						
						// Example: a reply with "integral": 120 sets the label to "120分".
						tv_jifen_number.setText(fwdjIntegral+"分");//当前持有积分
						
						tv_myjifen_xiadan.setText("+"+integral);
						tv_myjifen_zhifu.setText("+"+conversionIntegral);
						tv_myjifen_duihuan.setText("-"+countIntegral); // 累计兑换
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(getActivity(), "访问异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(getActivity(), "网络异常", 100);
				break;
			}
		}
	};

}
