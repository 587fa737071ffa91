package com.torrarex.android.simplyreliable;

import com.torrarex.android.simplyreliable.message.OutMessage;

/**
 * The framework has some event other than message notifications that it publishes.
 * Objects/Classes that want to know when some of these events occur can implement
 * this interface.
 * Recall that an object will attach with the framework using the
 * {@link SimplyReliableInfra#attach(SimplyReliableInfraIntf)}
 */
public interface SimplyReliableInfraIntf {

    /**
     * The framework is in recovery mode. This method will be invoked when the recovery phase
     * has been forcefully ended
     */
    void onForceEndOfRecovery();

    /**
     * The server has come up
     */
    void onServerUp();

    /**
     * The server has gone down
     */
    void onServerDown();

    /**
     * The local area connection has come up i.e. wifi or the data network
     */
    void onLocalAreaConnectionUp();

    /**
     * The local area connection has gone down i.e. wifi or the data network
     */
    void onLocalAreaConnectionDown();

    /**
     * Called when this object is attached to the framework
     * @param infra the framework instance it was attached to
     */
    void initFromAttach(SimplyReliableInfra infra);

    /**
     * Receives the shutdownAdvice string passed to publishInfraShuttingDown.
     */
    void onInfraShuttingDown(String text);

    /**
     * Published separately from onForceEndOfRecovery, through publishEndOfRecovery.
     */
    void onEndOfRecovery();

    /**
     * Called on the publishing thread while the observer list is locked. Do not attach or detach
     * from here.
     */
    void onMessageBeingSent(OutMessage message);

    void onMessageSentSuccess(OutMessage message);

    void onMessageSentFailure(OutMessage message);

}
