/*
 * Serializable holder for a client version record: a type string, an apk type, the version string
 * and a download URL string. It has plain getters and setters and no parsing or comparing of
 * versions.
 */
package org.valleLor.server.common;

import java.io.Serializable;

/**
 * 客户端版本信息
 */
public class VersionBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private String apkType;
	private String version;
	private String downUrl;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getApkType() {
		return apkType;
	}

	public void setApkType(String apkType) {
		this.apkType = apkType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
}
