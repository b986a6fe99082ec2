/*
 * Lets the user write an evaluation of an order and submit it. initData reads the order id and
 * source from the intent extras and the user id from the "appinfo" preferences, and a text watcher
 * keeps a remaining-characters label up to date with its count shown in red. Submission posts the
 * order id, user id, type "PJ", text and source to the feedback endpoint. The HTTP callback only
 * forwards a message code to the handler, which stops the loading indicator, shows a toast, and
 * closes the screen when the response state is "1".
 */
package com.zalsatra.wash.list;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.StringUtils;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.info.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_comment;
	private Button btn_commit_comment;
	private BaseTitleBar title_bar;// 标题

	private TextView tv_num_txt;// 文字改变提示

	private String indentID;// 订单id
	private String userId;// 用户id

	private String content;// 评论内容
	private String source;//来源
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made while the base class's
		// onCreate runs find the inflated views.
		setContentView(R.layout.list_activity_comment);
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		et_comment = (EditText) findViewById(R.id.et_comment);
		btn_commit_comment = (Button) findViewById(R.id.btn_commit_comment);
		tv_num_txt = (TextView) findViewById(R.id.tv_num_txt);
	}

	public void initData() {
		title_bar.setTitle("评价");
		setImmerseLayout(title_bar.layout_title);
		// The launching intent has to carry extras; getExtras() is dereferenced directly.
		indentID = this.getIntent().getExtras().getString("id");
		source=this.getIntent().getExtras().getString("source");
		SharedPreferences sp = this.getSharedPreferences(Constants.APPINFO, MODE_PRIVATE);
		// Gives an empty user id when no "u_id" has been saved.
		userId = sp.getString("u_id", "");
		SpannableStringBuilder builder = new SpannableStringBuilder(tv_num_txt.getText().toString()); 
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		// Colours characters at indices 2 and 3 red; in the label format "剩余NN个字" these are the
		// two count digits.
		builder.setSpan(redSpan, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_num_txt.setText(builder);
	}

	public void addListener() {
		btn_commit_comment.setOnClickListener(this);
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		et_comment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int length=s.length();
				// The limit is 60 characters; for example 55 typed gives 5, which is padded to
				// "剩余05个字" so the red span at indices 2–4 still covers exactly two digits.
				int currut=60-length;
				if (currut<10) {
					tv_num_txt.setText("剩余0"+currut+"个字");
				}else {
					tv_num_txt.setText("剩余"+currut+"个字");
				}
				// setText with a plain string drops any earlier span, so the red colour is built
				// again after every change.
				SpannableStringBuilder builder = new SpannableStringBuilder(tv_num_txt.getText().toString()); 
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				builder.setSpan(redSpan, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_num_txt.setText(builder);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 提交评论
	 * 
	 * @param indentID
	 * @param userId
	 * @param content
	 */
	private void getCommitComment(String indentID, String userId, String type, String content,String source) {
		startLoading();
		// The name and value arrays are parallel: the nth name is sent with the nth value.
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/feedback/saveFeedbackApp.app", new String[] { "indentId", "userId", "type", "content","source" },
				new String[] { indentID, userId, type, content,source }, new HttpConnectUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String result) {
						// The callback only passes the result on as a message, so the UI work runs
						// in handleMessage on the thread that created the handler.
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

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// The loading indicator is stopped for every outcome before the result is looked at.
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				String data = "" + msg.obj;

				try {
					// An empty body shows no toast and leaves the screen open.
					if (!TextUtils.isEmpty(data)) {
						JSONObject job = new JSONObject(data);
						// Prefixing "" turns a numeric or string state into text, so both 1 and
						// "1" count as success.
						String state = "" + job.get("state");
						if ("1".equals(state)) {
							ToastUtils.showToast(CommentActivity.this, "评价成功", 100);
							CommentActivity.this.finish();
						} else {
							ToastUtils.showToast(CommentActivity.this, "评论失败", 100);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(CommentActivity.this, "访问异常", 100);
				}

				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(CommentActivity.this, "访问异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(CommentActivity.this, "网络异常", 100);
				break;
			}
		};
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit_comment:
			// Submits only when the text is still non-empty after StringUtils.replaceBlank;
			// otherwise it asks the user to fill in content.
			String str = StringUtils.replaceBlank(""+et_comment.getText());
			if (!"".equals(str)) {
				content=StringUtils.replaceBlank(str);
				getCommitComment(indentID, userId, "PJ", content,source);
			} else {
				ToastUtils.showToast(CommentActivity.this, "请填写评论内容", 100);
			}

			break;
		}
	}

}
