// Stand-in for SuperToasts' SuperToast under its lettered name (com.github.johnpersano.supertoasts.o): the toast type and animation kinds the app uses.
package com.github.johnpersano.supertoasts;

public final class o {
    private o() {
    }

    /** Lettered name of SuperToast.Type. */
    public enum f {
        STANDARD
    }

    /** Lettered name of SuperToast.Animations. */
    public enum a {
        FADE
    }
}
