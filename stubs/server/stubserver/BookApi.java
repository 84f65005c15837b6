// Server stand-in, books, pickers, phone address book and backups (B11-B21, survey/contact.md): this area's methods
// of the new API, registered here with s.method(name, handler).
package stubserver;

class BookApi {

	static void register(Server s) {
	}
}
