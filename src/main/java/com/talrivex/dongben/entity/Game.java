/*
 * Serializable record of one game entry: text details, a list of image URLs, a version code, a
 * logo Drawable, a download URL, an install package path and a progress percentage. Every field
 * except logoIcon starts non-null, so those getters return a value even before any setter runs.
 * Getters and setters pass values straight through, with no checks and no copying.
 */
package com.talrivex.dongben.entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Game implements Serializable {
	private String id = "";
	private String gameName = "";
	/**
	 * Starts as an empty ArrayList; getGameImages hands out this same list, so a caller that adds
	 * to it changes the game directly, and setGameImages stores whatever reference it is given,
	 * null included.
	 */
	private List<String> gameImages = new ArrayList<String>();
	private String gameLogo = "";
	private String gameStatus = "0";
	private String packageName = "";
	private String versionName = "";
	/**
	 * Numeric version code, 0 until set; versionName is stored independently and is never derived
	 * from it.
	 */
	private int versionCode = 0;
	private String gameDeveloper = "";
	private String gameSize = "";
	private String description = "";
	/**
	 * Drawable does not implement Serializable and this field is not transient, so it has to be
	 * null whenever a Game is serialized.
	 */
	private Drawable logoIcon = null;
	private String gameDownloadURL = "";
	private String gameInstallPackagePath = "";
	/**
	 * Percentage with no range check: setCurrentPercent stores any int, including negative values
	 * or values above 100.
	 */
	private int mCurrentPercent = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public List<String> getGameImages() {
		return gameImages;
	}

	public void setGameImages(List<String> gameImages) {
		this.gameImages = gameImages;
	}

	public String getGameLogo() {
		return gameLogo;
	}

	public void setGameLogo(String gameLogo) {
		this.gameLogo = gameLogo;
	}

	public Drawable getLogoIcon() {
		return logoIcon;
	}

	public void setLogoIcon(Drawable logoIcon) {
		this.logoIcon = logoIcon;
	}

	public String getGameStatus() {
		return gameStatus;
	}

	public void setGameStatus(String gameStatus) {
		this.gameStatus = gameStatus;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getGameDeveloper() {
		return gameDeveloper;
	}

	public void setGameDeveloper(String gameDeveloper) {
		this.gameDeveloper = gameDeveloper;
	}

	public String getGameSize() {
		return gameSize;
	}

	public void setGameSize(String gameSize) {
		this.gameSize = gameSize;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGameDownloadURL() {
		return gameDownloadURL;
	}

	public void setGameDownloadURL(String gameDownloadURL) {
		this.gameDownloadURL = gameDownloadURL;
	}

	public String getGameInstallPackagePath() {
		return gameInstallPackagePath;
	}

	public void setGameInstallPackagePath(String gameInstallPackagePath) {
		this.gameInstallPackagePath = gameInstallPackagePath;
	}

	public int getCurrentPercent() {
		return mCurrentPercent;
	}

	public void setCurrentPercent(int currentPercent) {
		this.mCurrentPercent = currentPercent;
	}
}
