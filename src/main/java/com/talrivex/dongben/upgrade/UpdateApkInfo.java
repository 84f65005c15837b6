/*
 * Holds a version-check answer as a Serializable bean, so a whole answer can be put into an Intent
 * or Bundle extra. Every field is read and written only through its plain getter and setter, which
 * do no checks or conversion.
 */
package com.talrivex.dongben.upgrade;

import java.io.Serializable;

/**
 * The answer of the version check. versionCOde starts as "0" so that it always parses as a number.
 */
public class UpdateApkInfo implements Serializable {
	private String version;
	private String versionCOde = "0";
	private String description;
	private String apkurl;
	private boolean upgrade;
	private boolean forcedUpgrade;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionCOde() {
		return versionCOde;
	}

	/**
	 * Stores whatever is passed, null included, so the "0" default holds only until this is first
	 * called.
	 */
	public void setVersionCOde(String versionCOde) {
		this.versionCOde = versionCOde;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}

	public boolean isUpgrade() {
		return upgrade;
	}

	public void setUpgrade(boolean upgrade) {
		this.upgrade = upgrade;
	}

	public boolean isForcedUpgrade() {
		return forcedUpgrade;
	}

	public void setForcedUpgrade(boolean forcedUpgrade) {
		this.forcedUpgrade = forcedUpgrade;
	}
}
