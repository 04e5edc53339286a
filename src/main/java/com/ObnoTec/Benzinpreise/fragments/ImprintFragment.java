/*
 * Shows the imprint text, taken from the request cache while that is fresh and fetched from the
 * webservice otherwise. Each resume tries the cache first. A remote answer is wrapped in a
 * one-entry list and saved through the caching logic, and only the persistence callback puts it on
 * screen, so fetched text is shown only after it has been stored. A loading toast stays up during
 * the fetch and is dismissed when the text is persisted, when nothing arrives or when the user
 * cancels.
 */
package com.ObnoTec.Benzinpreise.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.common.BaseFragment;
import com.ObnoTec.Benzinpreise.logic.caching.RequestCachingLogic;
import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.ObnoTec.Benzinpreise.logic.database.callback.ITextEntriesPersistenceDelegate;
import com.actionbarsherlock.app.ActionBar;
import com.obnotec.api.WebserviceAdapter;
import com.obnotec.api.callback.IImprintWebserviceDelegate;
import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.model.Text;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the imprint to the user. The imprint can come from cache or be fetched
 * from remote location..
 */
public class ImprintFragment extends BaseFragment implements IImprintWebserviceDelegate, ITextEntriesPersistenceDelegate {

    /* === PROTECTED ATTRIBUTES === */

    protected TextView imprintTextView;

    /* === PRIVATE ATTRIBUTES === */

    private View contentView;

    /**
     * Both singletons are set in onCreate through setupFragment, before onResume first uses them.
     */
    private WebserviceAdapter webserviceAdapter;

    private RequestCachingLogic cachingLogic;


    @Override

    public void onCreate(Bundle aSavedInstanceState) {

        super.onCreate(aSavedInstanceState);

        setupFragment();
    }


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view supplied by the base class takes precedence; the imprint layout is inflated only
        // when it returns null.
        this.contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView == null) {

            this.contentView = inflater.inflate(R.layout.imprint, container, false);
        }

        return contentView;
    }

    @Override

    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Looked up on contentView, the view returned by onCreateView; it must exist before
        // onResume binds any text.
        imprintTextView = (TextView)this.contentView.findViewById(R.id.imprint_text_view);
    }


    @Override

    protected void retryWebserviceRequest() {

        // A retry always skips the cache and asks the webservice.
        retrieveImprint(false);
    }

    @Override

    protected void cancelWebserviceRequest() {

        dismissToast();
    }

    @Override

    public void onResume() {

        super.onResume();

        getSherlockActivity().setTitle(R.string.imprint_title);
        // The cache is allowed here, so reopening the screen shows the stored text without a
        // request while the cache is fresh.
        retrieveImprint(true);
    }

    /* === PRIVATE METHODS === */

    private void setupFragment() {

        // Runs from onCreate, so the fragment must already be attached to an activity; standard
        // mode removes any tab or list navigation from the action bar.
        getSherlockActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        this.webserviceAdapter = WebserviceAdapter.getInstance();
        this.cachingLogic = RequestCachingLogic.getInstance(getActivity());
    }

    private void retrieveImprint(Boolean useRequestCache) {

        // The remote branch is taken when caching is not wanted or when the caching logic reports
        // that the imprint request key needs a new fetch.
        if (useRequestCache == true && this.cachingLogic.requestRequiresRemoteFetching("com.obnotec.imprint_request") == false) {

            List<Text> textEntries = this.cachingLogic.getCachedTextEntries();
            bindTextEntryToUi(textEntries);
        } else {

            showToast(R.string.loading_imprint);
            // The fragment is the delegate, so the answer arrives in onImprintReceived or
            // onNothingReceived.
            this.webserviceAdapter.retrieveImprint(new DeviceInfo(this.getActivity()), this);
        }
    }

    private void bindTextEntryToUi(List<Text> textEntries) {

        // Binds only when exactly one entry exists; zero or several entries leave the text view
        // unchanged.
        if (textEntries != null && textEntries.size() == 1) {

            Text imprintEntry = textEntries.get(0);
            imprintTextView.setText(Html.fromHtml(imprintEntry.getContent()));
        }
    }


    /* === IMPRINT WEBSERVICE DELEGATE === */

    public void onImprintReceived(Text imprint) {

        List<Text> textEntries = new ArrayList<Text>();
        textEntries.add(imprint);
        // Saving comes before display: success calls onTextEntriesSuccessfullyPersisted and
        // failure calls onErrorPersistingTextEntries.
        this.cachingLogic.saveTextEntries(textEntries, this);
    }

    @Override

    public void onNothingReceived() {

        // There is nothing to show, so only the loading toast is removed and the previous text
        // stays.
        dismissToast();
    }

    @Override

    public void onTextEntriesSuccessfullyPersisted(List<Text> texts) {

        dismissToast();
        bindTextEntryToUi(texts);
    }

    @Override

    public void onErrorPersistingTextEntries() {

        showAlertDialog(R.string.local_database_inconsistent_title, R.string.local_database_inconsistent_message, R.string.retry_button_title, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                // Retry wipes the local database before fetching remotely again, so the next save
                // starts from an emptied store.
                DatabaseManager databaseManager = DatabaseManager.getInstance(getActivity());
                databaseManager.resetDatabase();
                retrieveImprint(false);
            }
        }, R.string.common_cancel, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                // Cancelling just removes the loading toast; no text is bound.
                cancelWebserviceRequest();
            }
        });
    }

}
