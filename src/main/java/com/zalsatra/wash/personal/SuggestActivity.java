/*
 * Feedback form: on start it fetches the feedback categories, then lets the user pick one from a
 * dialog and submit text. Both requests go through post, which starts the loading indicator and
 * routes the reply to one handler by message code. CODE_TYPE_OK fills the category list and
 * CODE_OK checks the submit result. The chosen category is sent as source, while type is always
 * the fixed YJ.
 */
package com.zalsatra.wash.personal;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.info.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 意见反馈: 从服务器的 意见反馈 类型里选一个, 填写内容后提交 (类型 YJ)
 */
public class SuggestActivity extends BaseActivity implements View.OnClickListener {

	private static final int CODE_TYPE_OK = 10;
	private BaseTitleBar title_bar;
	private TextView btn_suggest_type;
	private EditText et_commit_suggest;
	private Button btn_commit_suggest;
	/**
	 * Filled by the category request. The dialog shows this list as it stands, which is empty if
	 * the request has not returned.
	 */
	private ArrayList<String> types = new ArrayList<String>();
	/**
	 * Empty until a category is picked, and submit is refused while it is empty.
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personal_activity_suggestion);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		btn_suggest_type = (TextView) findViewById(R.id.btn_suggest_type);
		et_commit_suggest = (EditText) findViewById(R.id.et_commit_suggest);
		btn_commit_suggest = (Button) findViewById(R.id.btn_commit_suggest);
	}

	@Override
	public void initData() {
		title_bar.setTitle("意见反馈");
		setImmerseLayout(title_bar.layout_title);
		// Categories are requested by a fixed type name, and the reply comes back under
		// CODE_TYPE_OK.
		post("code/findCodeAllByTypeApp.app", new String[] { "type" }, new String[] { "意见反馈" }, CODE_TYPE_OK);
	}

	@Override
	public void addListener() {
		btn_suggest_type.setOnClickListener(this);
		btn_commit_suggest.setOnClickListener(this);
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_suggest_type:
			showTypes();
			break;
		case R.id.btn_commit_suggest:
			// Trimmed so that whitespace-only input counts as empty.
			String content = et_commit_suggest.getText().toString().trim();
			if (TextUtils.isEmpty(type)) {
				ToastUtils.showToast(this, "请选择反馈类型", 100);
			} else if (TextUtils.isEmpty(content)) {
				ToastUtils.showToast(this, "请填写反馈内容", 100);
			} else {
				String u_id = getSharedPreferences(Constants.APPINFO, MODE_PRIVATE).getString("u_id", "");
				// indentId is sent empty, and the chosen category text goes in source.
				post("feedback/saveFeedbackApp.app", new String[] { "indentId", "userId", "type", "content", "source" },
						new String[] { "", u_id, "YJ", content, type }, Constants.CODE_OK);
			}
			break;
		}
	}

	private void showTypes() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView on the window, because AlertDialog installs its own
		// content when it is first shown.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.layout_personal_suggest);
		ListView lv_suggest_list = (ListView) dialog.getWindow().findViewById(R.id.lv_suggest_list);
		// The adapter wraps types directly and is built anew each time the dialog opens.
		lv_suggest_list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_layout_suggest_type, R.id.tv_type_name, types));
		lv_suggest_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				type = types.get(position);
				btn_suggest_type.setText(type);
				dialog.dismiss();
			}
		});
	}

	private void post(String path, String[] keys, String[] values, final int what) {
		startLoading();
		HttpConnectUtil.sendPost(Constants.SERVERIP + path, keys, values, HttpConnectUtil.toHandler(handler, what));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopLoading();
			try {
				switch (msg.what) {
				case CODE_TYPE_OK:
					JSONArray array = new JSONArray(msg.obj + "");
					for (int i = 0; i < array.length(); i++) {
						// Each category's display text comes from its value field and is appended
						// to types.
						types.add(array.getJSONObject(i).getString("value"));
					}
					break;
				case Constants.CODE_OK:
					// Success means state equals the text "1". Comparing as text lets both a
					// numeric 1 and the string "1" pass.
					if ("1".equals(new JSONObject(msg.obj + "").get("state") + "")) {
						ToastUtils.showToast(SuggestActivity.this, "提交成功", 100);
						finish();
					} else {
						ToastUtils.showToast(SuggestActivity.this, "提交失败", 100);
					}
					break;
				case Constants.CODE_ERROR:
					ToastUtils.showToast(SuggestActivity.this, "访问异常", 100);
					break;
				case Constants.CODE_NONET:
					ToastUtils.showToast(SuggestActivity.this, "网络异常", 100);
					break;
				}
			} catch (JSONException e) {
				// A malformed reply is only logged, with no toast.
				e.printStackTrace();
			}
		}
	};
}
