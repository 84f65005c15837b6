// Server stand-in, work attendance, punching and own history (C1-C5, survey/attend.md): this area's methods of the new API, registered here
// with s.method(name, handler).
package stubserver;

class AttendApi {

	static void register(Server s) {
	}
}
