// Stand-in of FML's mod loading: finds every META-INF/neoforge.mods.toml on the class path, constructs each
// @Mod class with its bus and container, registers @EventBusSubscriber classes on the bus their events belong
// to, then loads the mods' configs from <gameDir>/config and posts ModConfigEvent.Loading.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class FMLLoader {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    /** The mods.toml files on the class path, parsed. */
    static List<Map.Entry<URL, Config>> modFiles() throws Exception {
        List<Map.Entry<URL, Config>> files = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(MODS_TOML))) {
            try (InputStream in = url.openStream()) {
                files.add(Map.entry(url, new TomlParser().parse(in)));
            }
        }
        return files;
    }

    public static void loadMods(Path gameDir) throws Exception {
        List<ModContainer> loaded = new ArrayList<>();
        for (Map.Entry<URL, Config> file : modFiles()) {
            List<Class<?>> annotated = annotatedClasses(file.getKey());
            for (Config mod : file.getValue().<List<Config>>get("mods")) {
                String modId = mod.get("modId");
                IModInfo info = new IModInfo(modId, new DefaultArtifactVersion(mod.get("version")), mod.getOrElse("displayName", modId));
                IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                ModContainer container = new ModContainer(info, modBus);
                ModList.get().add(container);
                for (Class<?> cls : annotated) {
                    Mod annotation = cls.getAnnotation(Mod.class);
                    // The stub needs a constructor taking exactly an IEventBus and a ModContainer,
                    // where FML also accepts other orders and parameters such as Dist.
                    if (annotation != null && annotation.value().equals(modId)) construct(cls, modBus, container);
                }
                for (Class<?> cls : annotated) {
                    EventBusSubscriber subscriber = cls.getAnnotation(EventBusSubscriber.class);
                    // Only subscribers listing Dist.CLIENT are registered, because the stub always
                    // runs as the client; FML checks the side it is actually running on.
                    if (subscriber == null || !subscriber.modid().equals(modId) || !Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) continue;
                    boolean onModBus = Arrays.stream(cls.getDeclaredMethods())
                            .filter(m -> m.isAnnotationPresent(SubscribeEvent.class))
                            .map(Method::getParameterTypes)
                            .anyMatch(p -> IModBusEvent.class.isAssignableFrom(p[0]));
                    (onModBus ? modBus : NeoForge.EVENT_BUS).register(cls);
                }
                loaded.add(container);
            }
        }
        // Every config is loaded here, whatever its type, after all mods are constructed, where
        // FML loads server configs only when a world's server starts.
        for (ModContainer container : loaded) {
            for (ModConfig config : container.getConfigs()) {
                config.load(gameDir.resolve("config"));
                container.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
    }

    private static void construct(Class<?> cls, IEventBus modBus, ModContainer container) throws Exception {
        try {
            cls.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException cause) throw cause;
            throw e;
        }
    }

    /** The classes beside a mods.toml that carry @Mod or @EventBusSubscriber, found by reading their bytes (mixins skipped). */
    private static List<Class<?>> annotatedClasses(URL modsToml) throws Exception {
        String url = modsToml.toString();
        URI root = URI.create(url.substring(0, url.length() - MODS_TOML.length()));
        if (root.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(root, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // already open
            }
        }
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Path.of(root))) {
            for (Path path : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class") && !p.toString().contains("/mixin/"))::iterator) {
                ClassReader reader = new ClassReader(Files.readAllBytes(path));
                boolean[] hit = new boolean[1];
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        hit[0] |= descriptor.equals("Lnet/neoforged/fml/common/Mod;") || descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;");
                        return null;
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                if (hit[0]) found.add(Class.forName(reader.getClassName().replace('/', '.'), false, ClassLoader.getSystemClassLoader()));
            }
        }
        return found;
    }
}
