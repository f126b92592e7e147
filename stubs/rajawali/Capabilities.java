/*
 * Stand-in for Rajawali's Capabilities (the old fork in package rajawali): no GL context runs
 * here, so the device's limits are those of a common GLES 2 phone.
 */
package rajawali;

public class Capabilities {
    private static final Capabilities INSTANCE = new Capabilities();

    public static Capabilities getInstance() {
        return INSTANCE;
    }

    public int getMaxTextureSize() {
        return 4096;
    }
}
