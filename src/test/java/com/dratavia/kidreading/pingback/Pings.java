package com.dratavia.kidreading.pingback;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the pingback thread run on the fake clock, and the group uploads the stub server got. */
final class Pings {

    /** Runs the manager's own looper for ms of the shared fake clock (its 5 s timer included). */
    static void tick(long ms) {
        for (Looper l : ShadowLooper.getAllLoopers())
            if (l.getThread().getName().equals("Ping_Back_Thread")) shadowOf(l).idleFor(Duration.ofMillis(ms));
    }

    /** The list of each group POSTed to path (answered or not), oldest first. */
    static List<JSONArray> posts(StubServer s, String path) throws Exception {
        List<JSONArray> out = new ArrayList<>();
        for (StubServer.RequestRecord r : s.requests()) {
            if (!r.getMethod().equals("POST") || !r.getPath().equals(path)) continue;
            JSONObject body = new JSONObject(r.getBody());
            assertEquals("group", body.getString("action"));
            out.add(body.getJSONObject("content").getJSONArray("list"));
        }
        return out;
    }

    /** How many items POSTed to path hold text. */
    static int count(StubServer s, String path, String text) throws Exception {
        int n = 0;
        for (JSONArray list : posts(s, path))
            for (int i = 0; i < list.length(); i++) if (list.get(i).toString().contains(text)) n++;
        return n;
    }
}
