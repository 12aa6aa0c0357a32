package com.bridania.webservicetask;

/**
 * Outcome of a web service task, delivered on the UI thread.
 */
public interface TaskFinish {

    void OnTaskFihishedEvent(Object result);

    void OnTasKError(Exception result);

    void OnTaskCancel();
}
