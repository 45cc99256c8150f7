/*
 * Declares the per-prop setters a blur view manager must implement, each taking the target view
 * and a value; the overlay color is a boxed Integer, so it may be null.
 */
package video;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface BlurViewManagerInterface extends ViewManagerWithGeneratedInterface {
    void setBlurAmount(View view, int blurAmount);
    void setOverlayColor(View view, Integer overlayColor);
    void setBlurRadius(View view, int blurRadius);
    void setDownsampleFactor(View view, int downsampleFactor);
    void setBlurType(View view, String blurType);
    void setAutoUpdate(View view, boolean autoUpdate);
    void setEnabled(View view, boolean enabled);
}
