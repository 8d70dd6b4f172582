package com.wellaren.model.forum;

/** The forum's counters; null where the forum gives none. */
public final class ForumStatistics {
	public Long threads;
	public Long posts;
	public Long members;
	public Long activeMembers;
	public Long online;
	public Long guests;
}
