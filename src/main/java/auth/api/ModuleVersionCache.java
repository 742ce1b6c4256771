/*
 * Static cache of DynamiteAuthLoader's probe results; -1 means not yet probed.
 */
package auth.api;

public final class ModuleVersionCache {

    static int moduleLoadStatus = -1;
    static int localModuleVersion = -1;
}
