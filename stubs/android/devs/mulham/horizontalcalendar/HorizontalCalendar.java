/*
 * Stand-in for the horizontal calendar library (devs.mulham.horizontalcalendar, not served here),
 * with only the members the calendars call: a horizontal strip of the dates of a range, a few on
 * screen at once, each with its month, day and weekday and a dot for each event the predicate gives.
 * A tapped date is selected and reported to the listener; goToday selects today.
 */
package devs.mulham.horizontalcalendar;

import android.app.Activity;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

import devs.mulham.horizontalcalendar.model.CalendarEvent;
import devs.mulham.horizontalcalendar.utils.CalendarEventsPredicate;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

public class HorizontalCalendar {
    private final Builder config;
    private final HorizontalCalendarView view;
    private final int days;
    private int selected;
    private HorizontalCalendarListener listener;

    private HorizontalCalendar(Builder config) {
        this.config = config;
        view = config.activity.findViewById(config.viewId);
        days = daysBetween(config.start, config.end) + 1;
        selected = positionOf(config.defaultSelected != null ? config.defaultSelected : Calendar.getInstance());
        view.setAdapter(new DatesAdapter());
        view.scrollToPosition(Math.max(0, selected - config.numberOnScreen / 2));
    }

    private static int daysBetween(Calendar from, Calendar to) {
        Calendar a = dayOf(from), b = dayOf(to);
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000.0);
    }

    private static Calendar dayOf(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private int positionOf(Calendar date) {
        return Math.max(0, Math.min(days - 1, daysBetween(config.start, date)));
    }

    /** The date at a position, at the time of day the range starts with. */
    private Calendar dateAt(int position) {
        Calendar date = (Calendar) config.start.clone();
        date.add(Calendar.DAY_OF_MONTH, position);
        return date;
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        view.getAdapter().notifyDataSetChanged();
    }

    public void goToday(boolean immediate) {
        selected = positionOf(Calendar.getInstance());
        // The immediate flag is ignored: this always jumps to the position, whereas the library
        // plays the scroll animation when the flag is false.
        view.scrollToPosition(Math.max(0, selected - config.numberOnScreen / 2));
        refresh();
    }

    private class DatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout cell = new LinearLayout(parent.getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(0, 12, 0, 12);
            cell.setLayoutParams(new RecyclerView.LayoutParams(
                    parent.getResources().getDisplayMetrics().widthPixels / config.numberOnScreen,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < 3; i++) {
                TextView text = new TextView(parent.getContext());
                text.setGravity(Gravity.CENTER);
                text.setTextSize(i == 1 ? 20 : 12);
                cell.addView(text);
            }
            LinearLayout dots = new LinearLayout(parent.getContext());
            dots.setGravity(Gravity.CENTER);
            cell.addView(dots, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 16));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LinearLayout cell = (LinearLayout) holder.itemView;
            Calendar date = dateAt(position);
            boolean isSelected = position == selected;
            String[] formats = {config.topFormat, config.middleFormat, config.bottomFormat};
            boolean[] shown = {config.showTop, true, config.showBottom};
            for (int i = 0; i < 3; i++) {
                TextView text = (TextView) cell.getChildAt(i);
                text.setText(DateFormat.format(formats[i], date));
                text.setVisibility(shown[i] ? View.VISIBLE : View.GONE);
                text.setTextColor(i == 1 ? (isSelected ? config.middleSelected : config.middleNormal)
                        : (isSelected ? config.textSelected : config.textNormal));
            }
            cell.setBackgroundColor(isSelected ? Color.argb(60, Color.red(config.selector),
                    Color.green(config.selector), Color.blue(config.selector)) : Color.TRANSPARENT);
            LinearLayout dots = (LinearLayout) cell.getChildAt(3);
            dots.removeAllViews();
            List<CalendarEvent> events = config.events == null ? null : config.events.events(date);
            for (int i = 0; events != null && i < Math.min(events.size(), 3); i++) {
                View dot = new View(cell.getContext());
                dot.setBackgroundColor(events.get(i).getColor());
                LinearLayout.LayoutParams size = new LinearLayout.LayoutParams(10, 10);
                size.setMargins(3, 3, 3, 3);
                dots.addView(dot, size);
            }
            // A tap selects and reports the date without scrolling it to the centre, unlike the
            // library, which keeps the selected date centred.
            cell.setOnClickListener(v -> {
                selected = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (listener != null) listener.onDateSelected(dateAt(selected), selected);
            });
        }

        @Override
        public int getItemCount() {
            return days;
        }
    }

    public static class Builder {
        final Activity activity;
        final int viewId;
        Calendar start, end, defaultSelected;
        int numberOnScreen = 5;
        String topFormat = "MMM", middleFormat = "dd", bottomFormat = "EEE";
        boolean showTop = true, showBottom = true;
        int selector = Color.WHITE, textNormal = Color.LTGRAY, textSelected = Color.WHITE;
        int middleNormal = Color.LTGRAY, middleSelected = Color.WHITE;
        CalendarEventsPredicate events;

        public Builder(Activity activity, int viewId) {
            this.activity = activity;
            this.viewId = viewId;
        }

        public Builder range(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder datesNumberOnScreen(int number) {
            numberOnScreen = number;
            return this;
        }

        public ConfigBuilder configure() {
            return new ConfigBuilder(this);
        }

        public Builder defaultSelectedDate(Calendar date) {
            defaultSelected = date;
            return this;
        }

        public Builder addEvents(CalendarEventsPredicate events) {
            this.events = events;
            return this;
        }

        public HorizontalCalendar build() {
            return new HorizontalCalendar(this);
        }
    }

    /** The look of the dates: formats, which texts show, and colours. */
    public static class ConfigBuilder {
        private final Builder builder;

        ConfigBuilder(Builder builder) {
            this.builder = builder;
        }

        public ConfigBuilder formatTopText(String format) {
            builder.topFormat = format;
            return this;
        }

        public ConfigBuilder formatMiddleText(String format) {
            builder.middleFormat = format;
            return this;
        }

        public ConfigBuilder formatBottomText(String format) {
            builder.bottomFormat = format;
            return this;
        }

        public ConfigBuilder showTopText(boolean show) {
            builder.showTop = show;
            return this;
        }

        public ConfigBuilder showBottomText(boolean show) {
            builder.showBottom = show;
            return this;
        }

        public ConfigBuilder selectorColor(int color) {
            builder.selector = color;
            return this;
        }

        public ConfigBuilder textColor(int normal, int selected) {
            builder.textNormal = normal;
            builder.textSelected = selected;
            return this;
        }

        public ConfigBuilder colorTextMiddle(int normal, int selected) {
            builder.middleNormal = normal;
            builder.middleSelected = selected;
            return this;
        }

        public Builder end() {
            return builder;
        }
    }
}
