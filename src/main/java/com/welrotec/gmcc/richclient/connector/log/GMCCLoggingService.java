/*
 * Background IntentService that passes logging work to a delegate class, which it loads by name
 * through DelegateLoader and calls by reflection. Each intent carries an action string extra. When
 * the extra is present, initDelegate first runs the delegate class's static setup and stores the
 * object it returns; the action then picks one of four delegate methods, and only the first of
 * these takes an argument, a GMCCErrorLog read from a serializable extra. Every key and action
 * string is rebuilt at run time by decodeString from encodedData. Exceptions thrown inside the
 * delegate are unwrapped from reflection and rethrown unchecked.
 */
package com.welrotec.gmcc.richclient.connector.log;

import android.app.IntentService;
import android.content.Intent;

import internal.com.gemalto.gmcc.richclient.h.DelegateLoader;

public class GMCCLoggingService extends IntentService {

    private static final byte[] encodedData = {81, -64, 25, 27, -6, -21, 7, -10, -3, 60, -61, -10, 6, -4, 49, -66, -7,
            4, 53, -72, 9, -6, 53, -73, -6, 14, -4, -6, -18, -4, -49, -4, -1, -7, 78, -77, -9, 74, -71, -16, -3, 4, -7,
            -2, -18, -1, 13, -23, 7, -10, -3, -6, -21, 7, -10, -3, 60, -61, -10, 6, -4, 49, -66, -7, 4, 53, -72, 9, -6,
            53, -60, 1, -12, -7, -13, -1, 9, -6, -21, 7, -10, -3, 60, -61, -10, 6, -4, 49, -73, 10, -13, 6, 50, -72, 9,
            -6, 53, -66, -7, 4, -10, 6, -4, -13, -39, 4, -4, -6, -9, 3, 16, -22, -17, -8, 9, 2, -6, -10, 6, -4, 49, -66,
            -7, 4, -4, -6, -9, 3, 53, -69, 9, -12, 1, -2, -21, -10, 6, -4, 49, -66, -7, 4, -4, -6, -9, 3, 53, -55, -6,
            -21, 7, -10, -3, -6, -21, 7, -10, -3, 60, -61, -10, 6, -4, 49, -66, -7, 4, 53, -55, -19, -4, 62, -66, 7,
            -24, 3, 7, -9};

    private static int offsetSeed = 108;

    /**
     * Default constructor
     */
    public GMCCLoggingService() {
        // The worker name given to IntentService comes from decodeString over the shared table, so
        // editing encodedData changes it.
        super(decodeString(encodedData[71], offsetSeed & 0x1f0, encodedData[71] - 1));
    }

    /**
     * Logging delegate obtained through reflection
     */
    private Object delegate;

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A missing action extra gives null, and the intent is then dropped without creating a
            // delegate.
            String action = intent.getStringExtra(decodeString(-encodedData[112], 131, encodedData[71]));
            if (action != null){

                // The delegate is rebuilt for every intent that has an action, even one that
                // matches none of the branches below.
                initDelegate();

                byte actionSeed = encodedData[25];
                // Check if this is a logging task
                if (action.equals(decodeString(actionSeed, actionSeed | 0x21, encodedData[20]))){

                    int objectSeed = -encodedData[112];
                    // The cast throws ClassCastException if the extra holds some other
                    // Serializable type; a null extra is handed on to the delegate as is.
                    GMCCErrorLog errorLog = (GMCCErrorLog) intent.getSerializableExtra(decodeString(objectSeed,
                            objectSeed | 0x60, encodedData[71]));
                    try {
                        try {
                            DelegateLoader.load("internal.com.gemalto.gmcc.richclient.h.d").getMethod("a", new Class[]{GMCCErrorLog.class}).invoke(delegate, new Object[]{errorLog});
                        }
                        catch (Throwable e) {
                            // Method.invoke wraps the delegate's own exception in
                            // InvocationTargetException; throwing its cause lets the
                            // GMCCLoggingException catch below match it.
                            throw e.getCause();
                        }
                    }
                    catch (GMCCLoggingException e) {
                        // failures while sending the log are ignored
                    }
                }

                else if (action.equals(decodeString(encodedData[25], encodedData[71] - 1, encodedData[20]))){

                    try {
                        // In this branch and the two that follow, a no-argument instance method is
                        // called; a GMCCLoggingException from any of them is not caught here and
                        // reaches the outer rethrow.
                        DelegateLoader.load("internal.com.gemalto.gmcc.richclient.h.d").getMethod("c", new Class[]{}).invoke(delegate, new Object[]{});
                    }
                    catch (Throwable e) {
                        throw e.getCause();
                    }
                }

                else if (action.equals(decodeString(encodedData[25], -encodedData[23], encodedData[12]))){

                    try {
                        DelegateLoader.load("internal.com.gemalto.gmcc.richclient.h.d").getMethod("e", new Class[]{}).invoke(delegate, new Object[]{});
                    }
                    catch (Throwable e) {
                        throw e.getCause();
                    }
                }

                else if (action.equals(decodeString(encodedData[25], 149, -encodedData[113]))){

                    try {
                        DelegateLoader.load("internal.com.gemalto.gmcc.richclient.h.d").getMethod("d", new Class[]{}).invoke(delegate, new Object[]{});
                    }
                    catch (Throwable e) {
                        throw e.getCause();
                    }
                }
            }
        }
        catch (Throwable e) {
            // rethrow lets checked throwables leave onHandleIntent, whose override cannot declare
            // them.
            throw rethrow(e);
        }
    }

    /**
     * Calls the delegate class's static method b first, then keeps the object returned by static
     * method a as the delegate; a GMCCLoggingException from either call becomes an
     * IllegalStateException with a decoded message.
     */
    private void initDelegate() throws Throwable {
        try {
            try {
                DelegateLoader.load("internal.com.gemalto.gmcc.richclient.h.d").getMethod("b", new Class[]{}).invoke(null, new Object[]{});
            }
            catch (Throwable e) {
                throw e.getCause();
            }
            Object instance;
            try {
                instance = DelegateLoader.load("internal.com.gemalto.gmcc.richclient.h.d").getMethod("a", new Class[]{}).invoke(null, new Object[]{});
            }
            catch (Throwable e) {
                throw e.getCause();
            }
            delegate = instance;
        }
        catch (GMCCLoggingException e) {
            int messageSeed = encodedData[71] - 1;
            throw new IllegalStateException(decodeString(messageSeed, messageSeed | 0x1a, encodedData[17]));
        }
    }

    /**
     * Builds a string of lengthBase + 18 characters. The first code is seed * 2 + 69, and each
     * later code is the previous one minus data[index] minus 4, with index starting at offset + 4;
     * for example, seed 10 gives 89, and a table byte of 6 then gives 89 - 6 - 4 = 79. Callers
     * must keep offset + length + 2 within the table.
     */
    private static String decodeString(int seed, int offset, int lengthBase) {
        final byte[] data = encodedData;
        int length = lengthBase + 18;
        byte[] chars = new byte[length];
        int current = seed * 2 + 69;
        int index = offset + 4;
        int count = 0;
        while (true) {
            chars[count] = (byte) current;
            if (++count == length) {
                // The constructor with hibyte 0 maps each byte to a char with a zero high byte, so
                // negative bytes become codes 128 to 255; intern returns the pooled instance.
                return new String(chars, 0).intern();
            }
            // current is an int and may move outside the byte range; the cast above keeps only its
            // low eight bits.
            current = current - data[index] - 4;
            index++;
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; callers infer T
        // as RuntimeException, and the method never returns a value.
        throw (T) thrown;
    }

}
