// Stand-in for DataFixerUpper's MapCodec: only what the mod calls.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiConsumer;
import java.util.function.Function;

/** Reads a value from some fields of a JSON object and writes it back into them. */
public interface MapCodec<A> {
    A decode(JsonObject object);

    void encode(A value, JsonObject into);

    static <A> MapCodec<A> of(Function<JsonObject, A> decoder, BiConsumer<A, JsonObject> encoder) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject object) {
                return decoder.apply(object);
            }

            @Override
            public void encode(A value, JsonObject into) {
                encoder.accept(value, into);
            }
        };
    }

    /** One field of a record type O, read by this codec and taken from an O by getter. */
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
