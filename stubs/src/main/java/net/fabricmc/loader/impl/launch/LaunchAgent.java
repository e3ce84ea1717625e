// Stand-in for Fabric Loader's launch (Knot): a Java agent that boots sponge-mixin, adds the mods' mixin configs and transforms classes as they load.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonObject;
import net.fabricmc.loader.impl.ModJson;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

public final class LaunchAgent {
    /** Classes never handed to mixin: the JDK, mixin and its libraries, and this launch itself. */
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/",
        "org/spongepowered/", "org/objectweb/asm/", "com/google/", "net/fabricmc/loader/impl/"
    };

    /** A class file cut short after its magic number: defining it fails. */
    private static final byte[] BROKEN_CLASS = {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE};

    private LaunchAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        for (JsonObject mod : ModJson.readAll(ModJson.loader())) {
            String modId = ModJson.string(mod, "id", "(unknown)");
            for (String config : ModJson.mixinConfigs(mod)) {
                Mixins.addConfiguration(config);
                // Names the mod in mixin's messages, as Fabric Loader does.
                for (Config added : Mixins.getConfigs()) {
                    if (added.getName().equals(config) && !added.getConfig().hasDecoration(FabricUtil.KEY_MOD_ID)) {
                        added.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
                    }
                }
            }
        }
        // One JVM runs the client and its integrated server, as a game client does: common and client mixins apply.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);

        IMixinTransformer transformer = ((LaunchMixinService) MixinService.getService()).createTransformer();
        instrumentation.addTransformer(new MixinClassTransformer(transformer), false);
    }

    /** MixinEnvironment.gotoPhase is package-private; a loader reaches it reflectively. */
    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method method = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            method.setAccessible(true);
            method.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not move mixin to phase " + phase, e);
        }
    }

    private static final class MixinClassTransformer implements ClassFileTransformer {
        private final IMixinTransformer transformer;

        MixinClassTransformer(IMixinTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                                ProtectionDomain domain, byte[] classfileBuffer) {
            if (loader == null || className == null || classBeingRedefined != null || skipped(className)) {
                return null;
            }
            String name = className.replace('/', '.');
            try {
                // Mixin applies what targets the class (net.minecraft.* here) and returns other classes as they were.
                byte[] result = transformer.transformClassBytes(name, name, classfileBuffer);
                return result == classfileBuffer ? null : result;
            } catch (Throwable t) {
                // The JVM drops exceptions thrown here (and an empty result) and would load the class
                // without its mixins; print the cause and hand back a truncated class file so the load
                // fails with a ClassFormatError instead.
                System.err.println("[mixin] Could not transform " + name + ":");
                t.printStackTrace(System.err);
                return BROKEN_CLASS.clone();
            }
        }

        private static boolean skipped(String className) {
            for (String prefix : SKIPPED) {
                if (className.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
