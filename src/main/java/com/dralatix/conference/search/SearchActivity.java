/*
 * Subclasses supply the adapter, the scope actions and the row click handler, and onCreate calls
 * them in a fixed order between finding the views and binding contents. Typing runs the adapter's
 * filter. The adapter reports the match count back through mResultCountHandler, which shows or
 * hides the empty text. The keyboard hides on scroll, and any open QuickAction is dismissed when
 * the screen finishes or is destroyed.
 */
package com.dralatix.conference.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickaction.QuickAction;
import com.dralatix.utility.TextUtility;

/**
 * Base of the search screens (layout search): a search box, a scope button that subclasses turn
 * into a QuickAction menu, and a result list. Typing filters mCurrentAdapter, which is put on the
 * list first if a scope change swapped it. Subclasses may be started by a plain Intent, so
 * qComponent can be null here.
 */
public abstract class SearchActivity extends QMActivity {

	private static final String TAG = SearchActivity.class.getSimpleName();

	private static final String NO_RESULTS_MESSAGE = "No Results Found.";

	protected EditText mSearchEditText;
	protected View mSearchScopeButton;
	protected ListView mSearchListView;
	protected TextView mEmptyTextView;
	/**
	 * Set by setupAdapters; it may stay null, and both onCreate and the text watcher check for
	 * that.
	 */
	protected QMCursorAdapter mCurrentAdapter;
	/**
	 * Subclasses set this when they show a scope menu, so finishSearchView and onDestroy can
	 * dismiss it.
	 */
	protected QuickAction currentQuickActionBar;
	/**
	 * Holds the subclass's current scope value; it is 0 unless a subclass changes it.
	 */
	protected int mCurrentState = 0;
	protected boolean isCalledForReturn = false;

	/**
	 * Filtering adapters report here (from their worker thread) how many rows matched:
	 * what=1 means none, what=0 some.
	 */
	private final Handler mResultCountHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(android.os.Message msg) {
			// The handler is bound to the main looper, so this runs on the UI thread even when a
			// filter thread sends the message; any what other than 1 hides the text.
			if (msg.what == 1) {
				TextUtility.setText(mEmptyTextView, NO_RESULTS_MESSAGE);
				TextUtility.setViewVisibility(mEmptyTextView, View.VISIBLE);
			} else {
				TextUtility.setViewVisibility(mEmptyTextView, View.GONE);
			}
		}
	};

	/**
	 * Order matters: views first, then setupAdapters (subclasses such as MessageSearchActivity
	 * rely on it having run once super.onCreate returns), setupActionItems, the list and search
	 * box wiring, and bindContents last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		mSearchEditText = (EditText) findViewById(R.id.searchEditText);
		mSearchScopeButton = findViewById(R.id.scopeButton);
		mSearchListView = (ListView) findViewById(R.id.listView);
		mEmptyTextView = (TextView) findViewById(R.id.empty);
		// Stays hidden until a filter result or setListAdapter reports an empty list.
		TextUtility.setViewVisibility(mEmptyTextView, View.GONE);

		setupAdapters();
		setupActionItems();

		// The adapter is wired only if the subclass made one; showAdapter also hands it the result
		// handler.
		if (mCurrentAdapter != null) {
			showAdapter(mCurrentAdapter);
		}
		mSearchListView.setOnItemClickListener(getListItemClickListener());
		mSearchListView.setOnScrollListener(getHideKeyboardOnScrollListener());
		mSearchEditText.addTextChangedListener(getSearchListTextWatcher());

		bindContents();
		styleViews();
	}

	public abstract void setupAdapters();

	public abstract void setupActionItems();

	public abstract AdapterView.OnItemClickListener getListItemClickListener();

	/**
	 * Default search: each change of the text filters the current adapter.
	 */
	protected TextWatcher getSearchListTextWatcher() {
		return new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mCurrentAdapter != null) {
					// Another adapter may have been put on the list through setListAdapter, so the
					// current one is restored, with its handler, before filtering.
					if (mSearchListView.getAdapter() != mCurrentAdapter) {
						showAdapter(mCurrentAdapter);
					}
					// Filtering runs asynchronously, and the match count comes back through
					// mResultCountHandler.
					mCurrentAdapter.getFilter().filter(s);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	/**
	 * Hides the soft keyboard as soon as the user starts scrolling the results.
	 */
	public AbsListView.OnScrollListener getHideKeyboardOnScrollListener() {
		return new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any non-idle state, touch scroll or fling, hides the keyboard; reaching idle
				// does nothing.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					hideKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	/**
	 * Puts adapter on the list; an empty adapter shows emptyListMessage instead of the list.
	 */
	protected void setListAdapter(BaseAdapter adapter, String emptyListMessage) {
		mSearchListView.setAdapter(adapter);
		// Unlike showAdapter, this attaches no result handler, so the empty text reflects the
		// count only at the moment of the call.
		if (adapter == null || adapter.getCount() == 0) {
			TextUtility.setText(mEmptyTextView, emptyListMessage);
			TextUtility.setViewVisibility(mEmptyTextView, View.VISIBLE);
		} else {
			TextUtility.setViewVisibility(mEmptyTextView, View.GONE);
		}
	}

	/**
	 * Closes the search screen without the window animation.
	 */
	public void finishSearchView() {
		hideKeyboard();
		if (currentQuickActionBar != null) {
			currentQuickActionBar.dismiss();
		}
		finish();
		// Resource id 0 for both the enter and exit animations turns the transition off; the call
		// comes right after finish.
		overridePendingTransition(0, 0);
	}

	private void showAdapter(QMCursorAdapter adapter) {
		// The handler is set before the adapter goes on the list, so the first filter result
		// already reaches the empty view.
		adapter.setHandler(mResultCountHandler);
		mSearchListView.setAdapter(adapter);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the search box's window token, with no extra flags.
		imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		// An open scope popup is dismissed here so it does not outlive the activity's window.
		if (currentQuickActionBar != null) {
			currentQuickActionBar.dismiss();
		}
		super.onDestroy();
	}
}
