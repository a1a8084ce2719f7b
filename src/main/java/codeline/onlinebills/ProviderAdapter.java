/*
 * Shows a list of ProviderItem entries as RecyclerView rows. Each row is inflated from
 * row_providers and filled with the item's title, description and image. A click anywhere on the
 * row's parent layout passes that item to the listener supplied at construction. The adapter
 * stores the caller's list reference rather than a copy, so any change to that list must be
 * followed by an adapter notification, or the rows shown fall out of step.
 */
package codeline.onlinebills;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class ProviderAdapter extends RecyclerView.Adapter<ProviderAdapter.ProviderViewHolder> {
  private final ArrayList<ProviderItem> items;
  private final ProviderClickListener listener;
  public ProviderAdapter(ArrayList<ProviderItem> items, ProviderClickListener listener) {
    this.items = items;
    this.listener = listener;
  }

  @Override
  public ProviderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // Passing the parent with attachToRoot false applies the row root's layout params while
    // leaving RecyclerView to attach the row itself.
    View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_providers, viewGroup, false);
    return new ProviderViewHolder(row);
  }

  @Override
  public void onBindViewHolder(ProviderViewHolder holder, int position) {
    // Declared final so the click listener captures this exact item. Holders are reused across
    // positions, so a fresh listener is set on every bind, which keeps each click tied to the item
    // currently shown.
    final ProviderItem item = items.get(position);
    holder.getTitleView().setText(item.getTitle());
    holder.getDescriptionView().setText(item.getDescription());
    holder.getImageView().setImageResource(item.getImageRes());
    holder.getRowLayout().setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            listener.onProviderSelected(item);
          }
        });
  }

  @Override
  public int getItemCount() {
    // The count comes straight from the list, so an empty list shows no rows.
    return items.size();
  }

  public interface ProviderClickListener {
    void onProviderSelected(ProviderItem item);
  }

  /**
   * A non-static inner class, so every holder keeps a reference to its enclosing adapter.
   */
  public final class ProviderViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView descriptionView;
    private AppCompatImageView imageView;
    private ConstraintLayout rowLayout;
    /**
     * Views are looked up once per holder; each id must exist in row_providers with the field's
     * type, or the assignment throws.
     */
    public ProviderViewHolder(View itemView) {
      super(itemView);
      this.titleView = itemView.findViewById(R.id.tvProviderTitle);
      this.descriptionView = itemView.findViewById(R.id.tvProviderDescription);
      this.imageView = itemView.findViewById(R.id.ivProvider);
      this.rowLayout = itemView.findViewById(R.id.rowParent);
    }

    public final TextView getTitleView() {
      return this.titleView;
    }

    public final TextView getDescriptionView() {
      return this.descriptionView;
    }

    public final AppCompatImageView getImageView() {
      return this.imageView;
    }

    public final ConstraintLayout getRowLayout() {
      return this.rowLayout;
    }

  }
}
