/*
 * Cubic ease-out: rises from 0 at time 0 to change at duration, slowing toward the end.
 */
package unnamed;

public final class EaseOutCubic {
    public static float interpolate(float time, float change, float duration) {
        time = time / duration - 1.0F;
        return change * (1.0F + time * (time * time)) + 0.0F;
    }
}
