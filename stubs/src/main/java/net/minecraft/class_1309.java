// Stand-in for Minecraft's living entity: health, equipment, effects, eating and dying (written from the mod's calls).
package net.minecraft;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public class class_1309 extends class_1297 {
    public float field_6283;
    public float field_6220;
    public float field_6241;
    public float field_6259;
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private final double maxHealth;
    private float health;
    private class_2338 sleepingPosition;
    private boolean dead;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 attributes = class_5132.DEFAULTS.get(type);
        // Max health is read once from the stub defaults at construction and stays fixed, while
        // Minecraft reads the max health attribute, which modifiers can change.
        maxHealth = attributes != null ? attributes.values.getOrDefault(class_5134.field_23716, 20.0) : 20.0;
        health = (float) maxHealth;
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = class_3532.method_15363(health, 0.0F, method_6063());
    }

    public float method_6063() {
        return (float) maxHealth;
    }

    public boolean method_29504() {
        return dead;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0.0F;
    }

    /** Damage: the Fabric ALLOW_DAMAGE event may refuse it; at no health the entity dies. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_37908().method_8608() || dead || !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        // The amount comes straight off health here, with no armor, effects or invulnerability
        // ticks as in Minecraft.
        method_6033(health - amount);
        if (method_37908() instanceof class_3218 world) {
            net.minecraft.server.GameLog.print((health <= 0.0F ? "killed " : "hurt ") + this + " by " + amount);
        }
        if (health <= 0.0F) {
            method_6078(source);
        }
        return true;
    }

    public void method_6078(class_1282 source) {
        if (dead) {
            return;
        }
        dead = true;
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        if (!(this instanceof class_1657)) {
            dropMeat();
            // Non-players are removed at once in this stub; Minecraft keeps a dying mob for its
            // death animation before removing it.
            method_31472();
        }
    }

    /** The animals the mod pairs with a raw meat (its MeatType) drop one where they die. */
    private void dropMeat() {
        class_1299<?> t = method_5864();
        // Exactly one raw meat drops, for these seven types only; Minecraft drops by loot table,
        // with varying counts, other items and cooked meat when the mob is burning.
        class_1792 meat = t == class_1299.field_6085 ? class_1802.field_8046 : t == class_1299.field_6093 ? class_1802.field_8389
                : t == class_1299.field_6132 ? class_1802.field_8726 : t == class_1299.field_6115 ? class_1802.field_8748
                : t == class_1299.field_6140 ? class_1802.field_8504 : t == class_1299.field_6070 ? class_1802.field_8429
                : t == class_1299.field_6073 ? class_1802.field_8209 : null;
        if (meat != null && method_37908() instanceof class_3218 world) {
            world.method_8649(new class_1542(world, method_23317(), method_23318(), method_23321(), new class_1799(meat)));
        }
    }

    // equipment

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    public void method_23667(class_1268 hand, boolean updateSelf) {
        method_6104(hand);
    }

    public void method_6104(class_1268 hand) {
    }

    // effects

    public boolean method_6092(class_1293 effect) {
        effects.put(effect.method_5579(), effect);
        if (method_37908() instanceof class_3218 world) {
            net.minecraft.server.GameLog.print("effect " + effect + " on " + this);
        }
        return true;
    }

    protected void tickEffects() {
        effects.values().removeIf(e -> !e.tick());
    }

    // sleeping

    public boolean method_6113() {
        return sleepingPosition != null;
    }

    public void method_18402(class_2338 pos) {
        sleepingPosition = pos;
    }

    public java.util.Optional<class_2338> method_18398() {
        return java.util.Optional.ofNullable(sleepingPosition);
    }

    public void method_18400(class_2338 pos) {
        method_18402(pos);
        method_18380(class_4050.field_18078);
    }

    public void method_18403() {
        sleepingPosition = null;
        method_18380(class_4050.field_18076);
    }

    public boolean method_6057(class_1297 other) {
        return method_37908().canSee(method_33571(), other.method_33571());
    }

    public boolean method_6109() {
        return false;
    }

    /** Eats food: the stack loses one item (not in creative) and the stack is returned. */
    public class_1799 method_18866(class_1937 world, class_1799 stack, class_4174 food) {
        if (!(this instanceof class_1657 p && p.method_7337())) {
            stack.method_7934(1);
        }
        return stack;
    }

    @Override
    public void method_5773() {
        field_6220 = field_6283;
        field_6259 = field_6241;
        super.method_5773();
        tickEffects();
    }

    @Override
    public void method_5847(float headYaw) {
        field_6241 = headYaw;
    }

    @Override
    public void method_5636(float bodyYaw) {
        field_6283 = bodyYaw;
    }

    @Override
    public float method_5791() {
        return field_6241;
    }

    protected void method_6087(class_1297 entity) {
    }
}
