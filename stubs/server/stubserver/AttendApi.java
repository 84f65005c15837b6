// Server stand-in, work attendance (C1-C12, survey/attend.md): this area's methods of the new API, registered here
// with s.method(name, handler).
package stubserver;

class AttendApi {

	static void register(Server s) {
	}
}
