/*
 * Runs one blocking HTTP request with OkHttp for native callers. The constructor checks the URL,
 * takes an HTTP proxy from the first entry of LemonUtilities.getProxyList, and prepares the client
 * and request builders. The set and add callbacks then adjust the method, body, headers, timeouts,
 * redirects and TLS trust, all before StartNativeCallback builds and enqueues the call. That
 * method waits on lock until deliverResult marks the result delivered, then returns the body. The
 * synchronized getters read code, error and timeout under the same monitor that deliverResult
 * writes under.
 */
package com.fenvoro.lemonade;

import androidx.annotation.Keep;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import unnamed.ProxyAuthenticator;
import unnamed.TrustedHostVerifier;

public class URLFetcher {

    /**
     * Empty means no request body; setPostDataNativeCallback fills it and switches the method to
     * POST.
     */
    public String postData = "";
    /**
     * Passed to OkHttp as given; a later setMethodNativeCallback replaces the POST that is set
     * along with post data.
     */
    public String method = "GET";
    public boolean followRedirects = true;
    public String responseBody = "";
    /**
     * True when the first proxy entry has a nonzero type; only types 1 and 2 install an HTTP
     * proxy.
     */
    public boolean usingProxy;
    public URL url;
    public HttpHeader[] responseHeaders;
    /**
     * Settings accumulate here until StartNativeCallback builds the client, so every setter must
     * run before it.
     */
    public OkHttpClient.Builder clientBuilder;
    public int responseCode;
    public boolean timedOut;
    public String errorMessage;
    /**
     * Null until setCACertFileNativeCallback succeeds; the hostname callbacks create it on demand
     * by loading the bundled CA file.
     */
    public TrustedHostVerifier hostnameVerifier;
    public Request.Builder requestBuilder;
    /**
     * Form-encoded media type, or null if parsing failed in the static initializer.
     */
    public static final MediaType DEFAULT_FORM_MEDIA_TYPE;
    /**
     * Monitor for the wait and notify handoff between StartNativeCallback and deliverResult.
     */
    public Object lock;
    /** Set under lock by deliverResult; StartNativeCallback waits until it is. */
    public boolean delivered;
    /**
     * Returns null instead of throwing when the URL is invalid or setup fails, after printing the
     * stack trace.
     */
    public static URLFetcher getInstanceNativeCallback(String url) {
        try {
            return new URLFetcher(url);
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }
    }

    @Keep
    public class HttpHeader {
        public String key;
        public String value;

