package com.ralrotro.algorithm.diagramming.adjustment;

/**
 * Declares the interface of an adjustment step and provides the generic
 * framework for adjusting a graph.
 */
abstract class AdjustmentStep
{
    /**
     * This is null until setData; run does not check it.
     */
    private AdjustmentData data = null;

    /**
     * Default constructor.
     */
    public AdjustmentStep()
    {
    }

    /**
     * Assign an instance of AdjustmentData for this step to adjust.
     * @see <code>AdjustmentData</code>
     */
    public void setData(AdjustmentData d)
    {
        data = d;
    }

    /**
     * Return the instance of AdjustmentData passed to this step.
     */
    public AdjustmentData getData()
    {
        return data;
    }

    /**
     * Adjust the graph according to the data passed in. Use the applyAdjustment
     * method to handle the data and perform adjustments.
     * @see <code>#applyAdjustment</code>
     */
    public void run()
    {
        // run adds nothing around applyAdjustment. The same step and data may be run repeatedly,
        // as the small-set loops do once per node.
        applyAdjustment();
    }

    /**
     * Surrogate of this step's run method to apply specific adjustments.
     */
    protected abstract void applyAdjustment();
}
