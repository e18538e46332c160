/*
 * Holds one chat profile's settings as a mutable bean and turns them into a JSONObject. The long
 * constructor fills every setting except name, which starts as an empty string and changes only
 * through setName. Each field has a plain getter and setter with no checks. toJSON reads the
 * fields, mostly through those getters, and writes one key per field, spelled exactly like the
 * field. Enable-style settings are kept as int, so the JSON carries numbers rather than booleans;
 * there is no static state, only the instance's own fields.
 */
package com.renbelio.adminconsole;

import org.json.JSONObject;

public class ProfileChat {
    /**
     * Starts as an empty string rather than null because the constructor never sets it. Since
     * org.json's put drops a key whose value is null, this default keeps a "name" key in toJSON
     * output unless setName(null) is called.
     */
    private String name = "";
    /**
     * Unlike name, the string settings get no default, so any one passed as null is left out of
     * toJSON output entirely rather than appearing as an empty or null value.
     */
    private String welcomeMessage;
    private String waitMessage;
    private String goodbyeMessage;
    private String transferMessage;
    private String dynamicWaitMessage;
    private String noServiceMessage;
    /**
     * Enable flags are ints; nothing in this class limits them to particular values, and toJSON
     * copies whatever number is stored.
     */
    private int enableProactiveChat;
    private int consecutivePagesOnly;
    private String chatOfferCondition;
    private String proactiveChatQuestion;
    /**
     * The proactive numeric settings are stored and serialized as given; this class attaches no
     * unit, range or relation between them.
     */
    private int proactiveChatTimeSpent;
    private int proactiveChatHoverDuration;
    private int proactiveChatNumberOfPages;
    private int proactiveChatOfferTimeout;
    private int proactiveChatNumberOfOffer;
    private int proactiveEstimatedWaitTime;
    private int enablePreviewChat;
    private int previewContactEditAllowed;
    private int previewAutoAccept;
    private int previewAutoEngage;
    private String autoEngageMessage;
    /**
     * Paired with chatRequeueIdleTime below; the two are stored independently and never checked
     * against each other.
     */
    private int enableChatRequeue;
    private int chatRequeueIdleTime;
    private int sendChatToCustomer;
    private int enableCustomerRequestChatTranscript;
    /**
     * One String holds all addresses; the class neither splits nor validates it, so any separator
     * format is up to whoever reads the JSON.
     */
    private String sendChatEmailAddresses;
    private int emailRequired;
    /**
     * The comfort flag, text and timeout are three separate fields; nothing here requires a
     * message or timeout when the flag is set.
     */
    private int enableComfortMessage;
    private String comfortMessage;
    private int comfortMessageTimeOut;
    /**
     * The auto-close flag, idle timeout and both auto-close messages are likewise independent
     * values with no cross-check.
     */
    private int enableAutoClose;
    private int customerIdleTimeout;
    private String autoCloseWarnMessage;
    private String autoCloseMessage;
    private int enableChatBot;
    private int smsEnabled;
    private String smsOptoutInstruction;
    private String smsOptoutKeyword;
    private int smsOptoutFrequency;


