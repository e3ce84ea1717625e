// Stand-in for GeckoLib's AnimatableManager: the animatable's controllers by name (written from the mod's calls).
package software.bernie.geckolib.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AnimatableManager {
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public Collection<AnimationController<?>> getControllers() {
        return controllers.values();
    }

    /** What registerControllers gets: adds controllers; two with the same name fail. */
    public static class ControllerRegistrar {
        private final AnimatableManager manager;

        public ControllerRegistrar(AnimatableManager manager) {
            this.manager = manager;
        }

        public ControllerRegistrar add(AnimationController<?> controller) {
            if (manager.controllers.putIfAbsent(controller.getName(), controller) != null) {
                throw new IllegalArgumentException("Duplicate animation controller " + controller.getName());
            }
            return this;
        }
    }
}
