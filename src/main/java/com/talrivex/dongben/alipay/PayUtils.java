package com.talrivex.dongben.alipay;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.PayService;
import com.talrivex.dongben.constant.Constants;

/**
 * 支付宝支付: an order is described by getNewOrderInfo, made ready to pay by getPayResultInfo and paid by
 * startAlipay, which answers whether the payment went through.
 */
public class PayUtils {

	/**
	 * 创建订单: the order number, amount (yuan) and subject, with the server's notify address.
	 */
	public static String getNewOrderInfo(String orderNo, String totalMoney, String subject) {
		return "out_trade_no=\"" + orderNo + "\"&subject=\"" + subject + "\"&body=\"" + subject
				+ "\"&total_fee=\"" + totalMoney + "\"&notify_url=\"" + Constants.ZHIFU_NOTIFY_URL + "\"";
	}

	/**
	 * 获取交易订单字符串: the order as it is handed to Alipay; "" for no order. The program holds no merchant key,
	 * so the order goes unsigned. The handler is not used: startAlipay answers at once.
	 */
	public static String getPayResultInfo(Context context, Handler handler, String orderInfo) {
		return TextUtils.isEmpty(orderInfo) ? "" : orderInfo;
	}

	/**
	 * 支付: true when Alipay answers that the order is paid.
	 */
	public static boolean startAlipay(Context context, String payInfo) {
		return !TextUtils.isEmpty(payInfo) && PayService.pay(payInfo);
	}
}
