/*
 * Fetches listing, detail and station data from the server and turns the JSON into the app's
 * display entities. Each method posts a token and a json_str built from its arguments through
 * HttpUtils_2.connect to an endpoint under Constants.NEW_URL. It then copies success, code and msg
 * into a Msg, reads the nested "result" object, and stores the parsed data with Msg.setData. Two
 * of them return a positional Object array, so callers must read the elements in the order filled
 * here. A null or blank response returns the Msg untouched; any parse error marks it unsuccessful
 * and sets a fixed error message.
 */
package com.talrivex.dongben.component.manager;

import android.text.TextUtils;

import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.News;
import com.talrivex.dongben.entity.TextCheckBox;
import com.talrivex.dongben.entity.YueWeiInfo;
import com.talrivex.dongben.entity.YueWeiStationInfo;
import com.talrivex.dongben.util.HttpUtils_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YueWeiInfoManager {
	
	//获取约玮信息列表
	//yw_type 约玮的类型
	public static Msg getYueWeiList(String token,int pageIndex,String area,String yw_type){
		
		// The list page number travels as a separate "pageindex" parameter, while the filters go
		// inside json_str.
		Msg msg=new Msg();
		
		Map<String,String> params=new HashMap<String,String>();
		params.put("token", token);
		params.put("pageindex", String.valueOf(pageIndex));		
		
		JSONObject jsb=new JSONObject();
		try {
			jsb.put("area", area);
			jsb.put("yw_type", yw_type);
			// begin_num and end_num are always sent as "0".
			jsb.put("begin_num","0");
			jsb.put("end_num", "0");
		} catch (JSONException e) {
		}
		params.put("json_str",jsb.toString());
		
		String result=HttpUtils_2.connect(Constants.NEW_URL+"yw_get_all", params);
		
		boolean isSuccess=false;
		
		if(result!=null && result.trim().length() !=0){
			try{
				JSONObject rootObject=new JSONObject(result);
				
				isSuccess=rootObject.getString("success").equalsIgnoreCase("true")?true:false;
				
				msg.setSuccess(isSuccess);
				
				if(rootObject.has("code"))
					msg.setStatusCode(rootObject.getString("code"));
				
				msg.setMsg(rootObject.getString("msg"));
				
				// getJSONObject throws when "result" is missing, so even a failure response
				// without it ends in the catch with success forced to false.
				rootObject=rootObject.getJSONObject("result");
				
				String totalPage=rootObject.getString("totalpage");
				
				JSONArray record = rootObject.getJSONArray("list");
				
				List<News> newsList=new ArrayList<News>();
				
				if(record != null && record.length() > 0){
					
					int count=record.length();
					
					JSONObject item=null;
					
					News info=null;
					                          
					String imgUrl;
			                                                          
					for(int i=0;i<count;i++){
						
					   item=record.getJSONObject(i);
					   
					   // The generic News entity is reused as a row holder: author holds the id,
					   // content holds the price, date holds the area and targetURL holds "num".
					   info=new News();
					   info.setNewsAuthor(item.getString("id"));
					   info.setNewsTitle(item.getString("title"));
										                          
					   imgUrl=item.getString("img_url");
										                          
					   // An empty img_url stays "" instead of becoming the bare image prefix.
					   info.setSmallPictureUrl(TextUtils.isEmpty(imgUrl)?"":Constants.NEW_IMG_URL + imgUrl);
					   info.setNewsContent(item.getString("price"));
					   info.setNewsDate(item.getString("area"));
					   info.setTargetURL(item.getString("num"));
					   newsList.add(info);
					                          
					}
					
				}
				
				JSONArray array=rootObject.getJSONArray("area_list");
				
				List<TextCheckBox> areaList=new ArrayList<TextCheckBox>();
				int totalNum=0;
				
				if(array != null && array.length() >0){
					
					int count=array.length();
					TextCheckBox info=null;
					
					JSONObject item=null;
					
					String num;
					int nNum;
					
					for(int i=0;i<count;i++){
						
						item=array.getJSONObject(i);
					    
						info=new TextCheckBox();
						info.setId(item.getString("area"));
						
						num=item.getString("allnum");
						
						// A count that is empty or not an integer adds 0 to the total, but its raw
						// text is still shown in the label. For example, counts "3", "x" and "5"
						// give a total of 8.
						nNum=0;
						if(!TextUtils.isEmpty(num)){
							try {
							  nNum=Integer.valueOf(num);
							} catch (Exception e) {
								
							}
						}
						totalNum += nNum;
						
						info.setReason(num+"个工位");
			            
						areaList.add(info);
						
					}
					
				}
				
				// A synthetic "全部" entry carrying the summed count is put at index 0, ahead of the
				// server's areas. With no areas at all it still appears, with a count of 0.
				TextCheckBox allItem=new TextCheckBox();
				allItem.setId("全部");
				allItem.setReason(String.valueOf(totalNum)+"个工位");
				
				
				areaList.add(0,allItem);
				
				// resultData[0] holds the area list and resultData[1] holds the listing rows;
				// callers index into the array by these positions.
				Object[] resultData=new Object[2];                                              
				resultData[0]=areaList;                                      
				resultData[1]=newsList;
				
				// The page count goes into the Msg result as text, with "0" substituted when it is
				// empty.
				msg.setResult(TextUtils.isEmpty(totalPage)?"0":totalPage);
				
				msg.setData(resultData);							         
				
			}catch(Exception e){
				e.printStackTrace();
				msg.setSuccess(false);
				msg.setMsg("数据解析异常");
			}
		
		}
		
		return msg;
	}
	
	//获取约玮详细信息
	public static Msg getYueWeiDetail(String token,String yueweiId,String title,String area){
		
		Msg msg=new Msg();
		
		Map<String,String> params=new HashMap<String,String>();
		params.put("token", token);
		
		JSONObject jsb=new JSONObject();
		try {
			jsb.put("id", yueweiId);
		} catch (JSONException e) {
		}
		
		params.put("json_str", jsb.toString());
		
		String result=HttpUtils_2.connect(Constants.NEW_URL+"yw_get_detail",params);
		
		boolean isSuccess=false;
		
		if(result != null && result.trim().length() != 0){
			
			try{
				
				JSONObject rootObject=new JSONObject(result);
				
				isSuccess=rootObject.getString("success").equalsIgnoreCase("true")?true:false;
				
				msg.setSuccess(isSuccess);
				
				if(rootObject.has("code"))
					msg.setStatusCode(rootObject.getString("code"));
				
				msg.setMsg(rootObject.getString("msg"));
				
				rootObject=rootObject.getJSONObject("result");
				
				YueWeiInfo info=new YueWeiInfo();
				
				// Name and area come from the caller's arguments, not from the detail response.
				info.setName(title);
				info.setArea(area);
				info.setDescription(rootObject.getString("content"));
				info.setBusInfo(rootObject.getString("jiaotong"));
				info.setTelPhone(rootObject.getString("tel"));
				info.setLongitude(rootObject.getString("longitude"));
				info.setLatitude(rootObject.getString("latitude"));
				
				//图片
				JSONArray array=rootObject.getJSONArray("imgs");
				
				List<News> imgUrlList=new ArrayList<News>();
				
				if(array != null){
					
					News news=null;
					JSONObject jsbImg=null;
					
					for(int i=0;i<array.length();i++){
						
						jsbImg=array.getJSONObject(i);
						news=new News();	
						news.setNewsContent(jsbImg.getString("remark"));
						// A small or big image URL is set only when its path is non-empty;
						// otherwise that News field is left unset.
						if(!TextUtils.isEmpty(jsbImg.getString("small_img")))
							news.setSmallPictureUrl(Constants.NEW_IMG_URL+jsbImg.getString("small_img"));
						if(!TextUtils.isEmpty(jsbImg.getString("big_img")))
							news.setBigPictureUrl(Constants.NEW_IMG_URL+jsbImg.getString("big_img"));
						imgUrlList.add(news);
						
					}
				}
				
				info.setImgUrlList(imgUrlList);
				
				List<YueWeiStationInfo> stationList=new ArrayList<YueWeiStationInfo>();
				
				JSONArray arrayStation=rootObject.getJSONArray("workstation");
				
				if(arrayStation != null){
					
					JSONObject jsbStation=null;
					YueWeiStationInfo item=null;
					
					String imgUrl;
					String[] imgArray;
					
					for(int i=0;i<arrayStation.length();i++){
						
						jsbStation=arrayStation.getJSONObject(i);
						
						item=new YueWeiStationInfo();
						
						item.setId(jsbStation.getString("id"));
						// The station's "style" is stored as its number and "leixing" as its type;
						// price_str is optional and sets the unit only when present.
						item.setNumber(jsbStation.getString("style"));
						item.setPrice(jsbStation.getString("price"));
						item.setType(jsbStation.getString("leixing"));
						
						if(jsbStation.has("price_str")){
						    item.setUnit(jsbStation.getString("price_str"));
						}
						
						imgUrl=jsbStation.getString("img_url");
						
						if(!TextUtils.isEmpty(imgUrl)){
						    // img_url may hold several paths joined by "|", which must be escaped
						    // because split takes a regex; only the first is kept and prefixed.
						    // For example, "a.jpg|b.jpg" becomes NEW_IMG_URL plus "a.jpg". A value
						    // made only of separators splits to an empty array and is stored
						    // unchanged.
						    imgArray=imgUrl.split("\\|");
						    if(imgArray != null && imgArray.length > 0)
						    	imgUrl=Constants.NEW_IMG_URL+imgArray[0];
						}
					
						item.setImgUrl(imgUrl);
						
						stationList.add(item);
					}
				}
				
				info.setStationList(stationList);
				
				List<String> productInfo=new ArrayList<String>();
				
				JSONArray arrayZhibiao=rootObject.getJSONArray("zhibiao");
				
				if(arrayZhibiao != null){
					for(int i=0;i<arrayZhibiao.length();i++){
						// Each "zhibiao" entry is taken as plain text in server order.
						productInfo.add(arrayZhibiao.getString(i));						
					}
				}
				
				info.setProductInfo(productInfo);
				msg.setData(info);								
			}catch(Exception e){
				e.printStackTrace();
				msg.setSuccess(false);
				msg.setMsg("数据解析异常");
			}
		
		}
		
		return msg;
	}
	
	//获取约玮工位信息
	public static Msg getYueWeiStationDetail(String token,String stationId){
		Msg msg=new Msg();                   
		
		Map<String,String> params=new HashMap<String, String>();
		
		params.put("token", token);
		
		JSONObject jsb=new JSONObject();
		try {
			jsb.put("id", stationId);
		} catch (JSONException e) {
		}
		
		params.put("json_str", jsb.toString());
		
		String result=HttpUtils_2.connect(Constants.NEW_URL+"yw_get_workstation", params);
		
		boolean isSuccess=false;
		
		if(result != null && result.trim().length()!=0){
			
			try{
				JSONObject rootObject=new JSONObject(result);
				isSuccess = rootObject.getString("success").equalsIgnoreCase("true")?true:false;
				
				msg.setSuccess(isSuccess);
				
				if(rootObject.has("code"))
					msg.setStatusCode(rootObject.getString("code"));
				
				msg.setMsg(rootObject.getString("msg"));
				
				rootObject=rootObject.getJSONObject("result");
				
				// item[0] joins price and price_str with no separator, item[1] holds "zujin" and
				// item[2] holds "fuwushang".
				String[] item={rootObject.getString("price")+rootObject.getString("price_str"),rootObject.getString("zujin"),rootObject.getString("fuwushang")};
				
				JSONArray array=rootObject.getJSONArray("jiben");
				
				List<String> listBaseInfo=new ArrayList<String>();
				
				if(array != null){
					for(int i=0;i<array.length();i++){
						listBaseInfo.add(array.getString(i));
					}
				}
				
				List<String[]> listSupportingFacilities=new ArrayList<String[]>();
				
				array=rootObject.getJSONArray("peitao");
				
				if(array != null){
					
					String[] supportItem;
					JSONObject jsbSupport=null;
					for(int i=0;i<array.length();i++){
						
						jsbSupport=array.getJSONObject(i);
						supportItem=new String[2];
						// Each "peitao" entry becomes a pair: its Key is an image path, prefixed
						// only when non-empty, and its Value is the label text.
						supportItem[0]=TextUtils.isEmpty(jsbSupport.getString("Key"))?"":Constants.NEW_IMG_URL+jsbSupport.getString("Key");
						supportItem[1]=jsbSupport.getString("Value");
						
						listSupportingFacilities.add(supportItem);
						
					}
					
				}
				
				//专享服务
				List<String> listExclusiveService=new ArrayList<String>();
				
				array=rootObject.getJSONArray("zhuanxiang");
				
				if(array != null){
					for(int i=0;i<array.length();i++){
						listExclusiveService.add(array.getString(i));
					}
				}
				
				//图片信息
				
				List<News> newsList=new ArrayList<News>();
				
				array=rootObject.getJSONArray("img_url");
				if(array != null){
					
					JSONObject jsbImg=null;
					News news=null;
					
					for(int i=0;i<array.length();i++){
						
						jsbImg=array.getJSONObject(i);
						
						news=new News();
						news.setNewsContent(jsbImg.getString("remark"));
						if(!TextUtils.isEmpty(jsbImg.getString("small_img")))
						   news.setSmallPictureUrl(Constants.NEW_IMG_URL+jsbImg.getString("small_img"));
						if(!TextUtils.isEmpty(jsbImg.getString("big_img")))
						   news.setBigPictureUrl(Constants.NEW_IMG_URL+jsbImg.getString("big_img"));                                                
						
						newsList.add(news);
					}
				}
				
				
				// The order is fixed: the price summary, base info, facility pairs, exclusive
				// services, then images.
				Object[] resultdata=new Object[5];
				resultdata[0]=item;
				resultdata[1]=listBaseInfo;
				resultdata[2]=listSupportingFacilities;
				resultdata[3]=listExclusiveService;
				resultdata[4]=newsList;
				                                    
				msg.setData(resultdata);
				
			}catch(Exception e){
				e.printStackTrace();
				msg.setSuccess(false);
				msg.setMsg("数据解析异常");
			}
			
		}
		
		return msg;
		
	}

}
