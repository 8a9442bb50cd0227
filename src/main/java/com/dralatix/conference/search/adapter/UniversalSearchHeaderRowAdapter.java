/*
 * Binds a mixed list of search results, made of header items and several record types, into rows
 * of a list with section headers. For each position, bindViews looks up the row's subviews, hides
 * every optional view, applies the baseline styles through styleViews, and then shows either the
 * header section or the generic row section. A generic row is filled with fields chosen by the
 * item's concrete type. Sectioning comes from getHeaderId and getHeaderViewText, which both use
 * the ActiveRecord table name, so records from the same table get the same header ID.
 */
package com.dralatix.conference.search.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Header;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.ViewUtility;

import java.util.ArrayList;

public class UniversalSearchHeaderRowAdapter extends QMHeaderRowArrayAdapter {

	// View Resources
	private AQuery aq;
	/**
	 * These view fields point at the row being bound only during one bindViews call. styleViews
	 * reads them, so they must be assigned before it is called.
	 */
	private View mHeaderRowLayout, mGenericRowLayout;
	private TextView mHeaderText, mCenterTextTop, mCenterTextCenter,
			mCenterTextBottom;
	private ImageView mLeftImage, mCenterImage;

	public UniversalSearchHeaderRowAdapter(Context context,
			int rowResourceID, int rowHeaderResourceId, ArrayList<?> list,
			boolean displayHeader, Class classToLaunch, ListView qListView) {
		super(context, rowResourceID, rowHeaderResourceId, list, displayHeader,
				classToLaunch, qListView);
		// One AQuery built from the adapter's context loads the remote images for every row this
		// adapter binds.
		aq = new AQuery(context);
	}

