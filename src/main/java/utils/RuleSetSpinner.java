/*
 * Adapts a list of rule sets to a spinner, using the platform's simple spinner layouts and
 * replacing each row's text with the rule set's name.
 */
package utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import modelClasses.RuleSet;

/**
 * Spinner adapter over rule sets, showing their names.
 */
public class RuleSetSpinner extends ArrayAdapter<RuleSet> {

    /**
     * The same list is given to super, so a position used by the adapter indexes this list
     * directly.
     */
    private final ArrayList<RuleSet> ruleSets;

    public RuleSetSpinner(Context context, ArrayList<RuleSet> ruleSets) {
        super(context, android.R.layout.simple_spinner_item, ruleSets);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.ruleSets = ruleSets;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // super inflates or reuses a row from simple_spinner_item, whose root is a TextView, so
        // the cast holds; only the text is then overwritten.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(ruleSets.get(position).getRulesetName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // The open drop-down list gets the same name text, on the dropdown layout set in the
        // constructor.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(ruleSets.get(position).getRulesetName());
        return view;
    }
}
