// Stand-in for MobSMS SMSSDK (cn.smssdk.SMSSDK, not served by Maven Central): a plain client of the
// sign-in service. getVerificationCode asks the server named by the system property "gttax.server"
// (default https://apps.app-host.example) to text a code to the phone (POST /sms/send with the form
// fields zone and phone), on a background thread, then tells every registered EventHandler the outcome
// from that thread: RESULT_COMPLETE on HTTP 200, else RESULT_ERROR with the Throwable as data.
package cn.smssdk;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;

    private static final int TIMEOUT_MILLIS = 15000;
    private static final List<EventHandler> eventHandlers = new CopyOnWriteArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !eventHandlers.contains(handler)) {
            eventHandlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        eventHandlers.remove(handler);
    }

    public static void getVerificationCode(final String zone, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    postSend(zone, phone);
                    deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
                } catch (IOException e) {
                    deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, e);
                }
            }
        }, "SMSSDK").start();
    }

    private static void postSend(String zone, String phone) throws IOException {
        String server = System.getProperty("gttax.server", "https://apps.app-host.example");
        byte[] body = ("zone=" + URLEncoder.encode(String.valueOf(zone), "UTF-8")
                + "&phone=" + URLEncoder.encode(String.valueOf(phone), "UTF-8")).getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/sms/send").openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("SMS send failed: HTTP " + code);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void deliver(int event, int result, Object data) {
        for (EventHandler handler : eventHandlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
