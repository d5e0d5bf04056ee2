// Stand-in for Mojang's Codec: a (de)serialiser for values of type A; here only a typed handle, nothing is encoded.
package com.mojang.serialization;

public interface Codec<A> {
}
