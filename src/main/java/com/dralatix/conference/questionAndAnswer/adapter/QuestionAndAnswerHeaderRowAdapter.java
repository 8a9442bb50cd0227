/*
 * Binds conference events into a list grouped under date headers. Each event row shows a title, a
 * start–end time range and a location with venue, while Header entries are left as they are.
 * Events that share an eventDate string share a header id, and the header label is that date
 * reformatted as a full weekday, month and day.
 */
package com.dralatix.conference.questionAndAnswer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Header;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class QuestionAndAnswerHeaderRowAdapter extends QMHeaderRowArrayAdapter
{
	public QuestionAndAnswerHeaderRowAdapter(Context context,
			int rowResourceId, int rowHeaderResourceId, ArrayList<?> list, boolean displayHeader, Class className , ListView lv)
	{
		super(context, rowResourceId, rowHeaderResourceId,
				list, displayHeader, className, lv);
	}
	
	@Override
	protected void bindViews(View view, int position)
	{
		Object rowObject = qList.get(position);
        // Header entries get no binding here, so only Event rows receive title, time and location.
        if (rowObject instanceof Header) {
			return;
		}else {
			Event qEvent = (Event) rowObject;
			TextView titleTextView = (TextView) view
					.findViewById(R.id.eventRowTitle);
			TextView timeTextView = (TextView) view
					.findViewById(R.id.eventRowScheduledTime);
			TextView locationTextView = (TextView) view
					.findViewById(R.id.eventRowLocation);

			TextUtility.setTextStylePrimary(titleTextView);
			TextUtility.setTextStyleSecondary(timeTextView);
			TextUtility.setTextStyleSecondary(locationTextView);

			String startTime = DateTimeExtensions.formatTime(qEvent
					.getLong("startTime"));
			String endTime = DateTimeExtensions.formatTime(qEvent
					.getLong("endTime"));
			// Both timestamps are formatted separately and joined with " - " into one range string
			// for the time line.
			String time = startTime + " - " + endTime;
			titleTextView.setText(qEvent.getString("title"));
			timeTextView.setText(time);
			TextUtility.setText(locationTextView, Event.getEventLocationWithVenue(qEvent));
		}
	}

	@Override
	public long getHeaderId(int position)
	{
		String eventDate = ((Event) qList.get(position))
				.getString("eventDate");
		// Events with equal eventDate strings hash to the same id and so fall under one header; an
		// empty or missing date maps to 0, which groups all undated events together.
		return TextUtils.isEmpty(eventDate) ? 0 : (long) eventDate
				.hashCode();
	}

	@Override
	protected String getHeaderViewText(int position)
	{
		String eventDate = ((Event) qList.get(position))
				.getString("eventDate");
		// An empty date yields an empty label rather than being passed to the formatter.
		return TextUtils.isEmpty(eventDate) ? "" : DateTimeExtensions
				.formatDateString(eventDate, "EEEE MMMM d");
	}
}
