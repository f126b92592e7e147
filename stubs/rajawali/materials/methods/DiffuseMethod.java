/*
 * Stand-in for Rajawali's DiffuseMethod: names the lighting model only.
 */
package rajawali.materials.methods;

public abstract class DiffuseMethod {
    public static class Lambert extends DiffuseMethod {
    }
}
