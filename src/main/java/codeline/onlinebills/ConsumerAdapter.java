/*
 * Backs the saved-number drop-down with two lists: numbers holds every saved entry, and shown
 * holds those that start with the last prefix the Filter published. getCount, getItem and getView
 * all read shown. The Filter builds a new subset with matching and, when it publishes, keeps the
 * prefix too, so updateItems can narrow a replaced list the same way. A remove tap maps its row
 * back to a position in numbers, not in shown, and hands that index to positionCallback.
 */
package codeline.onlinebills;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of saved numbers for an AutoCompleteTextView. The shown rows are those that start with
 * the typed text; each row's remove control reports the number's index in the list passed in.
 */
public final class ConsumerAdapter extends BaseAdapter implements Filterable {
  private final Context context;
  private final int layout;
  private final PositionCallback positionCallback;
  private List<String> numbers;
  private List<String> shown;
  private CharSequence prefix;

  public ConsumerAdapter(Context context, int layout, List<String> numbers, PositionCallback positionCallback) {
    this.context = context;
    this.layout = layout;
    this.positionCallback = positionCallback;
    this.numbers = numbers;
    // A null constraint matches every number, so the list starts unfiltered.
    this.shown = matching(null);
  }

  /**
   * Shows the given list, still narrowed to the last typed text.
   */
  public void updateItems(List<String> items) {
    this.numbers = items;
    this.shown = matching(prefix);
    notifyDataSetChanged();
  }

  /**
   * Keeps input order: with numbers [111, 122, 211] and constraint "1", the result is [111, 122].
   */
  private List<String> matching(CharSequence constraint) {
    List<String> result = new ArrayList<>();
    for (String number : numbers) {
      if (constraint == null || number.startsWith(constraint.toString())) {
        result.add(number);
      }
    }
    return result;
  }

  @Override
  public int getCount() {
    return shown.size();
  }

  @Override
  public String getItem(int i) {
    return shown.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The id is the position in shown, so the same number gets another id after the filter
    // changes.
    return i;
  }

  @Override
  public View getView(int i, View convertView, ViewGroup parent) {
    // A recycled row keeps its old text and listener, so both are set again on every call.
    View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
    final String number = getItem(i);
    ((TextView) row.findViewById(R.id.tvSuggestion)).setText(number);
    row.findViewById(R.id.tvRemove).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            // indexOf searches the full list: with numbers [A, B, C] shown as [B, C], tapping C
            // reports 2. A duplicate reports its first occurrence, and a number no longer in
            // numbers reports -1.
            positionCallback.onPositionSelected(numbers.indexOf(number));
          }
        });
    return row;
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        List<String> found = matching(constraint);
        results.values = found;
        results.count = found.size();
        return results;
      }

      @Override
      @SuppressWarnings("unchecked")
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // Kept so that updateItems can apply the same narrowing again.
        prefix = constraint;
        shown = (List<String>) results.values;
        notifyDataSetChanged();
      }
    };
  }
}
