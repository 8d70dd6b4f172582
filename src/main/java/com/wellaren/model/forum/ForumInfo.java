package com.wellaren.model.forum;

/** The forum's flags, "1" or "0". */
public final class ForumInfo {
	public String peopleAccess;
	public String signUpEnabled;
	public String guestSearch;
}
