// Stand-in for the testube library's WebServer (stubs/): a form-encoded POST off the main thread,
// answered on the main thread.
package bullyfox.sangeeth.testube.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import bullyfox.sangeeth.testube.component.DataRack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class WebServer {
    public interface OnServerStatusListner {
        void onServerResponded(String response);

        void onServerRevoked();
    }

    private OnServerStatusListner listener;

    public WebServer(Context context) {
    }

    public void setOnServerStatusListner(OnServerStatusListner listener) {
        this.listener = listener;
    }

    public void connectWithPOST(Context context, final String url, final List<DataRack> racks) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (DataRack rack : racks) {
                        if (form.length() > 0) form.append('&');
                        form.append(URLEncoder.encode(rack.name, "UTF-8")).append('=').append(URLEncoder.encode(rack.value, "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.toString().getBytes("UTF-8"));
                    }
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buffer = new byte[4096];
                            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                        }
                        answer = body.toString("UTF-8");
                    }
                } catch (Exception e) {
                    // unreachable server: answer stays null and the listener hears onServerRevoked
                }
                final String response = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) return;
                        if (response != null) listener.onServerResponded(response);
                        else listener.onServerRevoked();
                    }
                });
            }
        }).start();
    }
}
