package net.fabricmc.loader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Stand-in for Fabric Loader, doing its part and no more: it reads each fabric.mod.json on the class
 * path, boots Mixin with the mixin configs named there, loads the game's and the mods' classes
 * through itself so that Mixin transforms them, calls the client entrypoints and starts the game
 * (the stand-in client, or the class named by the first argument).
 */
public final class StandInLoader extends ClassLoader {

    /** Packages of the loader and its libraries, loaded as they are from the class path. */
    private static final List<String> SHARED = List.of("java.", "javax.", "jdk.", "sun.", "com.google.",
            "org.objectweb.", "org.slf4j.", "org.joml.", "net.fabricmc.", "org.spongepowered.");
    /** Classes that Mixin generates, such as the Args subclasses of @ModifyArgs. */
    private static final String SYNTHETIC = "org.spongepowered.asm.synthetic.";

    static final StandInLoader INSTANCE = new StandInLoader();

    private IMixinTransformer transformer;

    private StandInLoader() {
        super(StandInLoader.class.getClassLoader());
    }

    public static void main(String[] args) throws Exception {
        MixinBootstrap.init();
        // Mixin skips a config's client list unless the side is known to be the client.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        List<String> entrypoints = new ArrayList<>();
        for (URL url : Collections.list(INSTANCE.getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                mod.getAsJsonArray("mixins").forEach(config -> Mixins.addConfiguration(config.getAsString()));
                mod.getAsJsonObject("entrypoints").getAsJsonArray("client").forEach(entry -> entrypoints.add(entry.getAsString()));
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        INSTANCE.transformer = ((StandInMixinService) MixinService.getService()).createTransformer();

        for (String entrypoint : entrypoints) {
            ((ClientModInitializer) INSTANCE.loadClass(entrypoint).getConstructor().newInstance()).onInitializeClient();
        }
        String game = args.length > 0 ? args[0] : "net.minecraft.client.Minecraft";
        INSTANCE.loadClass(game).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            boolean synthetic = name.startsWith(SYNTHETIC);
            if (!synthetic && SHARED.stream().anyMatch(name::startsWith)) return super.loadClass(name, resolve);
            byte[] bytes = synthetic ? transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name)
                    : transformer.transformClassBytes(name, name, classBytes(name));
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    /** The class file of a class on the class path, as it is there. */
    static byte[] classBytes(String name) throws ClassNotFoundException {
        try (InputStream in = INSTANCE.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
