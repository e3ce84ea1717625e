// Stand-in for GeckoLib's RawAnimation: a list of named animation stages (written from the mod's calls).
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /** Adds a stage that plays the named animation on a loop. */
    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    public List<Stage> getStages() {
        return List.copyOf(stages);
    }

    public record Stage(String animationName, boolean loop) {
    }
}
