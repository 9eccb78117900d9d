// Stand-in for MobSMS SMSSDK (cn.smssdk.EventHandler, not served by Maven Central): receives the outcome
// of an SMSSDK request; subclasses override afterEvent.
package cn.smssdk;

public class EventHandler {

    /**
     * Called off the main thread when a request ends.
     *
     * @param event  the request, e.g. SMSSDK.EVENT_GET_VERIFICATION_CODE
     * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
     * @param data   null on success, the Throwable on error
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
