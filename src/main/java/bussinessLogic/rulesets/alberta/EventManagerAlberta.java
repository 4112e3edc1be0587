/*
 * Keeps a driver's hours-of-service totals as each duty-status event is recorded, for the rule set
 * numbered 20. UpdateValuesForDutyStatusChange charges the time since the previous status to the
 * matching per-event and per-shift accumulators. After enough off-duty or sleeper time it resets
 * the shift through ResetShift, which may rewrite events back to the last PS event and advance or
 * clear a deferral day. It then checks driving, on-duty, shift-frame and break limits and saves
 * the event, accumulators and violations. Static fields carry the previous shift start, the last
 * PS event and the allowed limits between these steps, so one thread should drive them at a time.
 */
package bussinessLogic.rulesets.alberta;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventEndPoint;
import bussinessLogic.rulesets.EventManagerUtil;

import ecm.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Event;
import modelClasses.EventInformation;
import modelClasses.GPSLocation;
import modelClasses.Violation;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * All state is static and not keyed by driver, so values left by one call are seen by the next
 * call for any driver.
 */
public class EventManagerAlberta {
	/**
	 * Set by UpdateValuesForDutyStatusChange before the status dispatch and read by
	 * UpdateAcumOfEvents when a reset happens; null means no PS event was found in the range
	 * searched.
	 */
	private static Event lastPSEvent;
	private static final String TAG = EventManagerAlberta.class.getSimpleName();

	/**
	 * The allowed hour limits are filled by UpdateAllowedValues and read by checkViolationsShift;
	 * a value of 0 switches off the matching limit check, and after a failed refresh the previous
	 * values stay.
	 */
	private static int allowedShiftDriving = 0;
	private static int allowedShiftOnDuty = 0;
	private static int allowedShiftFrame = 0;
	private static int allowedCycleOnDuty = 0;
	/**
	 * Written first from the accumulator before any reset, then overwritten by ResetShift with the
	 * shift start being replaced; both the PS lookup and moveDeferralShift use it as the start of
	 * their search range.
	 */
	private static long lastShiftStartTimestamp = 0;
	
