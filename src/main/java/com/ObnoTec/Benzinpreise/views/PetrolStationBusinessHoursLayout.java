/*
 * Shows a station's opening hours as two side-by-side columns, weekdays on the left and time
 * periods on the right. Both columns come from the same grouping of business hours by opening and
 * closing time, kept in first-seen order. Each group yields one line in each column, so line n on
 * the left names the days for line n on the right. The constructors create the text views, which
 * setPetrolStation needs before it fills them.
 */
package com.ObnoTec.Benzinpreise.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.R;
import com.obnotec.model.BusinessHour;
import com.obnotec.model.PetrolStation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import junit.framework.Assert;

public class PetrolStationBusinessHoursLayout extends LinearLayout {

	/** The weekday names the backend sends, in the order of the week. */
	private static final List<String> WEEKDAYS = Arrays.asList("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday");

	private TextView weekdaysTextView;
	private TextView timePeriodsTextView;
	
	public PetrolStationBusinessHoursLayout(Context context) {
		super(context);
		
		this.setupLayout(context);
	}

	public PetrolStationBusinessHoursLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setupLayout(context);
	}

	public void setPetrolStation(PetrolStation aPetrolStation) {
		Assert.assertNotNull(aPetrolStation);

		List<BusinessHour> businessHours = aPetrolStation.getBusinessHours();

		weekdaysTextView.setText(getFormattedOpeningTimesWeekdays(businessHours));
		timePeriodsTextView.setText(getFormattedOpeningTimesPeriods(businessHours));
	}

	private void setupLayout(Context context) {

		this.weekdaysTextView = new TextView(context);
		this.timePeriodsTextView = new TextView(context);

		LinearLayout.LayoutParams weekdaysTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams timePeriodsTextViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// 10 pixels of right margin separate the weekday column from the periods.
		weekdaysTextViewLayoutParams.setMargins(0, 0, 10, 0);

		this.weekdaysTextView.setLayoutParams(weekdaysTextViewLayoutParams);
		this.timePeriodsTextView.setLayoutParams(timePeriodsTextViewLayoutParams);

		this.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(weekdaysTextView);
		this.addView(timePeriodsTextView);
	}

	public String getFormattedOpeningTimesWeekdays(List<BusinessHour> businessHours) {
		Assert.assertNotNull(businessHours);

		Context context = getContext();

		StringBuilder openingTimeString = new StringBuilder();

		LinkedHashMap<Pair<String, String>, ArrayList<String>> groupedBusinessHours = this.groupedBusinessHoursByTimePeriods(businessHours);

		Pair<String, String> previousKey = null;

		for (Pair<String, String> timePeriod : groupedBusinessHours.keySet()) {

			ArrayList<String> weekdays = groupedBusinessHours.get(timePeriod);

			// A group whose day list equals that of the last printed group gets only a blank line,
			// keeping the columns aligned. E.g. every day open 06:00-12:00 and 14:00-22:00 gives
			// two groups with the same seven days, so the left shows the range once with a blank
			// line beside the second period.
			if (previousKey == null
					|| !groupedBusinessHours.get(previousKey).equals(groupedBusinessHours.get(timePeriod))) {

				String weekdaysString;

				// Several consecutive days print as a range from the first to the last entry.
				if (weekdays.size() > 1) {

					// The run counts as consecutive when the week-index distance from the first to
					// the last range entry equals that entry's position: [monday, tuesday,
					// wednesday] gives 2 - 0 = 2 and prints a range, while [monday, wednesday,
					// thursday] gives 3, not 2. This assumes the days arrive in week order.
					String lastWeekday = weekdays.get(weekdays.size() - 1);

					String localizedFirstWeekday = getStringResourceByName(weekdays.get(0), context);
					String localizedLastWeekday = getStringResourceByName(weekdays.get(weekdays.size() - 1), context);

					// A trailing publicHoliday is not part of the range checked here.
					int lastRangeIndex = lastWeekday.equals("publicHoliday") ? weekdays.size() - 2 : weekdays.size() - 1;

					// Days with others in between that have other hours are listed one by one, e.g.
					// [monday, tuesday, sunday] gives the localized "monday, tuesday, sunday: ".
					if (WEEKDAYS.indexOf(weekdays.get(lastRangeIndex)) - WEEKDAYS.indexOf(weekdays.get(0)) != lastRangeIndex) {

						StringBuilder localizedWeekdays = new StringBuilder();
						for (String weekday : weekdays)
							localizedWeekdays.append(localizedWeekdays.length() > 0 ? ", " : "").append(getStringResourceByName(weekday, context));

						weekdaysString = String.format("%1$s: ", localizedWeekdays);
					}
					else if (lastWeekday.equals("publicHoliday")
							&& (weekdays.size() - 2) != 0) {

						// Reached for a consecutive run followed by publicHoliday with at least
						// two days before it, e.g. [monday … friday, publicHoliday] gives "monday
						// - friday, publicHoliday: " in localized names.
						String localizedPreviousWeekday = getStringResourceByName(weekdays.get(weekdays.size() - 2), context);

						weekdaysString = String.format("%1$s - %2$s, %3$s: ",
								localizedFirstWeekday, localizedPreviousWeekday, localizedLastWeekday);
					} else {
						weekdaysString = String.format("%1$s - %2$s: ",
								localizedFirstWeekday, localizedLastWeekday);
					}
				} else {
					String localizedWeekday = getStringResourceByName(weekdays.get(0), context);
					weekdaysString = String.format("%1$s: ", localizedWeekday);
				}

				// Each day string ends its own line; the final newline is cut below.
				openingTimeString.append(String.format("%1$s\n", weekdaysString));

				previousKey = timePeriod;
			} else {
				openingTimeString.append("\n");
			}
		}
		
		//Remove last line separator
		if(openingTimeString.length() > 0)
			openingTimeString = openingTimeString.delete(openingTimeString.length() - 1, openingTimeString.length());
		
		return openingTimeString.toString();
	}
	
	public String getFormattedOpeningTimesPeriods(List<BusinessHour> businessHours) {
		Assert.assertNotNull(businessHours);
		
		Context context = getContext();
		
		Assert.assertNotNull(context);		

		StringBuilder openingTimeString = new StringBuilder();

		LinkedHashMap<Pair<String, String>, ArrayList<String>> groupedBusinessHours = this.groupedBusinessHoursByTimePeriods(businessHours);

		for (Pair<String, String> timePeriod : groupedBusinessHours.keySet()) {

			// A group from 00:00 to 00:00 prints the full_time_opened text instead of times.
			if (timePeriod.first.equals("00:00") && timePeriod.second.equals("00:00")) {

				String localizedString = context.getString(R.string.full_time_opened);

				openingTimeString.append(String.format("%1$s\n", localizedString));
			} else {
				// A closing time at midnight reads as 24:00, e.g. "18:00 - 00:00" becomes
				// "18:00 - 24:00"; an opening at midnight stays 00:00.
				openingTimeString.append(String.format("%1$s - %2$s\n", timePeriod.first, timePeriod.second.replace("00:00", "24:00")));
			}
		}

		// Unlike the weekday column, the trailing newline is kept here.
		return openingTimeString.toString();
	}
	
	private String getStringResourceByName(String aResourceName, Context aContext) {
		String packageName = aContext.getPackageName();
		// getIdentifier returns 0 for a name with no string resource, and getString then throws
		// Resources.NotFoundException, so every weekday key, publicHoliday included, needs a
		// matching string resource.
		int resId = aContext.getResources().getIdentifier(aResourceName, "string", packageName);
		return aContext.getString(resId);
	}

	/**
	 * Groups weekdays by their (opening, closing) pair. android.util.Pair compares both strings,
	 * so equal times share one key, and days keep their input order within each list. E.g. monday
	 * 06:00-22:00, tuesday 06:00-22:00 and sunday 08:00-20:00 give two keys, holding [monday,
	 * tuesday] and [sunday].
	 */
	private LinkedHashMap<Pair<String, String>, ArrayList<String>> groupedBusinessHoursByTimePeriods(List<BusinessHour> businessHours) {
		LinkedHashMap<Pair<String, String>, ArrayList<String>> groupedByBusinessHours = new LinkedHashMap<Pair<String, String>, ArrayList<String>>();

		for (BusinessHour businessHour : businessHours) {

			Pair<String, String> key = new Pair<String, String>(businessHour.getOpeningTime(), businessHour.getClosingTime());

			if (groupedByBusinessHours.get(key) == null)
				groupedByBusinessHours.put(key, new ArrayList<String>());

			groupedByBusinessHours.get(key).add(businessHour.getWeekday());
		}

		return groupedByBusinessHours;
	}
}
