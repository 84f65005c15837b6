package com.talrivex.dongben.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @className:NameCardInfo.java
 * @classDescription:通讯录名片信息
 */
public class NameCardInfo extends BaseBean{

	public List<CardNameInfoBean> result;

	/**
	 * BaseBean is not Serializable. Its success and msg are not written, and they come back false
	 * and null after deserialization. No serialVersionUID is declared here.
	 */
	public static class CardNameInfoBean extends BaseBean implements Serializable{
		
		/**
		 * id : 名片id
		 * name : 姓名
		 * mobile : 电话
		 * email : 邮箱
		 * web : 网址
		 * addr : 地址
		 * title : 职位
		 * dept : 部门
		 * comp : 公司
		 * tel : 电话
		 * fax : 传真
		 * templateId : 模版id
		 * templateImgurl : 模版路径
		 * scanDate : 扫描时间
		 * scanAddr : 扫描地址
		 */

		public String id;

		public String templateId;
		public String templateImgurl;

		public String scanDate;
		public String scanAddr;
		public String result;
		public String imgurl;
		public  boolean isCheck;   //是否选中
		public boolean isSelf = false;
		public boolean isExchangeRelation = false;
		
		public String status="0";
		
		public String code;
		
		/**
		 * The per-field values are lists, so one card can carry several names, phones or
		 * addresses. Each list stays null until assigned.
		 */
		public List<String> numOther;
		
		public List<String> name;
		public List<String> post;
		public List<String> dept;
		public List<String> title;
		public List<String> mobile;
		public List<String> tel;
		public List<String> extTel;
		public List<String> htel;
		public List<String> fax;
		public List<String> email;
		public List<String> web;
		public List<String> comp;
		public List<String> addr;
		public List<String> im;
		public List<String> degree;
		public List<String> other;
		public List<String> mbox;
		
	}
	
	/**
	 * The two added strings start empty rather than null.
	 */
	public static class SendCardRecordBean extends CardNameInfoBean{
		public String sendRemark="";
		public String sendPhone="";
	}

}
