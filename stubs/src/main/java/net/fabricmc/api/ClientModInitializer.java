package net.fabricmc.api;

/** Stand-in for Fabric's client entrypoint type: the loader calls it once the game's classes can load. */
public interface ClientModInitializer {
    void onInitializeClient();
}
