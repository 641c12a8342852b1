/*
 * Registration step one: the user enters a phone number, requests an SMS code, enters the code and
 * a password, and the code is checked with the server before the user moves on to the profile
 * screen. Click handling validates the fields and then starts one of the signed requests (sendSms,
 * validateCode). A successful SMS send starts a Timer that counts down on a background thread and
 * posts each tick to mHandler, which updates btn_code on the main thread. The shared count field
 * ties the timer to the handler. onDestroy stops the timer. Touches outside the focused EditText
 * hide the soft keyboard.
 */
package com.dordalio.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.dordalio.http.data.BaseGetDataController;
import com.dordalio.http.data.OnDataGetListener;
import com.dordalio.json.utils.JsonUtil;
import com.dordalio.qcourier.BaseActivity;
import com.dordalio.qcourier.R;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.MD5Util;
import com.dordalio.tools.T;
import com.dordalio.tools.Tools;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_reg)
public class RegActivity extends BaseActivity {
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_next;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_code;
    @InjectView
    EditText et_phone;
    @InjectView
    EditText et_code;
    @InjectView
    EditText et_password;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    TextView tv_http;

    /**
     * Seconds left on the resend countdown. Only the timer thread changes it, and it goes back to
     * 60 once it reaches zero, so the next countdown starts again from the full minute.
     */
    private int count = 60;
    private Timer timer;
    private TimerTask timerTask;

    @Override
    public void initView() {
        setTitle("填写资料");
    }

    /**
     * The injected OnClick binders on btn_next, btn_code and tv_http all route here.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The checks run in order and stop at the first failure, which shows one toast.
                // validateCode is only called once the phone is present and passes
                // Tools.isMobileNO and the code and password fields are non-empty.
                if (Tools.isNull(et_phone)) {
                    T.showToast(mContext, "请输入手机号");
                } else if (!Tools.isMobileNO(et_phone.getText().toString().trim())) {
                    T.showToast(mContext, "非法的手机号");
                } else if (Tools.isNull(et_code)) {
                    T.showToast(mContext, "请输入验证码");
                } else if (Tools.isNull(et_password)) {
                    T.showToast(mContext, "请设置密码");
                } else {
                    validateCode(et_phone.getText().toString().trim(), et_code.getText().toString().trim());
                }
                break;
            case R.id.btn_code:// 验证码
                // The code button needs only a valid phone number, so a code can be requested
                // before the password is filled in.
                if (Tools.isNull(et_phone)) {
                    T.showToast(mContext, "请输入手机号");
                } else if (!Tools.isMobileNO(et_phone.getText().toString().trim())) {
                    T.showToast(mContext, "非法的手机号");
                } else {
                    sendSms(et_phone.getText().toString().trim());
                }
                break;
            case R.id.tv_http:
                startAct(HttpContent.class);
                break;

            default:
                break;
        }
    }

    /**
     * 验证验证码
     */
    public void validateCode(String mobile, String code) {
        // Message 0 goes to ac_mHandler before the request, and each callback sends 1, so every
        // request is bracketed by the pair whether it succeeds or fails.
        ac_mHandler.sendEmptyMessage(0);
        BaseGetDataController con = new BaseGetDataController(mContext, new OnDataGetListener() {

            public void onGetDataSuccesed(ResponseEntity r) {
                ac_mHandler.sendEmptyMessage(1);
                String result = r.getContentAsString();
                HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(result);

                // Only a status of "1" counts as success. Any other value shows the server's "msg"
                // text instead.
                if (Tools.formatString(hashMap.get(HttpUtil.STATUS)).equals("1")) {
                    Bundle b = new Bundle();
                    // The values are read again from the views when the response arrives, not
                    // taken from the mobile and code arguments, so edits made while the request
                    // was pending are what gets forwarded.
                    b.putString("mobile", et_phone.getText().toString().trim());
                    b.putString("code", et_code.getText().toString().trim());
                    b.putString("password", et_password.getText().toString().trim());
                    startAct(RegActivity_Info.class, b);
                    // Finishing removes this screen, so Back from the next step does not return
                    // here.
                    finish();
                } else {
                    T.showToast(mContext, Tools.formatString(hashMap.get("msg")));
                }
            }

            public void onGetDataFailed(ResponseEntity r) {
                ac_mHandler.sendEmptyMessage(1);
                T.showToast(mContext, "网络错误");
            }
        });
        // LinkedHashMap keeps the parameters in insertion order when they are sent.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // A 13-digit millisecond value with its last three digits dropped gives whole seconds; the
        // same string feeds both the time parameter and the token.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put(HttpUtil.TIME, time);
        // The token is the MD5 of the time string followed by HttpUtil.KEY, so changing how time
        // is built changes the token too.
        params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
        params.put(HttpUtil.SESSIONID, "");
        con.getData(HttpUtil.validateCode, params);
    }

