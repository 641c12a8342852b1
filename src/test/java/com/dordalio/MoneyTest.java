/*
 * Robolectric tests of a courier's money screens: the fund log paging on pull-up and reloading on
 * pull-down, withdrawals checked against the balance the server holds, and the withdrawal form's
 * field-by-field checks. Each test logs the seeded courier in first, and drag feeds raw touch
 * events so the lists' pull gestures fire.
 */
package com.dordalio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordalio.qcourier.R;
import com.dordalio.ui.BankListActivity;
import com.dordalio.ui.MoneyHttpActivity;
import com.dordalio.ui.MyMoneyActivity;
import com.dordalio.ui.WithdrawActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MoneyTest extends ApiTestBase {

	/** A finger drag on the list from one height to another. */
	static void drag(android.view.View list, float fromY, float toY) {
		// Only a DOWN and an UP are sent, 300 ms apart and sharing one downTime, with no MOVE
		// between them, so the list sees a single jump from fromY to toY.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void fundLogPagesOnPullUpAndRefreshesOnPullDown() throws Exception {
		logIn("13800138000", "123456");
		MyMoneyActivity money = Robolectric.buildActivity(MyMoneyActivity.class,
				new Intent().putExtra("amount_funds", "200")).setup().get();
		assertEquals("200", ((TextView) money.findViewById(R.id.money)).getText().toString());
		ListView lv = (ListView) money.findViewById(R.id.lv);
		waitFor("first page", () -> lv.getAdapter().getCount() == 10);
		// The last row is selected and the looper idled so the list sits at its bottom before the
		// upward drag; the count going from 10 to 12 means the second page adds two rows.
		lv.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		drag(lv, 300, 100);
		waitFor("next page", () -> lv.getAdapter().getCount() == 12);
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(lv, 100, 300);
		waitFor("refreshed", () -> lv.getAdapter().getCount() == 10);

		money.findViewById(R.id.btn_money).performClick();
		waitForStart(money, WithdrawActivity.class);
	}

	/**
	 * Fills every withdrawal field with the given amount. The bank is picked by running
	 * BankListActivity from the intent the form started for a result, clicking grid item 7 and
	 * handing that activity's result back to the form.
	 */
	private WithdrawActivity form(String amount) throws Exception {
		logIn("13800138000", "123456");
		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
		type(withdraw, R.id.et_money, amount);
		type(withdraw, R.id.et_accout, "6222020200112233445");
		type(withdraw, R.id.et_accout_name, "张三");
		withdraw.findViewById(R.id.et_bankName).performClick();
		Intent pick = shadowOf(withdraw).getNextStartedActivityForResult().intent;
		BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, pick).setup().get();
		((GridView) banks.findViewById(R.id.mGridView)).performItemClick(null, 7, 7);
		shadowOf(withdraw).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		assertEquals("中国银行", ((TextView) withdraw.findViewById(R.id.et_bankName)).getText().toString());
		type(withdraw, R.id.et_phone, "13800138000");
		return withdraw;
	}

	@Test
	public void withdrawalWithinBalanceLowersIt() throws Exception {
		WithdrawActivity withdraw = form("50");
		withdraw.findViewById(R.id.btn_submit).performClick();
		waitForToast("申请成功\n我们会在三个工作日之内处理您的提现申请！");
		// The seeded balance is 200, so withdrawing 50 leaves 150, which the server stores as a
		// plain decimal string.
		assertEquals("150", server.data().getJSONArray("couriers").getJSONObject(0).getString("amount_funds"));
	}

	@Test
	public void withdrawalAboveBalanceIsRefused() throws Exception {
		WithdrawActivity withdraw = form("500");
		withdraw.findViewById(R.id.btn_submit).performClick();
		waitForToast("提现金额不能大于余额");
		assertEquals(200, server.data().getJSONArray("couriers").getJSONObject(0).getInt("amount_funds"));
	}

	@Test
	public void emptyFieldsStopTheFormAndAgreementOpens() throws Exception {
		logIn("13800138000", "123456");
		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
		// Each step pairs the toast expected on submit with the value typed into the previous
		// field first. Step 0 types nothing, so the amount is reported missing first, and the bank
		// field gets its text typed rather than picked.
		String[][] steps = {{"请输入提现金额", null}, {"请输入银行帐户", "50"}, {"请输入户名", "6222"},
				{"请选择开户行", "张三"}, {"请输入联系方式", "中国银行"}};
		int[] fields = {R.id.et_money, R.id.et_accout, R.id.et_accout_name, R.id.et_bankName};
		for (int i = 0; i < steps.length; i++) {
			if (i > 0) {
				type(withdraw, fields[i - 1], steps[i][1]);
			}
			withdraw.findViewById(R.id.btn_submit).performClick();
			assertEquals(steps[i][0], lastToast());
		}
		withdraw.findViewById(R.id.tv_http).performClick();
		waitForStart(withdraw, MoneyHttpActivity.class);
	}
}
