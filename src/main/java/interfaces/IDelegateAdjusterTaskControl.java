package interfaces;

/**
 * Called by AdjusterTaskController when the logs have been recalculated.
 */
public interface IDelegateAdjusterTaskControl {
    void onAdjustedTask();
}
