/*
 * Steps through a session's survey questions one at a time and keeps the user's choices in memory
 * until the last question's button sends them. onCreate reads the questions and, for each one, an
 * answer list and the cursor it came from. All of these share one index order with mQuestions and
 * mComments, and mPosition indexes them all. Each navigation first stores any typed answer
 * (keepComment), then moves mPosition and rebinds. submitSurvey builds the responses from the
 * selected flags and comments and posts them. Only after the server accepts them does
 * saveCompletion store them locally, and then the activity finishes.
 */
package com.dralatix.conference.survey.details;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.survey.adapter.SurveyAnswerRowAdapter;
import com.dralatix.conference.survey.adapter.SurveyAnswerRowCursorAdapter;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveyAnswer;
import com.dralatix.quickstart.model.SurveyQuestion;
import com.dralatix.quickstart.model.SurveyQuestion.SURVEY_QUESTION_TYPE;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.SurveysModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the survey or poll of a survey session (extra "ID" = the SurveySession _id), one question
 * at a time: check boxes (SurveyAnswerRowAdapter), radio buttons (SurveyAnswerRowCursorAdapter) or
 * an open answer. The bar's left button goes back, the right one goes on and, on the last
 * question, submits. Once the server has the answers they are kept with the completion, so the
 * survey lists show the survey completed.
 */
public class SurveyDetailsActivity extends QMActivity {

	private static final String TAG = SurveyDetailsActivity.class.getSimpleName();

