/*
 * Adds to BaseBean a result field holding one nested UploadCard record of plain string fields.
 */
package com.talrivex.dongben.entity;

public class UploadCardMessageResult extends BaseBean {
	public UploadCard result;
	public class UploadCard{
		public String id,img_url,is_mine,add_time,template_id,template_img_url;
	}
}
