// Server stand-in, wallet, red packets and coupons (F1-F9, F14, survey/wallet.md): this area's methods of the new
// API, registered here with s.method(name, handler).
package stubserver;

class WalletApi {

	static void register(Server s) {
	}
}