	private SurveySession mSession;
	private Survey mSurvey;
	private ArrayList<SurveyQuestion> mQuestions;
	/**
	 * One answer list per question, in the same order as mQuestions. Its selected flags, set by
	 * the list adapters and by the radio tap handler, are all that getResponses reads.
	 */
	private ArrayList<ArrayList<SurveyAnswer>> mAnswers = new ArrayList<ArrayList<SurveyAnswer>>();
	/**
	 * The cursor each answer list was read from. It stays open for the radio-button adapter and is
	 * closed in onDestroy.
	 */
	private ArrayList<Cursor> mAnswerCursors = new ArrayList<Cursor>();
	/**
	 * Typed open answers by question index. A slot stays null until the user leaves an open-ended
	 * question while its box is shown.
	 */
	private String[] mComments;
	/**
	 * Current question; it indexes mQuestions, mAnswers, mAnswerCursors and mComments alike.
	 */
	private int mPosition = 0;
	private TextView mQuestionTextView;
	private EditText mCommentEditText;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_details);

		mSession = new SurveySession(getIntent().getLongExtra("ID", 0));
		mSurvey = new Survey(mSession.getString(SurveySession.SurveyId));
		Cursor questions = SurveyQuestion.getSurveyQuestionsBySurveyId(mSession.getString(SurveySession.SurveyId));
		mQuestions = SurveyQuestion.getSurveyQuestions(questions);
		// The questions cursor can be closed at once because its rows were copied into mQuestions;
		// the answer cursors are kept.
		questions.close();
		for (SurveyQuestion question : mQuestions) {
			Cursor answers = SurveyAnswer.getSurveyAnswerBySurveyQuestionId(question.getString(SurveyQuestion.SurveyQuestionId));
			mAnswers.add(SurveyAnswer.getSurveyAnswers(answers));
			mAnswerCursors.add(answers);
		}
		mComments = new String[mQuestions.size()];

		// setupActivity must run first, as it finds the views that bindContents writes to.
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		setTitle(mSurvey.getString(Survey.Title));
		mQuestionTextView = (TextView) findViewById(R.id.surveyEventHeader);
		mCommentEditText = (EditText) findViewById(R.id.commentEditText1);
		mListView = (ListView) findViewById(R.id.listView);

		leftMiddleBarButton.setBackgroundResource(R.drawable.button_arrow_left_selector);
		leftMiddleBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment is stored before mPosition changes, or the typed text would be filed
				// under the wrong question. The back button is only visible when mPosition > 0, so
				// the index never goes below 0.
				keepComment();
				mPosition--;
				bindContents();
			}
		});
		rightMiddleBarButton.setVisibility(View.VISIBLE);
		rightMiddleBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keepComment();
				// isLastQuestion is also true with no questions, so the button then sends an empty
				// response array.
				if (isLastQuestion()) {
					submitSurvey();
				} else {
					mPosition++;
					bindContents();
				}
			}
		});
	}

	@Override
	protected void styleViews() {
	}

	/**
	 * Shows the current question with its answers, or the comment box for an open-ended one.
	 */
	@Override
	protected void bindContents() {
		leftMiddleBarButton.setVisibility(mPosition > 0 ? View.VISIBLE : View.GONE);
		rightMiddleBarButton.setBackgroundResource(isLastQuestion() ? R.drawable.button_send : R.drawable.button_arrow_right_selector);
		// With no questions only the bar buttons are set; the right one already shows send,
		// because 0 >= -1.
		if (mQuestions.isEmpty()) {
			mListView.setVisibility(View.GONE);
			return;
		}
		SurveyQuestion question = mQuestions.get(mPosition);
		final ArrayList<SurveyAnswer> answers = mAnswers.get(mPosition);
		String type = question.getString(SurveyQuestion.Type);
		TextUtility.setText(mQuestionTextView, (mPosition + 1) + " of " + mQuestions.size() + ": "
				+ question.getString(SurveyQuestion.Question));

		// Any type other than open-ended or radio buttons is shown as check boxes.
		boolean openEnded = SURVEY_QUESTION_TYPE.OPEN_ENDED.toString().equals(type);
		mCommentEditText.setVisibility(openEnded ? View.VISIBLE : View.GONE);
		mListView.setVisibility(openEnded ? View.GONE : View.VISIBLE);
		if (openEnded) {
			// A question not visited yet has a null slot, so its box shows no text.
			mCommentEditText.setText(mComments[mPosition]);
		} else if (SURVEY_QUESTION_TYPE.RADIO_BUTTONS.toString().equals(type)) {
			// One answer only: a tap selects that answer and clears the others.
			mListView.setAdapter(new SurveyAnswerRowCursorAdapter(this, mAnswerCursors.get(mPosition),
					R.layout.survey_answer_row, true, answers));
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped row position is used as the answer index, since the adapter and
					// the list were both built from this question's cursor.
					for (int i = 0; i < answers.size(); i++) {
						answers.get(i).selected = (i == position);
					}
					((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
				}
			});
		} else {
			mListView.setAdapter(new SurveyAnswerRowAdapter(this, R.layout.survey_multiple_choice_answer_row, 0,
					answers, false, SurveyAnswer.class, mListView));
			// Removes the single-choice handler an earlier radio question may have set, so a tap
			// here doesn't clear the other check boxes.
			mListView.setOnItemClickListener(null);
		}
	}

	private boolean isLastQuestion() {
		// With no questions, size() - 1 is -1, so this returns true.
		return mPosition >= mQuestions.size() - 1;
	}

	private void keepComment() {
		// Only open-ended questions show the box, so leaving any other question leaves its slot
		// untouched.
		if (mCommentEditText.getVisibility() == View.VISIBLE) {
			mComments[mPosition] = mCommentEditText.getText().toString();
		}
	}

	/**
	 * One object per chosen answer or written comment: surveyQuestionId, surveyAnswerId ("" for a
	 * comment) and response (the answer's title or the comment).
	 */
	private JSONArray getResponses() throws JSONException {
		JSONArray responses = new JSONArray();
		for (int i = 0; i < mQuestions.size(); i++) {
			String questionId = mQuestions.get(i).getString(SurveyQuestion.SurveyQuestionId);
			// A null or empty comment adds nothing, so questions never answered in the box send no
			// comment object.
			if (!TextUtils.isEmpty(mComments[i])) {
				responses.put(new JSONObject().put(SurveyQuestion.SurveyQuestionId, questionId)
						.put(SurveyAnswer.SurveyAnswerId, "").put("response", mComments[i]));
			}
			// One object per selected answer, so a question can yield several. For example, q1
			// with answers a and c ticked adds {q1, id of a, title of a} and {q1, id of c, title
			// of c}, plus its comment if it has one.
			for (SurveyAnswer answer : mAnswers.get(i)) {
				if (answer.selected) {
					responses.put(new JSONObject().put(SurveyQuestion.SurveyQuestionId, questionId)
							.put(SurveyAnswer.SurveyAnswerId, answer.getString(SurveyAnswer.SurveyAnswerId))
							.put("response", answer.getString(SurveyAnswer.Title)));
				}
			}
		}
		return responses;
	}

	private void submitSurvey() {
		// Built once, so the array that is sent is also the one saved after success.
		final JSONArray responses;
		try {
			responses = getResponses();
		} catch (JSONException e) {
			// Nothing is sent if building the JSON fails.
			ActivityUtility.showShortToastMessage(this, getString(R.string.Survey_unableToSendMessage));
			return;
		}
		WebServiceCallback callback = new WebServiceCallback() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> list, Bundle bundle) {
				// View changes must run on the UI thread, so both callbacks post their work there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setProgressBarVisible(false);
						// Local rows are written only after the server accepted the answers; a
						// failed send stores nothing.
						saveCompletion(responses);
						ActivityUtility.showShortToastMessage(SurveyDetailsActivity.this, getString(R.string.Survey_thankYouMessage));
						finish();
					}
				});
			}

			@Override
			public void webServiceFail(String message, Bundle bundle) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setProgressBarVisible(false);
						// Re-enabled so the user can tap send again after a failure. On success
						// the activity finishes instead.
						rightMiddleBarButton.setEnabled(true);
						ActivityUtility.showShortToastMessage(SurveyDetailsActivity.this, getString(R.string.Survey_unableToSendMessage));
					}
				});
			}
		};
		// Disabled while the request runs so a second tap cannot send the answers twice.
		rightMiddleBarButton.setEnabled(false);
		setProgressBarVisible(true);
		SurveysModule.submitSurvey(new JSONRPCWebService(callback), mSession.getString(SurveySession.SurveyId),
				mSession.getString(SurveySession.EventId), responses);
	}

	/**
	 * Keeps the answers (SurveyResponses) and marks the survey or poll completed for this session
	 * and attendee (CompletedSurveys / CompletedPolls).
	 */
	private void saveCompletion(JSONArray responses) {
		String surveyId = mSession.getString(SurveySession.SurveyId);
		String eventId = mSession.getString(SurveySession.EventId);
		String attendeeId = User.getUserAttendeeId();
		// Seconds since the epoch, held in an int; the same value stamps every row of this
		// submission.
		int now = (int) (System.currentTimeMillis() / 1000);
		try {
			for (int i = 0; i < responses.length(); i++) {
				JSONObject response = responses.getJSONObject(i);
				// One SurveyResponses row per sent object, repeating its question, answer id and
				// text with the survey, event, attendee and send time.
				ActiveRecord row = new ActiveRecord(Database.TABLES_INFO.TABLES.SurveyResponses.toString(), Database.USER_DB_NAME);
				row.setValue(SurveySession.SurveyId, surveyId);
				row.setValue(SurveySession.EventId, eventId);
				row.setValue(SurveyQuestion.SurveyQuestionId, response.getString(SurveyQuestion.SurveyQuestionId));
				row.setValue(SurveyAnswer.SurveyAnswerId, response.getString(SurveyAnswer.SurveyAnswerId));
				row.setValue("response", response.getString("response"));
				row.setValue("attendeeId", attendeeId);
				row.setValue("sentTime", now);
				row.save();
			}
			// mSurvey.isSurvey() decides whether the completion goes to the surveys table or the
			// polls table.
			String table = mSurvey.isSurvey() ? Database.TABLES_INFO.TABLES.CompletedSurveys.toString()
					: Database.TABLES_INFO.TABLES.CompletedPolls.toString();
			ActiveRecord completed = new ActiveRecord(table, Database.USER_DB_NAME);
			completed.setValue(SurveySession.SurveyId, surveyId);
			completed.setValue(SurveySession.EventId, eventId);
			completed.setValue("attendeeId", attendeeId);
			completed.setValue("completedTime", now);
			completed.setValue("qmActive", 1);
			completed.save();
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, "Couldn't save the survey: " + e.getMessage());
		}
	}

	@Override
	public String[] getAnalyticsParams() {
		return new String[] { mSession.getString(SurveySession.SurveyId) };
	}

	@Override
	protected void onDestroy() {
		// Closes the answer cursors kept open since onCreate for the radio adapters.
		for (Cursor cursor : mAnswerCursors) {
			cursor.close();
		}
		mSession.invalidate();
		mSurvey.invalidate();
		super.onDestroy();
	}
}
