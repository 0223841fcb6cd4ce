/* Stand-in for the device SDK: simulated signature pads, so that the Toolbox runs without real devices. */
package com.garrafen.proscript;

/**
 * The firmware version of a device.
 */
public class Version {

    private final int major;
    private final int minor;
    private final int release;

    /**
     * @param major   the major version
     * @param minor   the minor version
     * @param release the release number
     */
    public Version(int major, int minor, int release) {
        this.major = major;
        this.minor = minor;
        this.release = release;
    }

    /**
     * @return true if this firmware is older than the given version.
     */
    public boolean firmwareBefore(int major, int minor, int release) {
        return compare(major, minor, release) < 0;
    }

    /**
     * @return true if this firmware is the given version.
     */
    public boolean firmwareEquals(int major, int minor, int release) {
        return compare(major, minor, release) == 0;
    }

    /**
     * @return true if this firmware is newer than the given version.
     */
    public boolean firmwareAfter(int major, int minor, int release) {
        return compare(major, minor, release) > 0;
    }

    /**
     * @return the version written as major.minor.release, e.g. "4.2.1".
     */
    public String getFirmwareVersionString() {
        return major + "." + minor + "." + release;
    }

    private int compare(int major, int minor, int release) {
        if (this.major != major) {
            return Integer.compare(this.major, major);
        }
        if (this.minor != minor) {
            return Integer.compare(this.minor, minor);
        }
        return Integer.compare(this.release, release);
    }
}
