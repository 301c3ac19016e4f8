package dev.valronor.client;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client initializer. All of the actual smoothing happens in the client-side mixins
 * (see {@code ChatComponentMixin}, {@code ChatScreenMixin} and {@code EditBoxMixin}); this class only logs on startup.
 */
public class ValroNorClient implements ClientModInitializer {

    /**
     * The mod id doubles as the logger name.
     */
    public static final String MOD_ID = "valronor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        LOGGER.info("[ValroNor] Buttery smooth chat enabled.");
    }
}
