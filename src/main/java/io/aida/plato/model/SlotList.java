/*
 * Holds slots sorted by their natural order and answers calendar questions over them: grouping by
 * local day, filtering by month, and whether any slot is still free.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class SlotList extends ArrayList<Slot> {

    public SlotList() {
    }

    public SlotList(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new Slot(JsonParser.getObject(jsonArray, i)));
        }
        // Sorted once here, so the per-day lists built in getSlotsByDate keep this order.
        Collections.sort(this);
    }

    public TreeMap<Date, SlotList> getSlotsByDate() {
        TreeMap<Date, SlotList> slotsByDate = new TreeMap<Date, SlotList>();
        for (Slot slot : this) {
            // Keys are local midnight of the start day, and the TreeMap keeps the days ascending;
            // for example, slots at 09:00 and 14:00 on one day share one key and one list.
            Date day = startOf(slot.getStartDate(), Calendar.DAY_OF_MONTH);
            if (!slotsByDate.containsKey(day)) {
                slotsByDate.put(day, new SlotList());
            }
            slotsByDate.get(day).add(slot);
        }
        return slotsByDate;
    }

    public List<Date> availableDays() {
        return new ArrayList<Date>(getSlotsByDate().keySet());
    }

    public SlotList slotsForMonth(Date month) {
        SlotList slots = new SlotList();
        Date monthStart = startOf(month, Calendar.MONTH);
        for (Slot slot : this) {
            // Matches year and month together, because both sides are reduced to 00:00 on the 1st.
            if (startOf(slot.getStartDate(), Calendar.MONTH).equals(monthStart)) {
                slots.add(slot);
            }
        }
        return slots;
    }

    public boolean hasBookableSlots() {
        for (Slot slot : this) {
            if (!slot.isBooked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the default time zone. For MONTH it also moves to the 1st; for any other field it keeps
     * the day and clears only the time.
     */
    private static Date startOf(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (field == Calendar.MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
