/*
 * Shows a header with the Q&A instructions above a list of events read from a cursor, and routes
 * every button and row tap to the question form or the search screen by name. onCreate assigns
 * onListClick before the setup calls, and bindListViewContents attaches it to the list together
 * with the adapter. The event list and adapter are rebuilt each time bindListViewContents runs. A
 * tapped row's id travels to the form in the "ID" extra.
 */
package com.dralatix.conference.questionAndAnswer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.questionAndAnswer.adapter.QuestionAndAnswerHeaderRowAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * Lists events that have session Q&A under their date, ordered by date and title; tapping a row
 * opens the question form for that event.
 */
public class QuestionAndAnswerActivity extends QMListActivity {
	private static final String TAG = QuestionAndAnswerActivity.class.getSimpleName();

	private Cursor mCursor;
	private ArrayList mListOfEvents = new ArrayList();
	private BaseAdapter mAdapter;
	private TextView mQAInstructionTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_with_text_header);

		onListClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				Bundle bundle = new Bundle();
				// The adapter's row id goes out as "ID", which the details screen reads to build
				// its Event.
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "QuestionAndAnswerDetails");
			}
		};
		
		setupActivity();
		styleViews();
		bindContents();
		setRowContentView(R.layout.events_row);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		// The header row takes the bar tint colour, so it matches the navigation bar.
		View genericRowView = (View) findViewById(R.id.rowRelativeLayout);
		mQAInstructionTextView = (TextView) findViewById(R.id.rowTextTop);
		
		genericRowView.setBackgroundColor(QMDefaultStyleSheet.getBarTintColor());
		// The instruction text is one size step above the default text size.
		TextUtility.setTextStyle(mQAInstructionTextView, QMDefaultStyleSheet.getDefaultTextSize() + 1, QMDefaultStyleSheet.getHeaderTitleColor(), Typeface.NORMAL);
	}

	@Override
	protected void bindContents() {
		TextUtility.setText(mQAInstructionTextView, getString(R.string.QuestionAndAnswer_instruction));
	}

	@Override
	protected void bindListViewContents(int layout) {
		mCursor = Event.getEventsListWithSessionQAOrderByTitle();
		// If reading events or building the adapter throws, the error is only logged and the list
		// keeps whatever adapter it had before.
		try {
			mListOfEvents = Event.getEvents(mCursor);
			mAdapter = new QuestionAndAnswerHeaderRowAdapter(this, layout, R.layout.list_view_header, mListOfEvents, true, Event.class, mListView);

			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(onListClick);
		} catch (Exception e) {
			Log.e(TAG, "Couldn't get event headers", e);
		}

	}

	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {
		// Opens the question form with no event id attached.
		launchDetailsActivity(null, "QuestionAndAnswerDetails");
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public void onCenterMiddleBarButtonClick(Context c, String title) {
		launchSearchView();
	}

	@Override
	protected void launchSearchView() {
		launchDetailsActivity(null, "QuestionAndAnswerSearch");
	}
}
