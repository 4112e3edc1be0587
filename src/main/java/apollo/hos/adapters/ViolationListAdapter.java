/*
 * Binds a list of violations to list rows with alternating backgrounds, showing each violation's
 * text, its timestamp in the driver's time zone, and a flag and name for its rule set. getView
 * reuses a recycled row when one is passed in and looks up the rule set for every row through
 * RuleSetBL, while one date formatter, set up in the constructor, serves every row.
 */
package apollo.hos.adapters;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import bussinessLogic.RuleSetBL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.RuleSet;
import modelClasses.Violation;

import utils.Utils;

public class ViolationListAdapter extends BaseAdapter
{
    /**
     * Built once and shared by all rows: 12-hour clock with an AM/PM marker and the zone name in
     * parentheses, in US locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
    private List<Violation> items;
    private AppCompatActivity context;

    /**
     * The driver must not be null, and its time zone is fixed into the formatter here. The list
     * reference is stored as is, so the adapter reads whatever the caller's list holds at draw
     * time.
     */
    public ViolationListAdapter(AppCompatActivity _context, List<Violation> _items, Driver driver)
    {
        context = _context;
        items = _items;

        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public Object getItem(int i) { return items.get(i); }

    @Override
    public long getItemId(int i) { return i; }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        // Inflate only when nothing is recycled. Because rows are reused, every view below must be
        // set on each call, or a row would keep an earlier item's values.
        if(convertView == null)
        {
            vi = context.getLayoutInflater().inflate(R.layout.list_item_violation, parent, false);
        }

        if(i % 2 == 0)
        {
            vi.setBackground(vi.getResources().getDrawable(R.drawable.ripple));
        }
        else
        {
            vi.setBackground(vi.getResources().getDrawable(R.drawable.ripple_different_color));
        }

        Violation vio = items.get(i);
        if(vio != null)
        {
            TextView tvViolation = vi.findViewById(R.id.tvStartTime);
            TextView tvDate = vi.findViewById(R.id.textView2);
            LinearLayout llRuleSet = vi.findViewById(R.id.llRuleSet);

            ImageView ivFlag = vi.findViewById(R.id.ivFlag);
            TextView tvName = vi.findViewById(R.id.tvNameRuleSet);

            RuleSet ruleSet = RuleSetBL.getRuleSetName(vio.getHosRuleSetId());

            // Rule set id 8 always shows the Mexico flag. Otherwise a found rule set that
            // Utils.isCanada accepts shows Canada, and anything else, including an unknown id,
            // shows USA.
            ivFlag.setImageResource(vio.getHosRuleSetId() == 8 ? R.drawable.mexico : (ruleSet != null ? (Utils.isCanada(ruleSet.getRulesetId()) ? R.drawable.canada : R.drawable.usa) : R.drawable.usa));

            if(ruleSet != null)
            {
                tvName.setText((ruleSet.getRulesetName() != null ? ruleSet.getRulesetName() : ""));
            }
            else
            {
                // This branch is needed so a recycled row does not keep the previous row's rule
                // set name.
                tvName.setText("");
            }

            // The stored timestamp is in seconds and Date takes milliseconds. The 1000L keeps the
            // multiplication in long.
            String date = dateFormat.format(new Date(vio.getViolationTimestamp() * 1000L));

            tvViolation.setText(vio.getViolation());
            tvDate.setText(date);
        }

        return vi;
    }
}