    /**
     * Arguments are positional, and many adjacent ones are plain ints, so a swapped pair compiles
     * and silently lands in the wrong field. The parameter order does not follow the field order:
     * the requeue, transcript and email-address arguments come before the preview arguments, and
     * emailRequired sits after autoEngageMessage. The parameter proactiveChatNumOfPages feeds the
     * field proactiveChatNumberOfPages.
     */
    public ProfileChat(String welcomeMessage, String waitMessage, String goodbyeMessage, String transferMessage,
                       String dynamicWaitMessage, String noServiceMessage, int enableProactiveChat,
                       int consecutivePagesOnly, String chatOfferCondition, String proactiveChatQuestion,
                       int proactiveChatTimeSpent, int proactiveChatHoverDuration, int proactiveChatNumOfPages,
                       int proactiveChatOfferTimeout, int proactiveChatNumberOfOffer, int proactiveEstimatedWaitTime,
                       int enableChatRequeue, int chatRequeueIdleTime, int sendChatToCustomer, int enableCustomerRequestChatTranscript,
                       String sendChatEmailAddresses, int enablePreviewChat, int previewContactEditAllowed,
                       int previewAutoAccept, int previewAutoEngage, String autoEngageMessage, int emailRequired,
                       int enableComfortMessage, String comfortMessage,  int comfortMessageTimeOut, int enableAutoClose,
                       int customerIdleTimeout, String autoCloseWarnMessage, String autoCloseMessage, int enableChatBot,
                       int smsEnabled, String smsOptoutInstruction, String smsOptoutKeyword, int smsOptoutFrequency) {
        this.welcomeMessage = welcomeMessage;
        this.waitMessage = waitMessage;
        this.goodbyeMessage = goodbyeMessage;
        this.transferMessage = transferMessage;
        this.dynamicWaitMessage = dynamicWaitMessage;
        this.noServiceMessage = noServiceMessage;
        this.enableProactiveChat = enableProactiveChat;
        this.consecutivePagesOnly = consecutivePagesOnly;
        this.chatOfferCondition = chatOfferCondition;
        this.proactiveChatQuestion = proactiveChatQuestion;
        this.proactiveChatTimeSpent = proactiveChatTimeSpent;
        this.proactiveChatHoverDuration = proactiveChatHoverDuration;
        // Here the shortened parameter name meets the full field name; the JSON key follows the
        // field name.
        this.proactiveChatNumberOfPages = proactiveChatNumOfPages;
        this.proactiveChatOfferTimeout = proactiveChatOfferTimeout;
        this.proactiveChatNumberOfOffer = proactiveChatNumberOfOffer;
        this.proactiveEstimatedWaitTime = proactiveEstimatedWaitTime;


        this.enablePreviewChat = enablePreviewChat;
        this.previewContactEditAllowed = previewContactEditAllowed;
        this.previewAutoAccept = previewAutoAccept;
        this.previewAutoEngage = previewAutoEngage;
        this.autoEngageMessage = autoEngageMessage;

        // Assigned after the preview group even though these arguments precede it in the
        // signature. Moving these lines changes nothing, but reordering the signature would
        // silently change the meaning of existing calls.
        this.enableChatRequeue = enableChatRequeue;
        this.chatRequeueIdleTime = chatRequeueIdleTime;
        this.sendChatToCustomer =sendChatToCustomer;
        this.enableCustomerRequestChatTranscript = enableCustomerRequestChatTranscript;
        this.sendChatEmailAddresses = sendChatEmailAddresses;
        this.emailRequired = emailRequired;


        this.enableComfortMessage = enableComfortMessage;
        this.comfortMessage = comfortMessage;
        this.comfortMessageTimeOut = comfortMessageTimeOut;
        this.enableAutoClose = enableAutoClose;
        this.customerIdleTimeout = customerIdleTimeout;
        this.autoCloseWarnMessage = autoCloseWarnMessage;
        this.autoCloseMessage = autoCloseMessage;
        this.enableChatBot = enableChatBot;
        this.smsEnabled = smsEnabled;
        this.smsOptoutInstruction = smsOptoutInstruction;
        this.smsOptoutKeyword = smsOptoutKeyword;
        this.smsOptoutFrequency = smsOptoutFrequency;
    }

