/*
 * Builds a JSON object with the member group id at the top level and the name, phone, tel, email,
 * position and remark fields in a nested contact object. It then returns the JSON text
 * Base64-encoded.
 */
package com.talrivex.dongben.util;

import android.util.Base64;

import com.talrivex.dongben.entity.NewConModle;

import org.json.JSONObject;

public class JSonDemo {

	public String json(NewConModle newconmdl) {

		try {
			JSONObject jsonText = new JSONObject();
			// Null fields become empty strings, so every key is always present.
			jsonText.put("memgroupId", newconmdl.getGroupId()==null?"":newconmdl.getGroupId());

			JSONObject contactsON = new JSONObject();
			contactsON.put("name", newconmdl.getName()==null?"":newconmdl.getName());
			contactsON.put("phone", newconmdl.getPhone()==null?"":newconmdl.getPhone());
			contactsON.put("tel", newconmdl.getTel()==null?"":newconmdl.getTel());
			contactsON.put("email", newconmdl.getEmail()==null?"":newconmdl.getEmail());
			contactsON.put("position", newconmdl.getPosition()==null?"":newconmdl.getPosition());
			contactsON.put("remark", newconmdl.getRemarks()==null?"":newconmdl.getRemarks());

			jsonText.put("contact", contactsON);
			System.out.println("Json数据》》"+jsonText);
			
			// The bytes use the platform default charset, and Base64.DEFAULT wraps long output
			// with line breaks.
			String json = Base64.encodeToString(jsonText.toString().getBytes(), Base64.DEFAULT);
			System.out.println("输出的json"+json);
			
			return json;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// Any exception while building prints its stack trace and yields an empty string.
		return "";
	}
}
