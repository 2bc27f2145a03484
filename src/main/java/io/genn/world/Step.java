package io.genn.world;

import io.genn.world.data.Store;

/**
 * Base class for a processing step bound to a flow and its store.
 */
public abstract class Step {

    protected final Store s;
    protected final Flow flow;

    public Flow flow() {
        return flow;
    }

    /**
     * Always throws, so every step must be constructed with a flow.
     */
    protected Step() {
        throw new IllegalStateException("Forbiden Builder for Step !");
    }

    public Step(Flow flow) {
        this.flow = flow;
        // Cached once, so flow.store must already be set when a step is built.
        this.s = flow.store;
    }
}
