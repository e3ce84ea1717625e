// Stand-in for GeckoLib's AnimationController: calls the mod's handler each frame and keeps the chosen animation (written from the mod's calls).
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoEntity;

public class AnimationController<T extends GeoEntity> {
    private final String name;
    private final AnimationStateHandler<T> handler;
    private RawAnimation current;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    /** The animation set by the last CONTINUE, or null after STOP. */
    public RawAnimation getCurrentRawAnimation() {
        return current;
    }

    /** One frame: builds the state, runs the handler and keeps what it set (stand-in entry point for the renderer). */
    public PlayState process(boolean moving) {
        AnimationState<T> state = new AnimationState<>(moving);
        PlayState result = handler.handle(state);
        current = result == PlayState.CONTINUE ? state.getAnimation() : null;
        return result;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoEntity> {
        PlayState handle(AnimationState<A> state);
    }
}
