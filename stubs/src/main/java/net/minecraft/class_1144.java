// Stand-in for Minecraft's sound manager: keeps the playing instances and prints each start and stop.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.server.GameLog;

public class class_1144 {
    private final List<class_1113> playing = new ArrayList<>();

    /**
     * Unlike Minecraft, nothing is heard: the instance is only listed and printed; added twice, it
     * stays listed after one stop.
     */
    public void method_4873(class_1113 sound) {
        playing.add(sound);
        String extra = sound instanceof class_1109 s ? String.format(Locale.ROOT, " volume %.2f pitch %.2f%s", s.volume, s.pitch, s.repeat ? " looping" : "") : "";
        GameLog.print("sound started " + sound.method_4775() + " (" + sound.method_4774().name() + ")" + extra);
    }

    public void method_4870(class_1113 sound) {
        if (playing.remove(sound)) {
            GameLog.print("sound stopped " + sound.method_4775());
        }
    }

    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    /** Stops sounds by id and/or category (null matches all). */
    public void method_4875(class_2960 id, class_3419 category) {
        for (class_1113 s : new ArrayList<>(playing)) {
            if ((id == null || id.equals(s.method_4775())) && (category == null || category == s.method_4774())) {
                method_4870(s);
            }
        }
    }

    public List<class_1113> playing() {
        return playing;
    }
}
