package com.torrarex.android.simplyreliable.message.resthttp;

import com.google.gson.Gson;
import com.torrarex.android.simplyreliable.message.BaseCallback;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.SimplyReliableMsgIntf;

import java.io.Serializable;

/**
 * Base message that represent a HTTP PUT/POST method request i.e. dispatching message to
 * the resource with the inclusion of a request (payload) message body.
 * <p/>
 * To create a new PUT type of message implementation extend from this class.
 * This class is abstract as this is used to support partial create messages like a POST, or a PUT
 * with no associated resource. To use this implementation extend from this class and implement
 * the messageResource data member that will hold the associated resource if needed,
 */
public abstract class PayLoadMessage extends OutMessage {
    private static final long serialVersionUID = 1L;
    /**
     * Null when built through a constructor without a body, until setMessageBody is called.
     */
    private Serializable messageBody;
    /**
     * Creates a OutMessage specifying the resource that wants to be created on the server. It uses
     * a
     * namespace observer callback to dispatch the event result of a success client call.
     * Observer is implemented outside the namespace. So we pass an object that implements
     * the observer and this is used for notification.
     *
     * @param resourceIndicator A resource indicatoro pointing to a resource for the message.
     * @param obs               The activity that wants to recieves messages from this message.
     * @param msgBody           The message body created for this rest message that may contain data.
     */
    public PayLoadMessage(Resource resourceIndicator, SimplyReliableMsgIntf obs,
                          Serializable msgBody) {
        super(resourceIndicator, obs);
        this.messageBody = msgBody;
    }

    /**
     * Creates a OutMessage specifying the resource that wants to be created
     * on the server. It uses a namespace observer callback to dispatch the
     * event result of a success client call. Observer is implemented outside
     * the namespace. So we pass an object that implements the observer and
     * this is used for notification.
     *
     * @param resourceIndicator A resource indicator pointing to a resource for the message.
     * @param obs               The activity that wants to recieves messages from this message.
     * @param msgBody           The message body created for this rest message that may contain data.
     */
    public PayLoadMessage(Resource resourceIndicator, BaseCallback obs, Serializable msgBody) {
        super(resourceIndicator, obs);
        this.messageBody = msgBody;

    }

    /**
     * * Creates a OutMessage specifying the resource that wants to be created
     * on the server.
     *
     * @param resourceIndicator A resource indicator pointing to a resource for the message.
     * @param msgBody           The message body created for this rest message that may contain data.
     */
    public PayLoadMessage(Resource resourceIndicator, Serializable msgBody) {
        super(resourceIndicator);
        this.messageBody = msgBody;
    }

    /**
     * * Creates a Partial PayLoadMessage that has an already instantiated
     * messageResource data member. This messages
     * needs to be provided with the type of observer message callback
     * to send message status back to the observer activity.
     *
     * @param obs The activity that wants to recieves messages from this message.
     */
    public PayLoadMessage(SimplyReliableMsgIntf obs) {
        super(obs);
    }

    /**
     * Creates a Partial PayLoadMessage that has an already instantiated
     * messageResource data member. This messages
     * needs to be provided with a
     * resource indicator pointing to a resource for the message.
     */
    public PayLoadMessage() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean areAllMsgComponentsInitialized() {
        // The message is ready only when the parent components and the body flag are both set. The
        // flag lives in the components map, so calling setMessageBody alone does not change this
        // result.
        if (!super.areAllMsgComponentsInitialized())
            return false;
        if (!isMessageBodyInitialized())
            return false;
        else
            return true;
    }

    public boolean isMessageBodyInitialized() {
        // Reads the body entry of the shared components map, not the messageBody field itself.
        return getMsgComponentsInitializedMap().get("body");
    }


    /**
     * The getter, the setter and the readiness check share the instance lock, so a body set on one
     * thread is visible to the next get on another.
     */
    public synchronized Serializable getMessageBody() {
        return messageBody;
    }

    public synchronized void setMessageBody(Serializable messageBody) {
        this.messageBody = messageBody;
    }

    public String getJsonStringFromMessageBody() {
        // Gson serializes the body by its runtime class, so subclass fields are included. A null
        // body gives a null result, not the JSON text null.
        Gson gson = new Gson();
        if (getMessageBody() != null) {
            return gson.toJson(getMessageBody());
        }
        return null;
    }
}
