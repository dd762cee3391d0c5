package cn.velrimex.model;

import java.io.Serializable;

/**
 * Serializable result of an operation: a success flag plus an optional message and content string.
 */
public class MessageBean implements Serializable {
    /**
     * Defaults to true, so a bean built with the no-arg constructor reports success until
     * setSuccess(false) is called.
     */
    private boolean success = true;

    private String message;

    private String content;

    public MessageBean() {

    }

    /**
     * Takes a boxed Boolean that is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public MessageBean(Boolean success) {
        this.success = success;
    }

    public MessageBean(Boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public String getMessage() {
        return message;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    @Override
    public String toString() {
        return "MessageBean [isSuccess=" + success + ", message=" + message
                + ", content=" + this.content + "]";
    }

}
