/*
 * Holds one carpool post as plain fields set and read through accessors. The posting member's id,
 * name, phone and picture link are copied into the post itself, so the post carries them without a
 * separate Member object. Being Serializable, a post can pass whole through Java serialization.
 */
package com.talrivex.dongben.entity;

import java.io.Serializable;

/**
 * A carpool post: its way code, places, start time, car, and the member who
 * posted it.
 */
public class Passing implements Serializable {
	private String id;
	private String startPlace;
	private String endPlace;
	private String startTime;
	/**
	 * passingWay is kept as an opaque string; nothing here maps its values, so readers compare it
	 * as text.
	 */
	private String passingWay;
	private String carType;
	private String leaveMessage;
	private String memberId;
	private String memberName;
	private String memberPhone;
	private String memberHeadUrl;
	/**
	 * Both flags default to false, so a post built without setHasCar or setPublic reads as having
	 * no car and as not public.
	 */
	private boolean hasCar;
	private boolean isPublic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStartPlace() {
		return startPlace;
	}

	public void setStartPlace(String startPlace) {
		this.startPlace = startPlace;
	}

	public String getEndPlace() {
		return endPlace;
	}

	public void setEndPlace(String endPlace) {
		this.endPlace = endPlace;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getPassingWay() {
		return passingWay;
	}

	public void setPassingWay(String passingWay) {
		this.passingWay = passingWay;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getLeaveMessage() {
		return leaveMessage;
	}

	public void setLeaveMessage(String leaveMessage) {
		this.leaveMessage = leaveMessage;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberPhone() {
		return memberPhone;
	}

	public void setMemberPhone(String memberPhone) {
		this.memberPhone = memberPhone;
	}

	public String getMemberHeadUrl() {
		return memberHeadUrl;
	}

	public void setMemberHeadUrl(String memberHeadUrl) {
		this.memberHeadUrl = memberHeadUrl;
	}

	public boolean isHasCar() {
		return hasCar;
	}

	public void setHasCar(boolean hasCar) {
		this.hasCar = hasCar;
	}

	public boolean isPublic() {
		return isPublic;
	}

	/**
	 * Because the accessors are named isPublic and setPublic, bean tools that derive property
	 * names see a property called public, not isPublic.
	 */
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}
}
