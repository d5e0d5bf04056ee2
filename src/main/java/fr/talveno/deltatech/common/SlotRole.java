package fr.talveno.deltatech.common;

/**
 * What a slot is for, as seen by automation.
 */
public enum SlotRole {
    INPUT, MATTER, FUEL, OUTPUT;

    /**
     * True for every role except OUTPUT: automation may insert into input, matter and fuel slots.
     */
    public boolean acceptsAutomationInsert() {
        // Any role added later accepts automated insertion unless it is excluded here.
        return this != OUTPUT;
    }
}
