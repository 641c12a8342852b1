/*
 * Shows the user's fund balance and a paged log of fund entries. The balance arrives as the
 * amount_funds extra, and FundLog requests one page at a time, appending each page's "result" rows
 * to the list shared with MoneyListAdapter. Pull-to-refresh drives paging through refresh: loading
 * more moves to the next page, and pulling down clears the list and starts again at page 1. A
 * status "2" reply logs the user out through clert, and the withdraw button opens
 * WithdrawActivity.
 */
package com.dordalio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.PullToRefreshManager;
import com.android.pc.ioc.view.listener.OnClick;
import com.dordalio.adapter.MoneyListAdapter;
import com.dordalio.application.ApplicationManager;
import com.dordalio.http.data.BaseGetDataController;
import com.dordalio.http.data.OnDataGetListener;
import com.dordalio.json.utils.JsonUtil;
import com.dordalio.qcourier.BaseActivity;
import com.dordalio.qcourier.R;
import com.dordalio.tools.HttpUtil;
import com.dordalio.tools.MD5Util;
import com.dordalio.tools.T;
import com.dordalio.tools.Tools;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@InjectLayer(value = R.layout.ac_mymoney, parent = R.id.rl_body_main)
public class MyMoneyActivity extends BaseActivity {

    @InjectView
    TextView money;

    /**
     * Pull-to-refresh is enabled on this list, and its events arrive in refresh.
     */
    @InjectView(pull = true, down = true)
    ListView lv;
    @InjectView(binders = @InjectBinder(listeners = OnClick.class, method = "onClick"))
    Button btn_money;

    /**
     * Owned here and shared with the adapter; FundLog appends to it and refresh type 2 clears it,
     * so it holds every page loaded since the last reset.
     */
    private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private MoneyListAdapter adapter;
    /**
     * Page number of the last request; it starts at 1 and only refresh changes it.
     */
    private int page = 1;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;

    @Override
    public void initView() {
        setTitle("我的资金");
        String amount_funds = getIntent().getStringExtra("amount_funds");
        sp = getSharedPreferences("userInfo", 0);
        edit = sp.edit();
        // The balance is shown exactly as the caller passed it and is not refetched here.
        money.setText(amount_funds);
        FundLog(page);
        adapter = new MoneyListAdapter(mContext, list);
        lv.setAdapter(adapter);
    }

    /**
     * 下线
     */
    private void clert() {
        // Wipes every key in "userInfo", session id included, before the exit and the switch to
        // LoginActivity.
        edit.clear();
        edit.commit();
        ApplicationManager.AppExit();
        PushManager.getInstance().turnOffPush(mContext);
        Intent intent = new Intent();
        intent.setClass(mContext, LoginActivity.class);
        startActivity(intent);
        T.showTips(R.drawable.tips_warning, "帐号已在别处登录\n您已被迫下线", mContext);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_money:
                startAct(WithdrawActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 资金日志
     * 
     * @param num
     */
    private void FundLog(int num) {
        ac_mHandler.sendEmptyMessage(0);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {

                    @Override
                    public void onGetDataSuccesed(ResponseEntity status) {
                        ac_mHandler.sendEmptyMessage(1);
                        // Ends both header and footer refresh on success and on failure, whichever
                        // one started the load.
                        close();
                        String jsonStr = status.getContentAsString();
                        HashMap<String, Object> map = JsonUtil
                                .parseJsonFinal(jsonStr);
                        if (Tools.formatString(map.get(HttpUtil.STATUS))
                                .equals("1")) {
                            HashMap<String, Object> dataMap = (HashMap<String, Object>) map
                                    .get("data");  
                            // The page's rows are appended, so load-more pages stack after earlier
                            // ones; the casts expect data to be a map and result a list of maps.
                            list.addAll((List<HashMap<String, Object>>) dataMap
                                    .get("result"));
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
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
                        close();
                        T.showToast(mContext, "网络错误");

                    }
                });
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        String time = String.valueOf(System.currentTimeMillis()).substring(0,
                10);
        map.put(HttpUtil.TIME, time);
        map.put(HttpUtil.TOKEN,
                MD5Util.MD5(time + HttpUtil.KEY));
        map.put(HttpUtil.SESSIONID, sp.getString("sessionid", ""));
        // Sends the page being requested along with the same time and token scheme used for every
        // request.
        map.put(HttpUtil.PAGE, String.valueOf(num));
        map.put("type", "1");
        controller.getData(HttpUtil.FundLog, map);
    }

    /**
     * 刷新数据
     * 
     * @param type
     */
    @InjectPullRefresh
    private void refresh(int type) {
        switch (type) {
            case 1:
                // 加载更多
                page += 1;
                FundLog(page);
                break;
            case 2:
                // Refresh: the page resets to 1 and the list is emptied and redrawn before page 1
                // is fetched again, so old rows don't mix with new ones.
                page = 1;
                list.clear();
                adapter.setList(list);
                adapter.notifyDataSetChanged();
                FundLog(page);
                break;
            default:
                break;
        }
    }

    /**
     * 关闭刷新控件
     */
    private void close() {
        PullToRefreshManager.getInstance().onHeaderRefreshComplete();
        PullToRefreshManager.getInstance().onFooterRefreshComplete();
    }

}
