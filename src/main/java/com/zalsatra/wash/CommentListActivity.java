/*
 * Screen listing all user comments. initData attaches an empty adapter, shows the loading dialog
 * and posts a type PJ request; the reply returns through HttpConnectUtil.toHandler to the handler,
 * which hides the dialog and either appends the data array to the adapter or shows a toast for an
 * error or missing network.
 */
package com.zalsatra.wash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.bean.CommentBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 全部用户评价
 */
public class CommentListActivity extends BaseActivity {

	private BaseTitleBar title_bar;
	private ListView lv_comment_list;
	/**
	 * Shared with the adapter, which appends to it.
	 */
	private ArrayList<CommentBean> commentlist = new ArrayList<CommentBean>();
	private CommentAdapte adapte;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity_comment);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		lv_comment_list = (ListView) findViewById(R.id.lv_comment_list);
	}

	@Override
	public void initData() {
		title_bar.setTitle("用户评价");
		setImmerseLayout(title_bar.layout_title);
		adapte = new CommentAdapte(this, commentlist);
		lv_comment_list.setAdapter(adapte);
		startLoading();
		// number is sent as an empty string.
		HttpConnectUtil.sendPost(Constants.SERVERIP + "feedback/findFeedbackAllByConditionApp.app",
				new String[] { "type", "number" }, new String[] { "PJ", "" }, HttpConnectUtil.toHandler(handler, Constants.CODE_OK));
	}

	@Override
	public void addListener() {
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Created with the activity object, before onCreate, so it already exists when initData passes
	 * it on; it is bound to the main thread's looper because activities are created there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply kind ends the loading state, errors included.
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				try {
					// Expects an object holding a data array; malformed text is only printed and
					// the list stays as it was.
					JSONArray array = new JSONObject(msg.obj + "").getJSONArray("data");
					adapte.addComments(array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(CommentListActivity.this, "获取异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(CommentListActivity.this, "网络异常", 100);
				break;
			}
		}
	};
}
