package com.talrivex.dongben.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One attendance shift of a book. set_attendance_info sends these as Gson writes them, so the
 * field names are the JSON keys the server reads. The flags are "True" or "False". The nested
 * classes are inner classes (made with shift.new AttendAddr() and so on); Gson skips their
 * reference to the shift. A new shift has a null id until the server gives it one.
 */
public class AttendShift implements Serializable {
	private String id;
	private String title;
	private String peopleStr;
	private String timeRange;
	private String begin;
	private String end;
	private String dayString;
	private String isSpanDay;
	private String isOpenAddr;
	private String isOpenWifi;
	private AttendPeople peopleList;
	private List<String> weekDayList;
	private List<ExtendDay> extendDayList;
	private List<AttendAddr> addrList;
	private List<AttendWifi> wifiList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPeopleStr(String peopleStr) {
		this.peopleStr = peopleStr;
	}

	public String getTimeRange() {
		return timeRange;
	}

	public void setTimeRange(String timeRange) {
		this.timeRange = timeRange;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setDayString(String dayString) {
		this.dayString = dayString;
	}

	public String getIsSpanDay() {
		return isSpanDay;
	}

	public void setIsSpanDay(String isSpanDay) {
		this.isSpanDay = isSpanDay;
	}

	public String getIsOpenAddr() {
		return isOpenAddr;
	}

	public void setIsOpenAddr(String isOpenAddr) {
		this.isOpenAddr = isOpenAddr;
	}

	public String getIsOpenWifi() {
		return isOpenWifi;
	}

	public void setIsOpenWifi(String isOpenWifi) {
		this.isOpenWifi = isOpenWifi;
	}

	public AttendPeople getPeopleList() {
		return peopleList;
	}

	public void setPeopleList(AttendPeople peopleList) {
		this.peopleList = peopleList;
	}

	public List<String> getWeekDayList() {
		return weekDayList;
	}

	public void setWeekDayList(List<String> weekDayList) {
		this.weekDayList = weekDayList;
	}

	public List<ExtendDay> getExtendDayList() {
		return extendDayList;
	}

	public void setExtendDayList(List<ExtendDay> extendDayList) {
		this.extendDayList = extendDayList;
	}

	public List<AttendAddr> getAddrList() {
		return addrList;
	}

	public void setAddrList(List<AttendAddr> addrList) {
		this.addrList = addrList;
	}

	public List<AttendWifi> getWifiList() {
		return wifiList;
	}

	public void setWifiList(List<AttendWifi> wifiList) {
		this.wifiList = wifiList;
	}

	/**
	 * The members the shift applies to: whole books, groups and single contacts, by id.
	 */
	public class AttendPeople implements Serializable {
		private List<String> mobileBookId;
		private List<String> groupId;
		private List<String> contactId;

		public List<String> getMobileBookId() {
			return mobileBookId;
		}

		public void setMobileBookId(List<String> mobileBookId) {
			this.mobileBookId = mobileBookId;
		}

		public List<String> getGroupId() {
			return groupId;
		}

		public void setGroupId(List<String> groupId) {
			this.groupId = groupId;
		}

		public List<String> getContactId() {
			return contactId;
		}

		public void setContactId(List<String> contactId) {
			this.contactId = contactId;
		}
	}

	/**
	 * A date whose working hours differ from the week days' (isWork "True" or "False").
	 */
	public class ExtendDay implements Serializable {
		private String date;
		private String begin;
		private String end;
		private String isWork;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getBegin() {
			return begin;
		}

		public void setBegin(String begin) {
			this.begin = begin;
		}

		public String getEnd() {
			return end;
		}

		public void setEnd(String end) {
			this.end = end;
		}

		public String getIsWork() {
			return isWork;
		}

		public void setIsWork(String isWork) {
			this.isWork = isWork;
		}
	}

	/**
	 * A place where punching is allowed, within range metres.
	 */
	public class AttendAddr implements Serializable {
		private String addr;
		private String lon;
		private String lat;
		private String range;

		public String getAddr() {
			return addr;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}

		public String getLon() {
			return lon;
		}

		public void setLon(String lon) {
			this.lon = lon;
		}

		public String getLat() {
			return lat;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public String getRange() {
			return range;
		}

		public void setRange(String range) {
			this.range = range;
		}
	}

	/**
	 * A Wi-Fi in which punching is allowed: its name (SSID) and ip.
	 */
	public class AttendWifi implements Serializable {
		private String name;
		private String ip;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}
	}
}
