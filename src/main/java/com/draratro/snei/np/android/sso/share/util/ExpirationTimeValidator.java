/*
 * Checks a fixed expiration instant against a clock taken from a server rather than from the
 * device. The constructor parses the expiration once. The first validate call sends an HTTP HEAD
 * request through retrieveServerTime, reads the response's Date header, and records the local
 * clock at that moment. Each later call estimates the current server time as the synced value plus
 * the local time elapsed since the sync. The result is true only while that estimate is still
 * before the expiration.
 */
package com.draratro.snei.np.android.sso.share.util;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.params.HttpParams;

/*
 * This class handles validation of expiration time. When it is initially called, it will
 * retrieve the current server date and store it locally, together with the local time
 * at which it was retrieved.
 */
public class ExpirationTimeValidator {
    
    private static final String TAG = ExpirationTimeValidator.class.getSimpleName();
    
    private final String userAgent;
    
    private final String requestUrl;
    /**
     * Parsed once in the constructor and never reassigned, so every validate call compares against
     * the same instant.
     */
    private final Date   expiration;
    
    /**
     * A null value marks "not yet synced". It is set only after retrieveServerTime returns, so a
     * failed request leaves it null and the next validate retries the sync.
     */
    private Long serverTime = null;
    private long localTimeAtSync = 0;

    /**
     * The expiration text must match year/month/day-hour:minute:second followed by a zone name.
     * Text that does not match is logged, and construction fails with an unchecked
     * RuntimeException wrapping the ParseException.
     */
    public ExpirationTimeValidator(Context context, String expirationDate, String requestUrl) {
        
        try {
            
            this.userAgent  = context.getPackageName() + ".USER_AGENT";
            this.requestUrl = requestUrl;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss z", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            
            this.expiration = sdf.parse(expirationDate);
            
        } catch(ParseException parseEx) {
            NpLog.e(TAG, "Invalid expirationDate format: "+expirationDate);
            throw new RuntimeException(parseEx);
        }
    }
    
    /**
     * Returns the server's Date header as milliseconds since the epoch. Connect and socket
     * timeouts are each 30000 ms. A response with no Date header throws ClientProtocolException,
     * which is an IOException, so callers see it through the declared throws. The finally block
     * shuts down the connection manager and closes the client whether the request succeeded or
     * threw.
     */
    public long retrieveServerTime() throws IOException {

        AndroidHttpClient ahc = null; 
    
        try {
            
            HttpHead httpHead = new HttpHead(requestUrl);
            ahc = AndroidHttpClient.newInstance(userAgent);
            
            HttpParams params = ahc.getParams();
            params.setIntParameter("http.connection.timeout", 30000);
            params.setIntParameter("http.socket.timeout", 30000);
            
            return ( Long ) ahc.execute(httpHead, new ResponseHandler() {
                
                @Override
                public Object handleResponse(HttpResponse response) 
                                                        throws ClientProtocolException, IOException {
                    
                    return readServerDate(response);
                }
                
                public Long readServerDate(HttpResponse response) 
                                                        throws ClientProtocolException, IOException {
                    
                    NpLog.trace(TAG, "responseCode=%d", response.getStatusLine().getStatusCode());
                    
                    Header[] headers = response.getHeaders("Date");
                    
                    if(headers == null || 0 >= headers.length) {
                        throw new ClientProtocolException("No Date header found.");
                    }
                    
                    // Only the first Date header is used when the response carries several.
                    Header date = headers[0];
                    
                    NpLog.trace(TAG, "Date header found.=%s", date);
                    
                    return AndroidHttpClient.parseDate(date.getValue());
                }
            });

        } finally {
            
            if(ahc != null) {
                
                ahc.getConnectionManager().shutdown();
                ahc.close();
            }
        }
    }
    
    public boolean validate() throws IOException {
        
        // Syncing happens at most once per instance; later calls do no network work.
        if(serverTime == null) {
            
            serverTime = retrieveServerTime();
            localTimeAtSync = System.currentTimeMillis();
            
            NpLog.trace(TAG, "Server date=%s", new Date(serverTime));
            NpLog.trace(TAG, "Local date=%s", new Date(localTimeAtSync));
        }
        
        // Example: serverTime 1,000,000 and localTimeAtSync 5,000, with the local clock now at
        // 8,000, gives 1,000,000 + 3,000 = 1,003,000.
        long currentTime = serverTime + (System.currentTimeMillis() - localTimeAtSync);            
        Date curDate = new Date(currentTime);
        
        // Date.before is strict, so a current time exactly equal to the expiration already counts
        // as expired.
        if(!curDate.before(expiration)) {
            
            NpLog.e(TAG, String.format("Expired: exp=\"%s\" cur=\"%s\"", expiration, curDate));
            return false;
        }
        
        return true;
    }
}
