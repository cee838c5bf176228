/*
 * Holds the account fields of a login: mid, name and face come from the constructor, and faceUrl
 * can be set but is not read back here.
 */
package com.jalrarel.data;

/**
 * The account of a successful login: member id, name and face (photo file name).
 */
public class User {
	private String mid;
	private String name;
	private String face;
	private String faceUrl;

	public User(String mid, String name, String face) {
		this.mid = mid;
		this.name = name;
		this.face = face;
	}

	public String getFace() {
		return face;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}
}
