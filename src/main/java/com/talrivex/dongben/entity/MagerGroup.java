/*
 * Checkable group of Users that is both an Observable and an Observer. changeChecked flips the
 * flag and announces the new value to its observers. update, called by anything it observes,
 * recomputes the flag from its users: true only when every user is checked. getGroupList builds
 * groups from a JSON array and parses each entry's contacts through Users.getUserList.
 */
package com.talrivex.dongben.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagerGroup extends Observable implements Observer{
	/**
	 * getGroupList sets neither count nor peoid, so parsed groups keep 0 for both.
	 */
	private int count;
	private int peoid;
	private int groupid;
	private String groupname;
	private boolean isChecked;
	private List<Users> userList;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPeoid() {
		return peoid;
	}

	public void setPeoid(int peoid) {
		this.peoid = peoid;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public List<Users> getUserList() {
		return userList;
	}

	public void setUserList(List<Users> userList) {
		this.userList = userList;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		// Unlike changeChecked, this sets the flag without notifying observers.
		this.isChecked = isChecked;
	}
	public void changeChecked(){
		isChecked=!isChecked;
		// Observable notifies observers only after setChanged, so without this line the notify
		// call does nothing.
		this.setChanged();
		this.notifyObservers(isChecked);
	}

	@Override
	public void update(Observable arg0, Object arg1) {
		// Both arguments are ignored. An empty user list leaves the flag true. A null userList,
		// which getGroupList stores for an empty contacts array, makes the loop throw.
		boolean is_All_Check=true;
		for(Users users:userList){
			if(users.isChecked()==false){
				is_All_Check=false;
			}
		}
		// The flag is assigned directly, so this group's own observers are not told of the change.
		isChecked=is_All_Check;
	}

	public static List<MagerGroup> getGroupList(JSONArray jsonArray) {
		List<MagerGroup> list = new ArrayList<MagerGroup>();
		for (int i = 0; i < jsonArray.length(); i++) {
			MagerGroup group = new MagerGroup();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// A missing or non-integer itemId throws JSONException, and this entry is then
				// skipped.
				group.setGroupid(jsonObject.getInt("itemId"));
				group.setGroupname(jsonObject.getString("itemname") == null ? ""
						: jsonObject.getString("itemname"));
				JSONArray jsonUserListArray = jsonObject
						.getJSONArray("contacts");
				// An empty contacts array leaves userList null rather than empty.
				if (jsonUserListArray.length() > 0) {
					group.setUserList(Users.getUserList(jsonUserListArray));
				} else {
					group.setUserList(null);
				}
				list.add(group);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;

	}


}
