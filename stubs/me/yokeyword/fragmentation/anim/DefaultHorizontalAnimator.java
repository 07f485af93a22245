// Stand-in for Fragmentation's DefaultHorizontalAnimator. The library slides pages in from the side
// with its own anim resources; this stand-in ships none, so its transactions run without animation.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
}
