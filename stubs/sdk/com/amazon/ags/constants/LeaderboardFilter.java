// Stand-in for the GameCircle client library and its service, which no registry serves: the members that the game calls, working in memory.
package com.amazon.ags.constants;

public enum LeaderboardFilter {
	GLOBAL_ALL_TIME
}
