/*
 * Response carrying a list of NameCardItem cards beside BaseBean's flag and message;
 * SendCardRecordItem extends a card with a remark and a phone.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;
import java.util.List;

public class NameCard extends BaseBean {

	public List<NameCardItem> result;

	public static class NameCardItem implements Serializable {
		/**
		 * With a fixed serialVersionUID, Java no longer derives the id from the class shape, so
		 * serialized cards stay readable after compatible field changes.
		 */
		private static final long serialVersionUID = -7504220954303470731L;
		public String add_time;
		public String addr;
		public String comp;
		public String dept;
		public String email;
		public String fax;
		public String id;
		public String im;
		public String img_addr;
		public String img_url;
		public String mobile;
		public String name;
		public String post;
		public String tel;
		public String template_id;
		public String template_img_url;
		public String title;
		public String web;
		public boolean isCheck;
		public boolean is_mine=false;
		public boolean isExchangeRelation = false;
		
		public String status="0";
		/**
		 * 0 marks a title entry that a list puts before a group of cards; a card is 1.
		 */
		public int type = 1;
		
	}
	
	/**
	 * Inherits Serializable and all card fields but declares no serialVersionUID of its own; both
	 * of its extra strings start empty.
	 */
	public static class SendCardRecordItem extends NameCardItem{
		public String sendRemark="";
		public String sendPhone="";
	}

}