	/**
	 * Returns true only if the driver has personal use enabled, the device is connected, no
	 * co-driver is in YM, D or PU, the daily PU accumulator is below its limit, and the
	 * driver-status check adds no violation. A null lastStatus throws inside the try, so the error
	 * is logged and false is returned.
	 */
	public static boolean ActivatePersonalUse(Driver curUserObject, Driver curCoDriverObject, DriverAcum curDriverAcum, Event lastStatus) {
		try {
			if (curUserObject != null && 
					curUserObject.getPersonalUse() != 0 &&
					ConnectionManager.getInstance().isDeviceConnected()) {
				
				if (curCoDriverObject != null) {
					String coDriverLastDutyStatus = DriverBL.GetNewDutyStatus(curCoDriverObject.getHosDriverId());
					if ("YM".equals(coDriverLastDutyStatus) ||
							"D".equals(coDriverLastDutyStatus) ||
							"PU".equals(coDriverLastDutyStatus)) { // Co Driver Status
						return false;
					}
				}
				
				// The daily PU total is compared with a fixed threshold; reaching or passing it
				// blocks activation.
				if (curDriverAcum != null && curDriverAcum.getPuDailyAcum() >= 46.6028) { // Daily Limit for PU
					return false;
				}
				
				// With no accumulator there is nothing to check against, so activation is allowed
				// at once.
				if (curDriverAcum != null) {
					Event lastOfflineEvent = EventBL.GetBefore(curUserObject.getHosDriverId(), lastStatus.getTimestamp());
					List<Violation> curViolations = new ArrayList<Violation>();
					// The current status is passed as the event and the one before it as the
					// previous status, with zero duration. If no earlier event exists,
					// checkViolations skips the check, the list stays empty and activation is
					// allowed.
					checkViolations(lastStatus, lastOfflineEvent, curDriverAcum, curUserObject, curViolations, 0);
					if (curViolations.size() == 0) {  // No Violations
						return true;
					}
				} else {
					return true;
				}
			}
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".ActivatePersonalUse: " + ex.getMessage());
		}
		return false;		
	}

	/**
	 * Keeps only bits 0 and 2 to 7, so bit 1 and every bit above the low byte are cleared; for
	 * example 7 gives 5.
	 */
	public static int DisableAdverseCondition(int CurrentAdverseConditionList) {
		return CurrentAdverseConditionList & 0xfd;
	}

	/**
	 * Sets bit 1 and leaves the other bits as they are; for example 5 gives 7.
	 */
	public static int EnableAdverseCondition(int CurrentAdverseConditionList) {
		return CurrentAdverseConditionList | 0x2;
	}

	/**
	 * Moves the day start forward by whole elapsed days only; the cast truncates toward zero. For
	 * a start of 0 and an event at 100000 s: 100000 / 86400 = 1.157, which truncates to 1, so the
	 * result is 86400. An event less than a day ahead, or an earlier one, leaves the start
	 * unchanged.
	 */
	public static long GetDayStartTime(long CurrentDayStartTimestamp, long EventTimestamp) {
		return (long) (CurrentDayStartTimestamp + (int) ((EventTimestamp - CurrentDayStartTimestamp) / 3600.0 / 24.0) * 24 * 3600.0);
	}

	/**
	 * Returns the day start only when it falls strictly inside the status interval; a boundary
	 * that equals either end gives 0.
	 */
	public static long GetStartDayInsideStatus(long DayStartTimestamp, long StatusStartTime, long StatusEndTime) {
		long insideTimestamp = 0;
		if (StatusStartTime < DayStartTimestamp && DayStartTimestamp < StatusEndTime) {
			insideTimestamp = DayStartTimestamp;
		}
		return insideTimestamp;
	}

	public static boolean IsAdverseConditionEnable(int AdverseConditionList) {
		return (AdverseConditionList & 0x2) == 0x2;
	}

	/**
	 * Any exception, such as a null event, is logged and the method returns false.
	 */
	public static boolean IsTeamDriver(Event evt) {
		// Team driving needs a co-driver that differs from the driver.
		boolean result = false;
		try {
			if((evt.getHosCoDriverId() > 0) && (evt.getHosDriverId() != evt.getHosCoDriverId())){
				result = true;
			}
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".IsTeamDriver: " + ex.getMessage());
		}
		return result;
	}

	/**
	 * Loads Deferral information for current driver shift
	 */
	private static void LoadDeferralInformation(DriverAcum curDriverAcum, Driver curUserObject) {
		// Any failure is swallowed, and the accumulator keeps the deferral values it had.
		try {
			long currentTimeSec = System.currentTimeMillis() / 1000;
			// Load Deferral Information for current time
			String deferralCodes = "'" + Core.EventCodeDeferral.NONE.getCode() + "'"; // None
			deferralCodes += ",'" + Core.EventCodeDeferral.DAY_1.getCode() + "'"; // Deferral Day 1 - Off Duty Time
			deferralCodes += ",'" + Core.EventCodeDeferral.DAY_2.getCode() + "'"; // Deferral Day 2 - Off Duty Time
			List<Integer> ruleSets = new ArrayList<Integer>();
			ruleSets.add(20); // Alberta
			// Searches from the accumulator's shift start up to now for an event with one of the
			// three deferral codes under rule set 20.
			Event curDeferralEvent = EventBL.existDeferralEventByCodeAndRuleSet(curUserObject.getHosDriverId(), curDriverAcum.getShiftStartTimestamp(), currentTimeSec, deferralCodes, ruleSets);
			// The accumulator is only overwritten when a deferral event with a nonzero code is
			// found; otherwise its current deferral day, timestamp and deferred minutes stay.
			if (curDeferralEvent != null && curDeferralEvent.getEventCode() != 0) {
				curDriverAcum.setDeferralDay(curDeferralEvent.getEventCode());
				curDriverAcum.setDeferralTimestamp(curDeferralEvent.getTimestamp());
				curDriverAcum.setOffDutyTimeDeferred(curDeferralEvent.getOffDutyTimeDeferred());
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Starts a new shift at the current event and moves the deferral day forward.
	 */
	private static void ResetShift(DriverAcum curDriverAcum, Event curEvent, Event lastStatus, Driver curUserObject) {
		// Zeroes the shift totals, the four violation flags and the sleeper split, so the next
		// limit checks start fresh and each limit can be reported once more in the new shift.
		curDriverAcum.setDrvShiftAcum(0);
		curDriverAcum.setOnShiftAcum(0);
		// This must run before the shift start is replaced below, because moveDeferralShift and
		// UpdateAcumOfEvents look back to the old start.
		setLastShiftStartTimestamp(curDriverAcum.getShiftStartTimestamp()); // Save Last ShiftStartTimestamp for UpdateAcumOfEvents
		curDriverAcum.setShiftStartTimestamp(curEvent.getTimestamp());
		curDriverAcum.setVioDrvShift(0); // Reset Driving Shift Violation
		curDriverAcum.setVioOnShift(0); // Reset On Duty Shift Violation
		curDriverAcum.setVioShift(0); // Reset Shift Violation
		curDriverAcum.setVioBreak(0); // Reset Break Violation
		curDriverAcum.setSbSplitDuration(0);
		curDriverAcum.setSbSplitTimestamp(0);
		curEvent.setOnAcum(0);
		curEvent.setdAcum(0);
		// Only one event should carry the shift-reset marker: if the previous status held it, the
		// marker is cleared, that event is saved and queued for transfer, and then the current
		// event takes it.
		if (lastStatus.getResetType() == 1) {
			lastStatus.setResetType(0);
			EventBL.UpdateEvent(lastStatus);
			EventBL.AddEventToTransfer(lastStatus, Core.TransferMotive.ADD_EVENT.ordinal(), null);
		}
		curEvent.setResetType(1); // Reset Shift
		// Deferral day 1 moves to day 2 and keeps the deferred minutes. Day 2 passes zero minutes,
		// which makes moveDeferralShift clear all deferral data.
		if (curDriverAcum.getDeferralDay() == 1) // Deferral Day 1 - Off Duty Time
			moveDeferralShift(curEvent, curDriverAcum, curUserObject, 2,
				MyApplication.GetAppContext().getString(R.string.deferral_shift_2),
				curDriverAcum.getOffDutyTimeDeferred());
		else if (curDriverAcum.getDeferralDay() == 2) // Deferral Day 2 - Off Duty Time
			moveDeferralShift(curEvent, curDriverAcum, curUserObject, 0,
				MyApplication.GetAppContext().getString(R.string.text_remark_none), 0);
	}

	/**
	 * Update Acum of events between PS and Off Duty/SB Status.
	 */
	private static void UpdateAcumOfEvents(Event curEvent, Event lastStatus, DriverAcum curDriverAcum, Driver curUserObject,
			double durationTime) {
		// Any exception is swallowed, leaving the events that were already saved and the last
		// values assigned.
		try {
			// Runs only when a PS event was found for this shift; otherwise the current event
			// keeps the values set by the caller.
			if (lastPSEvent != null) {
				Event currentPSEvent = lastPSEvent;
				// The list runs from the PS event to the current event, and its first entry is
				// taken to be the PS event itself.
				List<Event> eventsToUpdate = EventBL.GetEventsByTimestamps(curUserObject.getHosDriverId(), currentPSEvent.getTimestamp(), curEvent.getTimestamp());
				if (eventsToUpdate.size() > 0) {
					eventsToUpdate.remove(0); // remove currentPSEvent
					for (Event curUpdateEvent : eventsToUpdate) {
						// Recalculation
						String lastDutyStatus = EventBL.GetNewDutyStatus(currentPSEvent);
						
						// Each duration is measured from the previous event in the chain, since
						// currentPSEvent moves forward on every pass. For example, a PS event at 0
						// followed by an event at 7200 gives 2.0 hours.
						double currentDuration = (curUpdateEvent.getTimestamp() - currentPSEvent.getTimestamp()) / 3600d;
						
						// The status of the previous event decides whether the interval counts as
						// on-duty or off-duty time.
						switch (lastDutyStatus) {
							case "ON":
							case "YM":
							case "D":
								curUpdateEvent.setOnDuty(currentDuration);
								curUpdateEvent.setOnAcum(currentPSEvent.getOnAcum() + currentDuration);
								curDriverAcum.setOnShiftAcum(curDriverAcum.getOnShiftAcum() + currentDuration);
								break;
							case "OFF":
							case "PU":
							case "SB":
							case "PS":
								curUpdateEvent.setOnDuty(0);
								curUpdateEvent.setOffDuty(currentDuration);
								curUpdateEvent.setOffAcum(currentPSEvent.getOffAcum() + currentDuration);
								curUpdateEvent.setOnAcum(currentPSEvent.getOnAcum());
								// Time that was counted as on-duty while in PS is taken back from
								// the daily and cycle on-duty totals, but only for events after
								// the day or cycle start. With the example above, 2 hours are
								// removed.
								if ("PS".equals(lastDutyStatus)) {
									// Update Daily/Cycle Accum
									if (curUpdateEvent.getTimestamp() > curDriverAcum.getDayStartTimestamp())
										curDriverAcum.setOnDailyAcum(curDriverAcum.getOnDailyAcum() - currentDuration);
									if (curUpdateEvent.getTimestamp() > curDriverAcum.getCycleStartTimestamp())
										curDriverAcum.setOnCycleAcum(curDriverAcum.getOnCycleAcum() - currentDuration);
								}
								break;
						}
						EventBL.UpdateEvent(curUpdateEvent);
						EventBL.AddEventToTransfer(curUpdateEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
						// Update Acum
						DriverAcumBL.UpdateDriverAcum(curDriverAcum);
						currentPSEvent = curUpdateEvent;
					}
				}
				// Copies the rebuilt values of the last event in the chain onto lastStatus in
				// memory only (lastStatus is not saved here). The current event's off-duty total
				// is then continued from them. If the list was empty, the PS event's own values
				// are used.
				lastStatus.setOffDuty(currentPSEvent.getOffDuty());
				lastStatus.setOffAcum(currentPSEvent.getOffAcum());
				lastStatus.setOnDuty(currentPSEvent.getOnDuty());
				lastStatus.setOnAcum(currentPSEvent.getOnAcum());	
				curEvent.setOffDuty(durationTime);
				curEvent.setOffAcum(lastStatus.getOffAcum() + durationTime);
				curEvent.setOnAcum(lastStatus.getOnAcum());
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The limits come from EventManagerUtil, keyed by the driver's rule set and jurisdiction; the
	 * on-duty limit also depends on whether short haul is on (flag equal to 1). Errors are logged
	 * and the old static values stay.
	 */
	private static void UpdateAllowedValues(Event curEvent, DriverAcum curDriverAcum, Driver curUserObject) {
		try {
			// GPS Location
			if (Utils.isCanada(curUserObject.getRuleSet())) {
				GPSLocation gpsPosition = Utils.GetGPSLocation();
				if (gpsPosition != null && gpsPosition.getLatitude() != 0)
					String.valueOf(gpsPosition.getLatitude());
				else if (curEvent != null) {
					try {
						Double.parseDouble(curEvent.getLatitude());
						curEvent.getLatitude();
					} catch (Exception ex) {
					}
				}
			}
			// Update values for allowed max hours based on Positining
			allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(curUserObject.getRuleSet(), curUserObject.getJurisdictionCode(), false);
			allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(curUserObject.getRuleSet(), curUserObject.getJurisdictionCode(), false, curUserObject.getShortHaulEnabled() == 1);
			allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(curUserObject.getRuleSet(), curUserObject.getJurisdictionCode());
			allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(curUserObject.getRuleSet(), curUserObject.getJurisdictionCode());
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".UpdateAllowedValues: " + ex.getMessage());
		}
	}

	/**
	 * Update Hours in related to duty status logic (Off Duty, SB, On Duty,
	 * Driving)
	 */
	public static DriverAcum UpdateValuesForDutyStatusChange(Event curEvent, Event lastStatus, Driver curUserObject, List<Violation> curViolations,
			int transferMotive, EventInformation eventInformation) {

		// A null list is replaced locally, so any violations found here do not reach the caller's
		// list.
		if (curViolations == null) {
			curViolations = new ArrayList<>();
		}

		DriverAcum curDriverAcum = null;
		try {

			// Get or Create new driver Acum
			curDriverAcum = DriverAcumBL.GetDriverAcum(curEvent.getHosDriverId());
			// The cycle start is only used to seed a new accumulator below.
			long daysCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(curUserObject, curEvent.getTimestamp());
			// With no stored accumulator, a zeroed one is created and added. With a stored one but
			// no previous status, a zeroed one replaces it by update. Both start the day, shift
			// and related timestamps at the current event.
			if (curDriverAcum == null) {
				
				curDriverAcum = new DriverAcum(curEvent.getHosDriverId(), 0.0, 0.0, 0.0, curEvent.getTimestamp(),
					daysCycleTimestamp, 0, 0, 0, 0, 0.0, curEvent.getTimestamp(),
					0,
					curEvent.getTimestamp(), 0, curEvent.getTimestamp(),
					0,
					curEvent.getTimestamp(), 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0,
					daysCycleTimestamp, daysCycleTimestamp, 0,
					0, 0,
					0, 0,
					0, 0.0, 0, 0.0, 0L);
				DriverAcumBL.AddDriverAcum(curDriverAcum);
			} else if (lastStatus == null) {
				curDriverAcum = new DriverAcum(curEvent.getHosDriverId(), 0.0, 0.0, 0.0, curEvent.getTimestamp(),
					daysCycleTimestamp, 0, 0, 0, 0, 0.0, curEvent.getTimestamp(),
					0,
					curEvent.getTimestamp(), 0, curEvent.getTimestamp(),
					0,
					curEvent.getTimestamp(), 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0,
					daysCycleTimestamp, daysCycleTimestamp, 0,
					0, 0,
					0, 0,
					0, 0.0, 0, 0.0, 0L);
				DriverAcumBL.UpdateDriverAcum(curDriverAcum);
			}

			// Load Deferral Information
			LoadDeferralInformation(curDriverAcum, curUserObject);
			// Update day start timestamp
			curDriverAcum.setDayStartTimestamp(GetDayStartTime(curDriverAcum.getDayStartTimestamp(), curEvent.getTimestamp()));
			
			// Saved before the status dispatch, because ResetShift may overwrite it and the PS
			// lookup needs the shift start in effect before this event.
			setLastShiftStartTimestamp(curDriverAcum.getShiftStartTimestamp()); // Watch out, overrides the value

			if (lastStatus != null) {

				String lastDutyStatus = EventBL.GetNewDutyStatus(lastStatus);
				String currentDutyStatus = EventBL.GetNewDutyStatus(curEvent);
				// Timestamps are in seconds, so the gap is turned into hours; for example a
				// previous status at 1000 and a current event at 8200 give 2.0 hours.
				double durationTime = (curEvent.getTimestamp() - lastStatus.getTimestamp()) / 3600d;
				curEvent.setDurationTime(durationTime);

				// Retrieve Last PS
				lastPSEvent = EventBL.GetEventPS(curUserObject.getHosDriverId(), getLastShiftStartTimestamp(), lastStatus.getTimestamp());

				 // The elapsed time belongs to the previous status, so that status picks the
				 // handler. PS is counted as on-duty here, and the PS event looked up just above
				 // lets a later reset take that time back. Unknown statuses add nothing.
				 switch (lastDutyStatus) {
					case "PS":
					case "ON":
					case "YM":
						  onDutyTime(curEvent, lastStatus, curDriverAcum, durationTime);
					break;
					case "D":
						drivingDutyTime(curEvent, lastStatus, curDriverAcum, durationTime);
					break;
					case "SB":
						sbDutyTime(curEvent, lastStatus, curEvent.getDurationTime(), curUserObject, curDriverAcum);
					break;
					case "OFF":
					case "PU":
						offDutyTime(curEvent, lastStatus, curEvent.getDurationTime(), curUserObject, curDriverAcum, curViolations);
					break;
					default:
					break;
				}

				// Check Violations
				if (currentDutyStatus.equals("D")
						|| lastDutyStatus.equals("D")) {
					// Limits are only checked when driving starts or ends with this event.
					checkViolations(curEvent, lastStatus, curDriverAcum, curUserObject, curViolations, durationTime);
				}
			}

			// The event is saved only after its accumulators and reset marker are set, and its new
			// local id is stored on it before it is queued for transfer.
			curEvent.setHosHeaderId(EventBL.AddEvent(curEvent));
			EventBL.AddEventToTransfer(curEvent, transferMotive, eventInformation);
			// Reloaded because a reset may have created or changed a deferral event during the
			// dispatch.
			LoadDeferralInformation(curDriverAcum, curUserObject);
			DriverAcumBL.UpdateDriverAcum(curDriverAcum);

			// Duplicate violations are removed before each one is saved and queued for transfer.
			curViolations = ViolationBL.RemoveTwiceViolations(curViolations);
			for (Violation currentViolation : curViolations) {
				currentViolation.setLocalViolationId(ViolationBL.AddViolation(currentViolation));
				ViolationBL.AddViolationToTransfer(currentViolation);
			}
			
			EventEndPoint.ProcessEndPoint(curEvent, lastStatus, curUserObject, curDriverAcum);
			
		} catch (Exception ex) {
			Utils.CreateLogFile(TAG + ".UpdateValuesForDutyStatusChange: " + ex.getMessage());
		}
		// Returns null if loading failed, and possibly a partly updated accumulator if a later
		// step threw.
		return curDriverAcum;
	}

	/**
	 * When the computed cycle start is later than the stored one, the on-duty cycle hours are
	 * rebuilt from the new start with an open end and the result is saved; an earlier or equal
	 * start changes nothing.
	 */
	public static void checkAdjustCycle(DriverAcum curAcum, Driver curDriver) {
		if (curAcum != null &&
				curDriver != null) {
			try {
				long daysCycle = EventManagerUtil.GetDaysCycleTimestamp(curAcum, curDriver.getRuleSet());
				if (daysCycle > curAcum.getCycleStartTimestamp()) {
					curAcum.setOnCycleAcum(getOnDutyCycle(curDriver.getHosDriverId(), daysCycle, 0));
					curAcum.setCycleStartTimestamp(daysCycle);
					DriverAcumBL.UpdateDriverAcum(curAcum);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Any null argument skips the check without adding anything, which is why a missing previous
	 * event yields no violations.
	 */
	private static void checkViolations(Event curEvent, Event lastStatus, DriverAcum curAcum, Driver curUser,
			List<Violation> curViolations, double durationTime) {
		if (curEvent != null &&
				lastStatus != null &&
				curAcum != null &&
				curUser != null &&
				curViolations != null) {
			try {
				checkViolationsShift(curEvent, lastStatus, curAcum, curUser, curViolations, durationTime);
			} catch (Exception ex) {
				Utils.CreateLogFile(TAG + ".CheckViolations: " + ex.getMessage());
			}
		}
	}

	/**
	 * Each violation found also sets its flag on the accumulator, so one already reported in this
	 * shift is not raised again until ResetShift clears the flags.
	 */
	private static void checkViolationsShift(Event curEvent, Event lastStatus, DriverAcum curAcum, Driver curUser,
			List<Violation> curViolations, double durationTime) {
		if (curEvent != null && lastStatus != null && curAcum != null && curUser != null && curViolations != null) {
			try {

				// The allowed limits are refreshed before any of the checks below read them.
				String lastDutyStatus = EventBL.GetNewDutyStatus(lastStatus);
				String currentDutyStatus = EventBL.GetNewDutyStatus(curEvent);

				// Update values for Allowed Max Hours for Driving, On Duty and
				// Shift
				UpdateAllowedValues(curEvent, curAcum, curUser);

				// Break checks after a sleeper berth period
				if (currentDutyStatus.equals("D") && curAcum.getDrvShiftAcum() > 0) {
					// Looks for the sleeper period inside the current shift; the event right after
					// it is taken as its end.
					Event startSBEvent = EventBL.FindEventDriving(curUser, curAcum.getShiftStartTimestamp(), curEvent);
					if (startSBEvent != null) {
						Event endSBEvent = EventBL.GetAfter(curUser.getHosDriverId(), startSBEvent.getTimestamp());
						if (endSBEvent != null) {
							// Both durations are measured from the end of the sleeper period: its
							// length in hours and the whole minutes until the current event.
							double sbDuration = (endSBEvent.getTimestamp() - startSBEvent.getTimestamp())
									/ 3600D;
							// Minutes between the end of the SB period and the current event
							int shiftPeriodInMinutes = (int) Math.floor((curEvent.getTimestamp() - endSBEvent.getTimestamp()) / 60D);
							Violation breakViolation = null;
							// A 3 to 4 hour sleeper period needs 10 minutes before driving
							// resumes, and a period over 4 and up to 6 hours needs 30. For
							// example, 3.5 hours followed by driving 5 minutes later gives the
							// 10-minute violation.
							if (sbDuration >= 3 && sbDuration <= 4 && shiftPeriodInMinutes < 10) {
								// Shift Break (10 minutes)
								int violationCode = EventManagerUtil.getShiftBreakViolationCode(curUser.getRuleSet(), 10);
								breakViolation = new Violation(curEvent.getHosDriverId(), lastStatus.getTimestamp(), curEvent.getTimestamp(), violationCode, " 10 Minutes break Shift Driving");
								curAcum.setVioBreak(1);
								curViolations.add(breakViolation);
							} else if (sbDuration > 4 && sbDuration <= 6 && shiftPeriodInMinutes < 30) {
								// Shift Break (30 minutes)
								int violationCode = EventManagerUtil.getShiftBreakViolationCode(curUser.getRuleSet(), 30);
								breakViolation = new Violation(curEvent.getHosDriverId(), lastStatus.getTimestamp(), curEvent.getTimestamp(), violationCode, " 30 Minutes break Shift Driving");
								curAcum.setVioBreak(1);
								curViolations.add(breakViolation);
							}
						}
					}
				}
				// Applies when a driving period that just ended ran past 6 hours but stayed under
				// the driving limit.
				if (lastDutyStatus.equals("D")
						&& curAcum.getDrvShiftAcum() > 0
						&& allowedShiftDriving > 0
						&& durationTime > 6
						&& durationTime < allowedShiftDriving) {
					// Shift Break (Drives 6 plus)
					int violationCode = EventManagerUtil.getShiftBreakViolationCode(curUser.getRuleSet(), 31);
					// The violation ends when the 6th hour was reached: for 7.5 hours of driving,
					// 1.5 × 3600 = 5400 s before the current event.
					long breakInsideShiftTimestamp = (long) (curEvent.getTimestamp() - ((durationTime - 6) * 3600));
					Violation breakInsideShiftViolation = new Violation(curEvent.getHosDriverId(), lastStatus.getTimestamp(), breakInsideShiftTimestamp, violationCode, "  30 Minutes break Shift Driving after 6 Hours Driving");
					curAcum.setVioBreak(1);
					curViolations.add(breakInsideShiftViolation);
				}

				// Check Driving Shift Limit.
				int violationCode = EventManagerUtil.getDrivingShiftViolationCode(curUser.getRuleSet());
				// Two cases are checked: driving starts with the shift total already at or over
				// the limit, so the violation ends at this event; or a driving period ends over
				// the limit, so it ends at the moment the limit was crossed.
				if (violationCode > 0 &&
						allowedShiftDriving > 0 &&
						curAcum.getVioDrvShift() == 0) {
					if (currentDutyStatus.equals("D") && curAcum.getDrvShiftAcum() >= allowedShiftDriving) {
						// On Driving Limit Exceeded
						Violation onDrivingViolation = new Violation(curEvent.getHosDriverId(), lastStatus.getTimestamp(), curEvent.getTimestamp(), violationCode, String.valueOf(allowedShiftDriving) + " Hours Shift Driving Limit");
						curAcum.setVioDrvShift(1);
						curViolations.add(onDrivingViolation);
					}
					if (lastDutyStatus.equals("D") && curAcum.getDrvShiftAcum() > allowedShiftDriving) {
						// Limit Inside Status has passed the limit
						long onDrivingLimitTimestamp = (long) (curEvent.getTimestamp() - ((curAcum.getDrvShiftAcum() - allowedShiftDriving) * 3600));
						// The crossing time is found by going back from the current event by the
						// excess; for a 13-hour limit and 14.25 hours driven, that is 1.25 × 3600
						// = 4500 s.
						Violation onDrivingViolation = new Violation(curEvent.getHosDriverId(), lastStatus.getTimestamp(), onDrivingLimitTimestamp, violationCode, String.valueOf(allowedShiftDriving) + " Hours Shift Driving Limit");
						curAcum.setVioDrvShift(1);
						curViolations.add(onDrivingViolation);
					}
				}

				// Check On duty shift limit.
				violationCode = EventManagerUtil.getOnDutyShiftViolationCode(curUser.getRuleSet());
				// The same two cases as the driving limit, applied to the shift on-duty total.
				if (violationCode > 0 &&
						allowedShiftOnDuty > 0 &&
						curAcum.getVioOnShift() == 0) {
					if (currentDutyStatus.equals("D") && curAcum.getOnShiftAcum() >= allowedShiftOnDuty) {
						// On Duty Limit Exceeded
						Violation onDutyViolation = new Violation(curEvent.getHosDriverId(), lastStatus.getTimestamp(),
								curEvent.getTimestamp(), violationCode, String.valueOf(allowedShiftOnDuty) + " Hours Shift OnDuty Limit");
						curAcum.setVioOnShift(1);
						curViolations.add(onDutyViolation);
					}
					if (lastDutyStatus.equals("D") && curAcum.getOnShiftAcum() > allowedShiftOnDuty) {
						// Limit Inside Status has passed the limit
						long onDutyLimitTimestamp = (long) (curEvent.getTimestamp() - ((curAcum.getOnShiftAcum() - allowedShiftOnDuty) * 3600));
						Violation onDutyViolation = new Violation(curEvent.getHosDriverId(), lastStatus.getTimestamp(), onDutyLimitTimestamp, violationCode, String.valueOf(allowedShiftOnDuty) + " Hours Shift OnDuty Limit");
						curAcum.setVioOnShift(1);
						curViolations.add(onDutyViolation);
					}
				}

				// Check Shift Limit.
				violationCode = EventManagerUtil.getShiftViolationCode(curUser.getRuleSet());
				// The hours returned for the shift's events push the shift-frame deadline later.
				List<Event> eventsShift = EventBL.GetEventsByTimestamps(curUser.getHosDriverId(), curAcum.getShiftStartTimestamp(), curEvent.getTimestamp());
				double totalTime = EventBL.GetOffTimeFromStartShift(curUser, curAcum, curEvent, eventsShift);
				// The deadline is the shift start plus the allowed frame plus those extra hours;
				// for example a start of 0, a 16-hour frame and 2 extra hours give 18 × 3600 =
				// 64800 s. Starting to drive at or after it, or driving across it, raises the
				// violation.
				if (violationCode > 0 &&
						allowedShiftFrame > 0 &&
						curAcum.getVioShift() == 0) {
					if (currentDutyStatus.equals("D") &&
							(curAcum.getShiftStartTimestamp() + ((allowedShiftFrame + totalTime) * 3600)) <= curEvent.getTimestamp()) {
						// Shift Limit Exceeded
						Violation shiftViolation = new Violation(curEvent.getHosDriverId(), lastStatus.getTimestamp(),
								curEvent.getTimestamp(), violationCode, String.valueOf(allowedShiftFrame) + " Hours Shift Limit");
						curAcum.setVioShift(1);
						curViolations.add(shiftViolation);
					}
					if (lastDutyStatus.equals("D") &&
							(curAcum.getShiftStartTimestamp() + ((allowedShiftFrame + totalTime) * 3600)) < curEvent.getTimestamp()) {
						// Limit Inside Status has passed the limit
						long shiftFrameLimitTimestamp = (long) (curAcum.getShiftStartTimestamp() + ((allowedShiftFrame + totalTime) * 3600));
						// When driving crossed the deadline, the violation ends at the deadline
						// rather than at the current event.
						Violation shiftViolation = new Violation(curEvent.getHosDriverId(), lastStatus.getTimestamp(), shiftFrameLimitTimestamp, violationCode, String.valueOf(allowedShiftFrame) + " Hours Shift Limit");
						curAcum.setVioShift(1);
						curViolations.add(shiftViolation);
					}
				}
			} catch (Exception ex) {
				Utils.CreateLogFile(TAG + ".checkViolationsShift: " + ex.getMessage());
			}
		}
	}

	/**
	 * Driving time counts both as on-duty and as driving, for the event's running totals and for
	 * the shift totals.
	 */
	private static void drivingDutyTime(Event curEvent, Event lastStatus, DriverAcum curDriverAcum, double durationTime) {
		try {
			curEvent.setOnDuty(durationTime);
			curEvent.setDriving(durationTime);
			curEvent.setOnAcum(lastStatus.getOnAcum() + durationTime);
			curEvent.setdAcum(lastStatus.getdAcum() + durationTime);
			// Update Shift Accum Values
			curDriverAcum.setOnShiftAcum(curDriverAcum.getOnShiftAcum() + durationTime);
			curDriverAcum.setDrvShiftAcum(curDriverAcum.getDrvShiftAcum() + durationTime);
		} catch (Exception ex) {
		}
	}

	public static long getLastShiftStartTimestamp() {
		return lastShiftStartTimestamp;
	}

	/**
	 * Adds up the hours spent in ON, D or YM between the two timestamps; an end of 0 means no
	 * upper bound. A start of 0, or an end at or before the start, gives 0. If an error occurs,
	 * the hours summed so far are returned.
	 */
	public static double getOnDutyCycle(int driverId, long startTimestamp, long endTimestamp) {
        double cycleHours = 0;
        if (startTimestamp > 0 &&
        		(endTimestamp == 0 || startTimestamp < endTimestamp)) {
        	try {
				List<Event> eventsCycle = EventBL.GetEventsByTimestamps(driverId, startTimestamp, endTimestamp);
				Event lastStatus = null;
				for (Event curEvent : eventsCycle) {
					// Events at or before the start add no time; they only become the previous
					// status for the next event.
					if (curEvent.getTimestamp() > startTimestamp) {
						// For the first event inside the range, the status before it is read from
						// storage. If there is none, it is treated as OFF and adds nothing.
						if (lastStatus == null) {
							lastStatus = EventBL.GetBefore(driverId, curEvent.getTimestamp());
						}
						if (lastStatus == null) {
							lastStatus = new Event();
							lastStatus.setNewDriverStatus("OFF");
						}
						
						double sDuration = 0;
						String statusDuty = EventBL.GetNewDutyStatus(lastStatus);
						if ("ON".equals(statusDuty) ||
								"D".equals(statusDuty) ||
								"YM".equals(statusDuty)) {
							// A status that began before the range start is counted only from the
							// start. For example, D at 400, start at 1000 and the next event at
							// 4600 give (4600 − 1000) / 3600 = 1 hour.
							if (lastStatus.getTimestamp() >= startTimestamp) {
								sDuration = (curEvent.getTimestamp() - lastStatus.getTimestamp()) / 3600d;
							} else if (lastStatus.getTimestamp() < startTimestamp) {
								sDuration = (curEvent.getTimestamp() - startTimestamp) / 3600d;
							}
							cycleHours += sDuration;
						}
					}
					// Each event becomes the previous status for the next one, so each interval is
					// charged to the status that opened it.
					lastStatus = curEvent;
				}
        	} catch (Exception ex) {
        	}
        }
        return cycleHours;
	}

	/**
	 * The deferral event is written with the new shift start's timestamp and the given remark and
	 * minutes; errors are swallowed.
	 */
	private static void moveDeferralShift(Event curEvent, DriverAcum curDriverAcum, Driver curUserObject, int deferralDay, String deferralRemark, int deferralTime) {
		try {
			// Zero deferred minutes means the deferral is ending, so the accumulator's day,
			// timestamp and minutes are all cleared, whatever deferral day is passed.
			if (deferralTime == 0) {
				// Clean Data
				curDriverAcum.setDeferralDay(0);
				curDriverAcum.setDeferralTimestamp(0);
				curDriverAcum.setOffDutyTimeDeferred(0);
			} else {
				curDriverAcum.setDeferralDay(deferralDay);
			}

			// Check if already activated
			String deferralCodes = "'" + Core.EventCodeDeferral.NONE.getCode() + "'"; // None
			deferralCodes += ",'" + Core.EventCodeDeferral.DAY_1.getCode() + "'"; // Deferral Day 1 - Off Duty Time
			deferralCodes += ",'" + Core.EventCodeDeferral.DAY_2.getCode() + "'"; // Deferral Day 2 - Off Duty Time
			List<Integer> ruleSets = new ArrayList<Integer>();
			ruleSets.add(20); // Alberta
			// Searches between the previous shift start saved by ResetShift and the new shift
			// start, so it only finds deferral events inside the shift that just ended.
			Event curDeferralEvent = EventBL.existDeferralEventByCodeAndRuleSet(curUserObject.getHosDriverId(), lastShiftStartTimestamp, curDriverAcum.getShiftStartTimestamp(), deferralCodes, ruleSets);
			// An event is created when none exists or when its code differs from the target day,
			// so the same deferral is not recorded twice.
			if (curDeferralEvent == null ||
					curDeferralEvent.getEventCode() != deferralDay) {
				// Deferral Event not exists, save Deferral event
				EventBL.createDeferralEvent(deferralDay, Core.EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), deferralRemark, curEvent.getTimestamp(), deferralTime);
			}
		} catch (Exception ex) {
		}
	}

	private static void offDutyTime(Event curEvent, Event lastStatus, double durationTime, Driver curUserObject, DriverAcum curDriverAcum,
			List<Violation> curViolations) {
		// The off-duty total carries on from the previous status and is only zeroed by an on-duty
		// period, so back-to-back OFF, PU and SB periods add up toward a reset.
		try {
			curEvent.setOffDuty(durationTime);
			curEvent.setOffAcum(lastStatus.getOffAcum() + durationTime);
			curEvent.setOnAcum(lastStatus.getOnAcum());
			curEvent.setdAcum(lastStatus.getdAcum());

			// Check Shift Driving (Off Duty limit to reset shift
			// timestamps/values)
			if (curDriverAcum.getDeferralDay() == 1) { // Deferral Day 1 - Off Duty Time
				// Deferred time is stored in minutes and turned into hours here. On day 1 it
				// counts toward the 8 hours: with 120 minutes, 6 hours off is enough.
				double offDeferredTime = curDriverAcum.getOffDutyTimeDeferred() / 60d;
				if ((curEvent.getOffAcum() + offDeferredTime) >= 8) {
					ResetShift(curDriverAcum, curEvent, lastStatus, curUserObject); // Update reset values for dates and day acums
				}
			} else if (curDriverAcum.getDeferralDay() == 2) { // Deferral Day 2 - Off Duty Time
				double offDeferredTime = curDriverAcum.getOffDutyTimeDeferred() / 60d;
				// On day 2 the deferred time must be made up: with 120 minutes, 10 hours off are
				// needed.
				if (curEvent.getOffAcum() >= (offDeferredTime + 8)) {
					ResetShift(curDriverAcum, curEvent, lastStatus, curUserObject); // Update reset values for dates and day acums
				}
			} else if (curEvent.getOffAcum() >= 8) {
				ResetShift(curDriverAcum, curEvent, lastStatus, curUserObject); // Update reset values for dates and day acums
			}
			// After a reset, the events since the last PS are recalculated so that the PS time is
			// counted as off-duty.
			if (curEvent.getResetType() == 1) {
				UpdateAcumOfEvents(curEvent, lastStatus, curDriverAcum, curUserObject, durationTime);
			}
			// Marks the event at which the off-duty total reached 24 hours.
			if (curEvent.getOffAcum() >= 24) {
				curDriverAcum.setOff24HTimestamp(curEvent.getTimestamp());
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Used for PS, ON and YM; the elapsed time is added to on-duty totals but not to driving.
	 */
	private static void onDutyTime(Event curEvent, Event lastStatus, DriverAcum curDriverAcum, double durationTime) {
		try {
			curEvent.setOnDuty(durationTime);
			curEvent.setOnAcum(lastStatus.getOnAcum() + durationTime);
			curEvent.setdAcum(lastStatus.getdAcum());

			// Update Shift Accum Values
			curDriverAcum.setOnShiftAcum(curDriverAcum.getOnShiftAcum() + durationTime);
			// Zeroing the off-duty total means any later off-duty stretch must count toward a
			// reset from scratch.
			curEvent.setOffAcum(0);
		} catch (Exception ex) {
		}
	}

	private static void sbDutyTime(Event curEvent, Event lastStatus, double durationTime, Driver curUserObject, DriverAcum curDriverAcum) {
		try {
			// A team needs a co-driver different from the driver, and that changes the sleeper
			// split threshold below.
			boolean isTeamDriver = IsTeamDriver(curEvent);
			curEvent.setOffDuty(durationTime);
			curEvent.setOffAcum(lastStatus.getOffAcum() + durationTime);
			curEvent.setOnAcum(lastStatus.getOnAcum());
			curEvent.setdAcum(lastStatus.getdAcum());

			// Check Shift Driving (Off Duty limit to reset shift
			// timestamps/values)
			if (curDriverAcum.getDeferralDay() == 1) { // Deferral Day 1 - Off Duty Time
				double offDeferredTime = curDriverAcum.getOffDutyTimeDeferred() / 60d;
				if ((curEvent.getOffAcum() + offDeferredTime) >= 8) {
					ResetShift(curDriverAcum, curEvent, lastStatus, curUserObject); // Update reset values for dates and day acums
				}
			} else if (curDriverAcum.getDeferralDay() == 2) { // Deferral Day 2 - Off Duty Time
				double offDeferredTime = curDriverAcum.getOffDutyTimeDeferred() / 60d;
				if (curEvent.getOffAcum() >= (offDeferredTime + 8)) {
					ResetShift(curDriverAcum, curEvent, lastStatus, curUserObject); // Update reset values for dates and day acums
				}
			} else if (curEvent.getOffAcum() >= 8) {
				ResetShift(curDriverAcum, curEvent, lastStatus, curUserObject); // Update reset values for dates and day acums
			} else {	
				// STB
				if (curEvent.getDurationTime() >= 4 && isTeamDriver ||
					curEvent.getDurationTime() >= 2 && !isTeamDriver) {
					// A qualifying sleeper period (at least 4 hours for a team, at least 2 hours
					// solo) is paired with the stored split. A reset happens when the two together
					// reach 8 hours, or 10 hours for a solo driver in the CANADA_SOUTH
					// jurisdiction. For example, a stored 3 hours plus 5 hours now gives 8, which
					// resets outside that jurisdiction.
					double sbResetTime = 8;
					if (curEvent.getDurationTime() >= 2 && !isTeamDriver &&
							curUserObject.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) { // STB With at least 2 hours
						sbResetTime = 10;
					}
					if ((curDriverAcum.getSbSplitDuration() + curEvent.getDurationTime()) >= sbResetTime) {
						ResetShift(curDriverAcum, curEvent, lastStatus, curUserObject); // Update reset values for dates and day acums
					} else {
						// Without a reset, this period replaces the stored split, so only the most
						// recent qualifying period is paired with the next one.
						curDriverAcum.setSbSplitDuration(curEvent.getDurationTime());
						curDriverAcum.setSbSplitTimestamp(curEvent.getTimestamp());
					}
				} else {
					// A sleeper period too short to qualify drops any stored split.
					curDriverAcum.setSbSplitDuration(0);
					curDriverAcum.setSbSplitTimestamp(0);
				}
			}
			// As in offDutyTime, a reset triggers recalculation of the events after the last PS.
			if (curEvent.getResetType() == 1) {
				UpdateAcumOfEvents(curEvent, lastStatus, curDriverAcum, curUserObject, durationTime);
			}
			if (curEvent.getOffAcum() >= 24) {
				curDriverAcum.setOff24HTimestamp(curEvent.getTimestamp());
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Written by UpdateValuesForDutyStatusChange and ResetShift; later readers see whichever of
	 * the two ran last.
	 */
	public static void setLastShiftStartTimestamp(long lastShiftStartTimestamp) {
		EventManagerAlberta.lastShiftStartTimestamp = lastShiftStartTimestamp;
	}
}
