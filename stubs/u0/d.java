// Stand-in for Media3's DefaultAnalyticsCollector (R8 name u0.d): d = its media period queue
// tracker, p = the player.
package u0;

public final class d {
    public final n4.c_2 d;
    public final t0.c0_2 p;

    public d(n4.c_2 tracker, t0.c0_2 player) {
        this.d = tracker;
        this.p = player;
    }
}
