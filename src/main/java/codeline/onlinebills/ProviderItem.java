/*
 * Value object for one provider: a title, a description, a url and a drawable resource id, which
 * the adapter passes to setImageResource. The fields are set only in the constructor, since there
 * are no setters.
 */
package codeline.onlinebills;

public final class ProviderItem {
  private String title;
  private String description;
  private String url;
  private int imageRes;
  public ProviderItem(String title, String description, String url, int imageRes) {
    this.title = title;
    this.description = description;
    this.url = url;
    this.imageRes = imageRes;
  }

  public final String getTitle() {
    return this.title;
  }

  public final String getDescription() {
    return this.description;
  }

  public final String getUrl() {
    return this.url;
  }

  public final int getImageRes() {
    return this.imageRes;
  }

}
