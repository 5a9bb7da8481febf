package com.welrotec.gmcc.richclient.internal.authflow;

/**
 * Registration log message.
 */
final class RegistrationEvent {

     // The registration message code.
    private int code;

     // The registration message.
    private String message;

    /**
     * Constructor.
     * @param code The registration message code.
     * @param message The registration message.
     */
    RegistrationEvent(int code, String message) {
        // logRegistrationEvent treats code 1 as the start of an attempt. Other codes are reported
        // together with this message.
        this.code = code;
        this.message = message;
    }

    /**
     * @return The registration message code.
     */
    final int getCode() {
        return code;
    }

    /**
     * @return The registration message.
     */
    final String getMessage() {
        return message;
    }
}
