// Stand-in for Media3's DefaultAnalyticsCollector.MediaPeriodQueueTracker (R8 name n4.c_2):
// a = the period, b = the queue, d_2 = the player's current period, e = playing, f = reading;
// i finds the player's current period in the queue, s records each known period's timeline.
package n4;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class c_2 {
    public Object a = new m0.p0_2();
    public Object b = com.google.common.collect.ImmutableList.of();
    public Object d_2;
    public Object e;
    public Object f;
    public final Map<Object, Object> timelines = new HashMap<>();

    /**
     * Media3 matches the player's position against queued ids and returns playing only when the
     * queue is empty.
     */
    public static f1.e0_2 i(t0.c0_2 player, List<?> queue, f1.e0_2 playing, m0.p0_2 period) {
        if (player.currentPeriod != null && queue.contains(player.currentPeriod)) {
            return player.currentPeriod;
        }
        return queue.isEmpty() ? null : playing;
    }

    public void s(Object timeline) {
        timelines.clear();
        for (Object id : (List<?>) b) {
            timelines.put(id, timeline);
        }
        for (Object id : new Object[]{d_2, e, f}) {
            if (id != null) {
                timelines.put(id, timeline);
            }
        }
    }
}
