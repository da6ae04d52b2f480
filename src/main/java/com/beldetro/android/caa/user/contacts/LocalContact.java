/*
 * Holds a contact's name, picture string and email, each set once in the constructor and then only
 * read.
 */
package com.beldetro.android.caa.user.contacts;

public class LocalContact {

	private final String mName;
	private final String mPic;
	private final String mEmail;

	public LocalContact(String name, String pic, String email) {
		this.mName = name;
		this.mPic = pic;
		this.mEmail = email;
	}

	public String getName() {
		return mName;
	}

	public String getPic() {
		return mPic;
	}

	public String getEmail() {
		return mEmail;
	}
}
