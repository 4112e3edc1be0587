package interfaces;

import modelClasses.csv.ELDDataFileResponse;

/**
 * Result of ELDDataFileCreatorTaskController (the ELD output file).
 */
public interface IDelegateELDDataFileCreatorTaskControl {
    void onResponse(ELDDataFileResponse response);
}