    /**
     * Builds a new JSONObject on every call, so later setter calls do not alter a result already
     * returned. Each of the 40 fields maps to one key spelled like the field, for example
     * comfortMessageTimeOut with its capital O, and readers of this JSON must match that casing.
     * String fields holding null are omitted by put, while int fields are always present.
     */
    public JSONObject toJSON() {
        try {
            JSONObject jsonobj = new JSONObject();
            // Reads the field directly rather than through getName. Both give the same value here,
            // but a subclass overriding getName would not change this key, unlike the keys read
            // through getters.
            jsonobj.put("name", name);
            jsonobj.put("welcomeMessage", this.getWelcomeMessage());
            jsonobj.put("waitMessage", this.getWaitMessage());
            jsonobj.put("goodbyeMessage", this.getGoodbyeMessage());
            jsonobj.put("transferMessage", this.getTransferMessage());
            jsonobj.put("dynamicWaitMessage", this.getDynamicWaitMessage());
            jsonobj.put("noServiceMessage", this.getNoServiceMessage());
            // Ints go through put(String, int), so a stored 0 appears as the number 0, not as
            // false or a missing key.
            jsonobj.put("enableProactiveChat", this.getEnableProactiveChat());
            jsonobj.put("consecutivePagesOnly", this.getConsecutivePagesOnly());
            jsonobj.put("chatOfferCondition", this.getChatOfferCondition());
            jsonobj.put("proactiveChatQuestion", this.getProactiveChatQuestion());
            jsonobj.put("proactiveChatTimeSpent", this.getProactiveChatTimeSpent());
            jsonobj.put("proactiveChatHoverDuration", this.getProactiveChatHoverDuration());
            jsonobj.put("proactiveChatNumberOfPages", this.getProactiveChatNumberOfPages());
            jsonobj.put("proactiveChatOfferTimeout", this.getProactiveChatOfferTimeout());
            jsonobj.put("proactiveChatNumberOfOffer", this.getProactiveChatNumberOfOffer());
            jsonobj.put("proactiveEstimatedWaitTime", this.getProactiveEstimatedWaitTime());
            // The preview keys are added before the requeue keys, the reverse of the constructor's
            // argument order. Key names, not positions, tie the JSON to the fields.
            jsonobj.put("enablePreviewChat",this.getEnablePreviewChat());
            jsonobj.put("previewContactEditAllowed",this.getPreviewContactEditAllowed());
            jsonobj.put("previewAutoAccept",this.getPreviewAutoAccept());
            jsonobj.put("previewAutoEngage",this.getPreviewAutoEngage());
            jsonobj.put("autoEngageMessage",this.getAutoEngageMessage());
            jsonobj.put("enableChatRequeue", this.getEnableChatRequeue());
            jsonobj.put("chatRequeueIdleTime", this.getChatRequeueIdleTime());

            jsonobj.put("sendChatToCustomer",this.getSendChatToCustomer());
            jsonobj.put("enableCustomerRequestChatTranscript",this.getEnableCustomerRequestChatTranscript());
            // The address string is passed through unchanged; if it is null, the key is absent.
            jsonobj.put("sendChatEmailAddresses", this.getSendChatEmailAddresses());
            jsonobj.put("emailRequired",this.getEmailRequired());
            jsonobj.put("enableComfortMessage",this.getEnableComfortMessage());
            jsonobj.put("comfortMessage",this.getComfortMessage());
            jsonobj.put("comfortMessageTimeOut", this.getComfortMessageTimeOut());
            jsonobj.put("enableAutoClose",this.getEnableAutoClose());
            jsonobj.put("customerIdleTimeout", this.getCustomerIdleTimeout());
            jsonobj.put("autoCloseWarnMessage", this.getAutoCloseWarnMessage());
            jsonobj.put("autoCloseMessage", this.getAutoCloseMessage());
            jsonobj.put("enableChatBot", this.getEnableChatBot());

            // No key depends on another: the SMS keys are written whatever smsEnabled holds, just
            // as the proactive and preview keys are written whatever their enable flags hold.
            jsonobj.put("smsEnabled", this.getSmsEnabled());
            jsonobj.put("smsOptoutInstruction", this.getSmsOptoutInstruction());
            jsonobj.put("smsOptoutKeyword", this.getSmsOptoutKeyword());
            jsonobj.put("smsOptoutFrequency", this.getSmsOptoutFrequency());
            return jsonobj;
        } catch (Exception e) {
            // Any exception thrown while building is swallowed and turned into null. The caller
            // therefore gets either a complete object or null, never a partial one, and must check
            // for null before use.
            return null;
        }
    }

    public String getName() {
        return this.name;
    }

    /**
     * The only way to give the profile a name; passing null removes the "name" key from toJSON
     * output.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getWelcomeMessage() {
        return this.welcomeMessage;
    }

    /**
     * Like every setter here, stores the value as given, with no null, blank or range check.
     */
    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public String getWaitMessage() {
        return this.waitMessage;
    }

    public void setWaitMessage(String waitMessage) {
        this.waitMessage = waitMessage;
    }

    public String getGoodbyeMessage() {
        return this.goodbyeMessage;
    }

    public void setGoodbyeMessage(String goodbyeMessage) {
        this.goodbyeMessage = goodbyeMessage;
    }

    public String getTransferMessage() {
        return this.transferMessage;
    }

    public void setTransferMessage(String transferMessage) {
        this.transferMessage = transferMessage;
    }

    public String getDynamicWaitMessage() {
        return this.dynamicWaitMessage;
    }

