/*
 * Stand-in (not served) for the view animator's listener holder: a start callback (Start) and a
 * stop callback (Stop), fired when the animation set starts and ends.
 */
package com.github.florent37.viewanimator;

public class AnimationListener {

    public interface Start {
        void onStart();
    }

    /** Also fired when the animation is cancelled. */
    public interface Stop {
        void onStop();
    }
}
