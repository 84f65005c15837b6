/*
 * Shows contact groups as expandable rows: each group row shows its name, id and member count, and
 * its single child row holds add-member, delete and rename actions. Each action opens an
 * AlertDialog. Add starts one of two activities. Delete removes the group from the list at once,
 * sends the delete request on a worker thread, and puts the group back if the server does not
 * confirm. Rename sends the trimmed name on a worker thread, and `handler` applies it to the list
 * and the local managers on success. The context must be a GrouActivity, because dialogs collapse
 * groups through its `list_view`.
 */
package com.talrivex.dongben.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.set.impl.AddUsersActivity;
import com.talrivex.dongben.activity.set.impl.GrouActivity;
import com.talrivex.dongben.activity.set.impl.NewContantsActivity;
import com.talrivex.dongben.constant.Constant;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.MagerGroup;
import com.talrivex.dongben.manager.DepManager;
import com.talrivex.dongben.manager.EmpManager;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupExpandableListAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "ContactMassExpandableListAdapter";
	DialogAdapter adapter;
	List<String> list = new ArrayList<String>();
	private Context context;
	private List<Group> groupList;
	/**
	 * Overwritten whenever a dialog opens or is confirmed, and read later by worker threads and
	 * `MyThread`, so they hold the group most recently acted on.
	 */
	String groupid;
	String groupname;
	/**
	 * Selects the branch in `MyThread.run`; the int default 0 picks the rename request.
	 */
	int status;
	MyThread thread;
	String token;
	/**
	 * Raw response text, written by whichever worker thread ran last.
	 */
	String returnStr;
	GrouActivity groupActivity;
	/**
	 * Reloaded from Preferences on every child bind, then read by the delete thread and by
	 * `handler`.
	 */
	private String companyId;
	private DepManager depManager;
	private EmpManager empManager;

	public GroupExpandableListAdapter(Context context, List<Group> groupfriend) {
		this.context = context;
		this.groupList = groupfriend;
		thread = new MyThread();
		// A context of any other type throws ClassCastException here.
		groupActivity = (GrouActivity) context;
		empManager = new EmpManager(context);
		depManager = new DepManager(context);
		// Read once here; every request built later uses this token, even if the stored token
		// changes afterwards.
		token = new Preferences(context).getToken();
	}

	public void setGroupList(List<Group> list) {
		this.groupList = list;
	}

	// 一级目录总数
	public int getGroupCount() {
		return groupList.size();
	}

	// 二级目录总数
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, the action row, so `getChild` and `getChildId` only
		// ever see position 0.
		return 1;
	}

	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {

		return childPosition;

	}

	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and `hasStableIds` is false, because deleting a group shifts
		// every later position.
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View goupView, ViewGroup parent) {
		GroupHolder groupholder = null;
		// Inflates and caches the view lookups only for a new row; a recycled row reuses the
		// holder saved in its tag.
		if (goupView == null) {
			groupholder = new GroupHolder();
			goupView = LayoutInflater.from(context).inflate(
					R.layout.adapter_groupadapter_item, null);
			groupholder.txt_name = (TextView) goupView
					.findViewById(R.id.group_name);
			groupholder.txt_id = (TextView) goupView.findViewById(R.id.group_id);
			groupholder.txt_count = (TextView) goupView
					.findViewById(R.id.peo_num);
			groupholder.image_open = (ImageView) goupView
					.findViewById(R.id.group_open);
			goupView.setTag(groupholder);
		} else {
			groupholder = (GroupHolder) goupView.getTag();
		}

		if (isExpanded) {
			groupholder.image_open.setImageResource(R.drawable.group_open);
		} else
			groupholder.image_open.setImageResource(R.drawable.group_close);
		Group group = (Group) getGroup(groupPosition);

		// The count is the size of the group's item list, so a group with 3 items shows "(3位联系人)".
		int groupcount = group.getItemList().size();
		groupholder.txt_count.setText("(" + groupcount + "位联系人)");
		groupholder.txt_id.setText(group.getId() + "");
		groupholder.txt_name.setText(group.getName());
		return goupView;

	}

	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Reading this per bind means the delete thread and `handler` get the current company id.
		companyId = new Preferences(context).getCompanyId();
		ChildHolder holder = null;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_child_item, null);
			holder.tv_del = (TextView) convertView.findViewById(R.id.popdelete);
			holder.tv_update = (TextView) convertView
					.findViewById(R.id.popxiugai);
			holder.tv_add = (TextView) convertView.findViewById(R.id.addmeber);

			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();

		}
		// Listeners are set again on every bind, so a recycled child row acts on the
		// `groupPosition` of its current group.
		holder.tv_add.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View view = LayoutInflater.from(context).inflate(
						R.layout.adapter_editdialog, null);
				builder.setView(view);
				// Name and id are taken when the dialog opens; the OK handler below reads these
				// shared fields, not a snapshot.
				groupname = groupList.get(groupPosition).getName();
				groupid = groupList.get(groupPosition).getId();
				final Button btn_ok = (Button) view
						.findViewById(R.id.editdialogok);
				final Button btn_no = (Button) view
						.findViewById(R.id.editdialognot);
				final AlertDialog al = builder.show();
				ListView listView = (ListView) view
						.findViewById(R.id.editdialoglistview);
				// This local list hides the `list` field. Index 0 means create a new contact and
				// index 1 means import from the device contacts, matching the `currentid` checks
				// below.
				ArrayList<String> list = new ArrayList<String>();
				list.add("新建联系人");
				list.add("从本地通讯录导入");
				final DialogAdapter adapter = new DialogAdapter(context, list);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View view,
							final int filter, long arg3) {
						DialogAdapter.MyHolder holder = (DialogAdapter.MyHolder) view
								.getTag();
						// The tapped checkbox state goes into DialogAdapter's map, and `currentid`
						// records the last tapped index for the OK button.
						holder.cb.toggle();
						DialogAdapter.getIsSelected().put(filter,
								holder.cb.isChecked());
						adapter.currentid = filter;

						adapter.notifyDataSetChanged();
					}

				});
				btn_ok.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// With `currentid` 0 or 1, the matching activity gets the group id and
						// name as extras; any other value starts nothing and only closes the
						// dialog.
						if (adapter.currentid == 0) {
							Intent intent = new Intent();
							intent.setClass(context,
									NewContantsActivity.class);
							intent.putExtra("groupid", groupid);
							intent.putExtra("groupname", groupname);
							context.startActivity(intent);
						} else if (adapter.currentid == 1) {
							Intent intent = new Intent();
							intent.putExtra("groupid", groupid);
							intent.putExtra("groupname", groupname);
							intent.setClass(context, AddUsersActivity.class);
							context.startActivity(intent);

						}
						// After a choice or a cancel, the dialog closes and the group collapses,
						// which hides the action row.
						al.dismiss();
						groupActivity.list_view
								.collapseGroup(groupPosition);
						notifyDataSetChanged();
					}

				});
				btn_no.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						al.dismiss();
						groupActivity.list_view
								.collapseGroup(groupPosition);
						notifyDataSetChanged();
					}
				});

			}
		});
		holder.tv_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View view = LayoutInflater.from(context).inflate(
						R.layout.adapter_group_delete, null);
				builder.setView(view);
				final AlertDialog al = builder.show();
				groupname = groupList.get(groupPosition).getName();
				groupid = groupList.get(groupPosition).getId();
				// Keeps the soft keyboard shown while this dialog is open.
				al.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				TextView dialoget = (TextView) view
						.findViewById(R.id.del_name);
				dialoget.setText("你确定要解散该'" + groupList.get(groupPosition).getName() + "'组吗");
				final Button del_ok = (Button) view
						.findViewById(R.id.xiugaidialogok);
				Button del_cancle = (Button) view
						.findViewById(R.id.xiugaidialognot);
				del_ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Copies the shared fields into finals, so a dialog opened later cannot
						// change which group this request deletes.
						final String delId = groupid;
						final String delName = groupname;
						final String delCompanyId = companyId;
						// Keeps a reference so the group can be put back if the server does not
						// confirm.
						final Group removed = groupList.get(groupPosition);
						new Thread(new Runnable() {
							public void run() {
								String path = Constant.URL
										+ "delItemByTypeAndIds?token=" + token
										+ "&type=memgroups&ids=" + delId;
								returnStr = HttpUtils.httpRequest(path);
								boolean deleted = false;
								try {
									JSONObject json = new JSONObject(returnStr);
									String stats = json.getString("success");
									// Only the exact string "True" counts as success; local
									// employee and department rows are removed only in that case.
									if (stats.equals("True")) {
										deleted = true;
										empManager
												.delbyDepartmentName(delName,delCompanyId);
										depManager
												.delbyDepartmentId(delName);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// A missing or false flag, or a response that is not valid JSON,
								// leaves `deleted` false and brings the group back.
								if (!deleted) {
									handler.post(new Runnable() {
										public void run() {
											// The index is clamped because the list may have
											// shrunk meanwhile: with `groupPosition` 4 and only 3
											// groups left, the group is appended at index 3.
											groupList.add(Math.min(groupPosition, groupList.size()), removed);
											notifyDataSetChanged();
											Toast.makeText(context, "删除分组失败！", Toast.LENGTH_SHORT)
													.show();
										}
									});
								}
							}
						}).start();

						al.dismiss();
						groupActivity.list_view
								.collapseGroup(groupPosition);
						// Removal runs on the UI thread right away, before the request finishes,
						// so the row vanishes at once and the failure path above undoes it.
						groupList.remove(groupPosition);
						setGroupList(groupList);
						notifyDataSetChanged();
					}
				});
				del_cancle.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						al.dismiss();
						groupActivity.list_view
								.collapseGroup(groupPosition);
						notifyDataSetChanged();
					}
				});
			}

		});
		holder.tv_update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View view = LayoutInflater.from(context).inflate(
						R.layout.adapter_group_update, null);
				builder.setView(view);
				final AlertDialog al = builder.show();
				al.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				final EditText dialoget = (EditText) view
						.findViewById(R.id.update_name);
				groupid = groupList.get(groupPosition).getId();
				dialoget.setText(groupList.get(groupPosition).getName());
				dialoget.requestFocus();
				Button update_ok = (Button) view
						.findViewById(R.id.xiugaidialogok);
				Button update_cancle = (Button) view
						.findViewById(R.id.xiugaidialognot);
				update_ok.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// The dialog closes before the check, so an empty or blank name only shows
						// a toast and the user must reopen the dialog.
						al.dismiss();
						Editable dialogname = dialoget.getText();
						// The empty check and the name that is sent both use the trimmed text.
						if (dialogname.toString().trim().equals("")) {
							Toast.makeText(context, "分组名不能为空！", Toast.LENGTH_SHORT)
									.show();
						} else {
							groupid = groupList.get(groupPosition).getId();
							groupname = dialoget.getText().toString().trim();
							new Thread(new Runnable() {
								public void run() {
									String path = Constant.URL
											+ "updateMemGroupsByToken?token="
											+ token + "&name=" + Uri.encode(groupname)
											+ "&memgroupid=" + groupid;
									returnStr = HttpUtils.httpRequest(path);
									System.out.println("resutn>>" + returnStr);
									try {
										JSONObject json = new JSONObject(
												returnStr);
										String stats = json
												.getString("success");
										if (stats.equals("True")) {
											Message msg = new Message();
											msg.what = 1;
											// Position, name and id are packed in this order for
											// `handler` case 1, which casts them back in the same
											// order.
											msg.obj = new Object[] {
													groupPosition, groupname,
													groupid };
											handler.sendMessage(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
						// Runs at once, whatever the request returns; the row shows the new name
						// only after `handler` gets the success message.
						groupActivity.list_view
								.collapseGroup(groupPosition);
						Group group = (Group) getGroup(groupPosition);
						MagerGroup association = new MagerGroup();
						association.setGroupname(groupname);
						setGroupList(groupList);
						notifyDataSetChanged();
					}
				});
				update_cancle.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						al.dismiss();
						groupActivity.list_view
								.collapseGroup(groupPosition);
						notifyDataSetChanged();
					}
				});
			}
		});
		return convertView;
	}

	public class GroupHolder {
		TextView txt_name;
		TextView txt_count;
		ImageView image_open;
		TextView txt_id;
	}

	public class ChildHolder {
		public TextView tv_del;
		public TextView tv_update;
		public TextView tv_add;

	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// Applies a successful rename on the UI thread and stores it locally
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Object[] obj = (Object[]) msg.obj;
				int pos = (Integer) obj[0];
				String name = (String) obj[1];
				String id = (String) obj[2];

				Group g = groupList.get(pos);
				// The old name must be read before `setName`, because `updateDepartmentName` uses
				// it to find the local rows to rename.
				String oldName = g.getName();
				g.setName(name);
				setGroupList(groupList);
				notifyDataSetChanged();
				depManager.updateName(id, name);
				empManager.updateDepartmentName(name, oldName, companyId);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Created in the constructor; `run` reads the shared `status`, `token`, `groupname` and
	 * `groupid` at the moment it runs. Case 0 sends the rename without encoding the name and only
	 * parses the success flag.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			switch (status) {
			case 0:
				String path = Constant.URL + "updateMemGroupsByToken?token="
						+ token + "&name=" + groupname + "&memgroupid="
						+ groupid;
				returnStr = HttpUtils.httpRequest(path);
				try {
					JSONObject json = new JSONObject(returnStr);
					String success = json.getString("success");
					if (success.equals("True")) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

}
