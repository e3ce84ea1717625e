// Stand-in for GeckoLib's AnimationState: what a controller's handler sees in one frame (written from the mod's calls).
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoEntity;

public class AnimationState<T extends GeoEntity> {
    private final T animatable;
    private final float partialTick;
    private final boolean moving;
    private RawAnimation animation;

    public AnimationState(T animatable, float partialTick, boolean moving) {
        this.animatable = animatable;
        this.partialTick = partialTick;
        this.moving = moving;
    }

    public T getAnimatable() {
        return animatable;
    }

    public float getPartialTick() {
        return partialTick;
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
