// Server stand-in, contact books (B1-B10, survey/contact.md): this area's methods of the new API, registered here
// with s.method(name, handler).
package stubserver;

class ContactApi {

	static void register(Server s) {
	}
}
