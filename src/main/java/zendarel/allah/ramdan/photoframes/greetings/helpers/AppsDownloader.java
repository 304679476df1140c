/*
 * Fetches a URL's body as text with a blocking HttpURLConnection GET, reading the whole stream
 * into memory and decoding it as UTF-8.
 */
package zendarel.allah.ramdan.photoframes.greetings.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppsDownloader {

    /**
     * The body of an HTTP GET of url, or null when the request fails.
     */
    public String download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // For an error status getInputStream throws, so such a response returns null like any
            // other failure.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            // Decoded only after the whole body is read, so a multi-byte character split across
            // two reads stays whole.
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
