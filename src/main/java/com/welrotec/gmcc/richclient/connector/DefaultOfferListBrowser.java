/*
 * Pages through an offer list using two cursor URLs held in fields: nextUrl starts from the
 * constructor and previousUrl starts null. next() and previous() each send one request for the
 * matching cursor, parse the body into an OfferListResponse, and then rebuild both cursors from
 * the response headers. An HTTP error instead yields a response wrapping the error and clears both
 * cursors, which ends paging. Requests, errors and bodies are handled through static methods found
 * by reflection, and the literal strings used for matching are built at run time by decryptString
 * from a fixed byte table. Call hasNext() or hasPrevious() first; with no cursor, a fetch returns
 * null without sending a request.
 */
package com.welrotec.gmcc.richclient.connector;

import com.welrotec.gmcc.richclient.communication.CommunicationClient;
import com.welrotec.gmcc.richclient.communication.CommunicationClientException;
import com.welrotec.gmcc.richclient.communication.CommunicationClientFactory;
import com.welrotec.gmcc.richclient.communication.Request;
import com.welrotec.gmcc.richclient.communication.Response;
import com.welrotec.gmcc.richclient.connector.response.OfferListResponse;

import internal.com.gemalto.gmcc.richclient.h.d$bG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages through offer lists by following next and previous URLs.
 */
public class DefaultOfferListBrowser implements OfferListBrowser{
    
    
    /**
     * Null means there is no later page; after every successful fetch with headers it is replaced
     * by updateNextLink.
     */
    private String nextUrl;
    /**
     * Null until a successful fetch finds a matching link header, so hasPrevious() is false right
     * after construction.
     */
    private String previousUrl;

    static {
        DefaultOfferListBrowser.class.getSimpleName();
    }
    
    public DefaultOfferListBrowser(String nextUrl){
        this.nextUrl = nextUrl;
    }

    @Override
    public OfferListResponse next() throws GMCCConnectorException {
        return fetchNext();
    }

    @Override
    public OfferListResponse previous() throws GMCCConnectorException {
        return fetchPrevious();
    }
    
    @Override
    public boolean hasNext() {
        // Only tests for null; it does not check that the URL can still be fetched.
        return(nextUrl != null);
    }
    
    @Override
    public boolean hasPrevious() {
        return(previousUrl != null);
    }

    /************ OTHER PRIVATE METHODS **********/
    
