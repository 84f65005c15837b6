/*
 * Filters a list of groups by a search string, building new Group copies that hold only the
 * members whose name, phone, post, group name, abbreviation or pinyin matches the text through
 * StringUtil.isStrInString. The result goes to the SearInter callback with the number of matched
 * members and how many of them have isActivating equal to "True", ignoring case. Nothing is
 * reported when departList is null.
 */
package com.talrivex.dongben.util;

import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;

import java.util.ArrayList;
import java.util.List;

public class SearchUtil {
	
	public void searchInDepartList(String info,List<Group> departList,SearInter searInter){
		
		if (departList!=null) {
			List<Group> finalDeparList;
			List<Member> finaItem;
			int countActivity=0;
				finaItem=new ArrayList<Member>();
				finaItem.clear();
			
				finalDeparList=new ArrayList<Group>();
				
				for (int i = 0; i < departList.size(); i++) {
					Group departMent = departList.get(i);
					List<Member> itemlist = departMent.getItemList();
					List<Member> itemed=new ArrayList<Member>();
					for (int j = 0; j < itemlist.size(); j++) {
						Member item = itemlist.get(j);
						
						if (StringUtil.isStrInString(item.getName(), info)
								|| StringUtil.isStrInString(item.getPhone(), info)
								|| StringUtil.isStrInString(item.getPost(), info)
								|| StringUtil.isStrInString(item.getGroupName(), info)
								|| StringUtil.isStrInString(item.getAbbr(), info)
								|| StringUtil.isStrInString(item.getPinyin(), info)) {
							itemed.add(item);
						}
					}
					
					// Groups without matching members are dropped, except that an empty search
					// keeps every group, even one whose filtered list is empty.
					if (!(itemed.size()==0) || StringUtil.isStringEmpty(info)) {
						Group mdepartMent = new Group();
						mdepartMent.setId(departMent.getId());
						mdepartMent.setName(departMent.getName());
						mdepartMent.setOrdernum(departMent.getOrdernum());
						mdepartMent.setBookId(departMent.getBookId());
						mdepartMent.setItemList(itemed);
						mdepartMent.setChecked(departMent.isChecked());
						// The matched Member objects are the originals, not copies; each observes
						// the new group and is observed by it, and countActivity keeps running
						// across all groups.
						for (Member it : itemed) {
							it.addObserver(mdepartMent);
							mdepartMent.addObserver(it);
							if (it.getIsActivating().equalsIgnoreCase("True")) {
								countActivity++;
							}
						}
						finaItem.addAll(itemed);
						
						finalDeparList.add(mdepartMent);
					}
				}
				// Called directly on the calling thread; itemCount is the size of the combined
				// matched list.
				searInter.searInfo(finalDeparList,finaItem.size(),countActivity);
		}
	}
	
	public interface SearInter{
		
		public void searInfo(List<Group> departs,int itemCount,int activityCount);
	}
}
