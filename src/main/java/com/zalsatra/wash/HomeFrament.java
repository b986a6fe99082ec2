/*
 * Builds the home tab: a banner carousel, a short comment list, service shortcuts and a title bar
 * showing the current district. initData sends three kinds of POST requests (banners, comments,
 * and an area-id lookup once a location fix arrives). Each HTTP callback only posts a Message to
 * the shared handler, which parses the JSON, updates the views and stores the area id as c_id in
 * the "address" preferences. onClick reads c_id back from those preferences and uses it to decide
 * whether the service screens may open or only a toast is shown.
 */
package com.zalsatra.wash;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.mining.codescan.MipcaActivityCapture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yu.base.BaseFrament;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.MyApplication;
import com.yu.utils.ToastUtils;
import com.yu.utils.ToolLocation;
import com.zalsatra.wash.bean.BannerBean;
import com.zalsatra.wash.bean.CommentBean;
import com.zalsatra.wash.car.CarleaseActivity;
import com.zalsatra.wash.clear.ClearActivity;
import com.zalsatra.wash.homeserver.MainHomeServerActivity;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.meijia.MeijiaActivity;
import com.zalsatra.wash.personal.PersonalInfoActivity;
import com.zalsatra.wash.sortlist.SortCityActivity;
import com.zalsatra.wash.view.ImageCycleView;
import com.zalsatra.wash.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFrament extends BaseFrament implements View.OnClickListener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores any other
     * code.
     */
    private final int LOCATION_CODE = 10;
    /**
     * Message codes for the handler. Banner replies reuse Constants.CODE_OK, so these two values
     * keep comment replies and area-id replies apart from banner replies.
     */
    private final int CODE_COMMENT_OK = 11;
    private final int CODE_LOACTION_OK = 12;

    private FrameLayout titlebar;
    private TextView btn_title_left;
    private TextView tv_comment_more;
    private ImageView btn_title_right;
    private MyListView lv_main_comment;
    private View view;
    private ImageCycleView iv_main_loop;
    /**
     * Filled in parallel with bannerurl, one entry per JSON item, so carousel position i in
     * onImageClick indexes the matching bean.
     */
    private ArrayList<BannerBean> bannerlist;
    private ArrayList<String> bannerurl;
    private ArrayList<CommentBean> commentlist;
    private CommentAdapte adapte;
    private LinearLayout btn_main_homeserver;
    private LinearLayout btn_main_cooker;
    private LinearLayout btn_main_veagtable;
    private LinearLayout btn_main_clear;
    private LinearLayout btn_main_meijia;
    private LinearLayout btn_main_carlease;
    private LinearLayout btn_server_jiesao;
    private LinearLayout btn_price_jiesao;
    private LinearLayout btn_server_fanwei;
    /**
     * Set in initData. The handler writes c_id here and onClick reads it, so both need initData to
     * have run first.
     */
    private SharedPreferences sp;
    /**
     * An empty string means no service area is known. Clicks reload it from preferences, so it
     * reflects the last stored id.
     */
    private String c_id = "";
    private String u_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field has to be set before the superclass call, because initView looks up every
        // widget through it.
        view = inflater.inflate(R.layout.main_frament_home, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }


    @Override
    public void initView() {
        bannerlist = new ArrayList<BannerBean>();
        bannerurl = new ArrayList<String>();
        commentlist = new ArrayList<CommentBean>();
        lv_main_comment = (MyListView) view.findViewById(R.id.lv_main_comment);
        iv_main_loop = (ImageCycleView) view.findViewById(R.id.iv_main_loop);
        tv_comment_more = (TextView) view.findViewById(R.id.tv_comment_more);
        btn_main_homeserver = (LinearLayout) view.findViewById(R.id.btn_main_homeserver);
        btn_main_cooker = (LinearLayout) view.findViewById(R.id.btn_main_cooker);
        btn_main_veagtable = (LinearLayout) view.findViewById(R.id.btn_main_veagtable);
        btn_main_clear = (LinearLayout) view.findViewById(R.id.btn_main_clear);
        titlebar = (FrameLayout) view.findViewById(R.id.layout_title);
        btn_title_left = (TextView) view.findViewById(R.id.btn_title_left);
        btn_title_right = (ImageView) view.findViewById(R.id.btn_title_right);
        btn_main_meijia = (LinearLayout) view.findViewById(R.id.btn_main_meijia);
        btn_main_carlease = (LinearLayout) view.findViewById(R.id.btn_main_carlease);
        btn_server_jiesao = (LinearLayout) view.findViewById(R.id.btn_server_jiesao);
        btn_server_fanwei = (LinearLayout) view.findViewById(R.id.btn_server_fanwei);
        btn_price_jiesao = (LinearLayout) view.findViewById(R.id.btn_price_jiesao);

    }

    @Override
    public void initData() {
        setImmerseLayout(titlebar);
        // The adapter is bound to the still-empty list. Comment replies are appended later through
        // addComments.
        adapte = new CommentAdapte(getActivity(), commentlist);
        lv_main_comment.setAdapter(adapte);
        getBanner();
        // Asks the server for comments of type "PJ", with the number parameter set to "3".
        getCommentList("PJ", "3");
        // sp is assigned before location() can start. The CODE_LOACTION_OK branch writes through
        // sp, and it can only run after that lookup.
        sp = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
        // When the permission is missing, location() is not called here. It waits for the grant in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_CODE);
        } else {
            location();
        }
    }

    @Override
    public void addListener() {
        tv_comment_more.setOnClickListener(this);
        btn_main_homeserver.setOnClickListener(this);
        btn_main_cooker.setOnClickListener(this);
        btn_main_veagtable.setOnClickListener(this);
        btn_main_clear.setOnClickListener(this);
        btn_title_left.setOnClickListener(this);
        btn_title_right.setOnClickListener(this);
        btn_main_meijia.setOnClickListener(this);
        btn_main_carlease.setOnClickListener(this);
        btn_server_jiesao.setOnClickListener(this);
        btn_server_fanwei.setOnClickListener(this);
        btn_price_jiesao.setOnClickListener(this);

    }


    private ArrayList<String> initImg() {
        ArrayList<String> mImageUrls = new ArrayList<String>();
        String mImageUrl = "drawable://" + R.drawable.img_main_top;
        mImageUrls.add(mImageUrl);
        mImageUrl = "drawable://" + R.drawable.img_main_top;
        mImageUrls.add(mImageUrl);
        mImageUrl = "drawable://" + R.drawable.img_main_top;
        mImageUrls.add(mImageUrl);
        return mImageUrls;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Reloaded on every click, so an id the handler stored after a location lookup takes
        // effect without rebuilding the fragment.
        c_id = sp.getString("c_id", "");
        switch (v.getId()) {
            case R.id.btn_main_homeserver:

                // Without an area id, the service screen stays closed and a short toast is shown
                // instead.
                if (!TextUtils.isEmpty(c_id)) {
                    intent = new Intent(getActivity(), MainHomeServerActivity.class);
                } else {
                    ToastUtils.showToast(getActivity(), "该区域暂未开通服务，请选择其它开通区域", 100);
                }

                break;
            // No break here: cooker falls through to the vegetable case, and both show the same
            // "not yet available" toast.
            case R.id.btn_main_cooker:

            case R.id.btn_main_veagtable:
                ToastUtils.showToast(getActivity(), "功能暂未开放，敬请期待！", 1000);
                break;
            case R.id.btn_main_meijia:
                if (!TextUtils.isEmpty(c_id)) {
                    intent = new Intent(getActivity(), MeijiaActivity.class);
                } else {
                    ToastUtils.showToast(getActivity(), "该区域暂未开通服务，请选择其它开通区域", 100);
                }
                break;

            case R.id.btn_main_clear:
                if (!TextUtils.isEmpty(c_id)) {
                    intent = new Intent(getActivity(), ClearActivity.class);
                } else {
                    ToastUtils.showToast(getActivity(), "该区域暂未开通服务，请选择其它开通区域", 100);
                }
                break;
            case R.id.btn_main_carlease:
                if (!TextUtils.isEmpty(c_id)) {
                    intent = new Intent(getActivity(), CarleaseActivity.class);
                } else {
                    ToastUtils.showToast(getActivity(), "该区域暂未开通服务，请选择其它开通区域", 100);
                }

                break;
            // Opens the city chooser for a result with request code 1 and passes the current title
            // text. intent is then cleared so the shared startActivity at the end does not launch
            // it a second time.
            case R.id.btn_title_left:
                intent = new Intent(getActivity(), SortCityActivity.class);
                intent.putExtra("city", btn_title_left.getText());
                startActivityForResult(intent, 1);
                intent = null;
                break;
            case R.id.btn_title_right:
                // An empty u_id in the "appinfo" preferences sends the user to login. Otherwise
                // the scanner opens.
                u_id = getActivity().getSharedPreferences("appinfo", Context.MODE_PRIVATE).getString("u_id", "");
                if ("".equals(u_id)) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), MipcaActivityCapture.class);
                }

                break;
            case R.id.tv_comment_more:
                intent = new Intent(getActivity(), CommentListActivity.class);
                break;
            case R.id.btn_server_jiesao:
                intent = new Intent(getActivity(), PersonalInfoActivity.class);
                // Each info button opens the same detail screen. Only the fixed topID and the
                // title passed with it differ.
                intent.putExtra("topID", "402880f05692d7a2015692dc82890001");
                intent.putExtra("title", "服务介绍");
                break;
            case R.id.btn_server_fanwei:
                intent = new Intent(getActivity(), PersonalInfoActivity.class);
                intent.putExtra("topID", "402880f05692d7a2015692dccc310002");
                intent.putExtra("title", "服务范围");
                break;
            case R.id.btn_price_jiesao:
                intent = new Intent(getActivity(), PersonalInfoActivity.class);
                intent.putExtra("topID", "402880f05692d7a2015692dd6e320003");
                intent.putExtra("title", "价目中心");
                break;
        }
        // Cases that only showed a toast leave intent null, so nothing starts and no transition
        // runs.
        if (intent != null) {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_ani_enter, R.anim.activity_ani_exist);
        }
    }

    private ImageCycleView.ImageCycleViewListener imageCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {
            // While the fallback images are shown, bannerlist is empty and taps are ignored. This
            // keeps the get(position) calls from running on an empty list.
            if (bannerlist.size() > 0) {
                Intent intent = new Intent(getActivity(), BannerDetailsActivity.class);
                intent.putExtra("title", bannerlist.get(position).getName());
                intent.putExtra("content", bannerlist.get(position).getDetails());
                startActivity(intent);
            }

        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageURL, imageView);

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the city chooser. Result 1 carries a chosen "area" name to show in the
        // title. Result 2 asks for a fresh location fix, which also looks up the area id again.
        if (requestCode == 1 && resultCode == 1) {
            String area = data.getStringExtra("area");
            btn_title_left.setText(area);
        } else if (requestCode == 1 && resultCode == 2) {
            location();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests a location with the application context. The callback shows the district in the
     * title and sends city and district to getAdressId, whose reply sets c_id.
     */
    public void location() {
        ToolLocation.requestLocation(MyApplication.getContext(), new ToolLocation.InterfaceBDLocation() {
            @Override
            public void onLocationSuccess(BDLocation location) {
                btn_title_left.setText(location.getDistrict());
                String city = location.getCity();
                String area = location.getDistrict();
                getAdressId(city, area);
            }
        }, true);
    }

    /**
     * Every request callback lands here, so JSON parsing and view updates happen in handleMessage,
     * not inside the HTTP callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each request called startLoading, so each reply, including error replies, stops it.
            stopLoading();
            switch (msg.what) {
                case Constants.CODE_OK:
                    // Concatenating with "" turns a null obj into the text "null". That text is
                    // not empty, so the JSONObject constructor is tried and throws, and the catch
                    // then falls back to the local images.
                    String result = msg.obj + "";
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONArray array = new JSONObject(result).getJSONArray("data");

                            for (int i = 0; i < array.length(); i++) {
                                // This local variable hides the field of the same name, so the
                                // field is reached as HomeFrament.this.bannerlist.
                                BannerBean bannerlist = new BannerBean();
                                JSONObject job = array.getJSONObject(i);
                                String details = job.getString("details");
                                String name = job.getString("name");
                                // showContent holds a path relative to the server base. The full
                                // URL is stored both on the bean and in bannerurl.
                                String showContent = "https://203.0.113.10:8080/fwdj/" + job.getString("showContent");
                                bannerlist.setDetails(details);
                                bannerlist.setName(name);
                                bannerlist.setShowContent(showContent);
                                HomeFrament.this.bannerlist.add(bannerlist);
                                bannerurl.add(showContent);
                            }
                            // A reply whose "data" array is empty leaves bannerurl empty, so the
                            // carousel gets the local images.
                            if (bannerurl.size() > 0) {
                                iv_main_loop.setImageResources(bannerurl, imageCycleViewListener);
                            } else {
                                iv_main_loop.setImageResources(initImg(), imageCycleViewListener);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Items parsed before the bad entry stay in both lists, but the carousel
                        // shows only the local images.
                        iv_main_loop.setImageResources(initImg(), imageCycleViewListener);
                    }
                    break;
                case CODE_COMMENT_OK:
                    String result_comment = msg.obj + "";
                    if (!TextUtils.isEmpty(result_comment)) {
                        try {
                            JSONArray array = new JSONObject(result_comment).getJSONArray("data");
                            // Appends the whole "data" array to the adapter. A missing "data" key
                            // throws and leaves the list unchanged.
                            adapte.addComments(array);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // All three requests report errors with this code. The toast appears for any of
                // them, and the fallback images are set only if no banner URL has been loaded yet.
                case Constants.CODE_ERROR:
                    ToastUtils.showToast(getActivity(), "获取异常", 100);
                    if (bannerurl.size() > 0) {
                        return;
                    } else {
                        iv_main_loop.setImageResources(initImg(), imageCycleViewListener);
                    }

                    break;
                // Same handling as CODE_ERROR, with a network message instead.
                case Constants.CODE_NONET:
                    ToastUtils.showToast(getActivity(), "网络异常", 100);
                    if (bannerurl.size() > 0) {
                        return;
                    } else {
                        iv_main_loop.setImageResources(initImg(), imageCycleViewListener);
                    }

                    break;
                case CODE_LOACTION_OK:
                    String result2 = msg.obj + "";
                    if (!TextUtils.isEmpty(result2)) {
                        try {
                            JSONObject job = new JSONObject(result2);
                            // get(...) + "" turns either a numeric or a string id into text.
                            // commit writes synchronously, so the next onClick sees the new id.
                            c_id = job.get("id") + "";
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("c_id", c_id);
                            editor.commit();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    private void getBanner() {
        startLoading();
        // The banner request sends grade=1.
        String[] key = {"grade"};
        String[] value = {"1"};
        HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/poster/findPosterAllAPP.app", key, value, new HttpConnectUtil.HttpCallbackListener() {
            @Override
            public void onSuccess(String result) {
                // Success passes the raw body as obj. The error and no-network callbacks send only
                // a code, with obj left null.
                Message msgl = handler.obtainMessage();
                msgl.what = Constants.CODE_OK;
                msgl.obj = result;
                handler.sendMessage(msgl);
            }

            @Override
            public void onError(Exception e) {
                Message msgl = handler.obtainMessage();
                msgl.what = Constants.CODE_ERROR;
                handler.sendMessage(msgl);
            }

            @Override
            public void notNet() {
                Message msgl = handler.obtainMessage();
                msgl.what = Constants.CODE_NONET;
                handler.sendMessage(msgl);
            }
        });
    }

    /**
     * Posts type and number as form parameters. Replies arrive as CODE_COMMENT_OK, or as the
     * shared error codes.
     */
    private void getCommentList(String type, String number) {
        startLoading();
        String[] key = {"type", "number"};
        String[] value = {type, number};
        HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/feedback/findFeedbackAllByConditionApp.app", key, value, new HttpConnectUtil.HttpCallbackListener() {
            @Override
            public void onSuccess(String result) {
                Message msg = handler.obtainMessage();
                msg.what = CODE_COMMENT_OK;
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
     * Resolves a city and district pair to a server-side area id, delivered as CODE_LOACTION_OK
     * with a JSON object that has an "id" field.
     */
    private void getAdressId(String city, String area) {
        startLoading();
        String[] key = {"city", "area"};
        String[] value = {city, area};
        HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/location/findIdByLocationApp.app", key, value, new HttpConnectUtil.HttpCallbackListener() {
            @Override
            public void onSuccess(String result) {
                Message msg = handler.obtainMessage();
                msg.what = CODE_LOACTION_OK;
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_CODE) {
            // An empty grantResults (the request was cancelled) counts as denied. The title then
            // shows a fixed default city, no area lookup is made, and c_id keeps whatever was
            // stored before.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                HomeFrament.this.location();
            } else {
                btn_title_left.setText("成都市");
                ToastUtils.showToast(getActivity(), "定位权限未开启，定位功能将不能正常使用请在手机授权管理中开启", 2500);
            }
        }
    }

}
