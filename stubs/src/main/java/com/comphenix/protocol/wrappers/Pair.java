// Stand-in for ProtocolLib (not the real ProtocolLib): a mutable pair, as in equipment packets.
package com.comphenix.protocol.wrappers;

public class Pair<A, B> {

    private A first;
    private B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public void setSecond(B second) {
        this.second = second;
    }
}
