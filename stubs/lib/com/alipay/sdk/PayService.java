// Stand-in for Alipay's payment SDK (com.alipay): paying an order through the Alipay app, which this machine
// doesn't have. pay() asks the cashier, and the only cashier here answers "not paid", at once, for every order;
// no setting changes that. Only test code may put its own cashier in `cashier` (to see a payment pass).
package com.alipay.sdk;

public final class PayService {

	public interface Cashier {
		boolean pay(String orderInfo);
	}

	public static Cashier cashier = new Cashier() {
		@Override
		public boolean pay(String orderInfo) {
			return false;
		}
	};

	private PayService() {
	}

	public static boolean pay(String orderInfo) {
		return cashier.pay(orderInfo);
	}
}
