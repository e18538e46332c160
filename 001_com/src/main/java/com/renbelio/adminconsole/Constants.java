/*
 * Holds shared constant values: a fixed masked placeholder for a current password and, in
 * ChatProfile, default chat profile settings such as the comfort message and the SMS opt-out
 * texts.
 */
package com.renbelio.adminconsole;

public final class Constants {
    public static final String  CURRENT_PASSWORD_PLACEHOLDER = "**********";

    private Constants() {
    }

    /**
     * Default chat profile values; as with the outer class, the private constructor keeps this
     * holder from being instantiated.
     */
    public static final class ChatProfile {
        public static final int    ENABLE_COMFORT_MESSAGE = 0;
        public static final String COMFORT_MESSAGE        = "I am still researching your question. Thank you for your patience.";
        public static final int    COMFORT_MESSAGE_TIME_OUT    = 120;
        public static final String SMS_OPTOUT_INSTRUCTION      = "Reply STOP to stop receiving messages";
        public static final String SMS_OPTOUT_KEYWORD          = "STOP";
        public static final int    SMS_OPTOUT_FRQ              = 0; 

        private ChatProfile() {
        }
    }
}
