package feature;

/**
 * A Play Services feature a client needs, by name and version.
 */
public class Feature {

    public final String name;
    /**
     * Kept as a long; ServiceClient's version check never reads it.
     */
    public final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
