/* Stand-in for the horizontal calendar library's CalendarEvent: a dot of a colour under a date. */
package devs.mulham.horizontalcalendar.model;

public class CalendarEvent {
    private final int color;

    public CalendarEvent(int color, String description) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
