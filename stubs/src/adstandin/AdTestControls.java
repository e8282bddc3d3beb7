// Stand-in helper shared by the Pangle and TapAd stand-ins: the test controls for loads and shown
// reward ads. Only a test's own call sets them.
package adstandin;

public final class AdTestControls {
    /** How a shown reward ad ends; WATCHED plays it to the end. */
    public enum Ending { WATCHED, SKIPPED, CLOSED_BEFORE_REWARD, VIDEO_ERROR, REWARD_NOT_VERIFIED }

    private Integer nextLoadErrorCode;
    private String nextLoadErrorMessage;
    private Ending nextEnding = Ending.WATCHED;

    /** Test control: the next ad load reports this error. */
    public void failNextLoad(int code, String message) {
        nextLoadErrorCode = code;
        nextLoadErrorMessage = message;
    }

    /** Test control: the next shown reward ad ends this way. */
    public void endNextShow(Ending ending) {
        nextEnding = ending;
    }

    /** Test control: clears the load error and the ending. */
    public void reset() {
        nextLoadErrorCode = null;
        nextLoadErrorMessage = null;
        nextEnding = Ending.WATCHED;
    }

    /** Takes the pending load error as {code, message}, or null. */
    public Object[] takeLoadError() {
        if (nextLoadErrorCode == null) {
            return null;
        }
        Object[] error = {nextLoadErrorCode, nextLoadErrorMessage};
        nextLoadErrorCode = null;
        nextLoadErrorMessage = null;
        return error;
    }

    public Ending takeEnding() {
        Ending ending = nextEnding;
        nextEnding = Ending.WATCHED;
        return ending;
    }
}