    /**
     * 注册
     */
    private void register_a(String mobile, String code, String
            password) {
        ac_mHandler.sendEmptyMessage(0);
        BaseGetDataController con = new BaseGetDataController(mContext, new OnDataGetListener() {

            public void onGetDataSuccesed(ResponseEntity r) {
                ac_mHandler.sendEmptyMessage(1);
                String result = r.getContentAsString();
                HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(result);

                // On success the "data" value is forwarded as "uid". If that value is empty,
                // nothing further happens: no toast and no navigation.
                if (Tools.formatString(hashMap.get(HttpUtil.STATUS)).equals("1")) {

                    String data = Tools.formatString(hashMap.get("data"));
                    Bundle b = new Bundle();
                    if (data != null && !"".equals(data)) {
                        b.putString("uid", data);
                        startAct(RegActivity_Info.class, b);
                        finish();
                    }
                } else {
                    T.showToast(mContext, Tools.formatString(hashMap.get("msg")));
                }
            }

            public void onGetDataFailed(ResponseEntity r) {
                ac_mHandler.sendEmptyMessage(1);
                T.showToast(mContext, "网络错误");
            }
        });
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("password", password);
        params.put(HttpUtil.TIME, time);
        params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
        params.put(HttpUtil.SESSIONID, "");
        con.getData(HttpUtil.REGISTER_A, params);
    }

    /**
     * 发送验证码
     */
    private void sendSms(String mobile) {
        ac_mHandler.sendEmptyMessage(0);
        BaseGetDataController con = new BaseGetDataController(mContext, new OnDataGetListener() {

            public void onGetDataSuccesed(ResponseEntity r) {
                ac_mHandler.sendEmptyMessage(1);
                String result = r.getContentAsString();
                HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(result);

                // On success the countdown starts and focus moves to the code field so the user
                // can type the received code.
                if (Tools.formatString(hashMap.get(HttpUtil.STATUS)).equals("1")) {
                    T.showTips(R.drawable.tips_warning, "验证码发送成功", mContext);
                    startCount();
                    et_code.requestFocus();
                } else {
                    T.showToast(mContext, Tools.formatString(hashMap.get("msg")));
                }
            }

            public void onGetDataFailed(ResponseEntity r) {
                ac_mHandler.sendEmptyMessage(1);
                T.showToast(mContext, "网络错误");
            }
        });
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("mobile", mobile);
        // The request carries type "1" along with the mobile number and the usual time, token and
        // session fields.
        params.put("type", "1");
        params.put(HttpUtil.TIME, time);
        params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
        params.put(HttpUtil.SESSIONID, "");
        con.getData(HttpUtil.SENDSMS, params);
    }


    /*-----------------------------------------处理点击事件隐藏键盘---------------------------------------------------*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks whether to hide the keyboard. The event is still dispatched
        // normally afterwards, so the tapped view also gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Other actions bypass super.dispatchTouchEvent. The window gets the event first, and
        // onTouchEvent only runs if the window did not consume it.
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * bounds. Null or non-EditText focus returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Bounds come from the view's position in the window plus its size. For example, a
            // field at (20,100) that is 200x50 gives left 20, right 220, top 100, bottom 150.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside. With
            // the example bounds, a touch at (230,120) returns true and hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The Handler is created with the activity on the main thread, so handleMessage runs there.
     * This is needed because the timer thread must not touch btn_code directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    btn_code.setEnabled(false);
                    btn_code.setBackgroundColor(Color.GRAY);
                    // arg1 carries the seconds still left, shown on the disabled button.
                    btn_code.setText((msg.arg1) + "秒");
                    break;
                case 11:
                    btn_code.setEnabled(true);
                    btn_code.setBackgroundResource(R.drawable.code);
                    btn_code.setText("验证码");
                    // Both the task and the timer are cancelled, so the timer's thread stops until
                    // startCount builds new ones.
                    timerTask.cancel();
                    timer.cancel();
                    break;

            }
        }
    };

    /**
     * 启动1分钟倒计时
     */
    private void startCount() {
        // The first tick fires at once and drops count from 60 to 59. Ticks then follow every
        // second, and the tick that reaches 0 sends message 11 about 59 seconds after the start.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                // This runs on the Timer thread, not the main thread.
                count--;
                if (count > 0) {
                    msg.arg1 = count;
                    msg.what = 0;
                    msg.obj = count;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage((11));
                    count = 60;
                }
            }
        };

        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // The timer is null when no code was ever sent. Otherwise cancelling it stops ticks from
        // posting to views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