        public HttpHeader(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static void deliverResult(URLFetcher urlFetcher, int responseCode, String errorMessage, boolean timedOut, String responseBody) {
        // Result fields are written under the instance monitor that the getters use. The inner
        // lock block then sets delivered and wakes the waiting thread.
        synchronized (urlFetcher) {
            urlFetcher.responseCode = responseCode;
            urlFetcher.errorMessage = errorMessage;
            urlFetcher.timedOut = timedOut;
            urlFetcher.responseBody = responseBody;
            synchronized(urlFetcher.lock) {
                urlFetcher.delivered = true;
                urlFetcher.lock.notify();
            }
        }
    }

    /**
     * new URI(url) only checks syntax, and a syntax error becomes an IOException. A malformed URL
     * is an IOException too, and HttpUrl.get throws IllegalArgumentException for any scheme other
     * than http or https.
     */
    public URLFetcher(String url) throws IOException {
        try {
            new URI(url);
            this.url = new URL(url);
            this.lock = new Object();
            ProxySetting[] proxySettings = LemonUtilities.getProxyList(this.url.toString());
            // Example: an empty list, or a first entry of type 0, means a direct connection.
            this.usingProxy = proxySettings.length > 0 && proxySettings[0].mType != 0;
            this.clientBuilder = new OkHttpClient.Builder();
            this.requestBuilder = new Request.Builder();
            URL requestUrl = this.url;
            if (requestUrl == null) {
                throw new NullPointerException("url == null");
            }
            HttpUrl httpUrl = HttpUrl.get(requestUrl.toString());
            this.requestBuilder.url(httpUrl);
            // Types 1 and 2 both become an HTTP proxy at the entry's address and port, with proxy
            // authentication attached.
            if (this.usingProxy && (proxySettings[0].mType == 2 || proxySettings[0].mType == 1)) {
                this.clientBuilder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxySettings[0].mAddress, proxySettings[0].mPort)));
                this.clientBuilder.proxyAuthenticator(new ProxyAuthenticator());
            }
            this.responseCode = 0;
            this.timedOut = false;
            this.errorMessage = "";
            // Null keeps OkHttp's default TLS checks until a CA file or hostname callback runs.
            this.hostnameVerifier = null;
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    public String StartNativeCallback() {
        // Stays null without post data.
        RequestBody requestBody = null;
        if (!this.postData.isEmpty()) {
            MediaType contentType = DEFAULT_FORM_MEDIA_TYPE;
            Charset charset = StandardCharsets.UTF_8;
            // Example: the default form type has no charset parameter, so it becomes
            // "application/x-www-form-urlencoded; charset=utf-8" and the data is encoded as UTF-8.
            if (contentType != null) {
                Charset contentCharset;
                try {
                    contentCharset = contentType.charset();
                } catch (IllegalArgumentException e) {
                    contentCharset = null;
                }
                // A missing or unsupported charset keeps the UTF-8 default and
                // rewrites the content type to say charset=utf-8. If that rewrite fails, the body
                // goes out with a null content type.
                if (contentCharset == null) {
                    // No usable charset in the media type: fall back to UTF-8
                    MediaType utf8Type = null;
                    try {
                        utf8Type = MediaType.parse(contentType + "; charset=utf-8");
                    } catch (IllegalArgumentException e) {
                    }
                    contentType = utf8Type;
                } else {
                    charset = contentCharset;
                }
            }
            byte[] content = this.postData.getBytes(charset);
            long arrayLength = content.length;
            long offset = 0;
            long byteCount = content.length;
            // With offset 0 and byteCount equal to the array length, every clause is false here.
            if ((offset | byteCount) < 0L || offset > arrayLength || arrayLength - offset < byteCount) {
                throw new ArrayIndexOutOfBoundsException();
            }
            requestBody = RequestBody.create(contentType, content);
        }
        // OkHttp throws if a method such as POST has no body, or if GET or HEAD has one. This
        // makes the order of setMethodNativeCallback and setPostDataNativeCallback matter.
        this.requestBuilder.method(this.method, requestBody);
        Request request = this.requestBuilder.build();
        // Client settings are read only at this point, so later setter calls have no effect on
        // this request.
        this.clientBuilder.followRedirects(this.followRedirects);
        OkHttpClient client = this.clientBuilder.build();
        Call call = client.newCall(request);
        FetchCallback callback = new FetchCallback(this);
        try {
            synchronized(lock) {
                // The call is queued while lock is held, so deliverResult cannot notify before
                // this thread waits. The loop waits again after a spurious wakeup.
                call.enqueue(callback);
                while (!delivered) {
                    lock.wait(); // Block until deliverResult notifies the lock
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the body returned is whatever has been stored
            // so far, which starts empty.
            e.printStackTrace();
        }
        // Read under the instance monitor, the same one deliverResult writes under.
        synchronized (this) {
            return this.responseBody;
        }
    }

    public void addExtraHttpHeadersNativeCallback(String key, String value) {
        // addHeader keeps earlier values, so repeating a key sends that header more than once.
        this.requestBuilder.addHeader(key, value);
    }

    public void addHostnamesNativeCallback(String hosts[]) {
        // Only HTTPS uses the host list; for plain HTTP this call does nothing.
        if (this.url.getProtocol().equals("https")) {
            if (this.hostnameVerifier == null) {
                // Loads the bundled CA file so that a verifier exists. If loading fails,
                // hostnameVerifier stays null.
                setCACertFileNativeCallback(LemonUtilities.dataDir + "app_certificate/cacert.pem");
            }

            TrustedHostVerifier verifier = this.hostnameVerifier;
            for (int i = 0; i < hosts.length; i++) {
                // Hosts are appended, so repeated calls add to the same verifier's list.
                verifier.hostnames.add(hosts[i]);
            }
        }
    }

    public void setCACertFileNativeCallback(String certFilePath) {
        TrustManagerFactory trustManagerFactory;
        // Plain HTTP returns at once and keeps the client's default trust.
        if (!this.url.getProtocol().equals("https")) {
            return;
        }
        try {
            // BKS keystore seeded from the javax.net.ssl.trustStore file when that property is
            // set; a null stream gives an empty store.
            KeyStore keyStore = KeyStore.getInstance("BKS");
            FileInputStream fileInputStream = null;
            try {
                String property = System.getProperty("javax.net.ssl.trustStore");
                if (property != null) {
                    fileInputStream = new FileInputStream(property);
                }
                keyStore.load(fileInputStream, null);
            } finally {
                LemonUtilities.closeQuietly(fileInputStream);
            }
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(certFilePath);
                // Each certificate in the file is stored under custom0, custom1 and so on.
                // Example: a file with three certificates gives custom0 to custom2.
                Iterator<? extends Certificate> it = CertificateFactory.getInstance("X.509").generateCertificates(fis).iterator();
                int certIndex = 0;
                while (it.hasNext()) {
                    keyStore.setCertificateEntry("custom" + certIndex, it.next());
                    certIndex++;
                }
            } finally {
                LemonUtilities.closeQuietly(fis);
            }
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Requires exactly one X509 trust manager, because OkHttp takes it together with the
            // socket factory.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            // A new verifier replaces any earlier one, dropping hostnames that were added to it,
            // so this must run before the hostname callbacks.
            this.hostnameVerifier = new TrustedHostVerifier();
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            if (socketFactory == null) {
                throw new NullPointerException("sslSocketFactory == null");
            }
            if (x509TrustManager == null) {
                throw new NullPointerException("trustManager == null");
            }
            this.clientBuilder.sslSocketFactory(socketFactory, x509TrustManager);
            if (this.hostnameVerifier == null) {
                throw new NullPointerException("hostnameVerifier == null");
            }
            this.clientBuilder.hostnameVerifier(this.hostnameVerifier);
        } catch (Exception e) {
            // Any failure is appended to errorMessage, and builder settings applied before the
            // failure stay in place.
            this.errorMessage += e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Changes only the connect timeout. setTimeoutNativeCallback also sets the connect, read and
     * write timeouts, so whichever of the two runs last wins for the connect timeout.
     */
    public void setConnectTimeoutNativeCallback(int interval) {
        this.clientBuilder.connectTimeout(interval, TimeUnit.MILLISECONDS);
    }

    /**
     * For HTTPS the name goes into the verifier and no Host header is added; for HTTP it is sent
     * as a Host header.
     */
    public void setHostnameNativeCallback(String hostname) {
        if (this.url.getProtocol().equals("https")) {
            if (this.hostnameVerifier == null) {
                setCACertFileNativeCallback(LemonUtilities.dataDir + "app_certificate/cacert.pem");
            }

            this.hostnameVerifier.hostname = hostname;
            return;
        }
        this.requestBuilder.addHeader("Host", hostname);
    }

    public void setPostDataNativeCallback(String data) {
        this.postData = data;
        // To send the body with another method, call setMethodNativeCallback after this.
        this.method = "POST";
    }

    /**
     * interval is in milliseconds, and OkHttp treats 0 as no timeout.
     */
    public void setTimeoutNativeCallback(int interval) {
        this.clientBuilder.connectTimeout(interval, TimeUnit.MILLISECONDS);
        this.clientBuilder.readTimeout(interval, TimeUnit.MILLISECONDS);
        this.clientBuilder.writeTimeout(interval, TimeUnit.MILLISECONDS);
    }

    /**
     * Synchronized so that it reads the values deliverResult wrote under the same monitor.
     */
    public synchronized String getErrorMessageNativeCallback() {
        return this.errorMessage;
    }

    public synchronized int getResponseCodeNativeCallback() {
        return this.responseCode;
    }

    public synchronized HttpHeader[] getResponseHeadersNativeCallback() {
        return this.responseHeaders;
    }

    public synchronized boolean isTimeoutNativeCallback() {
        return this.timedOut;
    }

    /**
     * Read only when StartNativeCallback builds the client.
     */
    public void setEnableRedirectNativeCallback(boolean enable) {
        this.followRedirects = enable;
    }

    public void setMethodNativeCallback(String method) {
        this.method = method;
    }
    static {
        // A parse failure leaves DEFAULT_FORM_MEDIA_TYPE null, and post data is then sent without
        // a content type.
        MediaType mediaType = null;
        try {
            mediaType = MediaType.parse("application/x-www-form-urlencoded");
        } catch (IllegalArgumentException e) {
        }
        DEFAULT_FORM_MEDIA_TYPE = mediaType;
    }
}
