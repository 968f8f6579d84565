/*
 * Device.power yields only ON, OFF or UNREACHABLE, never NOT_SET.
 */
package unnamed;

/** The receiver's power as the tile knows it; UNREACHABLE for a receiver that does not answer. */
public enum PowerState {
    ON, OFF, NOT_SET, UNREACHABLE
}
