// Server stand-in, payslips (F10-F11, survey/wallet.md): this area's methods of the new API, registered here with
// s.method(name, handler).
package stubserver;

class PayslipApi {

	static void register(Server s) {
	}
}
