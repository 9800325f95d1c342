package de.lorvenix.gba;

import android.widget.ZoomButtonsController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/** osmdroid's MapView calls setZoomIn/OutEnabled; Robolectric's shadow skips the constructor, so its controls are null. */
@Implements(ZoomButtonsController.class)
public class ShadowZoom extends ShadowZoomButtonsController {
  @Implementation protected void setZoomInEnabled(boolean b) {}
  @Implementation protected void setZoomOutEnabled(boolean b) {}
}
