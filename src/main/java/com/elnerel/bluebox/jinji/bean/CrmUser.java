/*
 * Holds a user's id, name and avatar; id has only a setter, so it can be stored but not read back
 * from this class.
 */
package com.elnerel.bluebox.jinji.bean;

/**
 * 用户（作者/评论人）
 */
public class CrmUser {
	String id;
	String name;
	Avatar avatar;

	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Avatar getAvatar() {
		return avatar;
	}
	public void setAvatar(Avatar avatar) {
		this.avatar = avatar;
	}
}
