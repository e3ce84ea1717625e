// Stand-in for GeckoLib's GeoEntityRenderer: runs the animation controllers, checks the model's files and records the frame (written from the mod's calls).
package software.bernie.geckolib.renderer;

import java.util.stream.Collectors;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends class_1297 & GeoEntity> extends class_897<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(class_5617.class_5618 context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public class_2960 method_3931(T entity) {
        return model.getTextureResource(entity);
    }

    @Override
    protected void draw(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // Nothing is drawn, unlike GeckoLib: the geometry JSON is only loaded, the texture is
        // never read, and each controller's animations are checked against the animation file and
        // recorded as one text line.
        ClassLoader loader = model.getClass().getClassLoader();
        GeoResources.json(model.getModelResource(entity), loader);
        class_2960 animationFile = model.getAnimationResource(entity);
        double dx = entity.method_23317() - entity.field_6014;
        double dz = entity.method_23321() - entity.field_5969;
        boolean moving = dx * dx + dz * dz > 1.0e-7;
        StringBuilder line = new StringBuilder(describe(entity, tickDelta, matrices));
        for (AnimationController<?> controller : entity.getAnimatableInstanceCache().getManager().getControllers()) {
            PlayState state = controller.process(moving);
            RawAnimation animation = controller.getCurrentRawAnimation();
            if (state == PlayState.STOP || animation == null || animation.getStages().isEmpty()) {
                line.append(" animation none (controller ").append(controller.getName()).append(')');
                continue;
            }
            animation.getStages().forEach(stage -> GeoResources.requireAnimation(animationFile, stage.animationName(), loader));
            line.append(" animation ")
                    .append(animation.getStages().stream().map(RawAnimation.Stage::animationName).collect(Collectors.joining(">")))
                    .append(" (controller ").append(controller.getName()).append(')');
        }
        record(line.toString());
    }
}
