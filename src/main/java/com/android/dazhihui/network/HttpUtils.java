/*
 * Sends simple HTTP requests and builds an SSL context pinned to a certificate bundled in the app
 * assets. postRequest writes a body over a URLConnection and joins the reply lines. getRequest
 * appends URL-encoded parameters to the URL, sends a GET with 5-second timeouts and reads the body
 * through readStream only on status 200. Failures go to Functions.reportError and yield "" from
 * postRequest or null from getRequest, readStream and createSslContext. createSslContext accepts a
 * server only when the first chain entry equals the bundled certificate or is verified by its
 * public key.
 */
package com.android.dazhihui.network;

import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.util.Functions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class HttpUtils
{
  public static String postRequest(String url, String body)
  {
    // Starts empty, so a request that fails before any line is read returns "" rather than null.
    String result = "";
    PrintWriter writer = null;
    BufferedReader reader = null;
    try
    {
      URLConnection connection = new URL(url).openConnection();
      connection.setRequestProperty("accept", "*/*");
      connection.setRequestProperty("connection", "Keep-Alive");
      connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
      connection.setDoOutput(true);
      connection.setDoInput(true);
      // Because output is enabled, an HTTP connection sends this as a POST, and the body must be
      // written and flushed before the input stream is requested.
      writer = new PrintWriter(connection.getOutputStream());
      writer.print(body);
      writer.flush();
      reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      String line;
      while ((line = reader.readLine()) != null) {
        // Lines are joined without separators, so a reply of "a\nb" comes back as "ab".
        result = result + line;
      }
    }
    catch (Exception e)
    {
      new StringBuilder("发送 POST 请求出现异常！").append(e);
      Functions.log();
      Functions.reportError();
    }
    finally
    {
      try
      {
        // Either stream may still be null if opening the connection failed.
        if (writer != null) {
          writer.close();
        }
        if (reader != null) {
          reader.close();
        }
      }
      catch (IOException e)
      {
        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
      }
    }
    // If reading failed midway, this returns the lines read before the failure.
    return result;
  }
  
  public static String getRequest(String url, HashMap<String, String> params)
  {
    try
    {
      StringBuilder query = new StringBuilder();
      // The counter i only keeps "&" off the first pair; {a:"1", b:"x y"} becomes "a=1&b=x+y" in
      // HashMap iteration order, with keys left unencoded.
      Iterator<String> iterator = params.keySet().iterator();
      int i = 0;
      while (iterator.hasNext())
      {
        String key = iterator.next();
        if (i > 0) {
          query.append("&");
        }
        // A null params map or a null value throws inside the try, so the method returns null.
        query.append(String.format("%s=%s", new Object[] { key, URLEncoder.encode(params.get(key), "utf-8") }));
        i += 1;
      }
      StringBuilder fullUrl = new StringBuilder();
      fullUrl.append(url);
      // The query is appended with no "?", so the caller's url must already end with the separator
      // it needs.
      fullUrl.append(query.toString());
      HttpURLConnection connection = (HttpURLConnection)new URL(fullUrl.toString()).openConnection();
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(5000);
      connection.setUseCaches(true);
      connection.setRequestMethod("GET");
      connection.setRequestProperty("Content-Type", "application/json");
      connection.addRequestProperty("Connection", "Keep-Alive");
      connection.connect();
      // Any status other than 200 disconnects and returns null; on 200 the stream is handed to
      // readStream, which closes it.
      if (connection.getResponseCode() == 200)
      {
        return readStream(connection.getInputStream());
      }
      connection.disconnect();
    }
    catch (Exception e)
    {
      Functions.reportError();
    }
    return null;
  }
  
  /**
   * Copies the stream in 1 KB chunks until read returns -1, and always closes the input stream in
   * the finally block.
   */
  private static String readStream(InputStream inputStream)
  {
    try
    {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      for (;;)
      {
        int read = inputStream.read(buffer);
        if (read == -1) {
          break;
        }
        outputStream.write(buffer, 0, read);
      }
      outputStream.close();
      byte[] bytes = outputStream.toByteArray();
      // Decodes with the platform default charset.
      return new String(bytes);
    }
    catch (Exception e)
    {
      Functions.reportError();
      return null;
    }
    finally
    {
      try
      {
        inputStream.close();
      }
      catch (IOException e)
      {
        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
      }
    }
  }
  
  public static SSLContext createSslContext()
  {
    try
    {
      CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
      // Reads the certificate through the AppContext singleton, so its context must be set before
      // this runs; the inner finally closes the asset stream even if parsing throws.
      InputStream inputStream = new BufferedInputStream(AppContext.getInstance().getContext().getAssets().open("dzh.com.cn.cer"));
      final Certificate pinnedCertificate;
      try
      {
        pinnedCertificate = certificateFactory.generateCertificate(inputStream);
      }
      finally
      {
        inputStream.close();
      }
      // Throws if the provider or protocol is missing, and the outer catch then returns null.
      SSLContext sslContext = SSLContext.getInstance("TLSv1", "AndroidOpenSSL");
      // The null key manager array means no client certificate is offered, and the final null uses
      // the default source of randomness.
      sslContext.init(null, new TrustManager[] { new X509TrustManager()
      {
        @Override
        public final void checkClientTrusted(X509Certificate[] chain, String authType)
          throws CertificateException
        {}
        
        @Override
        public final void checkServerTrusted(X509Certificate[] chain, String authType)
          throws CertificateException
        {
          // The leaf certificate must be the bundled certificate or a certificate signed by it
          boolean trusted = false;
          for (X509Certificate certificate : chain)
          {
            // Every certificate in the chain must be inside its validity period; checkValidity
            // throws otherwise, and that rejects the whole handshake.
            certificate.checkValidity();
            // Only the first entry, matched by reference, is checked against the bundled
            // certificate.
            if (certificate != chain[0]) {
              continue;
            }
            if (certificate.equals(pinnedCertificate))
            {
              trusted = true;
              continue;
            }
            try
            {
              // A signature mismatch is caught and leaves trusted false, while a
              // CertificateException from verify propagates and rejects the chain.
              certificate.verify(pinnedCertificate.getPublicKey());
              trusted = true;
            }
            catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e)
            {
              com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
          }
          // An empty chain is rejected as well, because the loop never sets trusted.
          if (chain.length == 0 || !trusted) {
            throw new CertificateException("Server certificate is not signed by the bundled certificate");
          }
        }
        
        @Override
        public final X509Certificate[] getAcceptedIssuers()
        {
          return new X509Certificate[0];
        }
      } }, null);
      return sslContext;
    }
    catch (Exception e)
    {
      // Callers must handle a null context.
      Functions.reportError();
      return null;
    }
  }
}
