/* Stand-in for the device SDK: simulated signature pads, so that the Toolbox runs without real devices. */
package com.garrafen.proscript.input;

/**
 * The three tracks of a card swipe; a track whose status is not 0 is empty.
 */
public class MagneticCardSwipe {

    private final String trackOne;
    private final String trackTwo;
    private final String trackThree;
    private final int trackOneStatus;
    private final int trackTwoStatus;
    private final int trackThreeStatus;

    /**
     * @param trackOne         track 1 text
     * @param trackTwo         track 2 text
     * @param trackThree       track 3 text
     * @param trackOneStatus   track 1 status (0 read, 1 parity, 16 unknown format, 17 corrupt)
     * @param trackTwoStatus   track 2 status
     * @param trackThreeStatus track 3 status
     */
    public MagneticCardSwipe(String trackOne, String trackTwo, String trackThree,
            int trackOneStatus, int trackTwoStatus, int trackThreeStatus) {
        this.trackOne = trackOne;
        this.trackTwo = trackTwo;
        this.trackThree = trackThree;
        this.trackOneStatus = trackOneStatus;
        this.trackTwoStatus = trackTwoStatus;
        this.trackThreeStatus = trackThreeStatus;
    }

    /**
     * @return track 1 text.
     */
    public String getTrackOne() {
        return trackOne;
    }

    /**
     * @return track 2 text.
     */
    public String getTrackTwo() {
        return trackTwo;
    }

    /**
     * @return track 3 text.
     */
    public String getTrackThree() {
        return trackThree;
    }

    /**
     * @return track 1 status (0 read, 1 parity, 16 unknown format, 17 corrupt).
     */
    public int getTrackOneStatus() {
        return trackOneStatus;
    }

    /**
     * @return track 2 status.
     */
    public int getTrackTwoStatus() {
        return trackTwoStatus;
    }

    /**
     * @return track 3 status.
     */
    public int getTrackThreeStatus() {
        return trackThreeStatus;
    }
}
