/*
 * Sends one HTTP request and parses the reply as a JSON object. The pairs are URL-encoded as UTF-8
 * into a form query, which is appended to the URL for GET or written as the request body for POST.
 * The reply is read line by line and parsed whole. Any exception on the way is printed and turned
 * into an empty JSONObject, so an unreachable server and a reply that is not JSON look the same to
 * the caller.
 */
package com.velrofen.gainet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

// Sends a request with parameters to the server and parses its JSON answer
public class JSONParser {

    // Returns the answer, or an empty object when the request or the parse failed
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair pair : params) {
                // An ampersand goes only between pairs: kod=19 and phone=+7 give
                // kod=19&phone=%2B7.
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            // A method other than GET or POST sends the parameters nowhere.
            if (method.equals("GET")) {
                url = url + "?" + query;
            }
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod(method);
            if (method.equals("POST")) {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = urlConnection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
            return new JSONObject(buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
