// Stand-in for the amo wheel view's scrolling listener (OnWheelScrollListener), under the
// shrunk name e_2 that the code imports: a(wheel) when a drag starts, b(wheel) when it ends.
package com.amo.wheelview;

public interface e_2 {
    void a(WheelView wheel);

    void b(WheelView wheel);
}