    public void setDynamicWaitMessage(String dynamicWaitMessage) {
        this.dynamicWaitMessage = dynamicWaitMessage;
    }

    public String getNoServiceMessage() {
        return this.noServiceMessage;
    }

    public void setNoServiceMessage(String noServiceMessage) {
        this.noServiceMessage = noServiceMessage;
    }

    public int getEnableProactiveChat() {
        return this.enableProactiveChat;
    }

    public void setEnableProactiveChat(int enableProactiveChat) {
        this.enableProactiveChat = enableProactiveChat;
    }

    public int getEnablePreviewChat() {
        return enablePreviewChat;
    }

    public void setEnablePreviewChat(int enablePreviewChat) {
        this.enablePreviewChat = enablePreviewChat;
    }

    public int getPreviewContactEditAllowed() {
        return previewContactEditAllowed;
    }

    public void setPreviewContactEditAllowed(int previewContactEditAllowed) {
        this.previewContactEditAllowed = previewContactEditAllowed;
    }

    public int getPreviewAutoAccept() {
        return previewAutoAccept;
    }

    public void setPreviewAutoAccept(int previewAutoAccept) {
        this.previewAutoAccept = previewAutoAccept;
    }

    public int getPreviewAutoEngage() {
        return previewAutoEngage;
    }

    public void setPreviewAutoEngage(int previewAutoEngage) {
        this.previewAutoEngage = previewAutoEngage;
    }

    /**
     * May be null, in which case toJSON leaves out the autoEngageMessage key.
     */
    public String getAutoEngageMessage() {
        return autoEngageMessage;
    }

    public void setAutoEngageMessage(String autoEngageMessage) {
        this.autoEngageMessage = autoEngageMessage;
    }

    public int getConsecutivePagesOnly() {
        return this.consecutivePagesOnly;
    }

    public void setConsecutivePagesOnly(int consecutivePagesOnly) {
        this.consecutivePagesOnly = consecutivePagesOnly;
    }

    public String getChatOfferCondition() {
        return this.chatOfferCondition;
    }

    public void setChatOfferCondition(String chatOfferCondition) {
        this.chatOfferCondition = chatOfferCondition;
    }

    public String getProactiveChatQuestion() {
        return this.proactiveChatQuestion;
    }

    public void setProactiveChatQuestion(String proactiveChatQuestion) {
        this.proactiveChatQuestion = proactiveChatQuestion;
    }

    public int getProactiveChatTimeSpent() {
        return this.proactiveChatTimeSpent;
    }

    public void setProactiveChatTimeSpent(int proactiveChatTimeSpent) {
        this.proactiveChatTimeSpent = proactiveChatTimeSpent;
    }

    public int getProactiveChatHoverDuration() {
        return this.proactiveChatHoverDuration;
    }

    public void setProactiveChatHoverDuration(int proactiveChatHoverDuration) {
        this.proactiveChatHoverDuration = proactiveChatHoverDuration;
    }

    /**
     * Returns the value that came in through the constructor's proactiveChatNumOfPages argument or
     * through this class's setter.
     */
    public int getProactiveChatNumberOfPages() {
        return this.proactiveChatNumberOfPages;
    }

    public void setProactiveChatNumberOfPages(int proactiveChatNumberOfPages) {
        this.proactiveChatNumberOfPages = proactiveChatNumberOfPages;
    }

    public int getProactiveChatOfferTimeout() {
        return this.proactiveChatOfferTimeout;
    }

    public void setProactiveChatOfferTimeout(int proactiveChatOfferTimeout) {
        this.proactiveChatOfferTimeout = proactiveChatOfferTimeout;
    }

    public int getProactiveChatNumberOfOffer() {
        return proactiveChatNumberOfOffer;
    }

    public void setProactiveChatNumberOfOffer(int proactiveChatNumberOfOffer) {
        this.proactiveChatNumberOfOffer = proactiveChatNumberOfOffer;
    }

    public int getProactiveEstimatedWaitTime() {
        return this.proactiveEstimatedWaitTime;
    }

    public void setProactiveEstimatedWaitTime(int proactiveEstimatedWaitTime) {
        this.proactiveEstimatedWaitTime = proactiveEstimatedWaitTime;
    }

    public int getEnableChatRequeue() {
        return this.enableChatRequeue;
    }

