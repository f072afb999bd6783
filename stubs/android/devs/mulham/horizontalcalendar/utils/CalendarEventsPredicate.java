/* Stand-in for the horizontal calendar library's CalendarEventsPredicate: the events of a date. */
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;
import java.util.List;

import devs.mulham.horizontalcalendar.model.CalendarEvent;

public interface CalendarEventsPredicate {
    List<CalendarEvent> events(Calendar date);
}
