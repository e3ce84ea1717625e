// Stand-in for Minecraft's chat text: a literal or a translation key resolved from assets/*/lang/en_us.json.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String literal) {
        return new class_5250(literal, null);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key);
    }

    class_5250 method_27661();

    /** The plain text a player reads. */
    String getString();
}