    private com.welrotec.gmcc.richclient.connector.response.OfferListResponse fetchNext() throws GMCCConnectorException{
        // Every Throwable raised inside, checked or not, leaves unchanged through the outer catch
        // and sneakyThrow. GMCCConnectorException therefore reaches the caller as itself.
        try {
            //create client
            CommunicationClient client = CommunicationClientFactory.getInstance().createCommunicationClient();
            // This value is passed as the third argument when the request is built below.
            String accessToken = GMCCConnector.getInstance().a();

            OfferListResponse offerListResponse = null;
            Request request = null;
            
            String url = null;
            if(hasNext())
                url = nextUrl;

            // With no cursor, nothing is sent and null is returned.
            if(url!=null){
                try {
                    // The static method runs through reflection, so any exception it throws
                    // arrives wrapped in an InvocationTargetException; the catch below rethrows
                    // the wrapped cause.
                    request = (Request) d$bG
                            .by("com.welrotec.gmcc.richclient.connector.a")
                            .getDeclaredMethod("a", 
                                    String.class, String.class, String.class, byte[].class)
                            .invoke(null, url, decryptString(key[8], -key[21], seed & 0xb9), accessToken,
                                    null);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                // execute call
                try {
                    Response response = client.execute(request);
                    int status = response.getHttpStatus();
                    // Integer division accepts the whole 2xx range: 204 / 100 = 2 is treated as
                    // data, while 304 / 100 = 3 and 404 / 100 = 4 take the error branch.
                    if (status / 100 != 2) {
                        GMCCError err;
                        try {
                            err = (GMCCError) d$bG
                                    .by("com.welrotec.gmcc.richclient.connector.a")
                                    .getDeclaredMethod("a", Response.class)
                                    .invoke(null, response);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        // The error is wrapped in the response instead of being thrown, and both
                        // cursors are cleared, so hasNext() and hasPrevious() both return false
                        // afterwards.
                        offerListResponse = new OfferListResponse(err);
                        nextUrl = null;
                        previousUrl = null;
                    } else {
                        // valid returned data
                        @SuppressWarnings("unchecked")
                        HashMap<String, List<String>> headerFields = (HashMap<String, List<String>>) response.getHeaders();
                        // nextUrl still holds the URL just requested, because the updaters run
                        // only after parsing. Whether it contains the run-time string selects
                        // between the two body parsers. The same boolean is passed to the
                        // updaters, which then append a suffix so the rebuilt links keep that
                        // form.
                        if(nextUrl.contains(decryptString(-key[17], key[16], key[16] | 0x3e))){
                            try {
                                offerListResponse = (OfferListResponse) d$bG
                                        .by("com.welrotec.gmcc.richclient.connector.a")
                                        .getDeclaredMethod("c", byte[].class)
                                        .invoke(null, response.getBody());
                            } catch (Throwable e) {
                                throw e.getCause();
                            }
                            // Without headers the cursors are left as they were, so nextUrl still
                            // points at the page just fetched.
                            if (headerFields != null) {
                                updateNextLink(true, headerFields);
                                updatePreviousLink(true, headerFields);
                            }
                        }else{
                            try {
                                offerListResponse = (OfferListResponse) d$bG
                                        .by("com.welrotec.gmcc.richclient.connector.a")
                                        .getDeclaredMethod("b", byte[].class)
                                        .invoke(null, response.getBody());
                            } catch (Throwable e) {
                                throw e.getCause();
                            }
                            if (headerFields != null) {
                                updateNextLink(false, headerFields);
                                updatePreviousLink(false, headerFields);
                            }
                        }                   
                    }
                } catch (CommunicationClientException e) {
                    // Transport failures are rewrapped with the same message, keeping the original
                    // as the cause.
                    throw new GMCCConnectorException(e.getMessage(), e);
                }
            }

            return offerListResponse;
        } catch (Throwable t) {
            // sneakyThrow always throws; its RuntimeException return type exists only so this
            // throw statement compiles.
            throw DefaultOfferListBrowser.<RuntimeException>sneakyThrow(t);
        }
    }
    
    /**
     * Follows previousUrl the same way fetchNext follows nextUrl. It also rebuilds both cursors,
     * and it picks the body parser by testing previousUrl. It finds the reflected methods with
     * getMethod, which looks only at public members, while fetchNext uses getDeclaredMethod.
     */
    private com.welrotec.gmcc.richclient.connector.response.OfferListResponse fetchPrevious() throws GMCCConnectorException{
        try {
            //create client
            CommunicationClient client = CommunicationClientFactory.getInstance().createCommunicationClient();
            String accessToken = GMCCConnector.getInstance().a();

            OfferListResponse offerListResponse = null;
            Request request = null;
            
            String url = null;
            if(hasPrevious())
                url = previousUrl;

            if(url!=null){
                try {
                    request = (Request) d$bG
                            .by("com.welrotec.gmcc.richclient.connector.a")
                            .getMethod("a", 
                                    String.class, String.class, String.class, byte[].class)
                            .invoke(null, url, decryptString(key[8], -key[21], seed & 0xb9), accessToken,
                                    null);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                // execute call
                try {
                    Response response = client.execute(request);
                    int status = response.getHttpStatus();
                    // Same 2xx test as in fetchNext: 299 / 100 = 2 counts as data.
                    if (status / 100 != 2) {
                        GMCCError err;
                        try {
                            err = (GMCCError) d$bG
                                    .by("com.welrotec.gmcc.richclient.connector.a")
                                    .getMethod("a", Response.class)
                                    .invoke(null, response);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        // An error here clears both cursors too, which ends paging in both
                        // directions.
                        offerListResponse = new OfferListResponse(err);
                        nextUrl = null;
                        previousUrl = null;
                    } else {
                        // valid returned data
                        @SuppressWarnings("unchecked")
                        HashMap<String, List<String>> headerFields = (HashMap<String, List<String>>) response.getHeaders();
                        // previousUrl still holds the URL just requested; the same test as in
                        // fetchNext picks the parser and the suffix flag.
                        if(previousUrl.contains(decryptString(-key[17], key[16], key[16] | 0x3e))){
                            try {
                                offerListResponse = (OfferListResponse) d$bG
                                        .by("com.welrotec.gmcc.richclient.connector.a")
                                        .getMethod("c", byte[].class)
                                        .invoke(null, response.getBody());
                            } catch (Throwable e) {
                                throw e.getCause();
                            }
                            if (headerFields != null) {
                                updateNextLink(true, headerFields);
                                updatePreviousLink(true, headerFields);
                            }
                        }else{
                            try {
                                offerListResponse = (OfferListResponse) d$bG
                                        .by("com.welrotec.gmcc.richclient.connector.a")
                                        .getMethod("b", byte[].class)
                                        .invoke(null, response.getBody());
                            } catch (Throwable e) {
                                throw e.getCause();
                            }
                            if (headerFields != null) {
                                updateNextLink(false, headerFields);
                                updatePreviousLink(false, headerFields);
                            }
                        }                   
                    }
                } catch (CommunicationClientException e) {
                    throw new GMCCConnectorException(e.getMessage(), e);
                }
            }

            return offerListResponse;
        } catch (Throwable t) {
            throw DefaultOfferListBrowser.<RuntimeException>sneakyThrow(t);
        }
    }
    
    /**
     * Rebuilds previousUrl from the link headers. It clears the field, then looks at each header
     * whose name equals a run-time string. For each value containing this method's marker string,
     * it splits out the URL and prefixes it with the connector's b() value. When check is true, a
     * run-time suffix is appended. If several values match, the last one wins.
     */
    private void updatePreviousLink(boolean check, HashMap<String, List<String>> headers){
        
        previousUrl = null;
        
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null) {
                    if (entry.getKey().toString().equals(decryptString(19, key[5] + 1, seed & 0xbe))) {
                        List<String> links = entry.getValue();
                        for (int i = 0; i < links.size(); i++) {
                            String s = links.get(i);
                            if (s.contains(decryptString(key[11], key[11] + 3, (key[11] + 3) | 0x42))) {
                                // String.split treats the built separator as a regular expression.
                                // The value must contain it at least once, or parts[1] throws
                                // ArrayIndexOutOfBoundsException.
                                String[] parts = s.split(decryptString(19, 11, -key[17]));
                                String[] parts2 = parts[1].split(decryptString(-key[17], (-key[17]) >>> 1, 24));
                                GMCCConnector g = GMCCConnector.getInstance();
                                previousUrl = g.b() + parts2[0];
                                if (check) {
                                    previousUrl += decryptString(key[5] + 1, key[16] - 1, key[16] - 1);
                                }
                            }
                        }                        
                    }
                } else {
                    // An entry with a null name also resets the field and discards any link found
                    // earlier in this scan. Since HashMap iteration order is unspecified, the
                    // result depends on where that entry falls.
                    previousUrl = null;
                }
            }
        }
    }
    
    /**
     * Rebuilds nextUrl the same way updatePreviousLink rebuilds previousUrl: it uses the same
     * header name, the same two separators and the same optional suffix, and differs only in the
     * marker string it searches for.
     */
    private void updateNextLink(boolean check, HashMap<String, List<String>> headers){
        
        nextUrl = null;
        
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null) {
                    if (entry.getKey().toString().equals(decryptString(19, key[5] + 1, seed & 0xbe))) {
                        List<String> links = entry.getValue();
                        for (int i = 0; i < links.size(); i++) {
                            String s = links.get(i);
                            // This marker is the only string that differs from updatePreviousLink,
                            // and it decides which link value becomes nextUrl.
                            if (s.contains(decryptString(key[16] - 1, (key[16] - 1) | 8, ((key[16] - 1) | 8) | 0x40))) {
                                String[] parts = s.split(decryptString(19, 11, -key[17]));
                                String[] parts2 = parts[1].split(decryptString(-key[17], (-key[17]) >>> 1, 24));
                                GMCCConnector g = GMCCConnector.getInstance();
                                nextUrl = g.b() + parts2[0];
                                if (check) {
                                    nextUrl += decryptString(key[5] + 1, key[16] - 1, key[16] - 1);
                                }
                            }
                        }                        
                    }
                } else {
                    // A null-named header entry clears nextUrl again, even if a link was already
                    // taken from another entry.
                    nextUrl = null;
                }
            }
        }
    }
    
    /**
     * Read only through bit masks (& 0xb9, & 0xbe) that form decryptString arguments.
     */
    private static int seed = 103;
    /**
     * Serves two roles: some entries supply argument values for decryptString calls, and
     * decryptString walks the table as its step values. Changing any entry changes every string
     * built from it.
     */
    private static final byte[] key = new byte[] { 16, 87, -51, -39, -21, 7, -16, -14, 3, -10, -25, 5, 51, 7,
            -20, -27, 1, -22, -51, 43, -14, -9, -28, 17, -7, -15, 7, -20, -27, 1, -22, -51, 43, -14, -9, -28 };
    
    /**
     * Builds a string of 12 - glen characters. The first byte is keyOffset + 38, and each later
     * byte is the previous byte plus key[index] + 12, with index starting at offset + 4; byte
     * arithmetic wraps around at 256. For example, glen 9 gives three bytes: c0, then c0 +
     * key[offset+4] + 12, then that plus key[offset+5] + 12. glen must be below 12, and offset + 4
     * + (11 - glen) - 1 must stay within the table.
     */
    private static String decryptString(int offset, int glen, int keyOffset) {
        byte[] s2 = new byte[12 - glen];
        int index = offset + 4;
        int ptr = 0;
        int lim = s2.length - 1;
        byte c = (byte) (keyOffset + 38);
        while (true) {
            s2[ptr] = c;
            if (ptr == lim) {
                break;
            }
            c += key[index] + 12;
            ++index;
            ++ptr;
        }
        // The hibyte constructor with 0 maps each byte directly to a character from 0 to 255.
        // intern() returns one shared instance per distinct text.
        return (new String(s2, 0)).intern();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at compile time, so it never fails; the original Throwable is
        // thrown as is, and checked exceptions pass through without being declared.
        throw (T) thrown;
    }

}
