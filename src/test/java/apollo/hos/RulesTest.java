package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import bussinessLogic.rulesets.EventManagerUtil;
import modelClasses.Driver;
import modelClasses.Event;
import modelClasses.Violation;
import utils.Core;
import utils.Utils;

/**
 * The hours-of-service rules of each rule-set family, run through EventManagerUtil as the
 * change-status screen runs them: limits, shift and cycle resets, breaks.
 */
public class RulesTest extends AppTestBase {

    /** Each run is another driver, with a log of its own. */
    private static int lastDriverId = 700;

    private static final int DRIVING = 1, ON_DUTY = 2, FRAME = 3, CYCLE = 4, BREAK = 5;

    /**
     * Runs a driver of the rule set through the statuses given as (status, hours in it) pairs,
     * after 48 hours off duty, the last one ending now; returns the violations codes found.
     */
    private static List<Integer> run(int ruleSet, Object... steps) {
        Driver driver = new Driver();
        driver.setHosDriverId(++lastDriverId);
        driver.setHosClientId(100);
        driver.setRuleSet(ruleSet);
        driver.setTimeZone("America/Chicago");
        driver.setJurisdictionCode(Utils.isCanada(ruleSet) ? Core.JurisdictionCode.CANADA_SOUTH.getCode() : Core.JurisdictionCode.USA.getCode());
        double total = 48;
        for (int i = 1; i < steps.length; i += 2)
            total += ((Number) steps[i]).doubleValue();
        long timestamp = System.currentTimeMillis() / 1000 - (long) (total * 3600);

        List<Integer> codes = new ArrayList<>();
        Event last = null;
        List<Object> all = new ArrayList<>(List.of("OFF", 48));
        all.addAll(List.of(steps));
        all.add("OFF");
        for (int i = 0; i < all.size(); i += 2) {
            Event event = status((String) all.get(i), driver.getHosDriverId(), timestamp);
            List<Violation> violations = new ArrayList<>();
            EventManagerUtil.UpdateValuesForDutyStatusChange(event, last, driver, violations, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            for (Violation violation : violations)
                codes.add(violation.getViolationCode());
            last = event;
            if (i + 1 < all.size())
                timestamp += (long) (((Number) all.get(i + 1)).doubleValue() * 3600);
        }
        return codes;
    }

    private static Event status(String status, int hosDriverId, long timestamp) {
        Event event = new Event();
        event.setHosDriverId(hosDriverId);
        event.setHosClientId(100);
        event.setMobileId("4f1c2a9e7b3d5c80");
        event.setTimestamp(timestamp);
        event.setType(Core.HeaderType.EVENT.ordinal());
        event.setEventType(Core.EventType.DUTY_STATUS.ordinal());
        event.setEventCode(List.of("", "OFF", "SB", "D", "ON").indexOf(status));
        event.setNewDriverStatus(status);
        event.setEventStatus(Core.EventStatus.ACTIVE.ordinal());
        event.setCity("");
        event.setState("");
        event.setLatitude("");
        event.setLongitude("");
        event.setRemark("");
        return event;
    }

    @Test
    public void usaDrivingWindowBreakAndTheirResets() {
        // 11 hours of driving (with the 30-minute break taken after 6 h).
        assertEquals(List.of(), run(1, "ON", 0.5, "D", 6, "OFF", 0.5, "D", 4.9));
        assertEquals(List.of(DRIVING), run(1, "ON", 0.5, "D", 6, "OFF", 0.5, "D", 5.5));
        // 10 hours off start a new shift; 9 hours don't.
        assertEquals(List.of(), run(1, "D", 7, "OFF", 10, "D", 7));
        assertTrue(run(1, "D", 7, "OFF", 9, "D", 7).contains(DRIVING));
        // The 14-hour window keeps running while off duty.
        assertEquals(List.of(ON_DUTY), run(1, "ON", 2, "OFF", 5, "ON", 6.5, "D", 1));
        // 8 hours of driving need a 30-minute break; 30 minutes on duty count as one.
        assertEquals(List.of(BREAK), run(1, "D", 8.5));
        assertEquals(List.of(), run(1, "D", 5, "ON", 0.5, "D", 3.5));
    }

    @Test
    public void usaCycleAndItsRestart() {
        // 70 hours in 8 days: six days of 11.5 hours on duty, then a seventh.
        Object[] week = {"ON", 0.5, "D", 6, "OFF", 0.5, "D", 5, "OFF", 12,
                "ON", 0.5, "D", 6, "OFF", 0.5, "D", 5, "OFF", 12,
                "ON", 0.5, "D", 6, "OFF", 0.5, "D", 5, "OFF", 12,
                "ON", 0.5, "D", 6, "OFF", 0.5, "D", 5, "OFF", 12,
                "ON", 0.5, "D", 6, "OFF", 0.5, "D", 5, "OFF", 12,
                "ON", 0.5, "D", 6, "OFF", 0.5, "D", 5, "OFF", 12,
                "ON", 0.5, "D", 6, "OFF", 0.5, "D", 5};
        assertTrue(run(1, week).contains(CYCLE));
        // The same week with a 34-hour restart in the middle.
        Object[] restarted = week.clone();
        restarted[29] = 34;
        assertFalse(run(1, restarted).contains(CYCLE));
        // Oilfield restarts after 24 hours.
        restarted[29] = 24;
        assertFalse(run(4, restarted).contains(CYCLE));
        assertTrue(run(1, restarted).contains(CYCLE));
    }

    @Test
    public void canadaDrivingOnDutyElapsedAndEightHourReset() {
        assertEquals(List.of(), run(5, "ON", 0.5, "D", 12.9));
        assertEquals(List.of(DRIVING), run(5, "ON", 0.5, "D", 13.5));
        // On duty counts only the hours worked: 2 h, 5 h off, 6.5 h would pass the US window.
        assertEquals(List.of(), run(5, "ON", 2, "OFF", 5, "ON", 6.5, "D", 1));
        // 16 hours elapsed since the shift began.
        assertEquals(List.of(FRAME), run(5, "ON", 1, "OFF", 7, "D", 8.5));
        // 8 hours off start a new shift.
        assertEquals(List.of(), run(5, "D", 10, "OFF", 8, "D", 10));
    }

    @Test
    public void canadaCycleAndItsThirtySixHourRestart() {
        // 70 hours in 7 days: any six of these days are 75 hours on duty.
        Object[] week = {"ON", 0.5, "D", 6, "OFF", 0.5, "D", 6, "OFF", 11,
                "ON", 0.5, "D", 6, "OFF", 0.5, "D", 6, "OFF", 11,
                "ON", 0.5, "D", 6, "OFF", 0.5, "D", 6, "OFF", 11,
                "ON", 0.5, "D", 6, "OFF", 0.5, "D", 6, "OFF", 11,
                "ON", 0.5, "D", 6, "OFF", 0.5, "D", 6, "OFF", 11,
                "ON", 0.5, "D", 6, "OFF", 0.5, "D", 6, "OFF", 11,
                "ON", 0.5, "D", 6, "OFF", 0.5, "D", 6};
        assertTrue(run(5, week).contains(CYCLE));
        Object[] restarted = week.clone();
        restarted[29] = 36;
        assertFalse(run(5, restarted).contains(CYCLE));
        // The US 34 hours are not enough in Canada: the six days after them still make 75 hours.
        restarted = week.clone();
        restarted[9] = 34;
        assertTrue(run(5, restarted).contains(CYCLE));
    }

    @Test
    public void albertaGoesThroughItsOwnRules() {
        assertEquals(List.of(), run(20, "ON", 0.5, "D", 5.5, "OFF", 0.5, "D", 5.5));
        assertTrue(run(20, "ON", 0.5, "D", 5.5, "OFF", 0.5, "D", 8).contains(DRIVING));
        // 8 hours off start a new shift; 7 don't.
        assertEquals(List.of(), run(20, "ON", 0.5, "D", 5.5, "OFF", 0.5, "D", 5.5, "OFF", 8, "D", 5.5, "OFF", 0.5, "D", 5));
        assertTrue(run(20, "ON", 0.5, "D", 5.5, "OFF", 0.5, "D", 5.5, "OFF", 7, "D", 5.5, "OFF", 0.5, "D", 5).contains(DRIVING));
        // The Alberta break after 6 hours of driving in one go.
        assertTrue(run(20, "D", 7).contains(EventManagerUtil.getShiftBreakViolationCode(20, 31)));
        // No cycle limit.
        assertEquals(0, EventManagerUtil.getOnDutyCycleViolationCode(20));
    }

    @Test
    public void alaskaAndPassengerLimits() {
        // Alaska: 15 hours of driving, 20 hours on duty, no window, no 30-minute break.
        assertEquals(List.of(), run(17, "ON", 0.5, "D", 14.5));
        assertEquals(List.of(DRIVING), run(18, "ON", 0.5, "D", 6, "OFF", 0.5, "D", 9.5));
        assertEquals(List.of(ON_DUTY), run(17, "ON", 8, "D", 6, "ON", 6.5, "D", 0.5));
        // Passenger: 10 hours of driving, 15 on duty, 8 hours off reset.
        assertEquals(List.of(DRIVING), run(9, "D", 10.5));
        assertEquals(List.of(), run(9, "D", 9, "OFF", 8, "D", 9));
        assertEquals(List.of(ON_DUTY), run(9, "ON", 15.5, "D", 0.5));
    }
}
