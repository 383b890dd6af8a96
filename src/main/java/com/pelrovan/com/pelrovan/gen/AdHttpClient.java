/*
 * Sends GET or POST requests through the Apache HTTP client and keeps the outcome of the last call
 * in public fields; its one public method asks a fixed endpoint whether an ad is available.
 * checkAdAvailable builds an Accept header and an empty parameter list. request turns the method,
 * headers and parameters into an HttpGet with a query string or an HttpPost with a form body.
 * execute runs that request on a new client, records status code, reason phrase and body, and
 * returns the body. Any exception is printed and ends in a null result, which checkAdAvailable
 * treats as false.
 */
package com.pelrovan.com.pelrovan.gen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class AdHttpClient {
    /**
     * statusCode stays 0 until a response arrives. This field and the next two are overwritten by
     * each call to execute, and they keep their old values when a call fails before reaching them.
     */
    public int statusCode = 0;
    public String reasonPhrase;
    public String responseBody;


    //get string content from http stream
    private static String readStream(InputStream is) {
        // The reader uses the platform default charset. Each line gets a trailing "\n", the last
        // one included, so a body of "true" comes back as "true\n". An IOException stops reading
        // and returns what was read so far.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
        } catch (IOException e) {
        }
        return sb.toString();
    }

    //execute request and store the status and response body, log the error if one happened
    private String execute(HttpUriRequest request, String url) {
        HttpClient httpclient;
        HttpResponse response;

        // A new client per request means no connections are shared between calls. The finally
        // block shuts its connection manager down whether or not the request succeeded.
        httpclient = new DefaultHttpClient();
        try {
            response = httpclient.execute(request);

            statusCode = response.getStatusLine().getStatusCode();
            reasonPhrase = response.getStatusLine().getReasonPhrase();

            HttpEntity entity;
            entity = response.getEntity();
            // A response with no entity leaves responseBody unchanged and falls through to return
            // null.
            if (entity != null) {
                InputStream instream = entity.getContent();
                responseBody = readStream(instream);
                instream.close();
                return responseBody;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // releases the connection, and with it the response stream
            httpclient.getConnectionManager().shutdown();
        }

        return null;
    }

    //add form header to http form request
    private ArrayList addFormHeader(ArrayList headers) {
        // The Content-Type pair is appended to the caller's own list, so passing the same list to
        // request twice adds the header twice.
        headers.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
        return headers;
    }

    //send request to web part by getting request method,
    // link, headers and parameters and return web part result as string
    private String request(AdHttpMethod method, String url, ArrayList headers,
                           ArrayList params) {
        switch (method) {
            case GET:
                //add parameters
                String combinedParams = "";
                // Non-null but empty params still append a bare "?". For [a=1, b="x y"] the result
                // is "?a=1&b=x+y". The length check tells the first pair, when only "?" is
                // present, from later ones. Only values are URL-encoded, not names.
                if (params != null) {
                    combinedParams += "?";
                    for (Object param : params) {
                        NameValuePair nvp = (NameValuePair) param;
                        String paramString = null;
                        try {
                            paramString = nvp.getName() + "=" + URLEncoder.encode(nvp.getValue(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                        if (combinedParams.length() > 1) {
                            combinedParams += "&" + paramString;
                        } else {
                            combinedParams += paramString;
                        }
                    }
                }

                HttpGet request = new HttpGet(url + combinedParams);
                //add headers
                if (headers != null) {
                    // The form Content-Type is added only together with a non-null header list, so
                    // a null list sends neither.
                    for (Object header : addFormHeader(headers)) {
                        NameValuePair nvp = (NameValuePair) header;
                        request.addHeader(nvp.getName(), nvp.getValue());
                    }
                }
                return execute(request, url);

            case POST:
                HttpPost httpPost = new HttpPost(url);
                // add headers
                if (headers != null) {
                    for (Object header : addFormHeader(headers)) {
                        NameValuePair nvp = (NameValuePair) header;
                        httpPost.addHeader(nvp.getName(), nvp.getValue());
                    }
                }

                // add post parameters
                if (params != null) {
                    UrlEncodedFormEntity entity = null;
                    try {
                        // The pairs become a UTF-8 form body. If building it throws, the POST goes
                        // out with no body.
                        entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    } catch (UnsupportedEncodingException e) {
                    }
                    if (entity != null) {
                        httpPost.setEntity(entity);
                    }
                }

                return execute(httpPost, url);

        }
        // A null method throws NullPointerException at the switch instead of reaching this line.
        return null;
    }

    //make request to "ad is available" web part and return its result
    public Boolean checkAdAvailable()
    {
        // "false" is the fallback if request throws. request returns null on failure, which the
        // null check below handles. Only a body that is exactly one line "true" gives true,
        // because readStream adds the newline. args is empty, so the URL gets a bare "?".
        String result = "false";
        ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "application/json"));

        try
        {
            result = request(AdHttpMethod.GET, "https://ads.example/ads.svc/sia/", headers, args);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result != null && result.equals("true\n");
    }
}
