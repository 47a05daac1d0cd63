package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the games service (the real service is not served here): it keeps what the game
 * sends, and its screens are intents that nothing here answers.
 */
public final class Games {

	public static final class Leaderboards {
		/** The last score submitted to each leaderboard, as the game sent it. */
		public static final Map<String, Long> submitted = new HashMap<String, Long>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			submitted.put(leaderboardId, score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard", leaderboardId);
		}
	}

	public static final class Achievements {
		/** The achievements unlocked, in the order the game unlocked them. */
		public static final Set<String> unlocked = new LinkedHashSet<String>();

		public static void unlock(GoogleApiClient client, String achievementId) {
			unlocked.add(achievementId);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}
	}
}
