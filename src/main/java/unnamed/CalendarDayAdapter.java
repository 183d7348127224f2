/*
 * Lays out one month as a fixed grid of day cells. The month's first day is shifted by
 * firstDayOffset so it falls under its weekday column, cells before and after the month carry no
 * date, and each day cell maps to the time in millis of its date. Row ids come from position
 * divided by days per week.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;

public final class CalendarDayAdapter extends BaseAdapter {

    public static final int MAX_WEEKS = p62.c(null).getMaximum(4);

    /**
     * Sized for the longest month that starts in the last weekday column: with maximums of 31 days
     * and 7 weekdays this is 31 + 7 - 1 = 37 cells.
     */
    public static final int MAX_CELLS = p62.c(null).getMaximum(5) + (p62.c(null).getMaximum(7) - 1);
    public final MonthModel month;
    public final DaySelector selector;
    /**
     * Created lazily on the first getView call, from the parent's context.
     */
    public ChoreographerHolder dayStyle;

    public CalendarDayAdapter(MonthModel month, DaySelector selector) {
        this.month = month;
        this.selector = selector;
        throw null;
    }

    public final int firstDayOffset() {
        int firstDay = this.selector.firstDayOfWeek;
        MonthModel month = this.month;
        Calendar calendar = month.calendar;
        // Field 7 is the day of week of the month's first day, and a positive selector value
        // overrides the calendar's own first day of week. Example: a month starting on Sunday (1)
        // with Monday (2) first gives 1 - 2 = -1, which wraps to 6.
        int offset = calendar.get(7) - (firstDay > 0 ? firstDay : calendar.getFirstDayOfWeek());
        if (offset < 0) {
            offset += month.daysInWeek;
        }
        return offset;
    }

    public final int lastDayOffset() {
        // Grid index of the month's last day: with offset 6 and 31 days it is 36.
        return (this.month.daysInMonth + firstDayOffset()) - 1;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return MAX_CELLS;
    }

    @Override // android.widget.Adapter
    public final Long getItem(int i) {
        if (i >= firstDayOffset() && i <= lastDayOffset()) {
            // Turns the cell index into a day of month, so with offset 6 index 6 is day 1.
            int firstDayOffset = ((i - firstDayOffset()) + 1);
            MonthModel monthModel = this.month;
            Calendar copy = p62.a(monthModel.calendar);
            copy.set(5, firstDayOffset);
            return Long.valueOf(copy.getTimeInMillis());
        }
        return null;
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // Cells in the same week share an id: with 7 days per week, index 13 is row 1.
        return i / this.month.daysInWeek;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        if (this.dayStyle == null) {
            this.dayStyle = new ChoreographerHolder(context);
        }
        TextView textView = (TextView) view;
        if (view == null) {
            // A recycled view is reused as is, and a new day cell is inflated only when none is
            // given.
            textView = (TextView) LayoutInflater.from(viewGroup.getContext()).inflate(ng1.mtrl_calendar_day, viewGroup, false);
        }
        int firstDayOffset = i - firstDayOffset();
        if (firstDayOffset >= 0) {
            MonthModel month = this.month;
            if (firstDayOffset < month.daysInMonth) {
                textView.setTag(month);
                // The day number is formatted with the resources' locale, so its digits follow
                // that locale.
                textView.setText(String.format(textView.getResources().getConfiguration().locale, "%d", Integer.valueOf(firstDayOffset + 1)));
                textView.setVisibility(0);
                textView.setEnabled(true);
            } else {
                // Days past the month's end are hidden (visibility 8) and disabled, like the
                // leading blank cells.
                textView.setVisibility(8);
                textView.setEnabled(false);
            }
        } else {
            textView.setVisibility(8);
            textView.setEnabled(false);
        }
        if (getItem(i) != null && textView != null) {
            textView.getContext();
            p62.b().getTimeInMillis();
            throw null;
        }
        return textView;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public final boolean hasStableIds() {
        return true;
    }
}
