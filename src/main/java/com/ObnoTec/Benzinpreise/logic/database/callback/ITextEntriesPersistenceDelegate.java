package com.ObnoTec.Benzinpreise.logic.database.callback;

import com.obnotec.model.Text;

import java.util.List;

/**
 * Delegate base for classes which provide Text (entity) persistence to the local database. <br>
 * <br>
 * 
 * 
 */
public interface ITextEntriesPersistenceDelegate {
	
	/**
	 * Callback if a list of text entries was successfully persisted to the local database. <br>
	 * <br>
	 * 
	 * @param textEntries
	 *            The text entries list that was successfully persisted.
	 */
	public void onTextEntriesSuccessfullyPersisted(List<Text> textEntries);
	
	/**
	 * Callback if an error occurred persisting text entries list. <br>
	 * <br>
	 */
	public void onErrorPersistingTextEntries();
}
