package app.lordalia;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.uimanager.e1_2;

public interface FilterManagerInterface
    extends e1_2 {
  /**
   * Unit strings may be null when absent. Length setters receive Dynamic wrappers rather than
   * numbers.
   */
  void setPrimitiveUnits(View view, String value);

  void setHeight(View view, Dynamic value);

  void setFilterUnits(View view, String value);

  void setX(View view, Dynamic value);

  void setName(View view, String value);

  void setWidth(View view, Dynamic value);

  void setY(View view, Dynamic value);
}
