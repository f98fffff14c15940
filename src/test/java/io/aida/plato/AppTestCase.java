package io.aida.plato;

import java.lang.reflect.Field;

import org.junit.After;

/**
 * Robolectric creates the Application again for every test in one JVM, while a device creates it once per
 * process: the singletons that the app keeps for its process are cleared after each test.
 */
public abstract class AppTestCase {

  @After
  public void clearProcessSingletons() throws Exception {
    // Fields are reset by name through reflection. A renamed field in a library throws
    // NoSuchFieldException here after every test.
    clear(com.squareup.picasso.Picasso.class, "singleton");
    clear(de.greenrobot.event.EventBus.class, "defaultInstance");
    clear(io.aida.plato.repository2.AppCache.class, "instance");
    clear(io.aida.plato.store.CarrotDatabaseHelper.class, "instance");
    clear(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance");
    clear(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance");
    // This map of enqueuers is emptied rather than set to null.
    Field enqueuers = android.support.v4.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
    enqueuers.setAccessible(true);
    ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
    clear(com.karumi.dexter.Dexter.class, "instance");
  }

  private static void clear(Class<?> type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    // Only for static fields, which is why the target is null.
    field.set(null, null);
  }
}
