package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

/** Stand-in for the GameCircle client library and its service, which no registry serves: the members that the game calls, working in memory. */
public class SubmitScoreResponse extends RequestResponse {
}
