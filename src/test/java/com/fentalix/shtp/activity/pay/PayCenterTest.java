package com.fentalix.shtp.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.fentalix.shtp.R;
import com.fentalix.shtp.Screens;
import com.fentalix.shtp.activity.illegalhandle.Flows;
import com.fentalix.shtp.alipay.AliPayEntryActivity;
import com.fentalix.shtp.base.BaseActivity;
import com.fentalix.shtp.icbcPay.PayResultHandler;
import com.google.gson.Gson;
import com.fentalix.shtp.vo.req.PayOrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pay centre: an order paid by ICBC, WeChat or Alipay through ICBC comes back unpaid, and that is recorded. */
@RunWith(RobolectricTestRunner.class)
public class PayCenterTest {
    private static final String PERSON = "\"xm\":\"赵六\",\"sfzh\":\"310101198803035678\"";

    private static PayCenterActivity open(String interfaceName, String data) {
        Bundle extras = new Bundle();
        extras.putString(BaseActivity.KEY_BUNDLE_FLAGS, "pay");
        extras.putString(BaseActivity.KEY_JSON, new Gson().toJson(new PayOrderInfo("150", interfaceName, data)));
        PayCenterActivity pay = Screens.open(new Intent(RuntimeEnvironment.getApplication(), PayCenterActivity.class).putExtras(extras));
        // the channels come from getConfig: Alipay is preselected, UnionPay is under maintenance
        Screens.waitFor(() -> pay.findViewById(R.id.iv_zhifubaoselecter).isSelected(), 10000);
        return pay;
    }

    /** Confirms the notice, lets the order be made and returns the result screen the pay SDK comes back to. */
    private static Intent payAndReturn(PayCenterActivity pay, int channel) {
        pay.findViewById(channel).performClick();
        pay.findViewById(R.id.btn_confirmpay).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] back = new Intent[1];
        Screens.waitFor(() -> (back[0] = Screens.nextStarted()) != null, 10000);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(back[0], 0);
        return back[0].setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
    }

    private static String recorded(PayCenterActivity pay) {
        Screens.waitFor(pay::isFinishing, 10000);
        assertTrue(pay.isFinishing());
        return Screens.serverLog("pay result for order " + PayCenterActivity.sdkPayParm.getZfddh() + ": ");
    }

    @Test
    public void everyChannelComesBackUnpaidAndTheCancelIsRecorded() {
        Flows.logIn(Flows.ZHAO);
        PayCenterActivity icbc = open("getPayCreateWfclNew", "{\"jdsbh\":\"3101900000000904\",\"bs\":\"0\"," + PERSON + "}");
        assertEquals("金额 ¥ 150.00", ((android.widget.TextView) icbc.findViewById(R.id.tv_amount)).getText().toString());
        icbc.findViewById(R.id.ll_yinlianpay).performClick();
        Flows.awaitToast("该支付方式正在维护中，请选择其他支付方式！");
        Intent back = payAndReturn(icbc, R.id.ll_gonghangpay);
        assertEquals(PayResultHandler.class.getName(), back.getComponent().getClassName());
        Screens.open(back);
        assertEquals("3", recorded(icbc));

        // the order stays unpaid, so the same violation pays through that order again
        String again = "{\"xh\":\"3101900000000904\"," + PERSON + "}";
        PayCenterActivity wechat = open("payForWfclNew", again);
        back = payAndReturn(wechat, R.id.ll_weixinpay);
        assertEquals(PayResultHandler.class.getName(), back.getComponent().getClassName());
        Screens.open(back);
        assertEquals("3", recorded(wechat));

        PayCenterActivity alipay = open("payForWfclNew", again);
        back = payAndReturn(alipay, R.id.ll_zhifubaopay);
        assertEquals(AliPayEntryActivity.class.getName(), back.getComponent().getClassName());
        Screens.open(back);
        assertEquals("3", recorded(alipay));
    }

    @Test
    public void aResultWithoutPaymentDataIsRecordedAsFailed() {
        Flows.logIn(Flows.ZHAO);
        PayCenterActivity pay = open("getPayCreateWfclNew", "{\"jdsbh\":\"3101900000000903\",\"bs\":\"1\"," + PERSON + "}");
        payAndReturn(pay, R.id.ll_gonghangpay);
        // the bank app opened the result screen without a result: an error, recorded as failed
        Screens.open(new Intent(RuntimeEnvironment.getApplication(), PayResultHandler.class));
        assertEquals("2", recorded(pay));
    }
}
