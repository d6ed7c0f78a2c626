// Stand-in of the game launcher's part in weaving mixins: a java agent that boots the real Mixin, adds the mixin
// configs named in each neoforge.mods.toml, and passes every class loaded afterwards through Mixin's transformer.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.Map;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** Standard error as it was at start: Mixin's log goes here (stdout belongs to the test runner). */
    static PrintStream log;

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        log = System.err;
        MixinBootstrap.init();
        for (var file : FMLLoader.modFiles()) {
            for (Config mixin : file.getValue().<List<Config>>getOrElse("mixins", List.of())) Mixins.addConfiguration(mixin.get("config"));
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = (IMixinTransformer) MixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || redefined != null || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/")) return null;
                try {
                    String className = name.replace('/', '.');
                    byte[] woven = transformer.transformClassBytes(className, className, bytes);
                    return woven == bytes ? null : woven;
                } catch (Throwable t) {
                    // The JVM would load the class unwoven: stop instead.
                    log.println("Mixin failed to transform " + name);
                    t.printStackTrace(log);
                    log.flush();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }
}
