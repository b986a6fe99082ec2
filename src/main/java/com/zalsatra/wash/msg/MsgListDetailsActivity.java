/*
 * Shows the details of one service order, loaded from the server by the id passed in the starting
 * Intent, and lets the user cancel it with a chosen reason, confirm it, or file a complaint. Each
 * request starts a loading indicator and posts its outcome as a Message to one Handler, which
 * parses the JSON body, fills the views and stops the indicator. Fields filled by the detail
 * response (intendId and type) are needed by the cancel, confirm and complaint actions, so those
 * actions refuse to run until details have loaded. The cancel reasons are fetched once, cached in
 * list, and shown in a bottom dialog.
 */
package com.zalsatra.wash.msg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yu.base.BaseActivity;
import com.yu.base.BaseTitleBar;
import com.yu.utils.HttpConnectUtil;
import com.yu.utils.ToastUtils;
import com.zalsatra.wash.R;
import com.zalsatra.wash.bean.JJBean;
import com.zalsatra.wash.info.Constants;
import com.zalsatra.wash.list.ComplaintActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:消息列表详情
 */
public class MsgListDetailsActivity extends BaseActivity implements View.OnClickListener {
    private BaseTitleBar title_bar;
    private TextView tv_list_complaint, tv_cancel_list, tv_order_details_number, tv_order_details_time, tv_order_details_server, tv_order_details_fast,
            tv_order_details_name, tv_order_details_tel, tv_order_details_address, tv_order_comment_content, tv_order_comment_time, tv_list_confirm;
    private ImageView iv_listdetails_peisongz,iv_listdetails_finish;
    private LinearLayout layout_comment;
    private ScrollView sc_layout_listdetails;
    /**
     * type starts as "" and is replaced by the entity's servename once details arrive; it is sent
     * as the source of a cancellation and of a complaint.
     */
    private String id, where, type = "";
    private AlertDialog alertDialog;

