// Server stand-in, the housing-fund site (F12-F13) that activity.gongjijin.ProvidentFundUtil reads with jsoup: its
// pages, registered here with s.fundPage(path, handler) under the site's base (system property dongben.fund.url,
// HOST_URL + "/fund"; path as after the real site's host, e.g. "/gjjcx/...").
package stubserver;

class FundSite {

	static void register(Server s) {
	}
}