    public void setEnableChatRequeue(int enableChatRequeue) {
        this.enableChatRequeue = enableChatRequeue;
    }

    public int getChatRequeueIdleTime() {
        return this.chatRequeueIdleTime;
    }

    public void setChatRequeueIdleTime(int chatRequeueIdleTime) {
        this.chatRequeueIdleTime = chatRequeueIdleTime;
    }

    public int getSendChatToCustomer() {
        return sendChatToCustomer;
    }

    public void setSendChatToCustomer(int sendChatToCustomer) {
        this.sendChatToCustomer = sendChatToCustomer;
    }

    public int getEnableCustomerRequestChatTranscript() {
        return enableCustomerRequestChatTranscript;
    }

    public void setEnableCustomerRequestChatTranscript(int enableCustomerRequestChatTranscript) {
        this.enableCustomerRequestChatTranscript = enableCustomerRequestChatTranscript;
    }

    /**
     * Returns the raw combined address string, possibly null.
     */
    public String getSendChatEmailAddresses() {
        return sendChatEmailAddresses;
    }

    public void setSendChatEmailAddresses(String sendChatEmailAddresses) {
        this.sendChatEmailAddresses = sendChatEmailAddresses;
    }

    public int getEmailRequired() {
        return emailRequired;
    }

    public void setEmailRequired(int emailRequired) {
        this.emailRequired = emailRequired;
    }

    public int getEnableComfortMessage() {
        return this.enableComfortMessage;
    }

    public void setEnableComfortMessage(int enableComfortMessage) {
        this.enableComfortMessage = enableComfortMessage;
    }

    public String getComfortMessage() {
        return this.comfortMessage;
    }

    public void setComfortMessage(String comfortMessage) {
        this.comfortMessage = comfortMessage;
    }

    public int getComfortMessageTimeOut() {
        return this.comfortMessageTimeOut;
    }

    public void setComfortMessageTimeOut(int comfortMessageTimeOut) {
        this.comfortMessageTimeOut = comfortMessageTimeOut;
    }

    public int getEnableAutoClose() {
        return this.enableAutoClose;
    }

    public void setEnableAutoClose(int enableAutoClose) {
        this.enableAutoClose = enableAutoClose;
    }

    public int getCustomerIdleTimeout() {
        return this.customerIdleTimeout;
    }

    public void setCustomerIdleTimeout(int customerIdleTimeout) {
        this.customerIdleTimeout = customerIdleTimeout;
    }

    public String getAutoCloseWarnMessage() {
        return this.autoCloseWarnMessage;
    }

    public void setAutoCloseWarnMessage(String autoCloseWarnMessage) {
        this.autoCloseWarnMessage = autoCloseWarnMessage;
    }

    public String getAutoCloseMessage() {
        return this.autoCloseMessage;
    }

    public void setAutoCloseMessage(String autoCloseMessage) {
        this.autoCloseMessage = autoCloseMessage;
    }

    /**
     * Returns the chat bot flag; its setter sits at the end of the class, after the SMS accessors.
     */
    public int getEnableChatBot() {
        return this.enableChatBot;
    }

    public int getSmsEnabled() {
        return smsEnabled;
    }

    public void setSmsEnabled(int smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    public String getSmsOptoutInstruction() {
        return smsOptoutInstruction;
    }

    public void setSmsOptoutInstruction(String smsOptoutInstruction) {
        this.smsOptoutInstruction = smsOptoutInstruction;
    }

    public String getSmsOptoutKeyword() {
        return smsOptoutKeyword;
    }

    public void setSmsOptoutKeyword(String smsOptoutKeyword) {
        this.smsOptoutKeyword = smsOptoutKeyword;
    }

    /**
     * No range is enforced, so zero or negative values are returned as stored and written to JSON
     * as they are.
     */
    public int getSmsOptoutFrequency() {
        return smsOptoutFrequency;
    }

    public void setSmsOptoutFrequency(int smsOptoutFrequency) {
        this.smsOptoutFrequency = smsOptoutFrequency;
    }

    /**
     * Completes the enableChatBot pair whose getter appears before the SMS accessors; it stores
     * the int unchanged like the other setters.
     */
    public void setEnableChatBot(int enableChatBot) {
        this.enableChatBot = enableChatBot;
    }
}
