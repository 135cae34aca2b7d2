/*
 * Runs one request-and-answer exchange across threads: interact stores the parameter, posts the
 * listener call to the main thread and blocks the caller until onInteractionResult stores the
 * answer and wakes it, then returns that answer.
 */
package com.mimelor.ble.request.base.synoperation;

import android.os.Handler;

import com.mimelor.ble.request.base.BaseSynRequest;

public class InteractOperation extends BaseSynOperation {
    private String param = "";

    private String result = "";
    private InteractionListener interactionListener;

    public InteractOperation(Handler mainThreadHandler, BaseSynRequest request) {
        super(mainThreadHandler, request);
    }

    public String getParam() {
        return param;
    }

    public interface InteractionListener {
        void interaction(String param);
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public String interact(String param) throws InterruptedException {
        this.param = param;
        runOnMainThreadThanWait();
        return this.result;
    }

    public void onInteractionResult(String result) {
        this.result = result;
        threadNotify();
    }

    @Override
    protected void runOnMainThread() {
        // setInteractionListener must have been called before interact, because a null listener
        // throws here.
        interactionListener.interaction(param);
    }
}
