package app.startup;

import android.content.Context;
import androidx.tracing.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class AppStartup {

  // Instance variables
  public final Context context;
  public final HashSet pending;
  public final HashMap components;

  // Members for the singleton pattern
  public static volatile AppStartup instance;
  public static final Object lock = new Object();

  /**
   * This is double-checked locking. Because instance is volatile, other threads only see it once
   * fully built. The context given on later calls is ignored.
   */
  public static AppStartup getInstance(Context context) {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new AppStartup(context);
        }
      }
    }
    return instance;
  }

  public AppStartup(Context context) {
    // Keeping the application context means the singleton never holds an activity alive.
    this.context = context.getApplicationContext();
    pending = new HashSet();
    components = new HashMap();
  }

  /**
   * Resolves a component depth-first, dependencies before itself, and caches the result in
   * components. pending holds the chain being built right now. Java monitors are reentrant, so the
   * recursive calls under lock do not deadlock.
   */
  public final Object initialize(Class component, HashSet pending) {
    synchronized (lock) {
      try {
        // Open a trace section only while tracing is enabled
        boolean tracing = Trace.isEnabled();
        if (tracing) {
          Trace.beginSection(component.getSimpleName());
        }

        // If dependencies are cyclic, throw an error
        if (pending.contains(component)) {
          // Example: A depends on B and B depends on A. While B resolves, A is still pending, so
          // the cycle is reported.
          throw new IllegalStateException(
              String.format("Cannot initialize %s. Cycle detected.", component.getName()));
        }

        // If the component has already been initialized
        if (components.containsKey(component)) {
          return components.get(component);
        }

        // Track that we've used this component to detect cycles
        pending.add(component);

        try {
          // Instantiate the component
          Initializer initializer = (Initializer) component.getDeclaredConstructor().newInstance();

          // For all dependencies of the initializer
          List dependencies = initializer.dependencies();
          if (!dependencies.isEmpty()) {
            for (Class dependency : (List<Class>) dependencies) {
              // This component has not been initialized yet.
              if (!components.containsKey(dependency)) {
                // The same pending set is passed down, so a cycle is caught at any depth.
                initialize(dependency, pending);
              }
            }
          }

          // Now resolve this component
          Object component_ = initializer.create(context);

          // This component is resolved, so remove it from the set
          pending.remove(component);
          // Put the component in the map
          components.put(component, component_);

          return component_;
        } catch (Throwable e) {
          // Any failure is rethrown in a StartupException, including a cycle error from a nested
          // call.
          throw new StartupException(e);
        }
      } finally {
        Trace.endSection();
      }
    }
  }
}
