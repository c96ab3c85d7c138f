/*
 * Holds the current DewarpState in an AtomicReference, starting at INITIALIZE, so that threads can
 * read, overwrite or conditionally replace it.
 */
package com.lanleria.nexcamera;

import java.util.concurrent.atomic.AtomicReference;

public class DewarpStateHandler {
    private final AtomicReference<DewarpState> curDewarpState = new AtomicReference<>(DewarpState.INITIALIZE);

    public DewarpState getCurDewarpState() {
        return curDewarpState.get();
    }

    public void setCurDewarpState(DewarpState curDewarpState) {
        this.curDewarpState.set(curDewarpState);
    }

    /**
     * Returns false and leaves the state as it is unless the current state is expect, so only one
     * of several competing callers wins a transition.
     */
    public boolean compareAndSetCurDewarpState(DewarpState expect, DewarpState update) {
        return this.curDewarpState.compareAndSet(expect, update);
    }
}
