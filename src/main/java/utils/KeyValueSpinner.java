/*
 * Keeps the list it was given and reads it by position in getIndexById and in both view methods,
 * so a caller can turn a stored id into the position to select on the spinner.
 */
package utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Spinner adapter over KeyValue items, showing their text.
 */
public class KeyValueSpinner extends ArrayAdapter<KeyValue> {

    private final ArrayList<KeyValue> items;

    public KeyValueSpinner(Context context, ArrayList<KeyValue> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.items = items;
    }

    /**
     * Position of the item with this id, -1 when there is none.
     */
    public int getIndexById(int id) {
        // A linear scan that returns the first match, so the earliest position wins when ids
        // repeat; for example, ids 5, 7, 7 searched for 7 give 1.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The simple_spinner_item layout is a single TextView, which is what lets this cast hold;
        // its text is then set from getValue, the same string toString gives.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(items.get(position).getValue());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Same as getView, for the rows of the open list built from simple_spinner_dropdown_item.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(items.get(position).getValue());
        return view;
    }
}
