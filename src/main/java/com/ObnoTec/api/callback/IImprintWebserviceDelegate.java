/*
 * Callback delivering imprint text, a signal that nothing arrived, or a failure.
 */
package com.obnotec.api.callback;

import com.obnotec.model.Text;

public interface IImprintWebserviceDelegate extends IBaseWebserviceDelegate {
    void onImprintReceived(Text text);

    void onNothingReceived();
}
