// Stand-in for Minecraft's packet codec: encodes a value to a buffer and decodes it back (written from the mod's calls).
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Minecraft's codec also has default mapping and dispatch methods; this stub has only decode and
 * encode.
 */
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> class_9139<B, V> method_56438(Function<B, V> decoder, BiConsumer<B, V> encoder) {
        return new class_9139<>() {
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }
        };
    }

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> c1, Function<C, T1> g1, Function<T1, C> make) {
        return method_56438(b -> make.apply(c1.decode(b)), (b, v) -> c1.encode(b, g1.apply(v)));
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> c1, Function<C, T1> g1,
                                                        class_9139<? super B, T2> c2, Function<C, T2> g2,
                                                        java.util.function.BiFunction<T1, T2, C> make) {
        return method_56438(b -> make.apply(c1.decode(b), c2.decode(b)),
                (b, v) -> {
                    c1.encode(b, g1.apply(v));
                    c2.encode(b, g2.apply(v));
                });
    }

    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> c1, Function<C, T1> g1,
                                                            class_9139<? super B, T2> c2, Function<C, T2> g2,
                                                            class_9139<? super B, T3> c3, Function<C, T3> g3,
                                                            Function3<T1, T2, T3, C> make) {
        return method_56438(b -> make.apply(c1.decode(b), c2.decode(b), c3.decode(b)),
                (b, v) -> {
                    c1.encode(b, g1.apply(v));
                    c2.encode(b, g2.apply(v));
                    c3.encode(b, g3.apply(v));
                });
    }

    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(class_9139<? super B, T1> c1, Function<C, T1> g1,
                                                                class_9139<? super B, T2> c2, Function<C, T2> g2,
                                                                class_9139<? super B, T3> c3, Function<C, T3> g3,
                                                                class_9139<? super B, T4> c4, Function<C, T4> g4,
                                                                Function4<T1, T2, T3, T4, C> make) {
        return method_56438(b -> make.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b)),
                (b, v) -> {
                    c1.encode(b, g1.apply(v));
                    c2.encode(b, g2.apply(v));
                    c3.encode(b, g3.apply(v));
                    c4.encode(b, g4.apply(v));
                });
    }

    /**
     * Minecraft's composite codecs take DataFixerUpper's Function3 and Function4; this stub
     * declares its own, so a maker typed as those will not fit.
     */
    interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }
}
