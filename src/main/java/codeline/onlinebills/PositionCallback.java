/*
 * Callback that receives a single int position when a selection is reported.
 */
package codeline.onlinebills;

public interface PositionCallback {
  void onPositionSelected(int position);
}
