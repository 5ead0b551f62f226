package com.fenrevo.jpa.jpasupport.service.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Response containing one object as return value.
 * 
 * @param <T>
 *            Type of result object.
 */
public class DataResponse<T> {
    private ActionResult actionResult;

    private List<Message> messages;

    private T data;

    public DataResponse() {

    }

    /**
     * The given list is stored as is, not copied, so later changes to it show in the response.
     */
    public DataResponse(ActionResult actionResult, List<Message> messages, T data) {
        this.actionResult = actionResult;
        this.messages = messages;
        this.data = data;
    }

    public DataResponse(ActionResult actionResult, Message message, T data) {
        // Uses a fresh one-element list, so the added message is the only entry.
        this(actionResult, new ArrayList<Message>(1), data);
        messages.add(message);
    }

    /**
     * Returns {@link ActionResult} as success or error.
     * 
     * @return successful
     */
    public ActionResult getActionResult() {
        return actionResult;
    }

    /**
     * Resulting named object.
     * 
     * @return value or <code>null</code>
     */
    public T getData() {
        return data;
    }

    /**
     * List of standardized messages.
     * 
     * */
    public List<Message> getMessages() {
        // Lazy creation means getMessages never returns null, even after the no-argument
        // constructor.
        if (messages == null) {
            messages = new ArrayList<Message>();
        }
        return messages;
    }

    public void setActionResult(ActionResult actionResult) {
        this.actionResult = actionResult;
    }

    public void setData(T data) {
        this.data = data;
    }

}
