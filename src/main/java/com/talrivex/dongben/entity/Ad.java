/*
 * Response carrying a list of AdBean entries beside BaseBean's success flag and message; each
 * entry keeps all six of its fields as strings, width and height included.
 */
package com.talrivex.dongben.entity;

import java.util.List;

@SuppressWarnings("serial")
public class Ad extends BaseBean {
	 public List<AdBean> result;
	 
	   public static class AdBean
	    {
	       public String height;
	       public String img_url;
	       public String target_url;
	       public String title;
	       public String width;
	       public String zhaiyao;
	    }
}
