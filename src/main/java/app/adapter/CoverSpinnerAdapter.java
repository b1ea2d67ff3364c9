/*
 * Supplies the rows of a cover-picker spinner. Each row pairs a title from the covers_arrays
 * string resource with the drawable at the same index in coverResIds. Titles are loaded once in
 * the constructor, and getView inflates a fresh spinner_items_covers row on every call.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.zenrira.cafejomle.R;

public class CoverSpinnerAdapter extends BaseAdapter {
    public LayoutInflater inflater = null;
    public Context context;
    public String[] coverTitles;

    /**
     * Read in parallel with coverTitles by spinner position, so the i-th title in covers_arrays
     * must match the i-th drawable here (positions 0 to 16).
     */
    public int[] coverResIds = {
            R.drawable.scover1,  // 0
            R.drawable.scover2,    // 1
            R.drawable.scover3,    // 2
            R.drawable.scover4,    // 3
            R.drawable.scover5,    // 4
            R.drawable.scover6,    // 5
            R.drawable.scover7,    // 6
            R.drawable.scover8,    // 7
            R.drawable.scover9,    // 8
            R.drawable.scover10,   // 9
            R.drawable.scover11,   // 10
            R.drawable.scover12,   // 11
            R.drawable.scover13,   // 12
            R.drawable.scover14,   // 13
            R.drawable.scover15,   // 14
            R.drawable.scover16,   // 15
            R.drawable.scover17,   // 16
    };

    public CoverSpinnerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.coverTitles = this.context.getResources().getStringArray(R.array.covers_arrays);
    }

    @Override
    public int getCount() {
        // The row count comes from the title array, not from coverResIds, so covers_arrays decides
        // which positions getView is asked to draw.
        return coverTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewRow = inflater.inflate(R.layout.spinner_items_covers, null);
        ImageView imageView = (ImageView) viewRow.findViewById(R.id.imageView);
        final TextView textView = (TextView) viewRow.findViewById(R.id.textView);
        imageView.setImageResource(coverResIds[position]);
        textView.setText(coverTitles[position]);

        return viewRow;
    }
}
