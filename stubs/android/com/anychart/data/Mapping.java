// Stand-in for AnyChart Android's data mapping (not served by any registry here): the set a series reads.
// Written from the app's calls.
package com.anychart.data;

public class Mapping {

    private final Set set;

    Mapping(Set set) {
        this.set = set;
    }

    public Set getSet() {
        return set;
    }
}
