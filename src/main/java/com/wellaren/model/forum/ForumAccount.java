/*
 * Per-module forum state that ForumStore fills in: the forum's flags, the signed-in user and the
 * last statistics. Each check returns false while the part it reads is still null.
 */
package com.wellaren.model.forum;

public final class ForumAccount {
	public final long moduleId;
	public ForumInfo forumInfo;
	public ForumUser user;
	public ForumStatistics statistics;

	public ForumAccount(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean canSearch() {
		// Only the exact string "1" turns guest search on; "0", any other text or missing info
		// gives false.
		return forumInfo != null && "1".equals(forumInfo.guestSearch);
	}

	public boolean canMessage() {
		return user != null && user.canMessage;
	}

	public boolean canConverse() {
		return user != null && user.canConverse;
	}

	public boolean isRestricted() {
		return user != null && user.restricted;
	}
}
