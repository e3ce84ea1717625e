// Stand-in for GeckoLib's AnimationState: what a controller's handler sees in one frame (written from the mod's calls).
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoEntity;

public class AnimationState<T extends GeoEntity> {
    private final boolean moving;
    private RawAnimation animation;

    public AnimationState(boolean moving) {
        this.moving = moving;
    }

    /** Whether the entity moved since its previous tick. */
    public boolean isMoving() {
        return moving;
    }

    public void setAnimation(RawAnimation animation) {
        this.animation = animation;
    }

    public RawAnimation getAnimation() {
        return animation;
    }
}
