// Stand-in (stubs/) for Minecraft's StreamCodec.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

@SuppressWarnings({"unchecked", "rawtypes"})
public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    // Builds a codec from two lambdas, like the game's. This stub has none of the game's helpers
    // such as map, apply or dispatch.
    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            public V decode(B buf) { return decoder.apply(buf); }
            public void encode(B buf, V value) { encoder.accept(buf, value); }
        };
    }

    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
                                                 Function<T1, C> factory) {
        return fields(v -> factory.apply((T1) v[0]), c1, g1);
    }

    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
                                                     StreamCodec<? super B, T2> c2, Function<C, T2> g2,
                                                     BiFunction<T1, T2, C> factory) {
        return fields(v -> factory.apply((T1) v[0], (T2) v[1]), c1, g1, c2, g2);
    }

    // Goes from two fields straight to four. The game's StreamCodec also has a three-field
    // composite, which this stub lacks.
    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
                                                             StreamCodec<? super B, T2> c2, Function<C, T2> g2,
                                                             StreamCodec<? super B, T3> c3, Function<C, T3> g3,
                                                             StreamCodec<? super B, T4> c4, Function<C, T4> g4,
                                                             Function4<T1, T2, T3, T4, C> factory) {
        return fields(v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]), c1, g1, c2, g2, c3, g3, c4, g4);
    }

    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
                                                                 StreamCodec<? super B, T2> c2, Function<C, T2> g2,
                                                                 StreamCodec<? super B, T3> c3, Function<C, T3> g3,
                                                                 StreamCodec<? super B, T4> c4, Function<C, T4> g4,
                                                                 StreamCodec<? super B, T5> c5, Function<C, T5> g5,
                                                                 Function5<T1, T2, T3, T4, T5, C> factory) {
        return fields(v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]),
                c1, g1, c2, g2, c3, g3, c4, g4, c5, g5);
    }

    /** Codec and getter pairs, written and read in order. */
    private static <B, C> StreamCodec<B, C> fields(Function<Object[], C> factory, Object... pairs) {
        return of((buf, value) -> {
            for (int i = 0; i < pairs.length; i += 2) {
                ((StreamCodec) pairs[i]).encode(buf, ((Function) pairs[i + 1]).apply(value));
            }
        }, buf -> {
            Object[] values = new Object[pairs.length / 2];
            for (int i = 0; i < values.length; i++) values[i] = ((StreamCodec) pairs[2 * i]).decode(buf);
            return factory.apply(values);
        });
    }

    interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    interface Function5<T1, T2, T3, T4, T5, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }
}
