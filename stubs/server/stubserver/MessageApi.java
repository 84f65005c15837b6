// Server stand-in, messages, reminders and voice (D1-D9, survey/msgcard.md): this area's methods of the new API,
// registered here with s.method(name, handler).
package stubserver;

class MessageApi {

	static void register(Server s) {
	}
}
