package com.ObnoTec.Benzinpreise.logic.database.callback;

import com.obnotec.model.AdKeyword;

import java.util.List;

/**
 * Delegate base for classes which provide Custom Ad Keyword persistence to the local database. <br>
 * <br>
 * 
 * 
 */
public interface IAdKeywordPersistenceDelegate {
	
	/**
	 * Callback if the Ad Keyword list was successfully persisted to the local database. <br>
	 * <br>
	 * 
	 * @param adKeywords
	 *            The custom ad keyword list that was successfully persisted.
	 */
	public void onAdKeywordsSuccessfullyPersisted(List<AdKeyword> adKeywords);
	
	/**
	 * Callback if an error occurred persisting the custom Ad Keyword List. <br>
	 * <br>
	 */
	public void onErrorPersistingAdKeywords();
}
