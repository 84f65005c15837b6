// Server stand-in, the older program (H1-H7): its methods of the old API (Constant.URL = HOST_URL +
// "/webservice.asmx/", success "True"), registered here with s.oldMethod(name, handler), and its socket protocol
// (Constant.SERVER_IP and PORT = dongben.socket.ip/port), served by the handler set here with s.socketHandler(...).
package stubserver;

class OldApi {

	static void register(Server s) {
	}
}
