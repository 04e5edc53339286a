/*
 * Callback that receives a list of ad keywords, or a request failure.
 */
package com.obnotec.api.callback;

import com.obnotec.model.AdKeyword;

import java.util.List;

public interface IAdKeywordsDelegate extends IBaseWebserviceDelegate {
    void onAdKeywordsReceived(List<AdKeyword> adKeywords);
}
