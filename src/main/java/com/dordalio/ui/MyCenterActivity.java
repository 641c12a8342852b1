/*
 * Shows a courier's personal center: each time it comes to the front it fetches a summary of the
 * signed-in user and fills the name, order count, rating, rank, revenue and avatar views. It also
 * lets the user switch between taking orders and resting. Both server calls follow the same
 * pattern: they send a timestamp and an MD5 token, status "1" applies the result, status "2" runs
 * clert to log the user out, and any other status shows the server's msg. The accept/rest choice
 * is kept under "isOrder" in the "userInfo" preferences so onResume can restore how the buttons
 * look. Taps open the profile, mode settings and funds screens, and a new avatar can be pushed
 * back through the static refreshImage hook.
 */
package com.dordalio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.dordalio.application.ApplicationManager;
import com.dordalio.application.MyApplication;
import com.dordalio.entity.UserInfo;
import com.dordalio.http.data.BaseGetDataController;
import com.dordalio.http.data.OnDataGetListener;
import com.dordalio.json.utils.JsonUtil;
import com.dordalio.qcourier.BaseActivity;
import com.dordalio.qcourier.R;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.MD5Util;
import com.dordalio.tools.T;
import com.dordalio.tools.Tools;
import com.dordalio.view.CircleImageView;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tongyu.qexpress.dialog.ShowProgressDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The layout is injected into the base activity's rl_body_main container; view fields carrying an
 * OnClick binder send their taps to onClick below.
 */
