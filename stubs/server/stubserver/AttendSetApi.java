// Server stand-in, attendance settings, statistics and reports (C6-C12, survey/attend.md): this area's methods of
// the new API, registered here with s.method(name, handler).
package stubserver;

class AttendSetApi {

	static void register(Server s) {
	}
}
