// Stand-in for the JavaScript side of a React Native app (there is no JavaScript engine here).
// It receives every event that native code emits through RCTDeviceEventEmitter, prints it and hands
// it to the listeners that the start or a test registers; and it calls native modules by name the
// way JavaScript does (callNativeModule), returning the promise the module settles.
package com.facebook.react.bridge;

import android.util.Log;
import androidx.annotation.Nullable;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JavaScriptSide implements DeviceEventManagerModule.RCTDeviceEventEmitter {
  /** A JavaScript listener of native events. */
  public interface Listener {
    void onEvent(String eventName, @Nullable Object data);
  }

  /** Told when the first listener of an event name is added and when its last one is removed. */
  public interface ListenerCountObserver {
    void onListenersChanged(String eventName, int count);
  }

  /** A native module that takes JavaScript calls itself (e.g. an Expo module). */
  public interface CallableModule extends NativeModule {
    void callFromJavaScript(String methodName, List<Object> args, Promise promise);
  }

  private static final String TAG = "ReactNativeJS";

  private final ReactContext reactContext;
  private final List<Registration> listeners = new CopyOnWriteArrayList<>();
  private final List<ListenerCountObserver> observers = new CopyOnWriteArrayList<>();
  private final List<String[]> emitted = new CopyOnWriteArrayList<>();

  private static class Registration {
    final String eventName;
    final Listener listener;

    Registration(String eventName, Listener listener) {
      this.eventName = eventName;
      this.listener = listener;
    }
  }

  JavaScriptSide(ReactContext reactContext) {
    this.reactContext = reactContext;
  }

  /** Listens to one event name, or to every event when eventName is null. */
  public void addListener(@Nullable String eventName, Listener listener) {
    listeners.add(new Registration(eventName, listener));
    if (eventName != null) notifyObservers(eventName);
  }

  public void removeListener(Listener listener) {
    for (Registration registration : listeners) {
      if (registration.listener == listener) {
        listeners.remove(registration);
        if (registration.eventName != null) notifyObservers(registration.eventName);
      }
    }
  }

  public int listenerCount(String eventName) {
    int count = 0;
    for (Registration registration : listeners) {
      if (eventName.equals(registration.eventName)) count++;
    }
    return count;
  }

  public void addListenerCountObserver(ListenerCountObserver observer) {
    observers.add(observer);
  }

  private void notifyObservers(String eventName) {
    int count = listenerCount(eventName);
    for (ListenerCountObserver observer : observers) observer.onListenersChanged(eventName, count);
  }

  @Override
  public void emit(String eventName, @Nullable Object data) {
    String line = "JS event " + eventName + ": " + data;
    System.out.println(line);
    Log.i(TAG, line);
    // Listeners run synchronously on the emitting thread, while React Native queues events to its
    // JavaScript thread.
    for (Registration registration : listeners) {
      if (registration.eventName == null || registration.eventName.equals(eventName)) {
        registration.listener.onEvent(eventName, data);
      }
    }
  }

  /**
   * Calls a native module's method as JavaScript does: numbers travel as doubles, objects as
   * ReadableMap and arrays as ReadableArray; a method whose last parameter is a Promise gets the
   * returned promise. An unknown module or method rejects it.
   */
  public PromiseImpl callNativeModule(String moduleName, String methodName, Object... jsArgs) {
    PromiseImpl promise = new PromiseImpl();
    List<Object> args = new ArrayList<>();
    for (Object arg : jsArgs) args.add(Arguments.fromJava(arg));

    NativeModule module = reactContext.getNativeModule(moduleName);
    if (module == null) {
      promise.reject("E_NO_MODULE", "Native module " + moduleName + " is not registered");
      return promise;
    }
    if (module instanceof CallableModule) {
      ((CallableModule) module).callFromJavaScript(methodName, args, promise);
      return promise;
    }
    Method method = findReactMethod(module.getClass(), methodName);
    if (method == null) {
      promise.reject("E_NO_METHOD", moduleName + "." + methodName + " is not a @ReactMethod");
      return promise;
    }
    Class<?>[] types = method.getParameterTypes();
    boolean takesPromise = types.length > 0 && types[types.length - 1] == Promise.class;
    int jsCount = takesPromise ? types.length - 1 : types.length;
    // A count mismatch rejects the promise here, while React Native throws instead.
    if (args.size() != jsCount) {
      promise.reject("E_ARGS", moduleName + "." + methodName + " takes " + jsCount + " arguments");
      return promise;
    }
    Object[] values = new Object[types.length];
    for (int i = 0; i < jsCount; i++) values[i] = toParameter(args.get(i), types[i]);
    if (takesPromise) values[jsCount] = promise;
    // The method runs synchronously on the caller's thread, and its exceptions reject the promise;
    // React Native runs it on its native modules thread and rethrows failures as a
    // RuntimeException.
    try {
      method.setAccessible(true);
      Object result = method.invoke(module, values);
      if (!takesPromise) promise.resolve(result);
    } catch (InvocationTargetException e) {
      promise.reject(e.getCause());
    } catch (IllegalAccessException e) {
      promise.reject(e);
    }
    return promise;
  }

  @Nullable
  private static Method findReactMethod(Class<?> type, String name) {
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      for (Method method : c.getDeclaredMethods()) {
        // The first matching method wins here, while React Native refuses a module that registers
        // two @ReactMethod methods with one name.
        if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) return method;
      }
    }
    return null;
  }

  private static Object toParameter(Object js, Class<?> type) {
    if (js instanceof Double) {
      double d = (Double) js;
      if (type == int.class || type == Integer.class) return (int) d;
      if (type == long.class || type == Long.class) return (long) d;
      if (type == float.class || type == Float.class) return (float) d;
    }
    return js;
  }
}
