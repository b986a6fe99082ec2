/*
 * Lets the user file a complaint about an order. On start it fetches a list of complaint reasons
 * of type "投诉订单" and shows them as a single-choice list; tapping one makes its text the complaint
 * content, and typed text replaces it. Submission posts to the same feedback endpoint as
 * evaluations, with type "TS". Both requests share one handler that tells them apart by message
 * code: CODE_OK loads the reason list, CODE_CANCEL_OK reports the submission result, and error and
 * no-network are handled the same way for both.
 */
package com.zalsatra.wash.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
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

/**
 * 投诉订单
 */
public class ComplaintActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv_complaint_list;// listview
	private TextView btn_complaint_list;// 提交投诉订单
	private EditText et_complaint_content;// 申诉内容

	private ComplaintAdapter adapter;

	private BaseTitleBar title_bar;// 标题
	private ArrayList<JJBean> list;// 投诉列表

	private String[] str = { "订单时间被修改", "未安排取件人员", "未有取件人员联系我", "取件人员态度恶劣", "取件人员拒绝上门取件", "取件人员跟换频繁", "软件使用问题" };
	/**
	 * Distinct from the Constants codes 1–3, so the shared handler can tell a submission result
	 * from a list load.
	 */
	private final int CODE_CANCEL_OK = 10;

	// 订单id
	private String indentID = "";
	// 用户id
	private String userId = "";
	// 申述内容
	private String content = "";
	//来源
	private String source="";
	
	protected void onCreate(Bundle savedInstanceState) {
		// Pans the window to keep the focused input visible instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.list_activity_complaint);
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		// Created here before initData builds the adapter over this same instance, so rows the
		// handler appends appear after notifyDataSetChanged.
		list = new ArrayList<>();
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		lv_complaint_list = (ListView) findViewById(R.id.lv_complaint_list);
		btn_complaint_list = (TextView) findViewById(R.id.btn_complaint_list);
		et_complaint_content = (EditText) findViewById(R.id.et_complaint_content);
	}

	public void initData() {
		title_bar.setTitle("投诉订单");
		setImmerseLayout(title_bar.layout_title);
		adapter = new ComplaintAdapter(ComplaintActivity.this, list);
		lv_complaint_list.setAdapter(adapter);
		// 获取投诉接口
		getComplaint("投诉订单");
		// Unlike the evaluation screen, the user id comes from the extras ("uid"); all three
		// values are checked for emptiness only at submit time.
		indentID = this.getIntent().getExtras().getString("id");
		source=this.getIntent().getExtras().getString("source");
		userId = this.getIntent().getExtras().getString("uid");
	}

	public void addListener() {
		btn_complaint_list.setOnClickListener(this);

		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ComplaintActivity.this.finish();
			}
		});
		lv_complaint_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Storing the tapped position and redrawing moves the highlight to that row and
				// clears it from the one before.
				adapter.setPosition(position);
				adapter.notifyDataSetChanged();
				// The chosen reason becomes the content; text typed into the box takes its place
				// at submit time.
				content = list.get(position).getValue();
			}
		});
	}

	class ComplaintAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<JJBean> list;
		private LayoutInflater inflater;
		/**
		 * -1 matches no row, so nothing is highlighted until a reason is tapped.
		 */
		private int position = -1;

		public ComplaintAdapter(Context context, ArrayList<JJBean> list) {
			super();
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			this.list = list;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so the checked state and background are set
			// explicitly in both branches.
			View view = inflater.inflate(R.layout.item_layout_complaint, null);
			CheckedTextView tv_complaint_problem = (CheckedTextView) view.findViewById(R.id.tv_complaint_problem);
			tv_complaint_problem.setText(list.get(position).getValue());
			if (this.position == position) {
				// item被选中，改变
				tv_complaint_problem.setChecked(true);
				tv_complaint_problem.setBackgroundColor(context.getResources().getColor(R.color.gray_city));
			} else {
				tv_complaint_problem.setChecked(false);
				tv_complaint_problem.setBackgroundColor(Color.WHITE);
			}
			return view;
		}

	}

	/**
	 * 获取投诉订单列表
	 * 
	 * @param type
	 */
	private void getComplaint(String type) {
		startLoading();
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/code/findCodeAllByTypeApp.app", new String[] { "type" }, new String[] { type }, new HttpConnectUtil.HttpCallbackListener() {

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
		});
	}

	/**
	 * 提交投诉
	 * 
	 * @param indentID
	 * @param userId
	 * @param content
	 */
	private void getCommitComplaint(String indentID, String userId, String type, String content,String source) {
		startLoading();
		HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/feedback/saveFeedbackApp.app", new String[] { "indentId", "userId", "type", "content","source" },
				new String[] { indentID, userId, type, content,source }, new HttpConnectUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String result) {
						Message msg = handler.obtainMessage();
						msg.what = CODE_CANCEL_OK;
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
			stopLoading();
			// Shared by both response branches that read the body.
			String data = "";
			switch (msg.what) {
			case Constants.CODE_OK:
				data = "" + msg.obj;
				try {
					if (!TextUtils.isEmpty(data)) {
						JSONArray jsonArray = new JSONArray(data);
						// Each element needs "id" and "value"; a missing key throws, shows the
						// error toast, and keeps the items already added.
						for (int i = 0; i < jsonArray.length(); i++) {
							JJBean jj = new JJBean();
							JSONObject job = jsonArray.getJSONObject(i);
							jj.setId(job.getString("id"));
							jj.setValue(job.getString("value"));
							// Items are appended and the list is never cleared; the reasons are
							// requested once, from initData.
							list.add(jj);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(ComplaintActivity.this, "访问异常", 100);
				}

				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(ComplaintActivity.this, "访问异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(ComplaintActivity.this, "网络异常", 100);
				break;
			case CODE_CANCEL_OK:
				data = "" + msg.obj;
				// An empty submission response shows no toast and leaves the screen open.
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject job = new JSONObject(data);
						String state = "" + job.get("state");
						if ("1".equals(state)) {
							ToastUtils.showToast(ComplaintActivity.this, "投诉订单成功", 100);
							ComplaintActivity.this.finish();
						} else {
							ToastUtils.showToast(ComplaintActivity.this, "投诉订单失败", 100);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast(ComplaintActivity.this, "访问异常", 100);
					}
				}
				break;
			}
		};
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_complaint_list:
			String str = "" + et_complaint_content.getText();

			// Typed text takes priority: picking a reason and then typing "late" submits "late",
			// while an empty box keeps the chosen reason.
			if (!"".equals(str)) {
				// 如果填写了投诉，将文字替换
				content = "" + et_complaint_content.getText();
			}

			// Checked in order content, order id, user id; the first empty one shows its toast and
			// stops the submission.
			if (TextUtils.isEmpty(content)) {
				ToastUtils.showToast(ComplaintActivity.this, "请完善申诉内容再提交", 100);
				return;
			}
			if (TextUtils.isEmpty(indentID)) {
				ToastUtils.showToast(ComplaintActivity.this, "未知订单信息不能执行此操作", 100);
				return;
			}
			if (TextUtils.isEmpty(userId)) {
				ToastUtils.showToast(ComplaintActivity.this, "还未登录不能执行此操作", 100);
				return;
			}

			// The result comes back to the handler as CODE_CANCEL_OK.
			getCommitComplaint(indentID, userId, "TS", content,source);

			break;
		}
	}

}
