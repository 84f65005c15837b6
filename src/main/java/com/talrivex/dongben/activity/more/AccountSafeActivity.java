/*
 * Shows the account safety screen: a login protection switch, the list of common devices and a
 * link for cancelling the mobile number. Work is split by message id through runLoadThread: 999
 * loads the user center, 1000 changes the protection state, 1001 deletes a device. For each id,
 * loadData builds the Msg, and refresh casts params back to that Msg to update the UI. mDeviceList
 * is shared by both steps. Each device row's tag is its index in mDeviceList, and the delete
 * dialog passes that index to request 1001.
 */
package com.talrivex.dongben.activity.more;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.manager.UserManager;
import com.talrivex.dongben.dialog.TextButtonDialog;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号安全中心
 * 
 * 
 */
public class AccountSafeActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * 用来控制保存记录登陆用到的按钮控件
	 */
	private ToggleButton tb_save_account = null;
	/**
	 * 确认删除常用设备用的dialog
	 */
	private TextButtonDialog deleteDialog = null;
	/**
	 * 设置参数,保存token用
	 */
	private Preferences pre = null;
	/**
	 * 每项为{设备id, 设备名称}
	 */
	private List<String[]> mDeviceList = new ArrayList<String[]>();
	/**
	 * 常用设备的布局
	 */
	private LinearLayout ll_common_equipment = null;

	/**
	 * 删除相关数据监听器
	 */
	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm_cancel:
				deleteDialog.dismiss();
				break;
			case R.id.btn_confirm_ok:
				deleteDialog.dismiss();
				if (deleteDialog.getData() != null) {
					mDialog.startLoad();
					// The data is the row index set from the clicked view's tag in
					// mItemOnClickListener.
					runLoadThread(1001, deleteDialog.getData());
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 每一项item的监听器
	 */
	private View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				// The dialog is created once and reused. Only its stored data changes for each
				// clicked row.
				if (deleteDialog == null) {
					deleteDialog = new TextButtonDialog(
							AccountSafeActivity.this, R.style.progress_dialog,
							deleteListener);
					deleteDialog.setDialogContent("确定删除当前常用设备？");
				}
				deleteDialog.setData(v.getTag());
				deleteDialog.show();
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_account_safe);
		TextView bookIcon = (TextView) findViewById(R.id.nav_img_back);
		bookIcon.setOnClickListener(this);

		// 账号安全
		((TextView) findViewById(R.id.nav_txt_title)).setText("账号安全");
		// 用来控制开启和关闭登陆记录的按钮
		tb_save_account = (ToggleButton) findViewById(R.id.tb_save_account);
		//常用设备的布局
		ll_common_equipment = (LinearLayout) findViewById(R.id.ll_common_equipment);
		TextView tv_cancel_mobile = (TextView) findViewById(R.id.tv_cancel_mobile);
		tv_cancel_mobile.setOnClickListener(this);
	}

	@Override
	public void initData() {
		pre = new Preferences(this);
		mDialog.startLoad();
		runLoadThread(999, null);
	}

	@Override
	protected Object loadData(int messageId, Object params) {
		Msg msg = new Msg();
		switch (messageId) {
		case 999:
			// Response data is read in refresh as an Object array: index 0 is the protection flag
			// and index 2 is the device list.
			msg = UserManager.get_user_center(pre.getToken());
			break;
		case 1000:
			// 修改登陆保护状态
			if (params != null) {
				// 是否开启登陆安全
				boolean isOpenSafe = (Boolean) params;
				msg = UserManager.change_protection_state(pre.getToken(),
						isOpenSafe);
				// Data holds the state that now applies: the requested one on success, the
				// opposite on failure. refresh can then set the switch back when the request
				// fails.
				if (msg.isSuccess()) {
					msg.setData(isOpenSafe);
				} else {
					msg.setData(!isOpenSafe);
				}
			}
			break;
		case 1001:
			// 删除相关设备
			if (params != null) {
				int index = (Integer) params;
				msg = UserManager.delete_my_common_devices(pre.getToken(),
						mDeviceList.get(index)[0]);
				if (msg.isSuccess()) {
					// The device is removed from the list only after the server confirms. Row tags
					// then point at old positions until refresh rebuilds the rows.
					mDeviceList.remove(index);
				}
			}
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	protected void refresh(int messageId, Object params) {
		Msg msg = (Msg) params;
		switch (messageId) {
		case 999:
			if (msg.isSuccess() && msg.getData() != null) {
				Object[] resultData = (Object[]) msg.getData();
				boolean isOpenSafe = (Boolean) resultData[0];
				mDeviceList = (List<String[]>) resultData[2];
				tb_save_account.setChecked(isOpenSafe);
				// 动态根据数据绑定UI布局
				buildDeviceItem(mDeviceList);
			}
			mDialog.onlyEndLoadAnimation();
			// 此处设置View 的监听器是为了防止该请求在请求网络时会影响到真实点击事件
			tb_save_account.setOnCheckedChangeListener(this);
			break;
		case 1000:
			// 结束动画,刷新开关状态
			mDialog.endLoad(msg.getMsg(), null);
			boolean isOpenSafe = (Boolean) msg.getData();
			// The listener is detached while the switch is set, so correcting it does not call
			// onCheckedChanged and send another request.
			tb_save_account.setOnCheckedChangeListener(null);
			tb_save_account.setChecked(isOpenSafe);
			tb_save_account.setOnCheckedChangeListener(this);
			break;
		case 1001:
			// 结束动画,刷新数据集合
			mDialog.endLoad(msg.getMsg(), null);
			if (msg.isSuccess()) {
				// Rebuilding after each removal renumbers the row tags so they match mDeviceList
				// indexes again.
				buildDeviceItem(mDeviceList);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.tv_cancel_mobile:
			Intent intent = new Intent(this, CancelMobileActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据常用的设备，动态地创建布局文件,每项为{设备id, 设备名称}
	 * 
	 * @param deviceList
	 */
	private void buildDeviceItem(List<String[]> deviceList) {
		// A null list leaves the current rows in place. A non-null list replaces them all, and an
		// empty list clears them.
		if (deviceList != null) {
			int count = deviceList.size();
			// 移除以前的所有布局
			ll_common_equipment.removeAllViews();
			for (int i = 0; i < count; i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.adapter_common_device_item_view, null);
				TextView name = (TextView) view
						.findViewById(R.id.tv_equipment_name);
				View divider = view.findViewById(R.id.v_divider);
				name.setText(deviceList.get(i)[1]);
				view.setTag(i);
				view.setOnClickListener(mItemOnClickListener);
				// 最后一项不显示分割线
				if (i == count - 1) {
					divider.setVisibility(View.INVISIBLE);
				} else {
					divider.setVisibility(View.VISIBLE);
				}
				ll_common_equipment.addView(view);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every user toggle sends request 1000 with the new state. refresh then applies whichever
		// state the server result gives.
		mDialog.startLoad();
		runLoadThread(1000, isChecked);
	}
}
