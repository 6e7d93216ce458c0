// Stand-in for Fabric Loader's net.fabricmc.api.EnvType: the side a class or member belongs to.
package net.fabricmc.api;

public enum EnvType {
    CLIENT, SERVER
}
