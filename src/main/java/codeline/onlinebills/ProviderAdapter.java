package codeline.onlinebills;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows ProviderItem rows from row_providers and reports taps to the listener given at
 * construction.
 */
public final class ProviderAdapter extends RecyclerView.Adapter<ProviderAdapter.ProviderViewHolder> {
  private final ArrayList<ProviderItem> items;
  private final ProviderClickListener listener;
  /**
   * The list is held by reference, not copied, so changes to it need a notify call before the rows
   * update.
   */
  public ProviderAdapter(ArrayList<ProviderItem> dataList, ProviderClickListener callbackProvider) {
    this.items = dataList;
    this.listener = callbackProvider;
  }

  @Override
  public ProviderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    // attachToRoot is false because RecyclerView attaches the row itself.
    View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_providers, viewGroup, false);
    return new ProviderViewHolder(inflate);
  }

  @Override
  public void onBindViewHolder(ProviderViewHolder viewHolderProviders, int i) {
    final ProviderItem item = items.get(i);
    final ProviderItem provider = item;
    viewHolderProviders.getTitleView().setText(provider.getTitle());
    viewHolderProviders.getDescriptionView().setText(provider.getDescription());
    viewHolderProviders.getImageView().setImageResource(provider.getImageRes());
    // Set on every bind because holders are reused; a tap reports the item captured at bind time,
    // not the holder's current position.
    viewHolderProviders.getRowLayout().setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            getListener(ProviderAdapter.this).onProviderSelected(item);
          }
        });
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public static final ProviderClickListener getListener(ProviderAdapter adapter) {
    return adapter.listener;
  }

  public interface ProviderClickListener {
    void onProviderSelected(ProviderItem item);
  }

  public final class ProviderViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView descriptionView;
    private AppCompatImageView imageView;
    private ConstraintLayout rowLayout;
    /**
     * Views are looked up once per holder; each id must exist in row_providers with the cast type,
     * or the cast throws.
     */
    public ProviderViewHolder(View itemView) {
      super(itemView);
      View findViewById = itemView.findViewById(R.id.tvProviderTitle);
      this.titleView = (TextView) findViewById;
      View findViewById2 = itemView.findViewById(R.id.tvProviderDescription);
      this.descriptionView = (TextView) findViewById2;
      View findViewById3 = itemView.findViewById(R.id.ivProvider);
      this.imageView = (AppCompatImageView) findViewById3;
      View findViewById4 = itemView.findViewById(R.id.rowParent);
      this.rowLayout = (ConstraintLayout) findViewById4;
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
