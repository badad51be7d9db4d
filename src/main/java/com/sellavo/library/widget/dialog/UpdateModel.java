/*
 * Holds the version, change notes, size label and mandatory flag that UpdateAPPDialog displays.
 * updateContent may contain several notes separated by "-@".
 */
package com.sellavo.library.widget.dialog;

/**
 * 升级程序的Model
 */
public class UpdateModel {
	private int versionCode;
	private String versionName;
	private String updateContent;
	private String updateSize;
	/**
	 * When true, leaving the update prompt exits the app.
	 */
	private boolean mustUpdate;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public boolean isMustUpdate() {
		return mustUpdate;
	}

	public String getUpdateSize() {
		return updateSize;
	}
}
