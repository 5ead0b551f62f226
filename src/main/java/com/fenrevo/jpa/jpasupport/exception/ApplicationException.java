package com.fenrevo.jpa.jpasupport.exception;

import com.fenrevo.jpa.jpasupport.service.response.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Generische Exception für Applikationslogik.
 */
public class ApplicationException extends Exception {

    /**
     * Created lazily by getMessages, so it is null until the first message is read or added.
     */
    private List<Message> messages;

    public ApplicationException() {
        super();
    }

    /**
     * Konstruktor mit Fehlernachricht.
     * 
     * @param message
     *            Standardisierte Fehlermeldung.
     */
    public ApplicationException(Message message) {
        super();
        // Goes through the getter so the list exists before the first add.
        getMessages().add(message);
    }

    /**
     * Konstruktor mit Fehlernachricht und Ursache.
     * 
     * @param message
     *            Standardisierte Fehlermeldung.
     * @param cause
     *            Ursache.
     */
    public ApplicationException(Message message, Throwable cause) {
        super(cause);
        getMessages().add(message);
    }

    /**
     * Konstruktor mit Ursache.
     * 
     * @param cause
     *            Ursache.
     */
    public ApplicationException(Throwable cause) {
        // Leaves the message list empty; getMessages then returns an empty list, never null.
        super(cause);
    }

    /**
     * Liste standardisierter Nachrichten.
     */
    public List<Message> getMessages() {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        return messages;
    }

}
