/*
 * Filters in-memory contact data by a query string and reports results through a callback instead
 * of a return value. searchInDepartList rebuilds each group as a copy holding only its matching
 * members, searchInMemList filters a flat member list, and searchInNameCardList filters name cards
 * by their multi-valued fields through findText. Each method calls its callback synchronously,
 * once, and only when the input list is non-null; a null list produces no callback at all.
 */
package com.talrivex.dongben.preferences;

import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.NameCardInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchUtil {

	/**
	 * @param info
	 * @param departList
	 * @param searInter
	 */
	public void searchInDepartList(String info, List<Group> departList,
			SearInter searInter) {
		if (departList != null) {
			int countActivity = 0;
			List<Member> finalItem = new ArrayList<Member>();
			finalItem.clear();
			List<Group> finalDeparList = new ArrayList<Group>();
			for (int i = 0; i < departList.size(); i++) {
				Group depart = departList.get(i);

				List<Member> itemlist = depart.getItemList();
				List<Member> itemed = new ArrayList<Member>();
				for (int j = 0; j < itemlist.size(); j++) {
					Member item = itemlist.get(j);
					// A member matches when any of six fields passes StringUtil.isStrInString,
					// with the field first and the query second; the first passing field
					// short-circuits the rest.
					if (StringUtil.isStrInString(item.getName(), info)
							|| StringUtil.isStrInString(item.getPhone(), info)
							|| StringUtil.isStrInString(item.getPost(), info)
							|| StringUtil.isStrInString(item.getGroupName(),
									info)
							|| StringUtil.isStrInString(item.getAbbr(), info)
							|| StringUtil.isStrInString(item.getPinyin(), info)) {
						itemed.add(item);
					}
				}
				// A group is kept when it has at least one match, or when the query counts as
				// empty per StringUtil.isStringEmpty, in which case it is kept even with an empty
				// item list. Example: for a non-empty query, group A with 1 of 3 members matching
				// and group B with none yields only a copy of A holding that 1 member.
				if (itemed.size() != 0 || StringUtil.isStringEmpty(info)) {
					// The copy, not the original, gets the filtered list, so the groups in
					// departList keep their full member lists; each kept member then observes the
					// copy, and the copy observes the member.
					Group mdepartMent = new Group();
					mdepartMent.setId(depart.getId());
					mdepartMent.setName(depart.getName());
					mdepartMent.setOrdernum(depart.getOrdernum());
					mdepartMent.setBookId(depart.getBookId());
					mdepartMent.setItemList(itemed);
					mdepartMent.setChecked(depart.isChecked());
					for (Member it : itemed) {
						it.addObserver(mdepartMent);
						mdepartMent.addObserver(it);

						// Counts kept members whose activation flag equals "True" ignoring case;
						// the count spans all kept groups and is passed as the callback's third
						// argument, after the total of kept members.
						if (it.getIsActivating().equalsIgnoreCase("True")) {
							countActivity++;
						}
					}
					finalItem.addAll(itemed);
					finalDeparList.add(mdepartMent);
				}
			}
			searInter.searInfo(finalDeparList, finalItem.size(), countActivity);
		}
	}

	/**
	 * 搜索接口
	 */
	public interface SearInter {
		void searInfo(List<Group> departList, int totalsize, int countActivity);

	}

	/**
	 * @param info
	 * @param memList
	 * @param searInter
	 */
	public void searchInMemList(String info, List<Member> memList,
			ISearInMemberList searInter) {
		if (memList != null) {
			List<Member> finalItem = new ArrayList<Member>();
			finalItem.clear();
			int count = memList.size();
			for (int j = 0; j < count; j++) {
				Member item = memList.get(j);
				// Uses the same field test as the group search plus getContactOther, except that
				// abbreviation and pinyin use StringUtil.isStrInStringStart instead.
				if (StringUtil.isStrInString(item.getName(), info)
						|| StringUtil.isStrInString(item.getPhone(), info)
						|| StringUtil.isStrInString(item.getPost(), info)
						|| StringUtil.isStrInString(item.getGroupName(), info)
						|| StringUtil.isStrInStringStart(item.getAbbr(), info)
						|| StringUtil.isStrInStringStart(item.getPinyin(), info)
						|| StringUtil.isStrInString(item.getContactOther(),
								info)) {
					finalItem.add(item);
				}
			}
			searInter.searInfo(finalItem, finalItem.size());
		}
	}

	public interface ISearInMemberList {
		void searInfo(List<Member> memList, int totalsize);
	}
	
	
	/**
	 * @param info
	 * @param cardList
	 * @param searInter
	 */
	public void searchInNameCardList(String info,
			List<NameCardInfo.CardNameInfoBean> cardList,
			ISearInNameCardList searInter) {
		if (cardList != null) {
			List<NameCardInfo.CardNameInfoBean> finalItem = new ArrayList<NameCardInfo.CardNameInfoBean>();
			finalItem.clear();
			int count = cardList.size();
			int relationNum = 0;
			for (int j = 0; j < count; j++) {
				NameCardInfo.CardNameInfoBean item = cardList.get(j);
				// The else-if chain checks name, company, mobile, tel and title in that order, so
				// a card matching several fields is added only once.
				if(null!=item.name&&findText(info, item.name)){
					finalItem.add(item);
				}else if(null!=item.comp&&findText(info, item.comp)){
					finalItem.add(item);
				}else if(null!=item.mobile&&findText(info, item.mobile)){
					finalItem.add(item);
				}else if(null!=item.tel&&findText(info, item.tel)){
					finalItem.add(item);
				}else if(null!=item.title&&findText(info, item.title)){
					finalItem.add(item);
				}
			}
			// relationNum counts matched cards whose isExchangeRelation is set and is reported as
			// the callback's third argument.
			for (NameCardInfo.CardNameInfoBean objItem : finalItem) {
				if (objItem.isExchangeRelation) {
					relationNum++;
				}
			}
			searInter.searInfo(finalItem, finalItem.size(), relationNum);
		}
	}

	public interface ISearInNameCardList {
		void searInfo(List<NameCardInfo.CardNameInfoBean> memList, int totalsize, int RelationNum);
	}
	
	/**
	 * Returns true as soon as any entry of the list passes StringUtil.isStrInString against the
	 * query; a null or empty list returns false.
	 */
	private boolean findText(String text,List<String> list){
		boolean isFind = false;
		if(list!=null){
			for(String item:list){
				if(StringUtil.isStrInString(item, text)){
					isFind = true;
					break;
				}
			}
		}
		return isFind;
	}

}
