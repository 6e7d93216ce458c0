// Stand-in for the popup library's toni.immersivemessages.api.ObfuscateMode: the order in which scrambled letters resolve.
package toni.immersivemessages.api;

public enum ObfuscateMode {
    RANDOM, LEFT, RIGHT, CENTER, ALL
}
