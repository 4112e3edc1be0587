/*
 * Builds a trailer's inspection list for one of seven form templates: the United States list,
 * three Canada schedules and three Quebec lists. Each fill method empties the inherited element
 * list, then calls the inherited addElement once per element. Each call passes an element id, the
 * element's name resource, an array of minor-defect resources and an array of major-defect
 * resources. Because every fill method clears first, the list ends up with only the elements added
 * by the last fill method called. getCategoryId gives this subclass the value 1, where the tractor
 * list gives 0.
 */
package modelClasses.dvir;

import apollo.hos.R;

/**
 * The inspection list of one trailer of a DVIR, per form template.
 */
public class TrailerInspectionData extends InspectionData {

    public TrailerInspectionData() {
    }

    /**
     * Category value of trailer lists; VehicleInspectionData returns 0 for the tractor, so this
     * number is the only difference the two subclasses report through this hook.
     */
    @Override
    protected int getCategoryId() {
        return 1;
    }

    /**
     * United States DVIR items of a trailer.
     */
    public void fillForUSA() {
        // Clearing first means a refill starts from an empty list instead of adding to the
        // elements of a template filled earlier.
        getElements().clear();
        // Element ids step by 100 within a template (2100 to 2500). Trailer templates use even
        // thousands (2000 up to 14000) and the tractor's use odd ones, so no id is in two
        // templates. Every United States element passes an empty major array, so its 12 items are
        // all minor: brakes 2, lights 3, tires 2, coupling 2, body 3.
        addElement(2100, R.string.dvir_el_brakes, new int[]{R.string.dvir_service_brakes, R.string.dvir_brake_air_lines}, new int[]{});
        addElement(2200, R.string.dvir_el_lights, new int[]{R.string.dvir_tail_lights, R.string.dvir_turn_signals, R.string.dvir_reflectors}, new int[]{});
        addElement(2300, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tires, R.string.dvir_wheels_rims}, new int[]{});
        addElement(2400, R.string.dvir_el_coupling, new int[]{R.string.dvir_king_pin, R.string.dvir_coupling_devices}, new int[]{});
        addElement(2500, R.string.dvir_el_body, new int[]{R.string.dvir_doors, R.string.dvir_landing_gear, R.string.dvir_suspension_springs}, new int[]{});
    }

    /**
     * Canada trip inspection, schedule 1: trailer minor and major defects.
     */
    public void fillForCanadaSchedule1() {
        getElements().clear();
        // Every Canada schedule 1 element has items on both sides; air brakes and tires/wheels
        // each list one minor and two major items.
        addElement(4100, R.string.dvir_el_air_brakes, new int[]{R.string.dvir_audible_air_leak}, new int[]{R.string.dvir_pushrod_stroke, R.string.dvir_brake_inoperative});
        addElement(4200, R.string.dvir_el_coupling, new int[]{R.string.dvir_coupler_damaged}, new int[]{R.string.dvir_coupler_insecure});
        addElement(4300, R.string.dvir_el_lights, new int[]{R.string.dvir_lamp_not_working}, new int[]{R.string.dvir_stop_lamps_out});
        addElement(4400, R.string.dvir_el_suspension, new int[]{R.string.dvir_suspension_air_leak}, new int[]{R.string.dvir_spring_broken});
        addElement(4500, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tire_damaged}, new int[]{R.string.dvir_tire_flat, R.string.dvir_wheel_nut_loose});
    }

    /**
     * Canada trip inspection, schedule 2: trailer minor and major defects.
     */
    public void fillForCanadaSchedule2() {
        getElements().clear();
        // Three elements, each with exactly one minor and one major item.
        addElement(6100, R.string.dvir_el_brakes, new int[]{R.string.dvir_audible_air_leak}, new int[]{R.string.dvir_brake_inoperative});
        addElement(6200, R.string.dvir_el_lights, new int[]{R.string.dvir_lamp_not_working}, new int[]{R.string.dvir_stop_lamps_out});
        addElement(6300, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tire_damaged}, new int[]{R.string.dvir_tire_flat});
    }

    /**
     * Canada trip inspection, schedule 3: trailer minor and major defects.
     */
    public void fillForCanadaSchedule3() {
        getElements().clear();
        // Brakes use slow pressure build-up as the minor item here, and a fourth body element
        // (8400) adds frame items that schedule 2 lacks.
        addElement(8100, R.string.dvir_el_brakes, new int[]{R.string.dvir_slow_pressure_build_up}, new int[]{R.string.dvir_brake_inoperative});
        addElement(8200, R.string.dvir_el_lights, new int[]{R.string.dvir_lamp_not_working}, new int[]{R.string.dvir_stop_lamps_out});
        addElement(8300, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tire_damaged}, new int[]{R.string.dvir_tire_flat});
        addElement(8400, R.string.dvir_el_body, new int[]{R.string.dvir_frame_damaged}, new int[]{R.string.dvir_frame_cracked});
    }

    /**
     * Quebec inspection list 1: trailer minor and major defects.
     */
    public void fillForCanadaQuebecList1() {
        getElements().clear();
        // Same elements as Canada schedule 1 minus suspension, with one item on each side and ids
        // 10100 to 10400.
        addElement(10100, R.string.dvir_el_air_brakes, new int[]{R.string.dvir_audible_air_leak}, new int[]{R.string.dvir_brake_inoperative});
        addElement(10200, R.string.dvir_el_coupling, new int[]{R.string.dvir_coupler_damaged}, new int[]{R.string.dvir_coupler_insecure});
        addElement(10300, R.string.dvir_el_lights, new int[]{R.string.dvir_lamp_not_working}, new int[]{R.string.dvir_stop_lamps_out});
        addElement(10400, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tire_damaged}, new int[]{R.string.dvir_tire_flat});
    }

    /**
     * Quebec inspection list 2: trailer minor and major defects.
     */
    public void fillForCanadaQuebecList2() {
        getElements().clear();
        // The same resources as Canada schedule 2; only the element ids (12100 to 12300) differ.
        addElement(12100, R.string.dvir_el_brakes, new int[]{R.string.dvir_audible_air_leak}, new int[]{R.string.dvir_brake_inoperative});
        addElement(12200, R.string.dvir_el_lights, new int[]{R.string.dvir_lamp_not_working}, new int[]{R.string.dvir_stop_lamps_out});
        addElement(12300, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tire_damaged}, new int[]{R.string.dvir_tire_flat});
    }

    /**
     * Quebec inspection list 3: trailer minor and major defects.
     */
    public void fillForCanadaQuebecList3() {
        getElements().clear();
        // The first three elements of Canada schedule 3 with the same resources, without the body
        // element.
        addElement(14100, R.string.dvir_el_brakes, new int[]{R.string.dvir_slow_pressure_build_up}, new int[]{R.string.dvir_brake_inoperative});
        addElement(14200, R.string.dvir_el_lights, new int[]{R.string.dvir_lamp_not_working}, new int[]{R.string.dvir_stop_lamps_out});
        addElement(14300, R.string.dvir_el_tires_wheels, new int[]{R.string.dvir_tire_damaged}, new int[]{R.string.dvir_tire_flat});
    }
}
