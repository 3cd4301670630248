/*
 * Stand-in for Google Play services (not available here): only the members this project calls.
 */
package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.android.gms.common.api.f;

/** Games API: b the scope, c the API, i the leaderboards and g the achievements, kept in memory. */
public final class c {
    public static final Object b = "games scope";
    public static final Object c = "games api";

    public static final class i {
        public static final Map<String, Long> best = new HashMap<String, Long>();

        /**
         * Keeps the best score in memory; the real call submits it to the leaderboard service.
         */
        public static void a(f client, String leaderboardId, long score) {
            Long old = best.get(leaderboardId);
            if (old == null || score > old) {
                best.put(leaderboardId, score);
            }
        }

        public static Intent a(f client, String leaderboardId) {
            return new Intent("games.leaderboard").putExtra("id", leaderboardId);
        }

        public static Intent a(f client) {
            return new Intent("games.leaderboards");
        }
    }

    public static final class g {
        public static final Set<String> unlocked = new HashSet<String>();
        public static final Map<String, Integer> steps = new HashMap<String, Integer>();

        /**
         * Recorded in memory only; nothing is sent to the service.
         */
        public static void a(f client, String achievementId) {
            unlocked.add(achievementId);
        }

        public static void a(f client, String achievementId, int count) {
            Integer old = steps.get(achievementId);
            steps.put(achievementId, (old == null ? 0 : old) + count);
        }

        public static Intent a(f client) {
            return new Intent("games.achievements");
        }
    }
}
