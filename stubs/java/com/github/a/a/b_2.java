/*
 * Stand-in (not served) for the view animator's listener holder: a start callback (a_2) and a
 * stop callback (b_3), fired when the animation set starts and ends.
 */
package com.github.a.a;

public class b_2 {

    /** Start callback. */
    public interface a_2 {
        void a();
    }

    /** Stop callback; also fired when the animation is cancelled. */
    public interface b_3 {
        void a();
    }
}
