// Server stand-in, name cards (E1-E10, survey/msgcard.md): this area's methods of the new API, registered here with
// s.method(name, handler).
package stubserver;

class CardApi {

	static void register(Server s) {
	}
}
