/*
 * Serializes a contact as a JSON object with a single contact key. That object holds the same six
 * detail fields that JSonDemo sends, plus id, memgroupid, updatemgid and groupid, and the JSON
 * text is returned Base64-encoded.
 */
package com.talrivex.dongben.util;

import android.util.Base64;

import com.talrivex.dongben.entity.NewConModle;

import org.json.JSONObject;

public class JsonEdit {

	public String json(NewConModle newconModle) {

		try {
			JSONObject json = new JSONObject();

			JSONObject jscontact = new JSONObject();

			jscontact.put("name", newconModle.getName()==null?"":newconModle.getName());// 姓名
			jscontact.put("phone", newconModle.getPhone()==null?"":newconModle.getPhone());// 手机
			jscontact.put("tel", newconModle.getTel()==null?"":newconModle.getTel());// 固话
			jscontact.put("email", newconModle.getEmail()==null?"":newconModle.getEmail());// 邮箱
			jscontact.put("position", newconModle.getPosition()==null?"":newconModle.getPosition());// 职务
			jscontact.put("remark", newconModle.getRemarks()==null?"":newconModle.getRemarks());// 备注

			// Unlike JSonDemo, the identifiers sit inside contact rather than at the top level,
			// and null values again become empty strings.
			jscontact.put("id", newconModle.getId()==null?"":newconModle.getId());
			jscontact.put("memgroupid", newconModle.getMemgroupid()==null?"":newconModle.getMemgroupid());
			jscontact.put("updatemgid", newconModle.getUpdatemgid()==null?"":newconModle.getUpdatemgid());
			// The groupid key is filled from getCompanyId.
			jscontact.put("groupid", newconModle.getCompanyId()==null?"":newconModle.getCompanyId());

			json.put("contact", jscontact);

			// Encoding matches JSonDemo: bytes in the default charset, then Base64.DEFAULT with
			// line wrapping.
			String encodedString = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
			return encodedString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception while building yields an empty string.
		return "";

	}

}
