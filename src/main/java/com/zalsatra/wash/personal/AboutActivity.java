/*
 * Fills an about screen from label/value entries fetched from the server. initData underlines
 * three text views and calls getAbout, which posts a fixed type value and turns each callback
 * outcome into a Message for handler. On success, handler parses a JSON array into JJBean objects
 * in jjlist. It then matches each entry's parameter against three fixed labels to fill the
 * matching text views, and finally puts a fixed link on tv_web_zalsatra. Failures only show a
 * toast.
 */
package com.zalsatra.wash.personal;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.JJBean;
import com.zalsatra.wash.info.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	private BaseTitleBar title_bar;
	private TextView tv_weixin_name,tv_weibo_name,tv_web_name,tv_web_zalsatra;

	/**
	 * Holds the entries parsed from the reply; it lives as long as the activity and is only
	 * appended to, never cleared.
	 */
	private ArrayList<JJBean> jjlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personal_activity_aboutfuwudaojia);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		jjlist=new ArrayList<>();
		title_bar=(BaseTitleBar)findViewById(R.id.title_bar);
		
		tv_weixin_name=(TextView)findViewById(R.id.tv_weixin_name);
		tv_weibo_name=(TextView)findViewById(R.id.tv_weibo_name);
		tv_web_name=(TextView)findViewById(R.id.tv_web_name);
		tv_web_zalsatra=(TextView)findViewById(R.id.tv_web_zalsatra);

	}

	@Override
	public void initData() {
		title_bar.setTitle("关于福务到家");
		setImmerseLayout(title_bar.layout_title);
		// setFlags replaces the whole flag set with the underline flag, which is why anti-aliasing
		// is switched back on in the next call; reversing the two calls would drop it.
		tv_weixin_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		tv_weixin_name.getPaint().setAntiAlias(true);//抗锯齿

		tv_weibo_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		tv_weibo_name.getPaint().setAntiAlias(true);//抗锯齿

		tv_web_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		tv_web_name.getPaint().setAntiAlias(true);//抗锯齿
		getAbout();
	}

	@Override
	public void addListener() {
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
	}
	/**
	 * Posts the fixed type value and routes each outcome through handler, whose handleMessage
	 * stops the loading indicator started here.
	 */
	private void getAbout(){
		startLoading();
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/code/findCodeAllByTypeApp.app", new String[]{"type"}, 
				new String[]{"关于我们"}, new HttpConnectUtil.HttpCallbackListener() {
			@Override
			public void onSuccess(String result) {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_OK;// 判断消息
				msg.obj = result;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_ERROR;// 判断消息
				handler.sendMessage(msg);
			}
			@Override
			public void notNet() {
				Message msg = handler.obtainMessage();
				msg.what = Constants.CODE_NONET;// 判断消息
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Bound to the main thread's looper at construction, so the view updates below run on the UI
	 * thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				String json1 = msg.obj + "";
				try {
					if (!TextUtils.isEmpty(json1)) {
						// The reply must be a JSON array of objects. getString throws for an entry
						// without value or parameter, which abandons the rest of the parse,
						// including the link setup below, and leaves only a stack trace.
						JSONArray jarray = new JSONArray(json1);
						for (int i = 0; i < jarray.length(); i++) {
							JJBean jjbean=new JJBean();
							JSONObject job=jarray.getJSONObject(i);
							jjbean.setValue(job.getString("value"));
							jjbean.setParameter(job.getString("parameter"));
							jjlist.add(jjbean);
						}
						// Each entry is matched by its parameter text. Entries with other
						// parameters are ignored, and if a parameter repeats, the later value
						// overwrites the earlier one in its view.
						for (int i = 0; i < jjlist.size(); i++) {
							if("微信名称".equals(jjlist.get(i).getParameter())){
								tv_weixin_name.setText(jjlist.get(i).getValue());
							}else if("新浪微博".equals(jjlist.get(i).getParameter())){
								tv_weibo_name.setText(jjlist.get(i).getValue());

							}else if("官方网址".equals(jjlist.get(i).getParameter())){
								// LinkMovementMethod makes the anchor produced by Html.fromHtml
								// respond to taps; the link target is fixed, and only the visible
								// text comes from the entry's value.
								tv_web_name.setMovementMethod(LinkMovementMethod.getInstance());
								String webLinkText="<a href='http://www.app-site.example'>"+jjlist.get(i).getValue()+"</a>"; //指向超级链接
								tv_web_name.setText(Html.fromHtml(webLinkText));
							}
						}
						// Set on every successful parse, whether or not any entry matched above.
						tv_web_zalsatra.setMovementMethod(LinkMovementMethod.getInstance());
						String webLinkText="<a href='http://www.dev-studio.example/'>"+"示例开发团队"+"</a>"; //指向超级链接
						tv_web_zalsatra.setText(Html.fromHtml(webLinkText));
					}
				} catch (JSONException e) {
					// Parse errors are only logged; unlike the failure branches, no toast is
					// shown.
					e.printStackTrace();
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(AboutActivity.this, "获取异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(AboutActivity.this, "网络异常", 100);
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_web_zalsatra:
			Intent intent =new Intent();
            intent.setData(Uri.parse("http://www.dev-studio.example/"));
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
			break;

		default:
			break;
		}
	}
}
