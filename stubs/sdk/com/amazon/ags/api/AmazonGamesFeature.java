package com.amazon.ags.api;

/** Stand-in for the GameCircle client library and its service, which no registry serves: the members that the game calls, working in memory. */
public enum AmazonGamesFeature {
	Achievements, Leaderboards, Whispersync
}
