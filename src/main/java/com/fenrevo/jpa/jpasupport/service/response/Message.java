package com.fenrevo.jpa.jpasupport.service.response;

/**
 * Standardized message object.
 */
public class Message {
    /**
     * Message types.
     */
    public enum MessageType {
        /** Info. */
        INFO,

        /** Warning. */
        WARNING,

        /** Error */
        ERROR
    }

    /**
     * Type, code and context are set only through the constructor; the class has no setters.
     */
    private MessageType messageType;

    /**
     * Context of message, e.g. property.
     */
    private String context;

    /**
     * Message code.
     */
    private String messageCode;

    /**
     * Protected no-argument constructor leaves every field null, and toString then prints "null in
     * context null: null".
     */
    protected Message() {

    }

    /**
     * Constructor with type, code and context.
     * 
     * @param messageType
     *            Type.
     * @param messageCode
     *            Code.
     * @param context
     *            Context.
     */
    public Message(MessageType messageType, String messageCode, String context) {
        this.messageType = messageType;
        this.messageCode = messageCode;
        this.context = context;
    }

    /**
     * Getter.
     * 
     * @return Context
     */
    public String getContext() {
        return context;
    }

    /**
     * Getter.
     * 
     * @return Code
     */
    public String getMessageCode() {
        return messageCode;
    }

    /**
     * Getter.
     * 
     * @return Type
     */
    public MessageType getMessageType() {
        return messageType;
    }

    @Override
    public String toString() {
        return messageType + " in context " + context + ": " + messageCode;
    }
}
