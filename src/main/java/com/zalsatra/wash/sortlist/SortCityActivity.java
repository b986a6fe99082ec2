/*
 * Area picker: it shows the caller's city text at the top, locates the device, then asks the
 * server for that city's areas and lists them. Picking an area saves city, area and its id to the
 * address preferences and returns result 1 with the area name. Tapping the top line returns result
 * 2 with no data. Areas and ids sit in two parallel lists filled in the same loop, so index i of
 * each belongs to the same area.
 */
package com.zalsatra.wash.sortlist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.yu.utils.ToolLocation;
import com.zalsatra.wash.R;
import com.zalsatra.wash.info.Constants;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * 选择区域: 定位的地方, 和当前城市开通的区域;
 * 点区域时存下 city, area, c_id 并返回 1 (area), 点定位的地方返回 2 (重新定位)
 */
public class SortCityActivity extends BaseActivity {

	private BaseTitleBar title_bar;
	private TextView tv_gps_addres;
	private ListView country_lvcountry;
	/**
	 * City from the location fix, not from the intent; it stays empty until the fix arrives.
	 */
	private String city = "";
	private ArrayList<String> areas = new ArrayList<String>();
	private ArrayList<String> ids = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_activity_citys);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
		tv_gps_addres = (TextView) findViewById(R.id.tv_gps_addres);
		country_lvcountry = (ListView) findViewById(R.id.country_lvcountry);
	}

	@Override
	public void initData() {
		title_bar.setTitle("选择区域");
		setImmerseLayout(title_bar.layout_title);
		// Shows the intent's city text, which may differ from the city the location fix reports.
		tv_gps_addres.setText(getIntent().getCharSequenceExtra("city"));
		adapter = new ArrayAdapter<String>(this, R.layout.item_layout_city, R.id.title, areas);
		country_lvcountry.setAdapter(adapter);
		// The area lookup runs only after a location fix arrives; without one the list stays
		// empty.
		ToolLocation.requestLocation(this, new ToolLocation.InterfaceBDLocation() {
			@Override
			public void onLocationSuccess(BDLocation location) {
				city = location.getCity();
				getAreas();
			}
		}, true);
	}

	@Override
	public void addListener() {
		title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_gps_addres.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(2);
				finish();
			}
		});
		country_lvcountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saved to the address preferences file. commit writes synchronously, so the
				// values are stored before the screen finishes.
				SharedPreferences.Editor editor = getSharedPreferences("address", MODE_PRIVATE).edit();
				editor.putString("city", city);
				editor.putString("area", areas.get(position));
				editor.putString("c_id", ids.get(position));
				editor.commit();
				// Result 1 carries only the area name; the caller can read the city and id from
				// preferences.
				setResult(1, new Intent().putExtra("area", areas.get(position)));
				finish();
			}
		});
	}

	private void getAreas() {
		startLoading();
		HttpConnectUtil.sendPost(Constants.SERVERIP + "location/findAreaListByCityNameAPP.app",
				new String[] { "cityName" }, new String[] { city }, HttpConnectUtil.toHandler(handler, Constants.CODE_OK));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopLoading();
			switch (msg.what) {
			case Constants.CODE_OK:
				try {
					JSONArray array = new JSONArray(msg.obj + "");
					for (int i = 0; i < array.length(); i++) {
						// areas and ids grow together in this loop, so a list position indexes
						// both.
						areas.add(array.getJSONObject(i).getString("area"));
						ids.add(array.getJSONObject(i).getString("id"));
					}
					// The adapter wraps areas directly, so refreshing it is enough to show the new
					// rows.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Constants.CODE_ERROR:
				ToastUtils.showToast(SortCityActivity.this, "获取异常", 100);
				break;
			case Constants.CODE_NONET:
				ToastUtils.showToast(SortCityActivity.this, "网络异常", 100);
				break;
			}
		}
	};
}
