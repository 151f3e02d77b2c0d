package com.calvodex.meuserconf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.models.AgendaGroup;

import java.util.Calendar;
import java.util.List;

/**
 * An hour scale from startHour to endHour with a marker at the start time of the agenda group on
 * the pager's current page.
 */
public class TimePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final int startHour;
    private final int endHour;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private List<AgendaGroup> agendaArray;
    private ViewPager viewPager;
    private int currentPage;
    /**
     * The hour the marker is measured from; -1 until setTimeConstant, and no marker is drawn.
     */
    private int timeConstant = -1;

    /**
     * colour is the scale's colour string, e.g. "#3f51b5".
     */
    public TimePageIndicator(Context context, int startHour, int endHour, String colour) {
        super(context);
        this.startHour = startHour;
        this.endHour = endHour;
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor(colour));
        linePaint.setStrokeWidth(density);
        textPaint.setColor(Color.parseColor(colour));
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor(colour));
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setAgendaArray(List<AgendaGroup> agendaArray) {
        this.agendaArray = agendaArray;
        invalidate();
    }

    public void setTimeConstant(int startHour) {
        timeConstant = startHour;
        invalidate();
    }

    /**
     * Follows the pager's pages from now on, starting at its current item.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float margin = 12 * density;
        float left = getPaddingLeft() + margin;
        float right = getWidth() - getPaddingRight() - margin;
        float lineY = getHeight() / 2f;
        int span = Math.max(1, endHour - startHour);
        float hourWidth = (right - left) / span;

        // the scale: a line with a tick and a label at each hour
        canvas.drawLine(left, lineY, right, lineY, linePaint);
        for (int hour = startHour; hour <= startHour + span; hour++) {
            float x = left + (hour - startHour) * hourWidth;
            canvas.drawLine(x, lineY - 3 * density, x, lineY + 3 * density, linePaint);
            int label = hour % 12 == 0 ? 12 : hour % 12;
            canvas.drawText(String.valueOf(label), x, lineY - 6 * density, textPaint);
        }

        // the marker: the start time of the first agenda of the current page's group
        if (timeConstant < 0 || agendaArray == null || currentPage >= agendaArray.size()
                || agendaArray.get(currentPage).getAgendaList().isEmpty()) {
            return;
        }
        Agenda agenda = agendaArray.get(currentPage).getAgendaList().get(0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(agenda.getStartTime());
        float time = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60f - timeConstant;
        float x = left + Math.max(0, Math.min(span, time)) * hourWidth;
        canvas.drawCircle(x, lineY, 4 * density, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
