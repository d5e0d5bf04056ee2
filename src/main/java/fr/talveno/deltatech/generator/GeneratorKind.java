package fr.talveno.deltatech.generator;

/**
 * Every switch over this enum in the generator has no default, so a new constant needs a branch in
 * each.
 */
public enum GeneratorKind {
    /** burns vanilla fuel items like a coal generator, with tier burn speed */
    COMBUSTION,
    /** generates FE during the day while it can see the sky, half as much in rain */
    SOLAR,
    /** consumes uranium fuel rods, leaving a depleted rod */
    FISSION,
    /** burns dark matter cells, excited matter or strange matter; dark matter cells refund an empty cell */
    EXTRATERRESTRIAL,
    /** converts steam fluid into FE at a fixed ratio */
    STEAM_TURBINE
}
