// Stand-in for XG push's XGIOperateCallback (com.tencent.android.tpush): hears how a registration ended.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
