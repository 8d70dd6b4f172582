/*
 * The signed-in member as read from the sign-in reply; flags the reply omits stay false.
 */
package com.wellaren.model.forum;

public final class ForumUser {
	public long id;
	public String name;
	public String avatarUrl;
	public boolean canMessage;
	public boolean canConverse;
	public boolean restricted;
}
