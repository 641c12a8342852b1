/*
 * Registration step two collects the user's name, company, staff number and a cropped avatar
 * photo, then passes those together with the phone, code and password from step one to the next
 * screen. The company is chosen in another activity, and the avatar comes from the camera or
 * gallery through a popup menu. onActivityResult brings these results back into the fields
 * companyId and file, and the type flag. Validation in onClick relies on the flag so the avatar
 * file exists before it is forwarded. RegisterInfo is a signed multipart request that would upload
 * the same profile with the avatar file.
 */
package com.dordalio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.dordalio.tools.FileUtils;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.MD5Util;
import com.dordalio.tools.T;
import com.dordalio.tools.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(parent = R.id.rl_body_main, value = R.layout.ac_reg_info)
public class RegActivity_Info extends BaseActivity {
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_next;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    ImageView iv_icon;
    @InjectView
    EditText et_name;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    TextView tv_company;
    @InjectView
    EditText et_numbers;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_upload;
    /**
     * Stays 0 until a cropped avatar has been saved. The crop result sets it to 1 right after file
     * is assigned.
     */
    private int type = 0;
    private String uid = "";//用户UID
    /**
     * The saved avatar image. It is only assigned in the crop-result branch of onActivityResult.
     */
    private File file;
    private String companyId = "";//公司ID
    private String companyName = "";//公司名称
    private String mobile = "";
    private String code = "";
    private String password = "";

    @Override
    public void initView() {
        setTitle("填写资料");
        // These extras come from the Bundle RegActivity passes on after the code check. If an
        // extra is absent, getStringExtra yields null.
        mobile = getIntent().getStringExtra("mobile");
        code = getIntent().getStringExtra("code");
        password = getIntent().getStringExtra("password");
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The checks stop at the first failure. The avatar check comes last and uses a tip
                // rather than a toast.
                if (Tools.isNull(et_name)) {
                    T.showToast(mContext, "请输入姓名");
                } else if (Tools.isNull(tv_company)) {
                    T.showToast(mContext, "请选择公司名称");
                } else if (Tools.isNull(et_numbers)) {
                    T.showToast(mContext, "请输入您的工号");
                } else if (type == 0) {
                    T.showTips(R.drawable.tips_warning, "请上传您的头像", mContext);
                } else {
                    Bundle b = new Bundle();
                    b.putString("mobile", mobile);
                    b.putString("code", code);
                    b.putString("password", password);
                    b.putString("username", et_name.getText().toString().trim());
                    b.putString("company_name", tv_company.getText().toString().trim());
                    b.putString("numbers", et_numbers.getText().toString().trim());
                    // Reached only when type is 1, so file was assigned by the crop result before
                    // this line runs.
                    b.putString("avatar", file.getAbsolutePath());
                    b.putString("companyId", companyId);
                    // All profile fields and the step-one credentials go on to the next screen,
                    // which is started in place of this one.
                    startAct(RegActivity_chanage.class, b);
                    finish();
                }
                break;
            case R.id.tv_company://选择公司
                Intent intent = new Intent();
                intent.setClass(mContext, ExpressActivity.class);
                // Request code 10 matches the company branch in onActivityResult.
                startActivityForResult(intent, 10);
                break;
            case R.id.iv_icon:
            case R.id.btn_upload:
                // The avatar image and the upload button both open the same camera/gallery
                // chooser.
                new PopupWindows(mContext, v);
                break;
            default:
                break;
        }
    }


    /**
     * 注册用户信息
     */
    private void RegisterInfo() {
        ac_mHandler.sendEmptyMessage(0);
        BaseGetDataController con = new BaseGetDataController(mContext, new OnDataGetListener() {

            public void onGetDataSuccesed(ResponseEntity r) {
                ac_mHandler.sendEmptyMessage(1);
                String result = r.getContentAsString();
                HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(result);
                if (Tools.formatString(hashMap.get(HttpUtil.STATUS)).equals("1")) {
                    Bundle b = new Bundle();
                    b.putString("uid", uid);
                    startAct(RegActivity_chanage.class, b);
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
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The avatar goes in a separate file map under "avatar", so getData receives it as a file
        // part apart from the text parameters.
        LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
        // The time is whole seconds from the first 10 digits of the millisecond clock, and the
        // token is its MD5 together with HttpUtil.KEY.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("username", et_name.getText().toString().trim());
        params.put("companyId", companyId);
        params.put("uid", uid);
        params.put("company_name", tv_company.getText().toString().trim());
        params.put("number", et_numbers.getText().toString().trim());
        files.put("avatar", file);
        params.put(HttpUtil.TIME, time);
        params.put(HttpUtil.TOKEN, MD5Util.MD5(time + HttpUtil.KEY));
        params.put(HttpUtil.SESSIONID, "");
        con.getData(HttpUtil.REGISTER_B, params, files);
    }


    /*-----------------------------------------启动照相/照片---------------------------------------------------*/
    public class PopupWindows extends PopupWindow {
        /**
         * The popup fills the window and is shown from the bottom of the parent's window. Each
         * button dismisses it after acting.
         */
        public PopupWindows(Context mContext, View parent) {

            super(mContext);
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            // PopupWindow needs a background drawable for outside touches to dismiss it, so this
            // is set together with focusable and outside-touchable.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);

            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // takePhoto and selectPhoto start activities whose results come back through
                    // request codes 0 and 1 in onActivityResult.
                    takePhoto();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 跳转至调用系统图库
                    selectPhoto();
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /*-----------------------------------------处理点击事件隐藏键盘---------------------------------------------------*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same keyboard handling as in the first registration screen: a tap outside the focused
        // EditText hides the keyboard, and the event is still dispatched.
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
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // The edges are strict, so a tap exactly on the field's border counts as outside it.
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
     * 处理Activity回调数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return a non-OK result and leave every field as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 10:
                // The company picker returns companyId and companyName. Only the name is shown,
                // while the id is kept for the forwarded Bundle.
                if (data != null) {
                    try {
                        companyId = data.getStringExtra("companyId");
                        companyName = data.getStringExtra("companyName");
                        tv_company.setText(companyName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 0:// 相机返回回调
                try {
                    // The camera branch crops the URI already held in mImageCaptureUri, since this
                    // result carries no data of its own.
                    cropImage(mImageCaptureUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:// 相册返回回调
                try {
                    // The gallery result supplies the image URI. If data is null, the exception is
                    // caught and only printed.
                    mImageCaptureUri = data.getData();
                    cropImage(mImageCaptureUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:// 图片剪切返回回调
                try {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap mLogPhoto = (Bitmap) extras.get("data");
                        iv_icon.setImageBitmap(mLogPhoto);
                        // Naming the file by the current milliseconds gives each crop a new file
                        // name instead of overwriting an earlier one.
                        String str_millis = String.valueOf(System.currentTimeMillis());
                        file = FileUtils.saveBitmap(mLogPhoto, str_millis);
                        // type turns to 1 only after saveBitmap returns. If anything before it
                        // throws, type stays 0 and step forward remains blocked.
                        type = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