	/*
	 * Set resources, apply styles, bind text data and listeners
	 */
	@Override
	protected void bindViews(View v, int position) {

		// Resources
		mHeaderRowLayout = v.findViewById(R.id.headerRelativeLayout);
		mHeaderText = (TextView) v.findViewById(R.id.rowTextHeader);
		mGenericRowLayout = v.findViewById(R.id.rowRelativeLayout);
		mLeftImage = (ImageView) v.findViewById(R.id.rowImageLeft);
		mCenterImage = (ImageView) v.findViewById(R.id.rowImageCenter);
		mCenterTextTop = (TextView) v.findViewById(R.id.rowTextTop);
		mCenterTextCenter = (TextView) v.findViewById(R.id.rowTextCenter);
		mCenterTextBottom = (TextView) v.findViewById(R.id.rowTextBottom);

		// All optional views are hidden first because the passed view may already hold another
		// item's content. For example, a speaker row's image would otherwise stay visible when the
		// view is rebound to a document.
		TextUtility.setTextVisibility(mLeftImage, TextView.GONE);
		TextUtility.setTextVisibility(mCenterImage, TextView.GONE);
		TextUtility.setTextVisibility(mCenterTextTop, TextView.GONE);
		TextUtility.setTextVisibility(mCenterTextCenter, TextView.GONE);
		TextUtility.setTextVisibility(mCenterTextBottom, TextView.GONE);

		// Left gravity is restored on each bind because the sponsor branch centers this text.
		TextUtility.setTextGravity(mCenterTextTop, Gravity.LEFT);

		// This runs after the lookups above, since it styles the fields just assigned. The Event
		// branch then overrides two of these baseline styles.
		styleViews();

		Object qObj = qList.get(position);

		// Header rows show only the header part of the layout, with the header's title.
		boolean isHeader = (qObj instanceof Header);
		if (isHeader) {
			mHeaderRowLayout.setVisibility(View.VISIBLE);
			mGenericRowLayout.setVisibility(View.GONE);
			TextUtility.setText(mHeaderText, ((Header) qObj).getTitle());
		} else {
			// A non-header item of a type not matched below gets an empty generic row, because
			// every optional view stays hidden.
			mHeaderRowLayout.setVisibility(View.GONE);
			mGenericRowLayout.setVisibility(View.VISIBLE);

			// Events swap the baseline styles: the top line becomes normal secondary-colored text
			// for the date and times, and the center line becomes the bold primary-colored title,
			// two units above the default size.
			if (qObj instanceof Event) {
				TextUtility.setTextStyle(mCenterTextTop,
						QMDefaultStyleSheet.getDefaultTextSize(),
						QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
				TextUtility.setTextStyle(mCenterTextCenter,
						QMDefaultStyleSheet.getDefaultTextSize() + 2,
						QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
				// Cast
				Event qEvent = (Event) qObj;
				TextUtility.setViewVisibility(View.VISIBLE, mCenterTextTop, mCenterTextCenter, mCenterTextBottom);
				// Bind
				TextUtility.setText(mCenterTextCenter,
						qEvent.getString("title"));

				// Start and end come from stored long values. The date string is reformatted with
				// the pattern EEEE MMMM d, which gives the full weekday name, full month name and
				// day of month.
				String startTime = DateTimeExtensions.formatTime(qEvent
						.getLong("startTime"));

				String endTime = DateTimeExtensions.formatTime(qEvent
						.getLong("endTime"));

				String date = DateTimeExtensions.formatDateString(
						qEvent.getString("eventDate"), "EEEE MMMM d");

				// The top view shows two lines: the date first, then the start and end times
				// joined by a spaced dash.
				TextUtility.setText(mCenterTextTop, date + "\n" + startTime
						+ " - " + endTime);

				TextUtility
						.setText(mCenterTextBottom,
								Event.getEventLocationWithVenue(qEvent));

			} else if (qObj instanceof Speaker) {
				// Speakers use all three text lines: the full name from first and last name joined
				// by one space, then the title, then the company.
				Speaker qSpeaker = (Speaker) qObj;
				TextUtility.setViewVisibility(View.VISIBLE, mCenterTextTop, mCenterTextCenter, mCenterTextBottom);

				String firstName = qSpeaker.getString("firstName");
				String lastName = qSpeaker.getString("lastName");
				String title = qSpeaker.getString("title");
				String company = qSpeaker.getString("company");

				// Bind
				TextUtility.setText(mCenterTextTop, firstName + " " + lastName);
				TextUtility.setText(mCenterTextCenter, title);
				TextUtility.setText(mCenterTextBottom, company);

				// Resize left image
				String attendeeImageUrl = qSpeaker
						.getString("mediumImageUrl");
				// The left image is forced to 60 dp square, converted to pixels for the screen
				// density. The attendee branch can leave this same view at wrap_content, so the
				// size must be set again here.
				LayoutParams layoutParam = mLeftImage.getLayoutParams();
				layoutParam.width = (int) ViewUtility.convertDipToPx(
						getContext(), 60);
				layoutParam.height = (int) ViewUtility.convertDipToPx(
						getContext(), 60);

				mLeftImage.setVisibility(View.VISIBLE);
				// AQuery loads the medium image with memory and file caching on, with no target
				// width, and falls back to the default speaker drawable.
				aq.id(mLeftImage).image(attendeeImageUrl, true, true, 0,
						R.drawable.image_speaker_default);

			} else if (qObj instanceof Attendee) {
				// Cast
				Attendee qAttendee = (Attendee) qObj;
				TextUtility.setViewVisibility(View.VISIBLE, mCenterTextTop, mCenterTextCenter, mCenterTextBottom);
				// Bind
				TextUtility.setText(mCenterTextTop, qAttendee.getFullName());
				TextUtility.setText(mCenterTextCenter,
						qAttendee.getString("title"));
				TextUtility.setText(mCenterTextBottom,
						qAttendee.getString("company"));

				// Image
				mLeftImage.setVisibility(View.VISIBLE);
				// When messaging is enabled in settings, the left image becomes a message button
				// for this attendee instead of a photo. Otherwise the small photo is shown at 60
				// dp with the attendee default drawable.
				if (!Globals.SETTINGS.MESSAGING_TYPE_OPTION.equals(Message.MESSAGING_TYPE.none)) {
					mLeftImage
							.setImageResource(R.drawable.button_row_email_selector);
					LayoutParams layoutParam = mLeftImage.getLayoutParams();
					layoutParam.height = LayoutParams.WRAP_CONTENT;
					layoutParam.width = LayoutParams.WRAP_CONTENT;
					ActivityUtility.setMessageButtonOnClickListener(
							getContext(), mLeftImage, qAttendee);

				} else {
					LayoutParams layoutParam = mLeftImage.getLayoutParams();
					layoutParam.width = (int) ViewUtility.convertDipToPx(
							getContext(), 60);
					layoutParam.height = (int) ViewUtility.convertDipToPx(
							getContext(), 60);
					aq.id(mLeftImage).image(
							qAttendee.getString("smallImageUrl"), true,
							true, 0, R.drawable.image_attendee_default, null,
							-1);
				}

			} else if (qObj instanceof Exhibitor) {
				// Cast
				Exhibitor qExhibitor = (Exhibitor) qObj;
				// Exhibitors use only the top and center lines, so the bottom line stays hidden
				// from the reset. The center line reads "Booth number: " followed by the stored
				// value.
				TextUtility.setViewVisibility(View.VISIBLE, mCenterTextTop, mCenterTextCenter);
				// Bind
				TextUtility.setText(mCenterTextTop,
						qExhibitor.getString("company"));
				TextUtility
						.setText(
								mCenterTextCenter,
								"Booth number: "
										+ qExhibitor
												.getString("boothNumber"));
			} else if (qObj instanceof Document) {
				// Cast
				Document qDocument = (Document) qObj;
				// Documents show just their title on the top line.
				TextUtility.setTextVisibility(mCenterTextTop, View.VISIBLE);
				// Bind
				TextUtility.setText(mCenterTextTop,
						qDocument.getString("title"));

			} else if (qObj instanceof Sponsor) {
				// Cast
				Sponsor qSponsor = (Sponsor) qObj;
				TextUtility.setTextVisibility(mCenterTextTop, View.VISIBLE);
				// Bind
				TextUtility.setText(mCenterTextTop,
						qSponsor.getString("company"));

				// Only the height of the sponsor image is fixed, at 100 dp. Its width stays as the
				// layout defines it.
				LayoutParams layoutParam = mCenterImage.getLayoutParams();
				layoutParam.height = (int) ViewUtility.convertDipToPx(
						getContext(), 100);

				// Image
				String imagePath = qSponsor.getString("imageUrl");
				mCenterImage.setVisibility(View.VISIBLE);
				// The target width is one third of the stored screen width, using integer
				// division. For example, 1080 gives 360 and 1000 gives 333.
				aq.id(mCenterImage)
						.image(imagePath, true, true,
								Globals.CUSTOM.SCREEN_WIDTH / 3,
								R.drawable.image_sponsor_default);

				// Gone
				TextUtility.setTextVisibility(mCenterTextCenter, TextView.GONE);
				// The top text is centered only for sponsors. The left-gravity reset at the start
				// of bindViews undoes this on the next bind.
				TextUtility.setTextVisibility(mCenterTextBottom, TextView.GONE);
				TextUtility.setTextGravity(mCenterTextTop, Gravity.CENTER);

			}
		}

	}

	/*
	 * Apply current style properties. May be different per row type
	 */
	protected void styleViews() {

		// Sets the styles shared by all row types. bindViews calls this on every bind, so style
		// overrides from one branch do not carry over to the next item bound into the same view.
		TextUtility.setTextStyle(mHeaderText,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getRowHeaderTextColor(), Typeface.BOLD);

		TextUtility.setTextStyle(mCenterTextTop,
				QMDefaultStyleSheet.getDefaultTextSize() + 2,
				QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);

		TextUtility.setTextStyle(mCenterTextCenter,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);

		TextUtility.setTextStyle(mCenterTextBottom,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	/*
	 * Return long value that serves as Row ID anything with the same long value
	 * will be considered in the same header
	 */
	@Override
	public long getHeaderId(int position) {
		// Starting from an empty string gives every item that is not an ActiveRecord the same
		// header ID. Records share an ID when their table names are equal, and also in the rare
		// case that two names have equal hash codes.
		String headerString = "";
		Object qObj = qList.get(position);
		if (qObj instanceof ActiveRecord) {
			ActiveRecord qAR = (ActiveRecord) qObj;
			headerString = qAR.getTableName();
		}
		return headerString.hashCode();
	}

	/*
	 * Return string that will be used when the Header View is inflated during
	 * getHeaderView() call
	 */
	@Override
	protected String getHeaderViewText(int position) {
		// Unlike getHeaderId, this starts from null, so items that are not ActiveRecords return
		// null rather than empty text.
		String headerString = null;
		Object qObj = qList.get(position);
		if (qObj instanceof ActiveRecord) {
			ActiveRecord qAR = (ActiveRecord) qObj;
			headerString = qAR.getTableName();
		}
		return headerString;
	}

}
