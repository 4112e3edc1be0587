/*
 * Builds the tractor's inspection list: a United States list, three Canada schedules, three Quebec
 * lists and a crane list. Each fill method empties the inherited element list, then calls the
 * inherited addElement once per element. Each call passes an element id, the element's name
 * resource, an array of minor-defect resources and an array of major-defect resources. Because
 * every fill method clears first, the list holds only the elements of the last fill method called.
 * getCategoryId gives this subclass the value 0, against 1 for TrailerInspectionData. Element ids
 * use odd thousands (1000 up to 15000) stepping by 100 inside a template, so they never match a
 * trailer id.
 */
package modelClasses.dvir;

import apollo.hos.R;

/**
 * The inspection list of the tractor (truck, bus or crane) of a DVIR, per form template.
 */
public class VehicleInspectionData extends InspectionData {

    public VehicleInspectionData() {
    }

    /**
     * Category value of tractor lists; TrailerInspectionData returns 1, so this number alone tells
     * the two subclasses apart through this hook.
     */
    @Override
    protected int getCategoryId() {
        return 0;
    }

    /**
     * United States DVIR items of a truck or tractor.
     */
    public void fillForUSA() {
        // Clearing first keeps elements of a template filled earlier from remaining next to this
        // one.
        getElements().clear();
        // All eight United States elements pass empty major arrays, so their 20 items are all
        // minor: brakes 3, lights 4, tires 2, steering 1, cab 4, coupling 2, engine 3, safety 1.
        addElement(1100, R.string.dvir_el_brakes, new int[]{R.string.dvir_service_brakes, R.string.dvir_parking_brake, R.string.dvir_brake_air_lines}, new int[]{});
        addElement(1200, R.string.dvir_el_lights, new int[]{R.string.dvir_headlights, R.string.dvir_tail_lights, R.string.dvir_turn_signals, R.string.dvir_reflectors}, new int[]{});
        addElement(1300, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tires, R.string.dvir_wheels_rims}, new int[]{});
        addElement(1400, R.string.dvir_el_steering, new int[]{R.string.dvir_steering_mechanism}, new int[]{});
        addElement(1500, R.string.dvir_el_cab, new int[]{R.string.dvir_horn, R.string.dvir_windshield_wipers, R.string.dvir_mirrors, R.string.dvir_windows}, new int[]{});
        addElement(1600, R.string.dvir_el_coupling, new int[]{R.string.dvir_fifth_wheel, R.string.dvir_coupling_devices}, new int[]{});
        addElement(1700, R.string.dvir_el_engine, new int[]{R.string.dvir_oil_level, R.string.dvir_coolant_level, R.string.dvir_exhaust}, new int[]{});
        addElement(1800, R.string.dvir_el_safety, new int[]{R.string.dvir_emergency_equipment}, new int[]{});
    }

    /**
     * Canada trip inspection, schedule 1 (trucks and tractors): minor and major defects.
     */
    public void fillForCanadaSchedule1() {
        getElements().clear();
        // Seven elements, each with both minor and major items. Cab lists two minor and one major
        // item; lights list one minor and two major items.
        addElement(3100, R.string.dvir_el_air_brakes, new int[]{R.string.dvir_audible_air_leak, R.string.dvir_slow_pressure_build_up}, new int[]{R.string.dvir_pushrod_stroke, R.string.dvir_air_loss_rate});
        addElement(3200, R.string.dvir_el_cab, new int[]{R.string.dvir_cab_door, R.string.dvir_defroster}, new int[]{R.string.dvir_driver_door});
        addElement(3300, R.string.dvir_el_coupling, new int[]{R.string.dvir_coupler_damaged}, new int[]{R.string.dvir_coupler_insecure});
        addElement(3400, R.string.dvir_el_lights, new int[]{R.string.dvir_lamp_not_working}, new int[]{R.string.dvir_stop_lamps_out, R.string.dvir_headlamps_out});
        addElement(3500, R.string.dvir_el_steering, new int[]{R.string.dvir_steering_lash}, new int[]{R.string.dvir_steering_lash_limit});
        addElement(3600, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tire_damaged}, new int[]{R.string.dvir_tire_flat, R.string.dvir_wheel_nut_loose});
        addElement(3700, R.string.dvir_el_windshield, new int[]{R.string.dvir_wiper_washer}, new int[]{R.string.dvir_wiper_driver_side});
    }

    /**
     * Canada trip inspection, schedule 2 (buses): minor and major defects.
     */
    public void fillForCanadaSchedule2() {
        getElements().clear();
        // Six elements. Doors/exits and passenger elements appear in no trailer list and, among
        // tractor lists, elsewhere only in Quebec list 2. Brakes, lights and tires each list two
        // major items.
        addElement(5100, R.string.dvir_el_brakes, new int[]{R.string.dvir_audible_air_leak}, new int[]{R.string.dvir_brake_inoperative, R.string.dvir_pushrod_stroke});
        addElement(5200, R.string.dvir_el_doors_exits, new int[]{R.string.dvir_exit_alarm}, new int[]{R.string.dvir_exit_stuck});
        addElement(5300, R.string.dvir_el_passenger, new int[]{R.string.dvir_seat_loose}, new int[]{R.string.dvir_floor_damaged});
        addElement(5400, R.string.dvir_el_lights, new int[]{R.string.dvir_lamp_not_working}, new int[]{R.string.dvir_stop_lamps_out, R.string.dvir_headlamps_out});
        addElement(5500, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tire_damaged}, new int[]{R.string.dvir_tire_flat, R.string.dvir_wheel_nut_loose});
        addElement(5600, R.string.dvir_el_windshield, new int[]{R.string.dvir_wiper_washer}, new int[]{R.string.dvir_wiper_driver_side});
    }

    /**
     * Canada trip inspection, schedule 3: minor and major defects.
     */
    public void fillForCanadaSchedule3() {
        getElements().clear();
        // Five elements, each with exactly one minor and one major item; steering and body are
        // what this list adds over the trailer's schedule 3.
        addElement(7100, R.string.dvir_el_brakes, new int[]{R.string.dvir_slow_pressure_build_up}, new int[]{R.string.dvir_brake_inoperative});
        addElement(7200, R.string.dvir_el_lights, new int[]{R.string.dvir_lamp_not_working}, new int[]{R.string.dvir_headlamps_out});
        addElement(7300, R.string.dvir_el_steering, new int[]{R.string.dvir_steering_lash}, new int[]{R.string.dvir_steering_lash_limit});
        addElement(7400, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tire_damaged}, new int[]{R.string.dvir_tire_flat});
        addElement(7500, R.string.dvir_el_body, new int[]{R.string.dvir_frame_damaged}, new int[]{R.string.dvir_frame_cracked});
    }

    /**
     * Quebec inspection list 1: minor and major defects.
     */
    public void fillForCanadaQuebecList1() {
        getElements().clear();
        // Five elements; air brakes is the only one with two major items, air loss rate and brake
        // inoperative.
        addElement(9100, R.string.dvir_el_air_brakes, new int[]{R.string.dvir_audible_air_leak}, new int[]{R.string.dvir_air_loss_rate, R.string.dvir_brake_inoperative});
        addElement(9200, R.string.dvir_el_cab, new int[]{R.string.dvir_defroster}, new int[]{R.string.dvir_driver_door});
        addElement(9300, R.string.dvir_el_lights, new int[]{R.string.dvir_lamp_not_working}, new int[]{R.string.dvir_stop_lamps_out});
        addElement(9400, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tire_damaged}, new int[]{R.string.dvir_tire_flat});
        addElement(9500, R.string.dvir_el_windshield, new int[]{R.string.dvir_wiper_washer}, new int[]{R.string.dvir_wiper_driver_side});
    }

    /**
     * Quebec inspection list 2 (buses): minor and major defects.
     */
    public void fillForCanadaQuebecList2() {
        getElements().clear();
        // Keeps schedule 2's doors/exits and passenger items. It drops schedule 2's windshield
        // element and the pushrod, headlamp and wheel nut major items, leaving one item on each
        // side of every element.
        addElement(11100, R.string.dvir_el_brakes, new int[]{R.string.dvir_audible_air_leak}, new int[]{R.string.dvir_brake_inoperative});
        addElement(11200, R.string.dvir_el_doors_exits, new int[]{R.string.dvir_exit_alarm}, new int[]{R.string.dvir_exit_stuck});
        addElement(11300, R.string.dvir_el_passenger, new int[]{R.string.dvir_seat_loose}, new int[]{R.string.dvir_floor_damaged});
        addElement(11400, R.string.dvir_el_lights, new int[]{R.string.dvir_lamp_not_working}, new int[]{R.string.dvir_stop_lamps_out});
        addElement(11500, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tire_damaged}, new int[]{R.string.dvir_tire_flat});
    }

    /**
     * Quebec inspection list 3: minor and major defects.
     */
    public void fillForCanadaQuebecList3() {
        getElements().clear();
        // Canada schedule 3 with the same resources but without the steering element, so four
        // elements with ids 13100 to 13400.
        addElement(13100, R.string.dvir_el_brakes, new int[]{R.string.dvir_slow_pressure_build_up}, new int[]{R.string.dvir_brake_inoperative});
        addElement(13200, R.string.dvir_el_lights, new int[]{R.string.dvir_lamp_not_working}, new int[]{R.string.dvir_headlamps_out});
        addElement(13300, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tire_damaged}, new int[]{R.string.dvir_tire_flat});
        addElement(13400, R.string.dvir_el_body, new int[]{R.string.dvir_frame_damaged}, new int[]{R.string.dvir_frame_cracked});
    }

    /**
     * Items of a crane truck.
     */
    public void fillForCrane() {
        getElements().clear();
        // Five elements with minor items only. Brakes and lights reuse United States resources but
        // with fewer items (two each), and crane and hydraulics appear in no other list.
        addElement(15100, R.string.dvir_el_crane, new int[]{R.string.dvir_boom, R.string.dvir_hoist_cables, R.string.dvir_outriggers, R.string.dvir_load_indicator}, new int[]{});
        addElement(15200, R.string.dvir_el_hydraulics, new int[]{R.string.dvir_hydraulic_leaks, R.string.dvir_hydraulic_hoses}, new int[]{});
        addElement(15300, R.string.dvir_el_brakes, new int[]{R.string.dvir_service_brakes, R.string.dvir_parking_brake}, new int[]{});
        addElement(15400, R.string.dvir_el_lights, new int[]{R.string.dvir_headlights, R.string.dvir_tail_lights}, new int[]{});
        addElement(15500, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tires, R.string.dvir_wheels_rims}, new int[]{});
    }
}
