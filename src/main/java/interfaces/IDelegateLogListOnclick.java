package interfaces;

import modelClasses.Driver;
import modelClasses.Event;

/**
 * Buttons of a row of the log list.
 */
public interface IDelegateLogListOnclick {
    void eventOnClickEditLog(int position);

    void eventOnClickAddAnnotation(int position);

    void eventOnRemoveClick(int position);

    void eventOnAssignClick(int position, Event event, Driver driver, String remark);
}