    /**
     * Cancel reasons from the server, filled only by the CODE_CANCEL_OK branch. It also backs the
     * dialog's adapter, so an item's position indexes straight into it.
     */
    private ArrayList<JJBean> list;
    private String[] cancelReasons = {"不需要服务", "需要更换上门时间", "信息填写错误，重新下单", "软件因素", "价格因素", "其它原因"};
    /**
     * These three codes share the handler's what values with Constants.CODE_OK, CODE_ERROR and
     * CODE_NONET, so they must stay distinct from those values or a reply would reach the wrong
     * branch.
     */
    private final int CODE_CANCEL_OK = 10;//获取数据
    private final int CODE_CANCEL_OK_1 = 11;//提交取消数据
    private final int CODE_CONFIRM_OK = 12;//提交确认接单
    /**
     * Order id taken from the detail response's entity. While it is still "" the cancel, confirm
     * and complaint actions only show a toast.
     */
    private String intendId = "";
    /**
     * Read from the "appinfo" preferences in initData. If no user id is stored it stays "", which
     * blocks cancelling but not confirming or complaining.
     */
    private String u_id = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is in place before the base class's
        // onCreate runs and before the findViewById lookups in initView.
        setContentView(R.layout.main_activity_msg_details);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Created here rather than lazily, because onClick checks list.size() to decide whether
        // the reasons must still be fetched.
        list = new ArrayList<>();
        title_bar = (BaseTitleBar) findViewById(R.id.title_bar);
        tv_list_complaint = (TextView) findViewById(R.id.tv_list_complaint);
        tv_cancel_list = (TextView) findViewById(R.id.tv_cancel_list);
        iv_listdetails_peisongz= (ImageView) findViewById(R.id.iv_listdetails_peisongz);
        iv_listdetails_finish= (ImageView) findViewById(R.id.iv_listdetails_finish);
        tv_order_details_number = (TextView) findViewById(R.id.tv_order_details_number);
        tv_order_details_time = (TextView) findViewById(R.id.tv_order_details_time);
        tv_order_details_server = (TextView) findViewById(R.id.tv_order_details_server);
        tv_order_details_fast = (TextView) findViewById(R.id.tv_order_details_fast);
        tv_order_details_name = (TextView) findViewById(R.id.tv_order_details_name);
        tv_order_details_tel = (TextView) findViewById(R.id.tv_order_details_tel);
        tv_order_details_address = (TextView) findViewById(R.id.tv_order_details_address);
        layout_comment = (LinearLayout) findViewById(R.id.layout_comment);
        tv_order_comment_content = (TextView) findViewById(R.id.tv_order_comment_content);
        tv_order_comment_time = (TextView) findViewById(R.id.tv_order_comment_time);
        tv_list_confirm = (TextView) findViewById(R.id.tv_list_confirm);
        sc_layout_listdetails = (ScrollView) findViewById(R.id.sc_layout_listdetails);
    }

    @Override
    public void initData() {
        title_bar.setTitle("订单详情");
        setImmerseLayout(title_bar.layout_title);

        // With no extras, no request is made, and the screen keeps the layout's defaults.
        if (getIntent().getExtras() != null) {
            id = getIntent().getExtras().getString("id");
            where = getIntent().getExtras().getString("where");
            // "where" names the screen that opened this one. An order ("订单") or a completed order
            // ("已完成") loads through the order endpoint with isUser "true", and a message ("消息")
            // loads through the one-argument overload. Any other value loads nothing.
            if ("订单".equals(where)) {
                getListDetails(id,"true");
            } else if ("消息".equals(where)) {
                getListDetails(id);
            }else if("已完成".equals(where)){
                getListDetails(id,"true");
                tv_cancel_list.setVisibility(View.GONE);
                layout_comment.setVisibility(View.VISIBLE);
                iv_listdetails_peisongz.setImageResource(R.drawable.img_listdetails_peisongz_true);
                iv_listdetails_finish.setImageResource(R.drawable.img_listdetails_filnsh_true);
                tv_list_confirm.setVisibility(View.GONE);
            }
        }
        // Read after the request is sent. Any later use of u_id is gated by the button checks, and
        // those need intendId, which is set only when the response is handled.
        u_id = getSharedPreferences("appinfo", Context.MODE_PRIVATE).getString("u_id", "");

    }

    @Override
    public void addListener() {
        tv_list_complaint.setOnClickListener(this);
        tv_cancel_list.setOnClickListener(this);
        tv_list_confirm.setOnClickListener(this);
        // The title bar's left area closes the screen without setting a result.
        title_bar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 弹出对话框
     */
    private void showdialog(){
        // show() is called before the window content is replaced. The layout is then set on the
        // dialog's window, which needs to exist by that point.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets views in the dialog interact with the soft keyboard.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.setCanceledOnTouchOutside(true);

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.layout_list_cancellist);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
        ListView lv_cancel_reason = (ListView) window.findViewById(R.id.lv_cancel_reason);
        TextView btn_cancel = (TextView) window.findViewById(R.id.btn_cancel);
        // The adapter shares the cached list, so rows match positions in list.
        CancelListAdapter adapter = new CancelListAdapter(this, list);
        lv_cancel_reason.setAdapter(adapter);

        // Picking a reason highlights that row and submits the cancellation right away with type
        // "QX". For example, tapping the third row sends list.get(2).getValue() as the content.
        lv_cancel_reason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setPosition(position);
                adapter.notifyDataSetChanged();
                // The ids are checked again here because this listener is separate from the button
                // check in onClick.
                if (!"".equals(intendId)&&!"".equals(u_id)) {
                    getCommitCancel(intendId,u_id,"QX",list.get(position).getValue(),type);
                } else {
                    ToastUtils.showToast(MsgListDetailsActivity.this, "未知订单信息，不能取消订单", 100);
                }
            }
        });
        btn_cancel.setOnClickListener(this);

    }

    /**
     * Handles the cancel, confirm and complaint buttons, plus the dialog's own close button, which
     * showdialog also routes here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_list://取消订单
                // Cancelling needs both the order id from the details and a stored user id.
                if (!"".equals(intendId)&&!"".equals(u_id)) {
                    // Reasons are fetched only while the list is empty. After the first fetch,
                    // later taps reuse the cached list and open the dialog directly. The fetch
                    // reply opens the dialog itself.
                    if (list.size()>0) {
                        showdialog();
                    } else {
                        // Asks for the reason codes of type "取消订单" (cancel order). The
                        // CODE_CANCEL_OK branch fills list and then calls showdialog.
                        getCancel("取消订单");
                    }
                } else {
                    ToastUtils.showToast(MsgListDetailsActivity.this, "未知订单信息，不能取消订单", 100);
                }

                break;
            case R.id.tv_list_confirm://确认接单
                // Confirming needs only the order id, not the user id. After a state-2 response
                // this same button reads "服务完成" (service complete) but still sends this request.
                if(!"".equals(intendId)){
                    getConfirmOrder(intendId);
                }else{
                    ToastUtils.showToast(MsgListDetailsActivity.this, "未知订单信息，不能确认提交", 100);
                }
                break;
            case R.id.tv_list_complaint://投诉
                if(!"".equals(intendId)){
                        // Passes the order id, the user id and the service code to the complaint
                        // screen as "id", "uid" and "source".
                        Intent intent = new Intent(this, ComplaintActivity.class);
                        intent.putExtra("id",intendId);
                        intent.putExtra("uid",u_id);
                        intent.putExtra("source",type);
                        startActivity(intent);
                }else{
                    ToastUtils.showToast(MsgListDetailsActivity.this, "未知订单信息，不能确认提交", 100);
                }
                break;
            case R.id.btn_cancel://dialog 取消

               // Reached only from the dialog's close button, which is wired up in showdialog
               // after the dialog has been created.
               alertDialog.dismiss();
                break;
        }
    }
    /**获取详情
     * @param id 消息列表Id
     */

    private void getListDetails(String id,String isUser) {
        // Each request calls startLoading, and the handler calls stopLoading for every message,
        // whatever the outcome.
        startLoading();
        // Sends the order id together with the isUser flag. A success carries the raw body as
        // msg.obj under CODE_OK. Errors and no-network cases send an empty message with their own
        // code.
        HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/indent/findIndentByIdApp.app", new String[]{"id", "isUser"}, new String[]{id,isUser}, new HttpConnectUtil.HttpCallbackListener() {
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

    /**获取详情
     * @param id 消息列表Id
     */

    private void getListDetails(String id) {
        // Uses a different endpoint that takes only the id, but replies under the same CODE_OK.
        // The response must therefore have the same entity shape as the order endpoint's.
        startLoading();
        HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/information/findInformationByIdAPP.app", new String[]{"id"}, new String[]{id}, new HttpConnectUtil.HttpCallbackListener() {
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

    /**获取取消原因列表
     */
    private void getCancel(String type){
        startLoading();
        // Reason list replies use CODE_CANCEL_OK, so they are parsed as a JSON array rather than
        // as order details.
        HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/code/findCodeAllByTypeApp.app",new String[]{"type"},new String[]{type},new HttpConnectUtil.HttpCallbackListener(){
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

    /**提交取消
     * @param indentID 订单id
     * @param userId   用户id
     * @param type     QX
     * @param content  原因详情
     * @param source   项目
     */
    private void getCommitCancel(String indentID, String userId, String type, String content, String source) {
        startLoading();
        // The five parameter names line up by position with the five values. The reply comes back
        // as CODE_CANCEL_OK_1.
        HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/feedback/saveFeedbackApp.app", new String[]{"indentId", "userId", "type", "content", "source"}, new String[]{indentID, userId, type, content, source}, new HttpConnectUtil.HttpCallbackListener() {
            @Override
            public void onSuccess(String result) {
                Message msg = handler.obtainMessage();
                msg.what = CODE_CANCEL_OK_1;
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

    /**确认接单
     */
    private void getConfirmOrder(String id){
       startLoading();
        // Asks the server to update the order's state by id. The reply comes back as
        // CODE_CONFIRM_OK.
        HttpConnectUtil.sendPost("https://203.0.113.10:8080/fwdj/indent/updateStateByIdAPP.app", new String[]{"id"}, new String[]{id}, new HttpConnectUtil.HttpCallbackListener() {
            @Override
            public void onSuccess(String result) {
                Message msg = handler.obtainMessage();
                msg.what = CODE_CONFIRM_OK;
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
     * Created on the thread that builds the activity, so every handleMessage, and every view
     * change it makes, runs on that thread's looper, whatever thread the HTTP callbacks use.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every message, so the loading indicator stops on success, error and
            // no network alike.
            stopLoading();
            switch (msg.what) {
                case Constants.CODE_OK:
                    // Appending "" turns a missing obj into the text "null", which is not empty,
                    // so JSON parsing then fails and the catch shows a toast.
                    String result = msg.obj + "";
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject job = new JSONObject(result);
                            // A missing or JSON-null entity leaves the screen unchanged. Inside
                            // it, each getString throws on a missing key, skips all later view
                            // updates, and ends in the "访问异常" (access error) toast.
                            if (!job.isNull("entity")) {
                                JSONObject job1 = job.getJSONObject("entity");
                                String number = job1.getString("number");
                                String time = job1.getString("servetime");
                                // The service code is stored in the field because the cancel and
                                // complaint actions send it as the source.
                                type = job1.getString("servename");
                                // get() plus "" turns a JSON null into the text "null", which is
                                // why the checks below compare with both "null" and "".
                                String parameter = job1.get("parameter") + "";
                                String name = job1.getString("contactman");
                                String tel = job1.getString("phone");
                                String address = job1.getString("address");
                                // After this line, the cancel, confirm and complaint buttons no
                                // longer stop at the unknown-order toast.
                                intendId = job1.getString("id");
                                String state= job1.get("state")+"";
                                String staffid=job1.get("staffid")+"";
                                //单号
                                tv_order_details_number.setText("订单编号：" + number);
                                //订单时间
                                tv_order_details_time.setText("取件时间：" + time);
                                // The confirm button is hidden when no staff id is set. State 2
                                // can still change its text, but it stays hidden.
                                if("".equals(staffid)||"null".equals(staffid)){//没有接单员工时隐藏确认按钮
                                    tv_list_confirm.setVisibility(View.GONE);
                                }
                                //服务项目
                                if ("JJXY".equals(type)) {
                                    tv_order_details_server.setText("服务项目：洁净洗衣");
                                } else if ("JZFW".equals(type)) {
                                    tv_order_details_server.setText("服务项目：家政服务");
                                } else if ("KS".equals(type)) {
                                    tv_order_details_server.setText("服务项目：开锁");
                                } else if ("MRMJ".equals(type)) {
                                    tv_order_details_server.setText("服务项目：美容美甲");
                                } else if ("QCZL".equals(type)) {
                                    tv_order_details_server.setText("服务项目：汽车租赁");
                                }
                                //加急服务
                                if ("null".equals(parameter) || "".equals(parameter)) {
                                    tv_order_details_fast.setVisibility(View.GONE);
                                } else {
                                    tv_order_details_fast.setText("加急服务：" + parameter);
                                }
                                //姓名
                                tv_order_details_name.setText("姓名：" + name);
                                //电话
                                tv_order_details_tel.setText("电话：" + tel);
                                //地址
                                tv_order_details_address.setText("地址：" + address);
                                //已完成订单的评论
                                JSONObject job2=new JSONObject(result);
                                // The feedback object is read from the top level of the response,
                                // beside entity, not inside it. A JSON-null or empty feedback
                                // leaves the comment views untouched.
                                if(!job2.isNull("feedback")&&!TextUtils.isEmpty( job2.get("feedback")+"")){
                                    JSONObject job3=job2.getJSONObject("feedback");
                                    String content = job3.getString("content");
                                    String createDate = job3.getString("createDate");
                                    //评论内容
                                    tv_order_comment_content.setText(content);
                                    //评论时间
                                    tv_order_comment_time.setText(createDate);
                                }
                                // State "2" relabels the confirm button and lights the delivering
                                // icon. State "3" hides the button and lights both icons. Any
                                // other state keeps the layout's defaults.
                                if("2".equals(state)){//已接单
                                    tv_list_confirm.setText("服务完成");
                                    iv_listdetails_peisongz.setImageResource(R.drawable.img_listdetails_peisongz_true);
                                }
                                if("3".equals(state)){
                                    tv_list_confirm.setVisibility(View.GONE);
                                    iv_listdetails_peisongz.setImageResource(R.drawable.img_listdetails_peisongz_true);
                                    iv_listdetails_finish.setImageResource(R.drawable.img_listdetails_filnsh_true);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        // A malformed body or a missing key ends here, after any views already set
                        // earlier in the branch.
                        e.printStackTrace();
                        ToastUtils.showToast(MsgListDetailsActivity.this, "访问异常", 100);
                    }

                    break;
                // Any open cancel dialog is closed on failure, so a failed cancellation does not
                // leave the reason list on screen.
                case Constants.CODE_ERROR:
                    if(alertDialog!=null){
                        alertDialog.dismiss();
                    }
                    ToastUtils.showToast(MsgListDetailsActivity.this, "访问异常", 100);
                    break;
                case Constants.CODE_NONET:
                    if(alertDialog!=null){
                        alertDialog.dismiss();
                    }
                    ToastUtils.showToast(MsgListDetailsActivity.this, "网络异常", 100);
                    break;
                case CODE_CANCEL_OK:
                    // The body must be a JSON array of objects, each with id and value. Each
                    // parsed reason is added to the cached list.
                    String result1 = msg.obj + "";
                    try {
                        if (!TextUtils.isEmpty(result1)) {
                            JSONArray array = new JSONArray(result1);
                            for (int i = 0; i < array.length(); i++) {
                                JJBean jj = new JJBean();
                                JSONObject job = array.getJSONObject(i);
                                String id = job.getString("id");
                                String value = job.getString("value");
                                jj.setId(id);
                                jj.setValue(value);
                                list.add(jj);
                            }
                            // The dialog opens only for a non-empty body. An empty array still
                            // opens it with no rows, and list stays empty, so the next tap fetches
                            // again.
                            showdialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case CODE_CANCEL_OK_1:
                    // The dialog is dismissed in every state branch, so any state ends with the
                    // dialog closed.
                    String result2 = msg.obj + "";
                    if (!TextUtils.isEmpty(result2)) {
                        try {
                            JSONObject job = new JSONObject(result2);
                            // Comparing the text form of state accepts the number 1 and the string
                            // "1" alike.
                            String ss = job.get("state") + "";
                            if ("1".equals(ss)) {
                                ToastUtils.showToast(MsgListDetailsActivity.this, "取消订单成功", 100);
                                // Result code 1 tells the calling screen that the order changed
                                // before this one closes.
                                setResult(1);
                                alertDialog.dismiss();
                               finish();
                            } else if ("2".equals(ss)) {
                                alertDialog.dismiss();
                                ToastUtils.showToast(MsgListDetailsActivity.this, "订单已被员工接收,不能取消订单", 100);
                            } else if ("3".equals(ss)) {
                                alertDialog.dismiss();
                                ToastUtils.showToast(MsgListDetailsActivity.this, "积分不足,不能取消订单", 100);
                            } else {
                                alertDialog.dismiss();
                                ToastUtils.showToast(MsgListDetailsActivity.this, "取消订单失败", 100);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case CODE_CONFIRM_OK:
                    String result3 = msg.obj + "";
                    try {
                        if (!TextUtils.isEmpty(result3)) {
                            JSONObject job = new JSONObject(result3);
                            // getBoolean throws if state is missing or not a boolean. The
                            // exception is only printed, and no toast is shown.
                            boolean state =job.getBoolean("state");
                            if (state) {
                                ToastUtils.showToast(MsgListDetailsActivity.this, "订单确认成功", 100);
                                // Like a successful cancellation, a confirmed order returns result
                                // 1 and closes the screen.
                                setResult(1);
                               finish();
                            } else {
                                ToastUtils.showToast(MsgListDetailsActivity.this, "订单确认失败", 100);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
