/*
 * Tests the personal notes screens: a general note is written from the list, opened, edited and
 * deleted, and a note tied to event e1 is grouped under the event title, e-mailed and removed by
 * long press. The write helper reaches the editor either through the list's right button or
 * through an editor an earlier menu click already started, then fills it and confirms. The list
 * only shows changes after TestApp.resume, so every save or delete is followed by a resume before
 * rows are read.
 */
package com.dralatix.conference.mynotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.MyNote.FROM_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MyNotesWithHeadersActivityTest {

	/**
	 * No attendees are seeded: the notes screens open straight from the dashboard without a login.
	 */
	private static final String CONTENT = "{\"Events\": [{\"eventId\": \"e1\", \"title\": \"Keynote\", \"eventDate\": \"2014-05-05\"}]}";

	private ApplicationStart mHome;

	@Test
	public void aGeneralNoteIsWrittenReadEditedAndDeleted() throws Exception {
		TestApp.server(CONTENT);
		mHome = TestApp.start();
		Activity notes = TestApp.tap(mHome, "My Notes");
		ListView list = (ListView) notes.findViewById(R.id.listView);
		assertEquals(0, list.getAdapter().getCount());

		write(notes, R.id.myNotesEditText1, "Bring slides");
		TestApp.resume(notes);
		assertEquals("Bring slides", rowText(list, 0));
		// A note with no linked object is grouped under the General header.
		assertEquals("General", ((MyNote) list.getAdapter().getItem(0)).getHeaderText());

		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		Activity note = TestApp.run(Shadows.shadowOf(notes).getNextStartedActivity());
		assertEquals("Bring slides", ((TextView) note.findViewById(R.id.myNoteText)).getText().toString());
		// The edit menu item starts the editor itself, so write reads that launch instead of
		// pressing the list's button.
		Shadows.shadowOf(note).clickMenuItem(R.id.note_edit);
		write(note, R.id.myNoteText, "Bring the slides");
		TestApp.resume(note);
		assertEquals("Bring the slides", ((TextView) note.findViewById(R.id.myNoteText)).getText().toString());
		Shadows.shadowOf(note).clickMenuItem(R.id.note_delete);
		// Deleting finishes the note screen, and the list shows the removal only once it is
		// resumed.
		assertTrue(note.isFinishing());
		TestApp.resume(notes);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void anEventsNotesAreListedUnderItsNameExportedAndDeletedByLongPress() throws Exception {
		TestApp.server(CONTENT);
		mHome = TestApp.start();
		Bundle bundle = new Bundle();
		// The listing is keyed by e1's row id and the EVENT_TYPE name, the same bundle an event's
		// detail screen would pass.
		bundle.putLong("ID", new Event("e1").getId());
		bundle.putString("myNotesObjectType", FROM_TYPE.EVENT_TYPE.name());
		QMCommon.launchDetailsActivity(mHome, QMCommon.getDetailComponent("MyNotesListing"), bundle, "MyNotesListing");
		Activity notes = TestApp.run(Shadows.shadowOf(mHome).getNextStartedActivity());
		ListView list = (ListView) notes.findViewById(R.id.listView);

		write(notes, R.id.myNotesEditText1, "Ask about funding");
		TestApp.resume(notes);
		assertEquals(1, list.getAdapter().getCount());
		// Event notes take the event's title as their header, not General.
		assertEquals("Keynote", ((MyNote) list.getAdapter().getItem(0)).getHeaderText());

		notes.findViewById(R.id.centerMiddleBarButton).performClick();
		// The launched intent is a chooser, and the e-mail intent itself sits in its EXTRA_INTENT.
		Intent email = Shadows.shadowOf(notes).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Keynote") && body.contains("Note: Ask about funding"));

		// The menu info names position 0 and also that row's item id, so deletion works by either
		// value.
		final ContextMenu.ContextMenuInfo pressed = new AdapterView.AdapterContextMenuInfo(null, 0, list.getAdapter().getItemId(0));
		notes.onContextItemSelected(new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return pressed;
			}
		});
		assertEquals(0, list.getAdapter().getCount());
	}

	/** The right button's new note (or the started edit screen) saved with this text. */
	private void write(Activity from, int textId, String text) throws Exception {
		// Only the list's own text id means a new note. For any other id the caller has already
		// started the editor.
		if (textId == R.id.myNotesEditText1) {
			from.findViewById(R.id.rightMiddleBarButton).performClick();
		}
		Activity edit = TestApp.run(Shadows.shadowOf(from).getNextStartedActivity());
		((TextView) edit.findViewById(textId)).setText(text);
		edit.findViewById(R.id.okButton).performClick();
		// Pressing OK finishes the editor at once, so the save is done when the helper returns.
		assertTrue(edit.isFinishing());
	}

	private static String rowText(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.myNotesTextView)).getText().toString();
	}
}
