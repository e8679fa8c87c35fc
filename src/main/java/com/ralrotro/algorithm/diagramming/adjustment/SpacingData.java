package com.ralrotro.algorithm.diagramming.adjustment;

/**
 * AdjustmentData class that includes a Predicate for the algorithm to check
 * whether to apply adjustments.
 */
class SpacingData extends GraphData
{
    /**
     * DiagramAdjuster always replaces this default of 20 with the input spacing before running a
     * step.
     */
    private double spacing = 20.0;
    /**
     * This is null until set. SmallSetSpacer calls test on it for every overlapping candidate
     * whose cheapest direction matches.
     */
    private OverlapPredicate predicate;

    /**
     * Default constructor.
     */
    SpacingData()
    {
    }

    /**
     * Assign the amount of separation.
     */
    void setSpacing(double s)
    {
        spacing = s;
    }

    /**
     * Retrieve the amount of separation set on this adjustment data.
     * @return the amount of separation to spread out nodes.
     */
    double getSpacing()
    {
        return spacing;
    }

    /**
     * Assign the OverlapPredicate that the AdjustmentStep should evaluate
     * to verify whether adjustments should be applied for the nodes.
     * @param p The predicate to be evaluated by the AdjustmentStep to verify
     * whether an adjustment to nodes bounds should be applied.
     */
    void setPredicate(OverlapPredicate p)
    {
        predicate = p;
    }

    /**
     * Retrieve the predicate that an adjustment step uses to compare nodes at
     * runtime.
     * @return predicate that the AdjustmentStep evaluates to verify whether to
     * apply an adjustment to nodes bounds.
     */
    OverlapPredicate getPredicate()
    {
        return predicate;
    }
}
