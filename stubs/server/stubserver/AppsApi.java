// Server stand-in, the apps tab and the rest (G1-G9, survey/more.md): its methods of the new API, adverts
// (state.adverts) and pages (articles, share pages, the mall's start page), registered here with s.method and
// s.page.
package stubserver;

class AppsApi {

	static void register(Server s) {
	}
}
