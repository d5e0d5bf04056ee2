/*
 * Keeps a static, per-frequency registry of receivers that transmitters query each tick;
 * WirelessBlockEntity adds and removes its own entries.
 */
package fr.talveno.deltatech.wireless;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** Registry of receivers per frequency (transmitters look them up here). */
public final class WirelessNetwork {

    private static final Map<Integer, Set<WirelessBlockEntity>> RECEIVERS = new HashMap<>();

    private WirelessNetwork() {}

    public static void add(WirelessBlockEntity be) {
        if (be.frequency() == 0) {
            return;
        }
        // Backing the set with a WeakHashMap means the registry does not hold its entries
        // strongly; sets that become empty stay in the map.
        RECEIVERS.computeIfAbsent(be.frequency(), f -> Collections.newSetFromMap(new WeakHashMap<>()))
                .add(be);
    }

    public static void remove(WirelessBlockEntity be) {
        // Scans every frequency, so it works without knowing which one the entity was filed under.
        for (Set<WirelessBlockEntity> set : RECEIVERS.values()) {
            set.remove(be);
        }
    }

    public static List<WirelessBlockEntity> receivers(int frequency) {
        Set<WirelessBlockEntity> set = RECEIVERS.get(frequency);
        List<WirelessBlockEntity> list = new ArrayList<>();
        if (set != null) {
            for (WirelessBlockEntity be : set) {
                // Skips entries whose m_58901_ is true, that have no level, or whose level's
                // m_46749_ rejects their position.
                if (!be.m_58901_() && be.m_58904_() != null && be.m_58904_().m_46749_(be.m_58899_())) {
                    list.add(be);
                }
            }
        }
        return list;
    }
}
