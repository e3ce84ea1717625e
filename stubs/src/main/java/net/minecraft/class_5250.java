// Stand-in for Minecraft's mutable text (written from the mod's calls).
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Text here is a literal or a key plus siblings, without the style Minecraft's text carries.
 */
public class class_5250 implements class_2561 {
    private static Map<String, String> language;
    private final String literal;
    private final String key;
    private final java.util.List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key);
        copy.siblings.addAll(siblings);
        return copy;
    }

    public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : translate(key));
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    /** Looks the key up in every assets/<namespace>/lang/en_us.json on the classpath; an unknown key reads as itself. */
    static synchronized String translate(String key) {
        if (language == null) {
            language = new HashMap<>();
            // Only these two namespaces' English files are read, once; Minecraft uses the selected
            // language.
            for (String ns : new String[] {"minecraft", "belmeren"}) {
                try (InputStream in = class_5250.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
                    if (in != null) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        json.entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                    }
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
        }
        return language.getOrDefault(key, key);
    }
}
