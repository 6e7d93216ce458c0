// Stand-in for the popup library's toni.immersivemessages.util.ImmersiveColor: a packed ARGB colour.
package toni.immersivemessages.util;

public class ImmersiveColor {
    private final int argb;

    public ImmersiveColor(int argb) {
        this.argb = argb;
    }

    public int getRGB() {
        return argb;
    }
}
