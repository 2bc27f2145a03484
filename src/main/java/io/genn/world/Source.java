package io.genn.world;

/**
 * Superclass for any source of statements, subclasses implements provide()
 * method to fill in the knowledge store as needed.
 */
public abstract class Source extends Step {

    /**
     * Chains to Step(), which always throws IllegalStateException.
     */
    protected Source() {
    }

    public Source(Flow flow) {
        super(flow);
    }

    public abstract void provide() throws Exception;
}
