package video;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface BlurViewManagerInterface extends ViewManagerWithGeneratedInterface {
    void setBlurAmount(View blurAmountProp, int blurAmount);
    /**
     * Boxed Integer, so unlike the int setters this one can receive null.
     */
    void setOverlayColor(View overlayColorProp, Integer overlayColor);
    void setBlurRadius(View blurRadiusProp, int blurRadius);
    void setDownsampleFactor(View downsampleFactorProp, int downsampleFactor);
    void setBlurType(View blurTypeProp, String blurType);
    void setAutoUpdate(View autoUpdateProp, boolean autoUpdate);
    void setEnabled(View enabledProp, boolean enabled);
}