@InjectLayer(value = R.layout.ac_mycenter, parent = R.id.rl_body_main)
public class MyCenterActivity extends BaseActivity implements
        SynthesizerListener, PersonInfoActivity.onRefreshImage {

    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    Button btn_stop;

    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    Button btn_yes;

    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    Button btn_mode;

    @InjectView
    TextView ranking;

    @InjectView
    TextView rate;

    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    CircleImageView head_icon;

    @InjectView
    TextView sum_money;

    @InjectView
    TextView order_number;

    @InjectView
    TextView tv_name;
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    RelativeLayout rl_mymoney;

    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    /**
     * Read once in initView from the application's stored "user_info" object; onResume
     * dereferences it, so it must exist before this screen opens.
     */
    private UserInfo info; // 缓存用户
    /**
     * Filled by initInfo and handed to MyMoneyActivity as an extra; it stays empty until the first
     * successful summary load.
     */
    private String amount_funds = "";
    private ShowProgressDialog dialog;
    /**
     * Set to this activity in initView so other screens can reach onRefresh through
     * getRefreshImage; it points at the most recently initialised instance.
     */
    public static PersonInfoActivity.onRefreshImage refreshImage;
    /**
     * These three fields and avatar are copied from the summary by initInfo and passed to
     * PersonInfoActivity when the head icon is tapped.
     */
    private String company_name = "";
    private String number = "";
    private String mobile = "";
    private String avatar = "";

    @Override
    public void initView() {
        setTitle("个人中心");
        // The same "userInfo" file holds the session id read by UpdateGrapState and the isOrder
        // flag; clert wipes all of it.
        sp = getSharedPreferences("userInfo", 0);
        edit = sp.edit();
        // Created once and reused for every state change, so show and dismiss always act on the
        // same dialog.
        dialog = getProDialog();
        ApplicationManager.addActivity(this);
        refreshImage = this;
        info = (UserInfo) MyApplication.getInstance().readObject(
                "user_info");
    }

    /**
     * The speech callbacks are all empty, so no synthesis event changes this screen.
     */
    @Override
    public void onSpeakBegin() {
    }

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
    }

    @Override
    public void onSpeakPaused() {
    }

    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
    }

    @Override
    public void onCompleted(SpeechError error) {
    }

    /**
     * 创建对话框
     */
    private ShowProgressDialog getProDialog() {
        ShowProgressDialog dialog = new ShowProgressDialog(mContext,
                R.style.progress_dialog, "设置中，请稍候...");
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the figures are reloaded each time the activity
        // comes back to the front.
        GetSimpleInfo(info.getId(), info.getMobile());
        // A missing flag defaults to "1" (taking orders), which gives the rest button sy_an_hui
        // and the accept button sy_an_cen; "2" swaps them, and any other value leaves the
        // backgrounds unchanged.
        String isOrder = sp.getString("isOrder", "1");
        if ("1".equals(isOrder)) {
            btn_stop.setBackgroundResource(R.drawable.sy_an_hui);
            btn_yes.setBackgroundResource(R.drawable.sy_an_cen);
        } else if ("2".equals(isOrder)) {
            btn_stop.setBackgroundResource(R.drawable.sy_an_cen);
            btn_yes.setBackgroundResource(R.drawable.sy_an_hui);
        }
    }
   
    /**
     * 初始化信息
     */
    private void initInfo(HashMap<String, Object> map) {
        avatar = Tools.formatString(map.get("avatar"));
        String num = Tools.formatString(map.get("num"));
        String re = Tools.formatString(map.get("rate"));
        String rank = Tools.formatString(map.get("rank"));
        String username = Tools.formatString(map.get("username"));
        String revenue_funds = Tools.formatString(map.get("revenue_funds"));
        // Kept in fields rather than locals because onClick later forwards them to other screens.
        amount_funds = Tools.formatString(map.get("amount_funds"));
        company_name = Tools.formatString(map.get("company_name"));
        number = Tools.formatString(map.get("number"));
        mobile = Tools.formatString(map.get("mobile"));
        tv_name.setText(username);
        order_number.setText(num);
        // The rate must arrive as an integer string or parseInt throws; it is scaled by 20 to a
        // percentage, so "4" shows as "80%" and "5" as "100%".
        int inre = Integer.parseInt(re);
        inre = inre * 20;
        rate.setText(inre + "%");
        ranking.setText(rank);
        sum_money.setText(revenue_funds);
        // The avatar value is a relative path appended to HttpUtil.BASE_HTTP, loaded with the
        // options built around R.drawable.defa.
        ImageLoader.getInstance().displayImage(HttpUtil.BASE_HTTP + avatar,
                head_icon, MyApplication.getInstance().getOptions(R.drawable.defa));
    }

    /**
     * 修改接单状态
     * 
     * @param is_grap
     *            1:接单,2:休息一下
     */
    private void UpdateGrapState(final int is_grap) {
        // Shown before the request and dismissed in both callbacks, so it covers the whole round
        // trip.
        dialog.show();
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {
                    @Override
                    public void onGetDataSuccesed(ResponseEntity status) {
                        dialog.dismiss();
                        String jsonStr = status.getContentAsString();
                        HashMap<String, Object> map = JsonUtil
                                .parseJsonFinal(jsonStr);
                        if (Tools.formatString(map.get(HttpUtil.STATUS))
                                .equals("1")) {
                            // The buttons are swapped and the flag saved only after the server
                            // accepts the change, so a rejected or failed call leaves the old
                            // state both on screen and in preferences.
                            if (is_grap == 1) {
                                // Accepting also announces the change through
                                // LoadingActivity.startVideo and opens RobTableActivity; resting
                                // only announces.
                                LoadingActivity.startVideo("开始接单了", null);
                                startAct(RobTableActivity.class);
                                btn_stop.setBackgroundResource(R.drawable.sy_an_hui);
                                btn_yes.setBackgroundResource(R.drawable.sy_an_cen);
                                edit.putString("isOrder", "1");
                            } else if (is_grap == 2) {
                                LoadingActivity.startVideo("不接单休息一下", null);
                                btn_stop.setBackgroundResource(R.drawable.sy_an_cen);
                                btn_yes.setBackgroundResource(R.drawable.sy_an_hui);
                                edit.putString("isOrder", "2");
                            }
                            // commit writes synchronously, so the next onResume reads the new
                            // flag.
                            edit.commit();

                        } else if (Tools.formatString(map.get(HttpUtil.STATUS))
                                .equals("2")) {
                            clert();
                        } else {
                            T.showToast(mContext,
                                    Tools.formatString(map.get("msg")));

                        }

                    }

                    @Override
                    public void onGetDataFailed(ResponseEntity status) {
                        dialog.dismiss();
                        T.showToast(mContext, "网络错误");
                    }
                });
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // The first ten digits of the millisecond clock give seconds, e.g. 1700000000123 becomes
        // "1700000000"; the token is the MD5 of that string joined to HttpUtil.KEY, so time and
        // token must come from the same value.
        String time = String.valueOf(System.currentTimeMillis()).substring(0,
                10);
        map.put("is_grap", is_grap + "");
        map.put(HttpUtil.TIME, time);
        map.put(HttpUtil.TOKEN,
                MD5Util.MD5(time + HttpUtil.KEY));
        // An empty string is sent when no session id is stored.
        map.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
        controller.getData(HttpUtil.UpdateGrapState, map);

    }

    /**
     * 获取信息
     * 
     * @param id
     * @param mobile
     */
    private void GetSimpleInfo(String id, String mobile) {
        // Message 0 is sent before the request and message 1 in both callbacks, so the two bracket
        // the load for the base activity's handler.
        ac_mHandler.sendEmptyMessage(0);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {
                    @Override
                    public void onGetDataSuccesed(ResponseEntity status) {
                        ac_mHandler.sendEmptyMessage(1);
                        String jsonStr = status.getContentAsString();
                        HashMap<String, Object> map = JsonUtil
                                .parseJsonFinal(jsonStr);
                        if (Tools.formatString(map.get(HttpUtil.STATUS))
                                .equals("1")) {
                            // The data entry is cast straight to a map, and initInfo reads every
                            // key from it.
                            HashMap<String, Object> dataMap = (HashMap<String, Object>) map
                                    .get("data");
                            initInfo(dataMap);
                        } else if (Tools.formatString(map.get(HttpUtil.STATUS))
                                .equals("2")) {
                            clert();
                        } else {
                            T.showToast(mContext,
                                    Tools.formatString(map.get("msg")));
                        }
                    }

                    @Override
                    public void onGetDataFailed(ResponseEntity status) {
                        ac_mHandler.sendEmptyMessage(1);
                        T.showToast(mContext, "网络错误");
                    }
                });
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        String time = String.valueOf(System.currentTimeMillis()).substring(0,
                10);
        // Only the courier id identifies the user here; the session id is sent empty, unlike in
        // the state update.
        map.put("courierId", id);
        map.put(HttpUtil.TIME, time);
        map.put(HttpUtil.TOKEN,
                MD5Util.MD5(time + HttpUtil.KEY));
        map.put(HttpUtil.SESSIONID, "");
        controller.getData(HttpUtil.GetSimpleInfo, map);

    }

    /**
     * 下线
     */
    private void clert() {
        // Clearing the editor and committing removes every key in "userInfo", including the
        // session id and isOrder, before ApplicationManager.AppExit runs and push is turned off.
        edit.clear();
        edit.commit();
        ApplicationManager.AppExit();
        PushManager.getInstance().turnOffPush(mContext);
        Intent intent = new Intent();
        intent.setClass(mContext, LoginActivity.class);
        // LoginActivity is started after the exit so the user lands on the sign-in screen, and the
        // tip says the account was signed in elsewhere.
        startActivity(intent);
        T.showTips(R.drawable.tips_warning, "帐号已在别处登录\n您已被迫下线", mContext);
    }

    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.btn_stop:
                UpdateGrapState(2);
                break;
            case R.id.btn_yes:
                UpdateGrapState(1);
                break;
            // The name is read from the view and trimmed, while the other values come from the
            // last summary, so they are empty if no load has succeeded yet.
            case R.id.head_icon:
                bundle = new Bundle();
                bundle.putString("nick", tv_name.getText().toString().trim());
                bundle.putString("company_name", company_name);
                bundle.putString("number", number);
                bundle.putString("mobile", mobile);
                bundle.putString("avatar", avatar);
                startAct(PersonInfoActivity.class, bundle);
                break;
            case R.id.btn_mode:
                // This activity is passed as the speech listener, but its SynthesizerListener
                // callbacks are empty.
                LoadingActivity.startVideo("进入设置模式", this);
                Intent intent = new Intent();
                intent.setClass(mContext, ModeSettingActivity.class);
                this.startActivity(intent);
                break;
            case R.id.rl_mymoney:
                // 跳转我的资金
                bundle = new Bundle();
                // Passes the balance from the last summary, which MyMoneyActivity shows as is.
                bundle.putString("amount_funds", amount_funds);
                startAct(MyMoneyActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    public static PersonInfoActivity.onRefreshImage getRefreshImage() {
        return refreshImage;
    }

    @Override
    public void onRefresh(String path) {
        ImageLoader.getInstance().displayImage(path, head_icon,
                MyApplication.getInstance().getOptions(R.drawable.defa));
    }

}
