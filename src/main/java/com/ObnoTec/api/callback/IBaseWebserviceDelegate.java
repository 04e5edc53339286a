/*
 * Failure callback that each delegate interface shown here inherits.
 */
package com.obnotec.api.callback;

public interface IBaseWebserviceDelegate {
    void webserviceRequestFailed(Exception e);
}
