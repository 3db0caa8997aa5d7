/*
 * Plain holder filled from the update-check response. Every field is a string, including
 * forceupgrade, so callers compare text, not numbers.
 */
package com.welrozo.bean;

/**
 * Result of the update check: latest version, APK path, change log and the force-upgrade code.
 */
public class VersionInfo {
	private String version;
	private String path;
	private String description;
	private String forceupgrade;

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getForceupgrade() {
		return forceupgrade;
	}
	public void setForceupgrade(String forceupgrade) {
		this.forceupgrade = forceupgrade;
	}
}
