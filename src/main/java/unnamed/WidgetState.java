/*
 * Holds an immutable snapshot of ten widget fields, where a bit mask decides which arguments are
 * taken. The constructor uses a set bit to reset a field, while copy uses a set bit to keep the
 * old state's field. copy then builds with mask 0, so nothing it chose is reset a second time.
 */
package unnamed;

/**
 * What the home-screen widget shows. Bit i of a mask stands for the i-th field, in the order of
 * the constructor's arguments.
 */
public final class WidgetState {

    public final boolean hasPower;
    public final Boolean power;
    public final Integer volume;
    public final Boolean muted;
    public final Integer sourceId;
    public final String sourceType;
    public final String line1;
    public final String line2;
    public final String art;
    public final Boolean playing;

    /** A set bit of the mask leaves that field at its default (false for hasPower, null for the rest). */
    public WidgetState(boolean hasPower, Boolean power, Integer volume, Boolean muted, Integer sourceId,
            String sourceType, String line1, String line2, String art, Boolean playing, int mask) {
        // hasPower is a primitive, so its reset value is false; with mask 1 even a true argument
        // gives false.
        this.hasPower = (mask & 1) == 0 && hasPower;
        this.power = (mask & 2) == 0 ? power : null;
        this.volume = (mask & 4) == 0 ? volume : null;
        this.muted = (mask & 8) == 0 ? muted : null;
        this.sourceId = (mask & 16) == 0 ? sourceId : null;
        this.sourceType = (mask & 32) == 0 ? sourceType : null;
        this.line1 = (mask & 64) == 0 ? line1 : null;
        this.line2 = (mask & 128) == 0 ? line2 : null;
        this.art = (mask & 256) == 0 ? art : null;
        // Example: mask 6 (bits 2 and 4) leaves power and volume null and keeps every other
        // argument.
        this.playing = (mask & 512) == 0 ? playing : null;
    }

    /** The given fields, but the state's own where a bit of the mask is set. */
    public static WidgetState copy(WidgetState state, boolean hasPower, Boolean power, Integer volume, Boolean muted,
            Integer sourceId, String sourceType, String line1, String line2, String art, Boolean playing, int mask) {
        // Example: mask 1023 minus 64 (959) takes line1 from the arguments and every other field
        // from state, while mask 0 takes every argument as given.
        return new WidgetState((mask & 1) == 0 ? hasPower : state.hasPower, (mask & 2) == 0 ? power : state.power,
                (mask & 4) == 0 ? volume : state.volume, (mask & 8) == 0 ? muted : state.muted,
                (mask & 16) == 0 ? sourceId : state.sourceId, (mask & 32) == 0 ? sourceType : state.sourceType,
                (mask & 64) == 0 ? line1 : state.line1, (mask & 128) == 0 ? line2 : state.line2,
                (mask & 256) == 0 ? art : state.art, (mask & 512) == 0 ? playing : state.playing, 0);
    }
}
