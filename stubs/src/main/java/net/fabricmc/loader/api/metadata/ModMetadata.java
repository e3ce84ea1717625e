// Stand-in for Fabric Loader's ModMetadata: the id, name and version read from a fabric.mod.json.
package net.fabricmc.loader.api.metadata;

public final class ModMetadata {
    private final String id;
    private final String name;
    private final String version;

    public ModMetadata(String id, String name, String version) {
        this.id = id;
        this.name = name;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
