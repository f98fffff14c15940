package io.aida.plato;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import androidx.work.impl.WorkManagerImpl;
import com.squareup.picasso.Picasso;

import org.junit.After;

/**
 * Robolectric creates the Application again for every test in one JVM, while a device creates it once per
 * process: the singletons that the app keeps for its process are cleared after each test, and the threads of the
 * image loader and of WorkManager end with them (the launcher reads every thread at each step: hundreds of idle ones
 * left by earlier tests slow the later ones).
 */
public abstract class AppTestCase {

  @After
  public void clearProcessSingletons() throws Exception {
    Picasso picasso = (Picasso) clear(Picasso.class, "singleton");
    if (picasso != null) {
      picasso.shutdown();
    }
    clear(de.greenrobot.event.EventBus.class, "defaultInstance");
    clear(io.aida.plato.repository2.AppCache.class, "instance");
    clear(io.aida.plato.store.CarrotDatabaseHelper.class, "instance");
    WorkManagerImpl work = (WorkManagerImpl) clear(WorkManagerImpl.class, "sDefaultInstance");
    if (work != null) {
      ((ExecutorService) work.getConfiguration().getExecutor()).shutdown();
      ((ExecutorService) work.getConfiguration().getTaskExecutor()).shutdown();
    }
    clear(WorkManagerImpl.class, "sDelegatedInstance");
    Field enqueuers = android.support.v4.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
    enqueuers.setAccessible(true);
    ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
    clear(com.karumi.dexter.Dexter.class, "instance");
  }

  private static Object clear(Class<?> type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    Object kept = field.get(null);
    field.set(null, null);
    return kept;
  }
}
